package cn.cytenix.mailmodel;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 邮件发送：先设置服务器，再填写发件人、标题、正文、收件人和附件，最后登录发送
 */
public class EmailSender {

	private Properties properties;
	private Session session;
	private Message message;
	private Multipart multipart;

	public EmailSender() {
		this.properties = new Properties();
	}

	/** SMTP 服务器和端口 */
	public void setProperties(String host, String port) {
		this.properties.put("mail.smtp.host", host);
		this.properties.put("mail.smtp.port", port);
		this.properties.put("mail.smtp.auth", "true");
		this.session = Session.getInstance(properties);
		this.message = new MimeMessage(session);
		this.multipart = new MimeMultipart("mixed");
	}

	/** 发件人、标题、正文 */
	public void setMessage(String from, String title, String content) throws AddressException, MessagingException {
		this.message.setFrom(new InternetAddress(from));
		this.message.setSubject(title);
		this.message.setSentDate(new Date());
		MimeBodyPart textBody = new MimeBodyPart();
		textBody.setText(content, "utf-8");
		this.multipart.addBodyPart(textBody);
	}

	public void setReceiver(String[] receiver) throws MessagingException {
		InternetAddress[] address = new InternetAddress[receiver.length];
		for (int i = 0; i < receiver.length; i++) {
			address[i] = new InternetAddress(receiver[i]);
		}
		this.message.setRecipients(Message.RecipientType.TO, address);
	}

	/** 添加附件（文件路径） */
	public void addAttachment(String filePath) throws MessagingException {
		FileDataSource fileDataSource = new FileDataSource(filePath);
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(fileDataSource));
		try {
			attachment.setFileName(MimeUtility.encodeText(fileDataSource.getName(), "utf-8", null));
		} catch (Exception e) {
			attachment.setFileName(fileDataSource.getName());
		}
		this.multipart.addBodyPart(attachment);
	}

	/** 登录服务器并发送 */
	public void sendEmail(String host, String account, String pwd) throws MessagingException {
		this.message.setContent(this.multipart);
		this.message.saveChanges();
		Transport transport = session.getTransport("smtp");
		try {
			transport.connect(host, account, pwd);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
	}
}
