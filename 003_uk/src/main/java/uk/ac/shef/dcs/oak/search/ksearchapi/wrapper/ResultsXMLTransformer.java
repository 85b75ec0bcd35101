/*
 * Applies an XSLT stylesheet, given as a stream, to an XML file and writes the result to an output
 * stream. The public transform parses the file into a DOM, and the private overload compiles the
 * stylesheet and serializes the transformed tree. Errors at either stage are printed, with any
 * wrapped cause shown, and are not rethrown, so the caller cannot tell success from failure.
 * Neither stream is closed here; the caller owns them.
 */
package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ResultsXMLTransformer {

	public static void main(String[] args) {
	}

	public void transform(File datafile, InputStream styleSheet,
			OutputStream output) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			// load data xml
			Document document = builder.parse(datafile);

			// apply the style sheet
			transform(styleSheet, document, output);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			// A SAXException can wrap the real cause, so the wrapped exception is printed when
			// there is one.
			Exception ex = e;
			if (e.getException() != null) {
				ex = e.getException();
			}
			ex.printStackTrace();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A private overload, told apart by its parameter order, that runs once the data has been
	 * parsed.
	 */
	private void transform(InputStream styleSheet, Document document,
			OutputStream output) {
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();

			StreamSource stylesource = new StreamSource(styleSheet);
			// The stylesheet is compiled again on every call; nothing is cached.
			Transformer transformer = tFactory.newTransformer(stylesource);

			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(output);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			// The same unwrapping is done here, so the printed trace shows the underlying error
			// rather than the wrapper.
			Throwable throwable = e;
			if (e.getException() != null) {
				throwable = e.getException();
			}
			throwable.printStackTrace();
			
		} catch (TransformerException e) {
			Throwable throwable = e;
			if (e.getException() != null) {
				throwable = e.getException();
			}
			throwable.printStackTrace();
		}
	}

}
