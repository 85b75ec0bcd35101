/*
 * Converts the search tool's results XML into a SPARQL-results-style document with a single
 * variable, questionAnswer. The input is parsed into a DOM. The output is produced as SAX events
 * through an identity TransformerHandler into a StringWriter. Each input result element becomes a
 * result/binding/URI chain holding text taken from its first binding child. The file is written
 * only after the whole document has been built.
 */
package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import eu.zaldadex.domain.sst.util.DataUtils;

public class XmlResultsGenerator {

	public static void main(String[] args) {

	}

	/**
	 * Errors are printed, not rethrown. An input that cannot be parsed leaves the output file
	 * unchanged.
	 */
	public static void transformResults(File inputFile, File outputFile) {
		// The xml file needs to be transformed from k-form output file into a
		// valid sparql xml form

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Starts as null; each parse failure returns before the document is used.
		Document inputDocument = null;
		try {
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			inputDocument = docBuilder.parse(inputFile);
		} catch (ParserConfigurationException e1) {
			System.out.println("Error in file while parsing: " + inputFile);
			e1.printStackTrace();
			return;
		} catch (SAXException e) {
			System.out.println("Error in file while parsing: " + inputFile);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			System.out.println("Error in file while parsing: " + inputFile);
			e.printStackTrace();
			return;
		}

		String transformedResults = "";
		StringWriter sw;
		try {
			sw = new StringWriter();

			StreamResult streamResult = new StreamResult(sw);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			// SAX2.0 ContentHandler.
			TransformerHandler handler = tf.newTransformerHandler();
			// Output properties are set before setResult and startDocument so they apply to the
			// whole serialization.
			Transformer serializer = handler.getTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			handler.setResult(streamResult);
			handler.startDocument();
			AttributesImpl atts = new AttributesImpl();

			// The namespace declaration is written as an ordinary attribute on the root element.
			atts.addAttribute("", "", "xmlns:ns2", "",
					"http://www.w3.org/2005/sparql-results#");
			handler.startElement("", "", "sparql", atts);
			handler.startElement("", "", "head", null);
			// The single attribute set is reused, so it is cleared before each element; otherwise
			// earlier attributes would carry over.
			atts.clear();
			atts.addAttribute("", "", "name", "", "questionAnswer");
			handler.startElement("", "", "variable", atts);
			handler.endElement("", "", "variable");
			handler.endElement("", "", "head");

			handler.startElement("", "", "results", null);

			// getElementsByTagName finds result elements at any depth, in document order; with
			// none, an empty results element is written.
			NodeList resultNodes = inputDocument.getElementsByTagName("result");
			for (int i = 0; i < resultNodes.getLength(); i++) {
				Node currentNode = resultNodes.item(i);

				handler.startElement("", "", "result", null);

				atts.clear();
				atts.addAttribute("", "", "name", "", "questionAnswer");
				handler.startElement("", "", "binding", atts);

				atts.clear();
				// Every URI gets the same match value.
				atts.addAttribute("", "", "match", "", "1.0");
				handler.startElement("", "", "URI", atts);

				// add the text content of the second child of the first binding
				NodeList nodeChildren = currentNode.getChildNodes();
				// Only the first binding child is used. item(1) is its second child node, which
				// for indented input such as a newline, then an element holding "abc", then a
				// newline is that element, so "abc" is emitted. A binding with fewer than two
				// child nodes makes item(1) null, and the resulting NullPointerException
				// propagates to the caller. If no binding child exists, the URI element is left
				// empty.
				for (int j = 0; j < nodeChildren.getLength(); j++) {
					Node node = nodeChildren.item(j);
					if (node.getNodeName().equals("binding")) {
						char[] nodeValue = node.getChildNodes().item(1)
								.getTextContent().toCharArray();
						handler.characters(nodeValue, 0, nodeValue.length);
						break;
					}
				}
				handler.endElement("", "", "URI");
				handler.endElement("", "", "binding");

				handler.endElement("", "", "result");
			}

			handler.endElement("", "", "results");
			handler.endElement("", "", "sparql");
			handler.endDocument();

			// The string is complete only after endDocument, so the write happens after it.
			transformedResults = sw.toString();

			// write the results to the output file
			DataUtils.writeToFile(transformedResults, outputFile);

		} catch (SAXException e) {
			// Errors from emitting or configuring the serializer are printed, and the output file
			// is not written.
			System.out.println("Error in file: " + inputFile);
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			System.out.println("Error in file: " + inputFile);
			e.printStackTrace();
		}
	}
}
