/*
 * Runs the raw-result and interpretation clients, and both suite readers, against a results
 * repository that is started on a free port before each test and stopped after it. The tests check
 * that lookups by identifier and by returned URL agree, that searches, updates and removals take
 * effect, and that the repository's refusals reach the caller as the typed exceptions of the
 * common package. A second server that answers every request with 400 covers a refused removal.
 */
package eu.zaldadex.platform.repos.rrs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import eu.zaldadex.platform.repos.common.AlreadyExistsException;
import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.UnallowedChangeException;
import eu.zaldadex.platform.repos.common.ViolatedConstraintException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ResultsRepository;

public class ResultRrsClientsTest {

    /**
     * The full suite item type, passed as the type argument of the typed suite lookups.
     */
    private static final String SUITE_ITEM = Identifiers.SUITE_ITEM.toString();

    private HttpServer server;

    private String base;

    @Before
    public void startRepository() throws Exception {
        // Port 0 lets the system pick a free port; the base URL is built from the port that was
        // actually bound, and here it has no trailing slash.
        server = ResultsRepository.start(0);
        base = "http://localhost:" + server.getAddress().getPort() + "/rrs-web";
    }

    @After
    public void stopRepository() {
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void rawResultByIdAndByUrl() throws Exception {
        RawResultRrsClient client = new RawResultRrsClient(base);

        // The identifier "r/1" holds a slash, which the returned location must escape as %2F, as
        // the next assertion checks; unescaped, it would read as two path segments.
        URL url = client.addRawResult(Fixture.metadata("RawResult", "r/1", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        assertEquals(base + "/results/r%2F1", url.toString());
        // Each pair of reads fetches the same result once by identifier and once by the returned
        // URL, so both lookup paths must reach the same stored entry.
        assertEquals(client.retrieveRawResultMetadata("r/1"), client.retrieveRawResultMetadata(url));
        assertEquals(Fixture.read(client.retrieveRawResultData("r/1")), Fixture.read(client.retrieveRawResultData(url)));
        assertEquals(Fixture.SUITE, client.retrieveRawResultSuiteMetadata(url));
        assertEquals(Fixture.SUITE, client.retrieveRawResultSuiteMetadata("r/1"));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteDataItem(url, "s1", "d1")));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteDataItem("r/1", "s1", "d1")));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteComponent(url, "s1", "answer")));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteComponent("r/1", "s1", "answer")));
        assertEquals(Arrays.asList("s1"), client.retrieveRawResultSuiteItemIdentifiers(url));
        assertEquals(Arrays.asList("s1"), client.retrieveRawResultSuiteItemIdentifiers("r/1"));
        // Null data item identifier and component type act as no filter; the next calls give both
        // and still find d1, exclude d1 by a type other than "answer", and name an unknown suite
        // item, the last two giving an empty list rather than an exception.
        assertEquals(Arrays.asList("d1"), client.retrieveRawResultSuiteDataItemIdentifiers(url, "s1", null, null));
        assertEquals(Arrays.asList("d1"), client.retrieveRawResultSuiteDataItemIdentifiers("r/1", "s1", "d1", "answer"));
        assertTrue(client.retrieveRawResultSuiteDataItemIdentifiers("r/1", "s1", null, "other").isEmpty());
        assertTrue(client.retrieveRawResultSuiteDataItemIdentifiers("r/1", "s2", null, null).isEmpty());

        // The search body is a graph pattern whose ?result variable stands for each result;
        // matching the user written into the metadata finds exactly this one result URL.
        assertEquals(Collections.singletonList(url),
                client.searchRawResults("{ ?result <" + Identifiers.NAMESPACE + "ofUser> \"ann@localhost\" }"));
        client.removeRawResult(url);
        // After the removal even a pattern that matches any triple must find nothing.
        assertTrue(client.searchRawResults("{ ?result ?p ?o }").isEmpty());
    }

    @Test
    public void interpretationIsUpdatedAndSearchedByType() throws Exception {
        InterpretationRrsClient client = new InterpretationRrsClient(base);
        URL url = client.addInterpretation(Fixture.metadata("Interpretation", "i2", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        // of another type: not found by the interpretation search
        client.addInterpretation(Fixture.metadata("RawResult", "i3", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        // Two results were added but only url may come back, because the second one's metadata
        // declares the RawResult type and the interpretation search must return interpretations
        // alone.
        assertEquals(Collections.singletonList(url), client.searchInterpretations("{ ?result ?p ?o }"));

        // A null zip replaces only the metadata; the next update passes null metadata and replaces
        // only the data, and the one after gives both.
        client.updateInterpretation("i2", Fixture.metadata("Interpretation", "i2", "bob@localhost"), null);
        assertTrue(client.retrieveInterpretationMetadata(url).contains("bob@localhost"));
        client.updateInterpretation(url, null, Fixture.zip("<answer>Denver</answer>"));
        assertEquals("<answer>Denver</answer>", Fixture.read(client.retrieveInterpretationSuiteDataItem("i2", "s1", "d1")));
        client.updateInterpretation(url, Fixture.metadata("Interpretation", "i2", "cy@localhost"), Fixture.zip(Fixture.ITEM));
        assertTrue(client.retrieveInterpretationMetadata("i2").contains("cy@localhost"));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveInterpretationSuiteComponent(url, "s1", "answer")));
        assertEquals(Fixture.SUITE, client.retrieveInterpretationSuiteMetadata(url));
        assertEquals(Arrays.asList("s1"), client.retrieveInterpretationSuiteItemIdentifiers("i2"));
        assertEquals(Arrays.asList("d1"), client.retrieveInterpretationSuiteDataItemIdentifiers(url, "s1", null, "answer"));

        // The removal is by identifier, while the check goes through the URL, which must then fail
        // with NotExistsException.
        client.removeInterpretation("i2");
        try {
            client.retrieveInterpretationData(url);
            fail("removed");
        } catch (NotExistsException e) {
        }
    }

    @Test
    public void repositoryStatusesBecomeExceptions() throws Exception {
        // Each kind of refusal is checked to arrive as its own exception type: an unknown
        // identifier, a repeated add, metadata without an identifier, an identifier changed on
        // update, and a refused removal.
        RawResultRrsClient rawResults = new RawResultRrsClient(base);
        InterpretationRrsClient interpretations = new InterpretationRrsClient(base);
        try {
            rawResults.retrieveRawResultSuiteMetadata("unknown");
            fail("unknown");
        } catch (NotExistsException e) {
        }
        rawResults.addRawResult(Fixture.metadata("RawResult", "r2", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        try {
            rawResults.addRawResult(Fixture.metadata("RawResult", "r2", "ann@localhost"), Fixture.zip(Fixture.ITEM));
            fail("stored already");
        } catch (AlreadyExistsException e) {
        }
        try {
            rawResults.addRawResult(Fixture.metadata("RawResult", null, "ann@localhost"), Fixture.zip(Fixture.ITEM));
            fail("no identifier");
        } catch (ViolatedConstraintException e) {
        }
        interpretations.addInterpretation(Fixture.metadata("Interpretation", "i4", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        try {
            // The new metadata names i5 for the result stored as i4, so the update would change
            // the identifier and must be refused.
            interpretations.updateInterpretation("i4", Fixture.metadata("Interpretation", "i5", "ann@localhost"), null);
            fail("identifier changed");
        } catch (UnallowedChangeException e) {
        }

        // a repository that refuses every removal, as one does while something refers to the result
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request is answered with status 400 and no body (length -1), so the removal fails
        // with 400 whatever identifier it names.
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        refusing.start();
        String refusingBase = "http://localhost:" + refusing.getAddress().getPort() + "/rrs-web";
        try {
            new InterpretationRrsClient(refusingBase).removeInterpretation("i4");
            fail("still referred to");
        } catch (ViolatedConstraintException e) {
        } finally {
            // Stopped in finally so the extra server ends even when the assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void suitesFindTheirItems() throws Exception {
        new RawResultRrsClient(base).addRawResult(Fixture.metadata("RawResult", "r3", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        new InterpretationRrsClient(base).addInterpretation(Fixture.metadata("Interpretation", "i6", "ann@localhost"), Fixture.zip(Fixture.ITEM));
        String identifier = Identifiers.IDENTIFIER.toString();

        // Both suite readers get the same checks, since the raw result r3 and the interpretation
        // i6 were stored with the same zip.
        for (ResultSuite suite : new ResultSuite[] { new RawResultSuite(base, "r3"), new InterpretationSuite(base, "i6") }) {
            assertEquals("s1", suite.getMetadataItem("urn:test:s1", identifier));
            // With a type given, the subject must be of that type; the data item's subject is not
            // a suite item, so that lookup gives null.
            assertEquals("s1", suite.getMetadataItem(SUITE_ITEM, "urn:test:s1", identifier));
            assertNull(suite.getMetadataItem(SUITE_ITEM, "urn:test:s1/d1", identifier));
            assertEquals("urn:test:s1", suite.getResultId(SUITE_ITEM, identifier, "s1"));
            assertNull(suite.getResultId(SUITE_ITEM, identifier, "d1"));
            // With no subject the data item is found by its type and location; with a subject the
            // location is not needed, and a suite item subject finds nothing. The returned URL can
            // be opened directly.
            URL item = suite.getDataItem(Identifiers.NAMESPACE + "DataItem", null, "d1.xml");
            assertEquals(Fixture.ITEM, Fixture.read(item.openStream()));
            assertEquals(item, suite.getDataItem(null, "urn:test:s1/d1", "elsewhere.xml"));
            assertNull(suite.getDataItem(null, "urn:test:s1", "elsewhere.xml"));
        }
        // Suites of an unknown result give null instead of throwing.
        assertNull(new RawResultSuite(base, "unknown").getMetadataItem("urn:test:s1", identifier));
        assertNull(new InterpretationSuite(base, "unknown").getDataItem(null, null, "d1.xml"));
    }
}
