/*
 * Implements a form for composing and sending an SMS text: a phone number field, a message field
 * and an exclusive emoticon list whose selection appends emoticon text to the message. The OK
 * command starts a background thread whose run method calls sendSms. sendSms makes up to two send
 * attempts through a message connection, then shows an alert with a return command, plus a resend
 * command after a failure. The sending flag and retryCount are shared between the UI callbacks and
 * that thread, and the alert's commands come back to the same commandAction as the form's.
 */
package com.calvilia;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
  extends Form
  implements Runnable, CommandListener, ItemCommandListener, ItemStateListener
{
  private Command backCommand;
  private Command deleteCommand;
  private Command okCommand;
  private Command resendCommand;
  private Command returnCommand;
  private Command clearCommand;
  private TextField recipientField;
  private TextField contentField;
  private MainCanvas canvas;
  private Display display;
  private ChoiceGroup emoticons = null;
  /**
   * True from the OK press until run finishes, so further OK presses are ignored while a send is
   * in progress.
   */
  private boolean sending = false;
  /**
   * Failed attempts within the current send; sendSms reads it to pick the address and to decide
   * between retrying and giving up.
   */
  private int retryCount = 0;

  public SmsSender(MainCanvas canvas, VComputer midlet)
  {
    super("发送短信息");
    this.canvas = canvas;
    this.display = Display.getDisplay(midlet);

    // The last argument is the priority, where a lower value means more important.
    this.backCommand = new Command("返回", Command.SCREEN, 2);
    this.okCommand = new Command("确定", Command.SCREEN, 2);
    this.deleteCommand = new Command("删除", Command.BACK, 1);
    this.resendCommand = new Command("重发", Command.SCREEN, 1);
    this.returnCommand = new Command("返回", Command.BACK, 1);
    this.clearCommand = new Command("清空", Command.SCREEN, 2);

    // Limited to 20 characters with the phone-number input constraint.
    this.recipientField = new TextField("发送到：", "", 20, TextField.PHONENUMBER);
    // The 250-character limit is also the bound that itemStateChanged checks before appending an
    // emoticon.
    this.contentField = new TextField("短信内容:", "", 250, TextField.ANY);

    String[] faces =  { " :-) ", " :-P ", " :-( ", " -_- ", " o(>﹏<)o ", 
      " ⊙﹏⊙ ", " O(∩_∩)O ", "  O__O ", "  o(╯□╰)o " };

    // Only one emoticon is selected at a time.
    this.emoticons = new ChoiceGroup("表情符号:", 
      Choice.EXCLUSIVE, 
      faces, 
      null);

    this.emoticons.setLayout(Item.LAYOUT_NEWLINE_BEFORE);

    addCommand(this.backCommand);
    addCommand(this.clearCommand);
    addCommand(this.okCommand);
    append(this.recipientField);
    append(this.contentField);
    append(this.emoticons);
    // The same delete command is shared by both fields and handled by the item-level
    // commandAction.
    this.recipientField.addCommand(this.deleteCommand);
    this.contentField.addCommand(this.deleteCommand);
    this.recipientField.setItemCommandListener(this);
    this.contentField.setItemCommandListener(this);
    setItemStateListener(this);
    // The result alerts register this same listener, so return and resend also arrive in
    // commandAction.
    super.setCommandListener(this);
  }

  /**
   * Handles the form's own commands and the return and resend commands of the result alert.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == this.backCommand)
    {
      // Back hands the screen to the canvas in full-screen mode without clearing the entered text.
      this.canvas.setMode(0);
      this.canvas.setFullScreenMode(true);
      this.display.setCurrent(this.canvas);
      return;
    }
    if (command == this.okCommand)
    {
      // The flag is set here, before the thread starts, so a quick second press cannot launch
      // another send.
      if (this.recipientField.getString() != "" && !this.sending)
      {
        this.sending = true;
        new Thread(this).start();
      }
    }
    else if (command == this.returnCommand)
    {
      this.display.setCurrent(this);
    }
    else if (command == this.resendCommand)
    {
      // Resend does not check the sending flag; run sets it when the thread begins.
      new Thread(this).start();
    }
    else if (command == this.clearCommand)
    {
      this.recipientField.setString("");
      this.contentField.setString("");
    }
  }

  /**
   * Works like backspace by removing the character before the caret. With "abc" and the caret at
   * 3, delete(2, 1) leaves "ab". Nothing happens on an empty field or with the caret at 0.
   */
  public final void commandAction(Command command, Item item)
  {
    if (command == this.deleteCommand)
    {
      TextField field = (TextField)item;

      if (field.size() > 0)
        if (field.getCaretPosition() > 0)
          field.delete(field.getCaretPosition() - 1, 1);
    }
  }

  /**
   * Returns whether the final attempt succeeded. A trimmed number of three characters or fewer
   * returns false without sending or showing an alert.
   */
  private boolean sendSms()
  {
    String number = this.recipientField.getString().trim();
    String content = this.contentField.getString();
    String url = null;
    Alert alert = null;
    boolean sent = false;
    char[] digits = number.toCharArray();

    if (number.length() > 3)
    {
      // Numbers beginning with 106 are addressed without a '+' prefix
      if ((digits[0] == '1') && (digits[1] == '0') && (digits[2] == '6'))
      {
        url = new StringBuffer("sms://").append(number).toString();
      }
      else
      {
        if (digits[0] != '+')
          url = new StringBuffer("sms://+").append(number).toString();
        if (digits[0] == '+')
          url = new StringBuffer("sms://").append(number).toString();
      }
      System.out.println(url);
      // The first attempt uses the plain number, the retry uses the prefixed address
      MessageConnection connection = null;
      try
      {
        // The count is 0 on a first attempt and 1 on the recursive retry. It never reaches 2 here,
        // because it is reset as soon as it gets there, and after a success.
        if (this.retryCount == 1)
          connection = (MessageConnection)Connector.open(url);
        else
          connection = (MessageConnection)Connector.open(new StringBuffer("sms://").append(number).toString());
        TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
        message.setPayloadText(content);
        connection.send(message);

        sent = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        sent = false;
      }
      // Closing happens in its own try, so a failed close cannot change the sent result.
      try
      {
        if (connection != null)
          connection.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      if (sent)
      {
        this.retryCount = 0;
        alert = new Alert("短信发送提示", "恭喜您!短信已发送成功!", null, AlertType.INFO);
      }
      else
      {
        // First failure: the count becomes 1 and the recursive call retries with the prefixed
        // address. Second failure: the count reaches 2, the alert offers resend and the count goes
        // back to 0.
        this.retryCount += 1;

        if (this.retryCount == 2)
        {
          alert = new Alert("短信发送提示", "对不起!短信没有发送成功!", null, AlertType.INFO);
          alert.addCommand(this.resendCommand);
          this.retryCount = 0;
        }
        else
        {
          // The retry's own alert and result are passed straight back, so only one alert is shown
          // per send.
          return sendSms();
        }
      }

      alert.addCommand(this.returnCommand);
      // The alert stays until the user picks return or resend. Both are handled by commandAction.
      alert.setTimeout(Alert.FOREVER);
      alert.setCommandListener(this);
      this.display.setCurrent(alert);
    }

    return sent;
  }

  /**
   * Also fires for edits to the text fields, but only emoticon selections are acted on.
   */
  public final void itemStateChanged(Item item)
  {
    if (item == this.emoticons)
    {
      int i = this.emoticons.getSelectedIndex();
      // Each selection change appends the chosen emoticon's text to the end of the message, when
      // it fits. Text already in the field is kept.
      if (this.contentField.size() + this.emoticons.getString(i).length() <= this.contentField.getMaxSize())
        this.contentField.setString(new StringBuffer(this.contentField.getString()).append(this.emoticons.getString(i)).toString());
    }
  }

  public final void run()
  {
    // Set again here because the resend path reaches run without setting it; it is cleared after
    // sendSms returns, whether or not the send succeeded.
    this.sending = true;
    sendSms();
    this.sending = false;
  }
}
