/*
 * Sends one email through EmailSender, calling it in this order: SMTP host and port, then sender,
 * subject and body, then recipients, then an attachment when filename is non-null, and finally the
 * send.
 */
package cn.cytenix.mailmodel;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class MailTools {
	//发送邮件
	public static void sendEmail(String smtpStr,String port,String username,String password,
			String[] receiver,String title,String content,String filename) throws AddressException, MessagingException{
		EmailSender sender = new EmailSender();
        sender.setProperties(smtpStr, port);
        sender.setMessage(username, title, content);
        sender.setReceiver(receiver);
        if (filename != null) {
            sender.addAttachment(filename);
        }
        sender.sendEmail(smtpStr, username, password);
	}
}
