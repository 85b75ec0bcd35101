/*
 * Checks the connector against the local web app. A search answers with the logged results file,
 * and main prints the last internal query. With nothing listening, both calls give empty strings
 * and a message starting "io exception " on standard output.
 */
package uk.co.pelviro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.KSearchWebApp;

public class KSearchConnectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchesAndTellsTheLastInternalQuery() throws Exception {
        File install = folder.newFolder();
        HttpServer server = KSearchWebApp.start(install, 9090);
        // Standard output is replaced while main prints, and restored in finally so later tests
        // still print normally even if an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            KSearchConnector connector = new KSearchConnector();
            String results = connector.performSearch("MooneyTestSuite", "rivers in Oregon");
            assertEquals(new String(java.nio.file.Files.readAllBytes(new File(install,
                    "KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms/logs/search_results.xml").toPath()),
                    "UTF-8").replace("\n", ""), results);
            // "in" is dropped for being under three letters, which leaves rivers|oregon.
            assertEquals("(?i)\\b(rivers|oregon)\\b", connector.getLastInternalQuery());
            System.setOut(new PrintStream(printed, true));
            // With no arguments, main is expected to print the last internal query of the tool on
            // the default address; trim removes the line end.
            KSearchConnector.main(new String[0]);
        } finally {
            System.setOut(out);
            server.stop(0);
        }
        assertEquals("(?i)\\b(rivers|oregon)\\b", printed.toString().trim());
    }

    @Test
    public void noToolListeningGivesAnEmptyAnswer() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // No server is started here, so nothing listens on port 9090. Both calls must return
            // an empty string rather than throw, and each failure is reported on standard output.
            assertEquals("", new KSearchConnector().performSearch("MooneyTestSuite", "Texas"));
            assertEquals("", new KSearchConnector(new URL("http://localhost:9090/k-forms")).getLastInternalQuery());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("io exception "));
    }
}
