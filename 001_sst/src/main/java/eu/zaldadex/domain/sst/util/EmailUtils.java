/*
 * Reads the settings file again on every call and uses it both as the mail session's properties
 * and as the source of sender and recipients. It then builds a two-part message, text first and
 * the attached file second, and sends it with Transport.send.
 */
package eu.zaldadex.domain.sst.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mails the results of a run through the SMTP server of the settings (mail.smtp.host,
 * mail.smtp.port, mail.from, mail.to in resources/config.properties). Errors are printed.
 */
public class EmailUtils {

    private static final String CONFIG_FILENAME = "resources/config.properties";

    public static void postMail(String subject, String attachedFile) {
        try {
            Properties config = new Properties();
            // Relative path, resolved against the process's working directory.
            FileInputStream in = new FileInputStream(CONFIG_FILENAME);
            config.load(in);
            in.close();
            // The whole Properties object configures the session, so the mail.smtp.* keys set the
            // SMTP host and port without further code.
            Session session = Session.getInstance(config);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(config.getProperty("mail.from")));
            // InternetAddress.parse accepts a comma-separated list, so mail.to may hold several
            // recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(config.getProperty("mail.to")));
            message.setSubject(subject);
            MimeBodyPart text = new MimeBodyPart();
            text.setText("The results of the evaluation run " + subject + " are attached.");
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.attachFile(new File(attachedFile));
            MimeMultipart content = new MimeMultipart();
            content.addBodyPart(text);
            // The attachment is added after the text, so it is body part 1; the controller test
            // reads the attachment at that index.
            content.addBodyPart(attachment);
            message.setContent(content);
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
