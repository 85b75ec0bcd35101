/*
 * Fills a fixed RDF template with the location, identifier and tool of a set of results, then
 * writes the filled document to a second file. The single method parses the template from a path
 * relative to the working directory and overwrites the text of the first element of each expected
 * tag. It then appends a test-data reference to the raw result element, serializes the tree and
 * writes it out.
 */
package eu.zaldadex.domain.sst.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Utility class to generate resultsMetaData
 */
public class ResultsMetadataGenerator {

    private static final boolean DEBUG = false;

    /**
     * resultsUrl is joined to resultsIdentifier with no separator added, so a resultsUrl of base/
     * and an identifier of run1 give base/run1/ as the external URL.
     */
    public static void generateMetadata(String resultsUrl, String resultsIdentifier, String toolName) {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	String timeStamp = sdf.format(new Date());
	Document doc;
	String resultsMetaData;
	try {
	    File file = new File("resources/resultsMetadataTemplate.rdf");
	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    // external entities and DTDs are not resolved
	    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // If the parser does not support one of these features, setFeature throws
	    // ParserConfigurationException, which is caught below, and no file is written.
	    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    doc = dBuilder.parse(file);

	    // Only the first match of each tag is changed. A missing element or a missing rdf:about
	    // attribute makes item(0) or getNamedItem return null, and the next call throws
	    // NullPointerException, which none of the catches below handles.
	    Node seals_result = doc.getElementsByTagName("seals:RawResult").item(0);
	    Node results_Attr = seals_result.getAttributes().getNamedItem("rdf:about");
	    results_Attr.setTextContent(resultsUrl);

	    Node hasName = doc.getElementsByTagName("seals:hasName").item(0);
	    hasName.setTextContent(resultsIdentifier);
	    
	    Node hasExternalURL = doc.getElementsByTagName("seals:hasExternalURL").item(0);
	    hasExternalURL.setTextContent(resultsUrl+resultsIdentifier+"/");
	    
	    
	    Node searchResults_ofTool = doc.getElementsByTagName("searchResults:ofTool").item(0);
	    searchResults_ofTool.setTextContent(toolName.toLowerCase());

	    Node createdAt = doc.getElementsByTagName("searchResults:createdAt").item(0);
	    createdAt.setTextContent(timeStamp);

	    Node ofType = doc.getElementsByTagName("searchResults:ofType").item(0);
	    ofType.setTextContent("controllerResults");

	    Node ofPhase = doc.getElementsByTagName("searchResults:ofPhase").item(0);
	    ofPhase.setTextContent("uitl");
	    
	    // This is the same first RawResult element fetched above, so the new element becomes its
	    // last child.
	    Node result = doc.getElementsByTagName("seals:RawResult").item(0);
	    
	    Element testdata = doc.createElement("searchResults:ofTestData");
	    testdata.setAttribute("rdf:resource", "http://seals.sti2.at/tdrs-web/testdata/persistent/MooneyTestSuite/v1.1/");

	    result.appendChild(testdata);
	    
	    
	    TransformerFactory tf = TransformerFactory.newInstance();
	    // With no stylesheet this is an identity transform, which copies the tree unchanged.
	    Transformer transformer = tf.newTransformer();
	    StringWriter writer = new StringWriter();
	    StreamResult resultW = new StreamResult(writer);
	    DOMSource source = new DOMSource(doc);
	    transformer.transform(source, resultW);

	    resultsMetaData = writer.toString();
	    // FileWriter replaces any existing file and uses the platform default charset.
	    try (BufferedWriter out = new BufferedWriter(new FileWriter("resources/ResultsMetadata.rdf"))) {
	        out.write(resultsMetaData);
	    }
	} catch (ParserConfigurationException e) {
	    // Checked failures are only printed and the method then returns normally, so the caller
	    // gets no signal, and nothing is written if the failure comes before the write.
	    e.printStackTrace();
	} catch (SAXException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (TransformerConfigurationException e) {
	    e.printStackTrace();
	} catch (TransformerException e) {
	    e.printStackTrace();
	}


    }

}
