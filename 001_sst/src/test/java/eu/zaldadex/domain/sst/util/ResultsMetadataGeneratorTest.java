/*
 * Runs generateMetadata with a collection URL, a result name and a tool name, then parses the file
 * it writes to check each filled element of the RDF.
 */
package eu.zaldadex.domain.sst.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultsMetadataGeneratorTest {

    @Test
    public void fillsEveryElementOfTheTemplate() throws Exception {
        File written = new File("resources/ResultsMetadata.rdf");
        // Deleting the file first stops a leftover file from letting the parse pass.
        written.delete();

        ResultsMetadataGenerator.generateMetadata("http://localhost:8082/rrs-web/results/", "SST-UITL-1", "KSearch");

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(written);
        Element result = (Element) doc.getElementsByTagName("seals:RawResult").item(0);
        assertEquals("http://localhost:8082/rrs-web/results/", result.getAttribute("rdf:about"));
        assertEquals("SST-UITL-1", text(doc, "seals:hasName"));
        // The external URL is the collection URL, then the name, then "/".
        assertEquals("http://localhost:8082/rrs-web/results/SST-UITL-1/", text(doc, "seals:hasExternalURL"));
        // The tool name is stored in lower case: "KSearch" becomes "ksearch".
        assertEquals("ksearch", text(doc, "searchResults:ofTool"));
        // The timestamp must be in the form yyyy-MM-ddTHH:mm:ss, with no fraction and no zone.
        assertTrue(text(doc, "searchResults:createdAt").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("controllerResults", text(doc, "searchResults:ofType"));
        assertEquals("uitl", text(doc, "searchResults:ofPhase"));
        // ofTestData must be a direct child of the RawResult element.
        assertEquals(result, doc.getElementsByTagName("searchResults:ofTestData").item(0).getParentNode());
    }

    /**
     * An absent tag makes item(0) null, and the NullPointerException that follows fails the test.
     */
    private static String text(Document doc, String tag) {
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }
}
