/*
 * Builds the test inputs for the results repository clients: an RDF/XML metadata document on each
 * call, a temporary zip that pairs the fixed suite metadata with one data item file, and a reader
 * that drains a stream into a UTF-8 string and closes it. Tests pass the metadata and zip to add
 * and update calls, then compare what the clients return with SUITE and ITEM.
 */
package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.Identifiers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Results for the tests: metadata naming an identifier, and a zip whose metadata.rdf describes
 * one suite item "s1" with the data item "d1" at "d1.xml" of the component type "answer".
 */
class Fixture {

    /**
     * The data item's location "d1.xml" is the name of the second entry that zip writes, so the
     * item named in this metadata can be found in the archive.
     */
    static final String SUITE = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:z=\""
            + Identifiers.NAMESPACE + "\">\n"
            + "  <z:SuiteItem rdf:about=\"urn:test:s1\">\n    <z:identifier>s1</z:identifier>\n"
            + "    <z:hasDataItem>\n      <z:DataItem rdf:about=\"urn:test:s1/d1\">\n"
            + "        <z:identifier>d1</z:identifier>\n        <z:isLocatedAt>d1.xml</z:isLocatedAt>\n"
            + "        <z:hasComponentType>answer</z:hasComponentType>\n      </z:DataItem>\n    </z:hasDataItem>\n"
            + "  </z:SuiteItem>\n</rdf:RDF>\n";

    static final String ITEM = "<answer>Austin</answer>";

    /**
     * A null id leaves out the identifier element, yet the subject still becomes "urn:test:null"
     * through string concatenation; tests use this form to get a refusal for a missing identifier.
     */
    static StringReader metadata(String type, String id, String user) {
        return new StringReader("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:z=\""
                + Identifiers.NAMESPACE + "\">\n  <z:" + type + " rdf:about=\"urn:test:" + id + "\">\n"
                + (id == null ? "" : "    <z:identifier>" + id + "</z:identifier>\n")
                + "    <z:ofUser>" + user + "</z:ofUser>\n  </z:" + type + ">\n</rdf:RDF>\n");
    }

    static File zip(String item) throws IOException {
        File zip = File.createTempFile("result", ".zip");
        // The file is deleted when the JVM exits, so no zip from any call outlives the test run.
        zip.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("metadata.rdf"));
        out.write(SUITE.getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("d1.xml"));
        out.write(item.getBytes(StandardCharsets.UTF_8));
        // Closing finishes the last entry and writes the zip's central directory; without it the
        // file would not be a readable archive.
        out.close();
        return zip;
    }

    static String read(InputStream in) throws IOException {
        try {
            // Closing happens in finally, even when reading fails, so callers can pass a stream
            // straight from a client call without closing it themselves.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
