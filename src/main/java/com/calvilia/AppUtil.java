/*
 * Static helpers for a MIDP app. They format the current date and clock time from a Calendar in
 * the default time zone, send a text message through the wireless messaging API, and split text
 * into lines that fit a pixel width for a given Font. They also replace substrings and classify
 * soft-key codes. The Font, Runtime and TimeZone fields are set once when the class loads, and no
 * method depends on another being called first.
 */
package com.calvilia;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 应用程序工具
 */
public final class AppUtil {
	private static Runtime runtime = Runtime.getRuntime();
	/**
	 * The zone is captured once at class load, so todayDate and currentTime keep using it even if
	 * the device default changes later.
	 */
	private static TimeZone timeZone = TimeZone.getDefault();
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font defaultFont = Font.getDefaultFont();

	/**
	 * 获得当前日期
	 * 
	 * @return currentDate
	 */
	public static String todayDate() {
		String todayDate = null;
		Calendar calendar = Calendar.getInstance(timeZone);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String day = String.valueOf(calendar.get(Calendar.DATE));

		// Calendar.MONTH is zero-based, hence the +1. One of four branches is picked by whether
		// month and day are at most 9, and each value at most 9 gets a leading zero. For example,
		// month 3 and day 14 take the third branch and give the year followed by "-03-14".
		if (calendar.get(Calendar.MONTH) + 1 <= 9
				&& calendar.get(Calendar.DATE) <= 9) {
			todayDate = new StringBuffer(String.valueOf(year)).append("-0")
					.append(month).append("-0").append(day).toString();

		} else if (calendar.get(Calendar.MONTH) + 1 > 9
				&& calendar.get(Calendar.DATE) > 9) {
			todayDate = new StringBuffer(String.valueOf(year)).append("-")
					.append(month).append("-").append(day).toString();

		} else if (calendar.get(Calendar.MONTH) + 1 <= 9
				&& calendar.get(Calendar.DATE) > 9) {
			todayDate = new StringBuffer(String.valueOf(year)).append("-0")
					.append(month).append("-").append(day).toString();

		} else if (calendar.get(Calendar.MONTH) + 1 > 9
				&& calendar.get(Calendar.DATE) <= 9) {
			todayDate = new StringBuffer(String.valueOf(year)).append("-")
					.append(month).append("-0").append(day).toString();
		}

		return todayDate;
	}

	/**
	 * 获得当前时间
	 * 
	 * @return currentTime
	 */
	public static String currentTime() {
		String currentTime = null;
		Calendar calendar = Calendar.getInstance(timeZone);
		// Calendar.HOUR is the 12-hour field (0 to 11) and is not padded, so 1:05 PM gives "1:05"
		// and 12:30 PM gives "0:30".
		String currentHour = String.valueOf(calendar.get(Calendar.HOUR));
		String currentMinute = String.valueOf(calendar.get(Calendar.MINUTE));
		int minute = Integer.parseInt(currentMinute);

		if (minute < 10) {
			currentMinute = new StringBuffer("0").append(currentMinute)
					.toString();
		}
		currentTime = new StringBuffer(String.valueOf(currentHour)).append(":")
				.append(currentMinute).toString();
		return currentTime;
	}

	public static void runGarbageCollection() {
		runtime.gc();
	}

	/**
	 * 发送短信
	 */
	public static boolean sendSms(String destinationPhone, String sendMsg) {
		boolean sent = false;
		MessageConnection msgConn = null;
		try {
			// Returns false on any failure, including a bad number, a missing permission or a send
			// error. The connection is closed after the attempt.
			String recipient = new StringBuffer("sms://").append(destinationPhone).toString();
			msgConn = (MessageConnection) Connector.open(recipient);
			TextMessage smsMsg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
			smsMsg.setPayloadText(sendMsg);
			msgConn.send(smsMsg);
			sent = true;
		} catch (Exception e) {
			sent = false;
		}
		// Closing is attempted whether or not the send succeeded, and a failure to close is
		// ignored without changing the result.
		try {
			if (msgConn != null)
				msgConn.close();
		} catch (Exception e) {
		}
		return sent;
	}

