/*
 * Connects a search tool that runs as a local web application to the plugin interface, working
 * entirely through files under an installation directory plus one HTTP call.
 * setToolInstallationPath has to come first: it sets the root that every path here is appended to,
 * and it records the query log's modification time. isUserInputComplete compares against that time
 * to detect a newly logged query, and getInternalQuery then takes the query from the log's last
 * line. getResults converts the tool's results XML through XmlResultsGenerator and returns the
 * converted file's URL. loadOntology copies an ontology plus a properties file into the tool's
 * settings folder, then hands over to loadData.
 */
package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import eu.zaldadex.domain.sst.UitlSemanticSearchToolBridge;
import eu.zaldadex.platform.res.tool.api.ToolType;
import eu.zaldadex.platform.res.tool.impl.AbstractPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import eu.zaldadex.domain.sst.util.DataUtils;
import uk.co.pelviro.client.KSearchConnector;

public class KSearchWrapper extends AbstractPlugin implements
		UitlSemanticSearchToolBridge {

	private static final boolean DEBUG = false;
	/**
	 * Installation root; it stays null until setToolInstallationPath runs, so every path built
	 * before that begins with "null".
	 */
	private String pathToKSearchWebapp;
	/**
	 * Last-seen modification time of the query log. For example, with 1000 stored and the file now
	 * at 2000, isUserInputComplete returns true and stores 2000; a second call then returns false.
	 */
	private long logFileTimeStamp;
	/**
	 * Query log file, assigned by setToolInstallationPath and again by getInternalQuery.
	 */
	private File logFile;

	/**
	 * Most recent query taken from the log; getUserQuery and getQuery return it.
	 */
	private String query;

	@Override
	public boolean executeQuery(String query) {
		String docType = "docType";
		try {
			// A new connector is made for every call, and nothing performSearch returns is kept;
			// results are read later from files by getResults.
			KSearchConnector connector = new KSearchConnector();
			connector.performSearch(docType, query);
		} catch (Exception e) {
			// Any exception, including a runtime one, is reported only as false.
			return false;
		}
		return true;
	}

	@Override
	public String getInternalQuery() {

		// TODO : remove hard coded paths from here AND the setToolInstallationPath method
		logFile = new File(pathToKSearchWebapp
				+ "/KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms/logs/search_queries.tsv");

		String queriesFile = DataUtils.readFile(logFile);

		// String.split drops trailing empty strings, so a final line separator does not leave an
		// empty last entry. For "a q1\nb q2\n" the last entry is "b q2", which becomes tokens "b"
		// and "q2", and the query is "q2".
		String[] queries = queriesFile.split(System.getProperty("line.separator"));
		String queryEntry = queries[queries.length-1];
		String [] entries = queryEntry.split("\\s+");
		// Only the text after the last run of whitespace is kept as the query; an empty log throws
		// ArrayIndexOutOfBoundsException.
		setQuery(entries[entries.length-1]);
		return query;
	}

	@Override
	public URL getResults()  {
		
		//TODO : REMOVE HARD CODED PATHS FROM HERE!
		File ksearchResults = new File(pathToKSearchWebapp
				+ "/KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms/logs/search_results.xml");
		File transformedResults = new File(pathToKSearchWebapp
				+ "/KSearch-with-apache/bin/KSearchResults.xml");

		// Failures inside the conversion are printed there, and the output file is left as it was.
		XmlResultsGenerator.transformResults(ksearchResults, transformedResults);

		// update the timestamp of the log file
		logFileTimeStamp = logFile.lastModified();

		try {
			return new File(pathToKSearchWebapp
					+ "/KSearch-with-apache/bin/KSearchResults.xml").toURI().toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null; 
		
	}

	@Override
	public String getUserQuery() {
		return query;
	}

	@Override
	public boolean isResultSetReady() {
		File results = new File(pathToKSearchWebapp + "/KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms"
				+ File.separator + "logs" + File.separator
				+ "search_results.xml");
		// Readiness means only that the file exists; its contents and age are not examined.
		return results.exists();
	}

	@Override
	public boolean isUserInputComplete() {
		// The first call that sees a changed time reports true and adopts the new time, so each
		// change is reported once.
		if (logFile.lastModified() == logFileTimeStamp) {
			return false;
		} else {
			logFileTimeStamp = logFile.lastModified();
		}
		return true;
	}

	@Override
	public boolean loadOntology(URI ontology, String ontologyName,
			String ontologyNamespace) {
		// Declared outside the try so the finally block can close whatever an exception left open.
		InputStream in = null;
		OutputStream out = null;
		try {
			String documentSettings = pathToKSearchWebapp + "/KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms/document_settings/";
			// create folder for ontology inside document_settings
			File ontologyFolder = new File(documentSettings + ontologyName);
			// The return value is ignored, so an existing folder is reused and the files written
			// into it are overwritten.
			ontologyFolder.mkdir();

			// copy the ontology into the document_settings folder
			in = new FileInputStream(new File(ontology));
			File transferFile = new File(ontologyFolder.toString() + "/"
					+ ontologyName + ".owl");
			out = new FileOutputStream(transferFile);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
			// stops exactly at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			// write the properties file, starting with document_id and category
			transferFile = new File(ontologyFolder.toString() + "/"
					+ ontologyName + ".properties");

			out = new FileOutputStream(transferFile);

			// The header lines come before the appended template, giving document_id as the
			// ontology name and a fixed category.
			buf = ("# Basic Details" + System.getProperty("line.separator")
					+ "document_id="
					+ ontologyName + System.getProperty("line.separator")
					+ "document_category=Seals"
					+ System.getProperty("line.separator")).getBytes();

			out.write(buf);

			// append the contents of Seals.properties
			in = new FileInputStream(new File(documentSettings + "/Seals.properties"));
			buf = new byte[1024];
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();

			// The upload is attempted only after both files are written, and its outcome becomes
			// this method's result.
			return loadData(ontology);

		} catch (FileNotFoundException ex) {

			// Files already copied before the failure stay in place.
			return false;
		} catch (IOException e) {

			return false;
		} finally {
			// closes what an error left open
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Sends the dataset URI, appended unencoded as the Input_Directory parameter, to the local
	 * upload servlet. It returns true once the whole response has been read; the response content
	 * is ignored.
	 */
	public boolean loadData(URI dataset) {
		String inputLine;
		URL kSearchURL;
		String pathToOWL = dataset.toString();
		String parameters = "&Input_Directory=" + pathToOWL;
		try {
			kSearchURL = new URL(
					"http://localhost:9090/k-forms/controlservlet?cmd=upload_rdf"
							+ parameters);
			URLConnection yc = kSearchURL.openConnection();

			try (BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()))) {

				// read the whole response so the upload request completes
				while ((inputLine = in.readLine()) != null) {

				}
			}
		} catch (MalformedURLException e1) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public void setToolInstallationPath(String pathToKSearchWebApp) {
			this.pathToKSearchWebapp = pathToKSearchWebApp;
			//TODO : Remove HardCoded paths from here and on the code
			logFile = new File(pathToKSearchWebapp
					+ "/KSearch-with-apache/lib/apache-tomcat-6.0.29/webapps/k-forms/logs/search_queries.tsv");
			// File.lastModified gives 0 when the log does not exist yet, so the first write to it
			// is later reported as new input.
			this.logFileTimeStamp = logFile.lastModified();
	}

	@Override
	public void showGUI(boolean show) {
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * For Debugging purposes ONLY
	 */
	public static void main(String args[]) {
		KSearchWrapper wrapper = new KSearchWrapper();
		wrapper.setToolInstallationPath("/Users/jdoe/PhD/SEALS/SealsUitlZip/ToolWrapper/");
		wrapper.loadOntology(new File("/Users/mooney.owl").toURI(), "Mooney", "");
	}

	@Override
	public boolean canExecute() {
		return true;
	}

	@Override
	public ToolType getType() {
		return ToolType.SemanticSearchTool;
	}
}
