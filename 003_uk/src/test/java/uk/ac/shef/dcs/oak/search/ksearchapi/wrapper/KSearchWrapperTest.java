/*
 * Tests the wrapper driving the search tool through the local web app that KSearchWebApp serves on
 * port 9090 over a temporary install folder. Before each test the server starts, and the bundled
 * ontology resource is copied into a temporary file; after each test the server stops. Loading an
 * ontology places it and a properties file in the tool's document settings. A search made straight
 * through the connector then shows up in the wrapper as completed user input, along with its query
 * and a results file.
 */
package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.KSearchWebApp;
import uk.co.pelviro.client.KSearchConnector;

public class KSearchWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    private File install;

    private File ontology;

    @Before
    public void startTool() throws Exception {
        install = folder.newFolder("install");
        // The port is fixed because a KSearchConnector built without arguments is expected to find
        // the tool there.
        server = KSearchWebApp.start(install, 9090);
        ontology = folder.newFile("mooney.owl");
        InputStream in = KSearchWebApp.class.getResourceAsStream("/mooney/ontology.owl");
        // InputStream.readAllBytes needs Java 9 or later.
        Files.write(ontology.toPath(), in.readAllBytes());
        in.close();
    }

    @After
    public void stopTool() {
        server.stop(0);
    }

    @Test
    public void wrapperDrivesTheToolAsTheEvaluationDoes() throws Exception {
        KSearchWrapper wrapper = new KSearchWrapper();
        wrapper.setToolInstallationPath(install.getPath());
        File webapp = new File(install, "KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms");

        assertTrue(wrapper.loadOntology(ontology.toURI(), "MooneyTestSuite", "http://www.mooney.net/geo"));
        File settings = new File(webapp, "document_settings/MooneyTestSuite");
        assertEquals(Files.readString(ontology.toPath()), Files.readString(new File(settings, "MooneyTestSuite.owl").toPath()));
        List<String> properties = Files.readAllLines(new File(settings, "MooneyTestSuite.properties").toPath());
        assertEquals("document_id=MooneyTestSuite", properties.get(1));
        assertEquals("document_category=Seals", properties.get(2));
        assertEquals(Files.readAllLines(new File(webapp, "document_settings/Seals.properties").toPath()),
                properties.subList(3, properties.size()));
        assertFalse(wrapper.isUserInputComplete());

        // the user searches at the tool
        new KSearchConnector().performSearch("MooneyTestSuite", "capital of Texas");

        // The search below made no call to the wrapper, so this true has to come from the wrapper
        // noticing the tool's search itself. The false right after shows that one search is
        // reported only once.
        assertTrue(wrapper.isUserInputComplete());
        assertFalse(wrapper.isUserInputComplete());
        // The web app lowercases "capital of Texas", splits it into words and drops "of" for being
        // two letters or fewer, which leaves capital|texas.
        assertEquals("(?i)\\b(capital|texas)\\b", wrapper.getInternalQuery());
        assertEquals(wrapper.getInternalQuery(), wrapper.getUserQuery());
        assertTrue(wrapper.isResultSetReady());
        URL results = wrapper.getResults();
        assertEquals(new File(install, "KSearch-with-apache/bin/KSearchResults.xml").toURI().toURL(), results);
        String sparql = new String(results.openStream().readAllBytes(), "UTF-8");
        for (String uri : new String[] { "#texas", "#hasCapital" })
            assertTrue(sparql.contains("<URI match=\"1.0\">http://www.mooney.net/geo" + uri + "</URI>"));
        // Splitting on the binding gives one piece more than its count, so two found resources
        // give two questionAnswer bindings.
        assertEquals(2, sparql.split("<binding name=\"questionAnswer\">").length - 1);

        Thread.sleep(50); // the query log's time changes with the next search
        // executeQuery runs the search itself, and the wrapper still counts it as completed user
        // input.
        assertTrue(wrapper.executeQuery("Denali"));
        assertTrue(wrapper.isUserInputComplete());
        assertEquals("(?i)\\b(denali)\\b", wrapper.getInternalQuery());

        // An ontology file that does not exist must give false rather than an exception.
        assertFalse(wrapper.loadOntology(new File(folder.getRoot(), "missing.owl").toURI(), "Missing", ""));
    }
}
