package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN of the test data repository, for runs and tests on this machine. At
 * {base}/testdata/persistent/{collection}/{version} it serves one suite, "Mooney NL Testsuite"
 * version "2010": a zip of ontology.owl and questions/question1.xml .. question20.xml, zipped from
 * the files in mooney/ beside this class's resources. Anything else gives 404.
 * Start: java stubs.TestDataRepository [port] (default 8081).
 */
public class TestDataRepository {

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081).getAddress().getPort();
        System.out.println("Test data repository stand-in at http://localhost:" + port + "/tdrs-web/");
    }

    /**
     * Starts the repository on the loopback port (0 picks a free one).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            if (path.matches(".*/testdata/persistent/Mooney NL Testsuite/2010/?"))
                ResultsRepository.send(exchange, 200, "application/zip", zip());
            else
                ResultsRepository.send(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
        return server;
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        add(zip, "ontology.owl");
        for (int i = 1; i <= 20; i++)
            add(zip, "questions/question" + i + ".xml");
        zip.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name) throws IOException {
        InputStream in = TestDataRepository.class.getResourceAsStream("/mooney/" + name);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(in.readAllBytes());
        in.close();
        zip.closeEntry();
    }
}
