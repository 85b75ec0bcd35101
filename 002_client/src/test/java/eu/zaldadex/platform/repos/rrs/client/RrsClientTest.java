/*
 * Exercises RrsClient, which reports outcomes as true, false or null rather than by exceptions,
 * against a results repository started on a free port before each test. The tests cover storing,
 * reading, searching and removing a raw result, replacing an interpretation's metadata and data
 * separately, and the answers given for unknown, repeated and identifier-less results.
 */
package eu.zaldadex.platform.repos.rrs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import eu.zaldadex.platform.repos.common.Identifiers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.ResultsRepository;

public class RrsClientTest {

    private HttpServer server;

    private String base;

    @Before
    public void startRepository() throws Exception {
        server = ResultsRepository.start(0);
        // This base ends with a slash, and the expected search URL below is built as base plus
        // "results/...", so the client must not produce a double slash.
        base = "http://localhost:" + server.getAddress().getPort() + "/rrs-web/";
    }

    @After
    public void stopRepository() {
        server.stop(0);
    }

    @Test
    public void rawResultIsStoredSearchedAndRemoved() throws Exception {
        RrsClient client = new RrsClient(base);
        File zip = Fixture.zip(Fixture.ITEM);

        // The identifier "raw 1" holds a space, which must appear as %20 in the URL that the
        // search returns.
        assertTrue(client.addRawResult(Fixture.metadata("RawResult", "raw 1", "ann@localhost"), zip));
        assertTrue(client.retrieveRawResultMetadata("raw 1").contains("ann@localhost"));
        // The stored data must come back byte for byte as the zip that was sent.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), client.retrieveRawResultData("raw 1").readAllBytes());
        assertEquals(Fixture.SUITE, client.retrieveRawResultSuiteMetadata("raw 1"));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteDataItem("raw 1", "s1", "d1")));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveRawResultSuiteComponent("raw 1", "s1", "answer")));
        assertEquals(Collections.singletonList(new URL(base + "results/raw%201")),
                client.searchRawResults("{ ?result <" + Identifiers.NAMESPACE + "ofUser> \"ann@localhost\" }"));
        // This pattern has no braces and names a user that no result has; it must still give an
        // empty list.
        assertTrue(client.searchRawResults("?result <" + Identifiers.NAMESPACE + "ofUser> \"bob@localhost\"").isEmpty());
        assertTrue(client.removeRawResult("raw 1"));
        // After the removal, reading the metadata gives null rather than throwing.
        assertNull(client.retrieveRawResultMetadata("raw 1"));
    }

    @Test
    public void interpretationIsStoredUpdatedAndRemoved() throws Exception {
        RrsClient client = new RrsClient(base);

        assertTrue(client.addInterpretation(Fixture.metadata("Interpretation", "i1", "ann@localhost"), Fixture.zip(Fixture.ITEM)));
        assertEquals(Fixture.SUITE, client.retrieveInterpretationSuiteMetadata("i1"));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveInterpretationSuiteDataItem("i1", "s1", "d1")));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveInterpretationSuiteComponent("i1", "s1", "answer")));
        assertEquals(1, client.searchInterpretations("{ ?result ?p ?o }").size());

        // A null zip replaces only the metadata, so the data item read afterwards is still ITEM.
        assertTrue(client.updateInterpretation("i1", Fixture.metadata("Interpretation", "i1", "bob@localhost"), null));
        assertTrue(client.retrieveInterpretationMetadata("i1").contains("bob@localhost"));
        assertEquals(Fixture.ITEM, Fixture.read(client.retrieveInterpretationSuiteDataItem("i1", "s1", "d1")));

        // A null metadata reader replaces only the data: the item changes while the metadata
        // written by the last update stays.
        assertTrue(client.updateInterpretation("i1", null, Fixture.zip("<answer>Houston</answer>")));
        assertEquals("<answer>Houston</answer>", Fixture.read(client.retrieveInterpretationSuiteDataItem("i1", "s1", "d1")));
        assertTrue(client.retrieveInterpretationMetadata("i1").contains("bob@localhost"));

        assertTrue(client.removeInterpretation("i1"));
    }

    @Test
    public void unknownOrRepeatedResultsAreRefused() throws Exception {
        RrsClient client = new RrsClient(base);

        // Each call on an unknown identifier answers with null or false instead of throwing.
        assertNull(client.retrieveRawResultMetadata("none"));
        assertNull(client.retrieveRawResultData("none"));
        assertNull(client.retrieveInterpretationSuiteMetadata("none"));
        assertNull(client.retrieveRawResultSuiteDataItem("none", "s1", "d1"));
        assertFalse(client.removeInterpretation("none"));
        assertFalse(client.updateInterpretation("none", Fixture.metadata("Interpretation", "none", "x"), null));

        assertTrue(client.addRawResult(Fixture.metadata("RawResult", "twice", "ann@localhost"), Fixture.zip(Fixture.ITEM)));
        // A second add with the same identifier gives false and keeps the first metadata, as the
        // user of the first add is still found in it.
        assertFalse(client.addRawResult(Fixture.metadata("RawResult", "twice", "bob@localhost"), Fixture.zip(Fixture.ITEM)));
        assertTrue(client.retrieveRawResultMetadata("twice").contains("ann@localhost"));
        // An unknown data item within a known result also gives null.
        assertNull(client.retrieveRawResultSuiteDataItem("twice", "s1", "unknown"));
        // Metadata without an identifier is refused with false.
        assertFalse(client.addRawResult(Fixture.metadata("RawResult", null, "ann@localhost"), Fixture.zip(Fixture.ITEM)));
    }
}
