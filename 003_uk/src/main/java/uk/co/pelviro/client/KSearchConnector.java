/*
 * Sends HTTP GET requests to a control servlet under a base URL and returns each whole response
 * body as one string. The base URL is fixed by the constructor, either a built-in local default or
 * one the caller passes. performSearch and getLastInternalQuery build their own query strings,
 * open a connection and read the reply line by line into a buffer. Errors are printed to standard
 * output rather than thrown.
 */
package uk.co.pelviro.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class KSearchConnector {

	/**
	 * Base address that every request appends "/controlservlet" and a query string to.
	 */
	URL _urlToKSearch;
	
	public KSearchConnector(){

		try {
			_urlToKSearch = new URL("http://localhost:9090/k-forms");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public KSearchConnector(URL urlToKSearch){
		
		_urlToKSearch = urlToKSearch;

	}
	
	
	public String performSearch(String docType, String criteriaJSON){
		
		StringBuilder outputBuffer = new StringBuilder();
		try{
			
			// Both values are URL-encoded as UTF-8 so that JSON braces, quotes and spaces survive
			// in the query; for example, a docType of "a b" becomes "a+b".
			URL kSearchURL = new URL(_urlToKSearch.toString() + "/controlservlet" + "?" +
		              "cmd=" + "alt_search" + "&" +
		              "docType=" + URLEncoder.encode(docType, "UTF-8") + "&resultFormat=xml&criteriaJSON=" + URLEncoder.encode(criteriaJSON, "UTF-8"));
			URLConnection yc = kSearchURL.openConnection();
			
			try (BufferedReader in = new BufferedReader(
	                                new InputStreamReader(
	                                yc.getInputStream()))) {

				String outputLine;
	
				// readLine drops line terminators, so a multi-line reply comes back joined into a
				// single line.
				while ((outputLine = in.readLine()) != null) 
					outputBuffer.append(outputLine);
			}
		}
		catch(MalformedURLException ue){
			System.out.println("malformed url exception " + ue.getMessage());
		}
		catch(IOException ie){
			// On an error only the message is printed, and whatever was read so far (possibly an
			// empty string) is returned.
			System.out.println("io exception " + ie.getMessage());
		}
		
		return outputBuffer.toString();
	}
	
	public String getLastInternalQuery(){
		
		StringBuilder outputBuffer = new StringBuilder();
		try{
			
			// Same request pattern as performSearch, but the command is the only parameter.
			URL kSearchURL = new URL(_urlToKSearch.toString() + "/controlservlet" + "?" +
		              "cmd=" + "get_last_gen_query");
			URLConnection yc = kSearchURL.openConnection();
			
			try (BufferedReader in = new BufferedReader(
	                                new InputStreamReader(
	                                yc.getInputStream()))) {

				String outputLine;
	
				while ((outputLine = in.readLine()) != null) 
					outputBuffer.append(outputLine);
			}
		}
		catch(MalformedURLException ue){
			System.out.println("malformed url exception " + ue.getMessage());
		}
		catch(IOException ie){
			System.out.println("io exception " + ie.getMessage());
		}
		
		return outputBuffer.toString();
	}
	
	public static void main(String[] args){
		
		URL url = null;
		try {
			url = new URL("http://localhost:9090/k-forms");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		KSearchConnector connector = new KSearchConnector(url);

		// Runs only the query-fetch command against the local default address.
		System.out.println(connector.getLastInternalQuery());
		
	}

}
