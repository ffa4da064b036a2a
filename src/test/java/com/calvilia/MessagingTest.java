/*
 * Drives the SMS form and the URL form of the running MIDlet through taps and Commands read by
 * reflection. Sent messages are checked in the outbox file the SMS centre writes, one
 * number-tab-text line per message. The URL form is checked through the emulator's message log in
 * Phone.messages. Each test starts from the desktop with the outbox deleted.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 短信 through the SMS centre stand-in, and 互联网 through the host's platform request. */
public class MessagingTest {
	static MainCanvas canvas;
	static File outbox = new File(System.getProperty("sms.outbox"));

	@BeforeClass
	public static void boot() throws Exception {
		canvas = Phone.desktop();
	}

	@Before
	public void desktop() throws Exception {
		// Deleting the file makes outbox() return an empty string until something is sent in this
		// test.
		outbox.delete();
		canvas.setMode(0);
		Phone.show(canvas);
		Phone.paint(canvas);
	}

	static String outbox() throws Exception {
		if (!outbox.exists()) {
			return "";
		}
		return new String(java.nio.file.Files.readAllBytes(outbox.toPath()), "UTF-8");
	}

	static void command(Displayable on, Object owner, String name) throws Exception {
		// The Command is read from the owner's field and dispatched as the display would; settle
		// then waits until the event thread has handled it.
		Phone.display().commandAction((Command) Phone.field(owner, name), on);
		Phone.settle();
	}

	static SmsSender openSms() throws Exception {
		Phone.tap(canvas, 25, 195);
		return (SmsSender) Phone.waitFor(SmsSender.class, 2000);
	}

	static void type(SmsSender sms, String number, String text) throws Exception {
		((TextField) Phone.field(sms, "recipientField")).setString(number);
		((TextField) Phone.field(sms, "contentField")).setString(text);
	}

	static Alert sendAndWait(final SmsSender sms) throws Exception {
		command(sms, sms, "okCommand");
		return (Alert) Phone.waitFor(Alert.class, 5000);
	}

	@Test
	public void aMessageWithAnEmoticonReachesTheOutbox() throws Exception {
		SmsSender sms = openSms();
		type(sms, "13800138000", "你好");
		ChoiceGroup emoticons = (ChoiceGroup) Phone.field(sms, "emoticons");
		// MIDP does not call itemStateChanged for changes the application makes itself, so the
		// test calls it so the form adds the emoticon, which the outbox then shows after a space.
		emoticons.setSelectedIndex(0, true);
		sms.itemStateChanged(emoticons);
		Alert sent = sendAndWait(sms);
		assertEquals("恭喜您!短信已发送成功!", sent.getString());
		assertEquals("13800138000\t你好 :-) \n", outbox());
		command(sent, sms, "returnCommand");
		assertSame(sms, Phone.current());
		command(sms, sms, "backCommand");
		assertSame(canvas, Phone.current());
		assertEquals(0, canvas.getMode());
	}

	@Test
	public void deleteAndClearEditTheFields() throws Exception {
		SmsSender sms = openSms();
		type(sms, "1380", "abc");
		TextField text = (TextField) Phone.field(sms, "contentField");
		// Sent with the content field as the item, as an item command; it removes the last
		// character, so abc becomes ab.
		sms.commandAction((Command) Phone.field(sms, "deleteCommand"), text);
		assertEquals("ab", text.getString());
		command(sms, sms, "clearCommand");
		assertEquals("", text.getString());
		assertEquals("", ((TextField) Phone.field(sms, "recipientField")).getString());
	}

	@Test
	public void aRefusedNumberIsTriedTwiceThenOffersResend() throws Exception {
		SmsSender sms = openSms();
		type(sms, "12*34", "hi");
		Alert failed = sendAndWait(sms);
		assertEquals("对不起!短信没有发送成功!", failed.getString());
		// After the refused attempts the retry counter is back at 0, and nothing has reached the
		// outbox.
		assertEquals(0, Phone.field(sms, "retryCount"));
		assertEquals("", outbox());
		Phone.show(sms);
		Phone.waitFor(SmsSender.class, 2000);
		// Resending from the failure alert meets the same refusal and gives the same alert.
		command(failed, sms, "resendCommand");
		assertEquals("对不起!短信没有发送成功!", ((Alert) Phone.waitFor(Alert.class, 5000)).getString());
	}

	@Test
	public void addressRules() throws Exception {
		SmsSender sms = openSms();
		type(sms, "10658888", "a");
		command(sendAndWait(sms), sms, "returnCommand");
		type(sms, "+8613900000000", "b");
		command(sendAndWait(sms), sms, "returnCommand");
		type(sms, "123", "c");
		// A three-digit number is not sent: no alert appears, the form is still current after 500
		// ms, and the outbox holds only the two earlier lines.
		command(sms, sms, "okCommand");
		Thread.sleep(500);
		assertSame(sms, Phone.current());
		assertEquals("10658888\ta\n+8613900000000\tb\n", outbox());
	}

	@Test
	public void theUrlFormOpensTheAddressThroughThePlatform() throws Exception {
		Phone.tap(canvas, 25, 105);
		UrlForm form = (UrlForm) Phone.waitFor(UrlForm.class, 2000);
		TextField url = (TextField) Phone.field(form, "urlField");
		url.setString("http://wap.portal.example/news");
		// Cleared so the wait below can only match the report of this request.
		Phone.messages.removeAllElements();
		command(form, form, "okCommand");
		Phone.waitUntil("the platform request", new java.util.concurrent.Callable() {
			public Object call() {
				return Boolean.valueOf(Phone.messages.toString().indexOf("http://wap.portal.example/news") >= 0);
			}
		});
		command(form, form, "deleteCommand");
		// deleteCommand drops the address's last character.
		assertEquals("http://wap.portal.example/new", url.getString());
		command(form, form, "exitCommand");
		assertSame(canvas, Phone.current());
		assertEquals(0, canvas.getMode());
	}
}