	// 自动折行
	public static Vector wrapText(Font font, String text, int width) {
		// Returns null for null or empty text or on any exception; otherwise returns a Vector of
		// line strings. Each pass of the loop finds how many characters to take from the front of
		// the text, stores them as one line, and trims the rest before the next pass.
		if (font == null)
			font = Font.getDefaultFont(); 
		if (text == null || text.length() == 0)
			return null;  
		Vector lines = new Vector(32, 20); 
		try { 
			while (true) {
				int line = 0;  // 当前行的字符数
				String subText; 
				// 获取每一行应该显示的字符串
				if (text.trim().length() == 0) {
					line = 0;
				} else if (text.startsWith("\n")) {
					line = 1;
				} else if (text.startsWith("\r\n")) {
					line = 2;
				} else {
					int endIndex = text.indexOf('\n');
					// A newline at index 0 is handled above, so only a later newline limits the
					// segment; with none, the whole text is the segment.
					endIndex = (endIndex > 0) ? endIndex : text.length(); 
					subText = text.substring(0, endIndex); 
					String fitText = subText;
					if (width > 0) {
						// The first guess divides the width by one CJK glyph's width. For example,
						// width 120 and glyph width 12 give 10 characters. If 10 Latin characters
						// measure only 60, the 60 pixels left add 60/12 = 5 more, giving 15. At
						// most two such refinements are made, and each is capped at the segment
						// length.
						int index = width / font.stringWidth("字"); // 按单个汉字宽度估算可容纳的字符数
						if (index > subText.length()) {
							index = subText.length();
						}

						fitText = subText.substring(0, index); // 先截取X个字符
						int subWidth = font.stringWidth(fitText);
						if (width - subWidth > font.stringWidth("字") && index < subText.length()) {
							index = index + (width - subWidth) / font.stringWidth("字"); // 再次计算字符的个数,如果还有剩余的空间
							if (index > subText.length()){
								index = subText.length();
							}	
							fitText = subText.substring(0, index);
							subWidth = font.stringWidth(fitText);
							if (width - subWidth > font.stringWidth("字") && index < subText.length()) {
								index = index + (width - subWidth) / font.stringWidth("字");
								if (index > subText.length()){
									index = subText.length();
								}
								fitText = subText.substring(0, index);
							}
						}
					}
					// If width is positive but narrower than one glyph, index is 0, so line
					// becomes 0 and the entire rest is stored as a single line.
					line = fitText.length();
				}
				if (line == 0) { // 字符串结束了
					if (text.length() > 0) // 将文本的剩余部分加入到列表中
						lines.addElement(text); 
					break; 
				} 
				String lineText;
				// The fitted text stops before any newline, so a trailing '\n' here only comes
				// from the leading-newline case, which stores an empty line.
				if (text.charAt(line - 1) == '\n') {
					lineText = text.substring(0, line - 1);
				} else {
					lineText = text.substring(0, line);
				}
				// 将当前行存入行列表
				lines.addElement(lineText); 
				// 以下是得到下一行的开头位置
				text = text.substring(line).trim(); 
			}/*while*/
		} catch (Exception e) {
			return null;
		} 
		return lines;
	}

	/**
	 * 字符串和字符串之间的转换方法
	 */
	public static String replaceAll(String text, String replace, String replaceBy) {
		// Searching resumes in the text after each match, so inserted text is never rescanned. For
		// example, ("aaa", "a", "aa") gives "aaaaaa". If any argument is null, the text is
		// returned unchanged.
		String tempText = "";
		if (text==null || replace==null || replaceBy==null)
			return text; 
		int index;
		while ((index=text.indexOf(replace)) != -1) {
			String before = text.substring(0,index); // 记录上一次循环后after到本次的before
			String after = text.substring(index+replace.length()); // replace后边的字符串
			tempText += (before)+(replaceBy); // 再次构造新的字
			text = after; // 本次replace剩余text重新给temp赋值作下一循环处理
		 }
		// 最后加上剩余的字串
		tempText += (text); 
		text = tempText; 
		return text; // 返回新的字符串
	}

	// 左软键键值
	public static boolean isLeftSoftKey(int keyCode) {
		// Either of the two codes counts as the left soft key; isRightSoftKey below works the same
		// way.
		return keyCode == -6
				|| keyCode == 21;
	}

	// 右软键键值
	public static boolean isRightSoftKey(int keyCode) {
		return keyCode == -7
				|| keyCode == 22;
	}

}
