package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Starts GreenMail's SMTP server on the loopback port that the evaluation program's settings name
 * (mail.smtp.port, 3025), so that its results mail is received on this machine.
 * Start: java stubs.MailServer [port]
 */
public class MailServer {

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3025;
        new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)).start();
        System.out.println("GreenMail SMTP at localhost:" + port);
    }
}
