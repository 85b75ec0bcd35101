/*
 * Checks two results steps. XmlResultsGenerator.transformResults turns the tool's results XML into
 * a SPARQL-style results file, and ResultsXMLTransformer.transform applies an XSLT style sheet
 * read from a stream to a file, writing to a given stream.
 */
package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ResultsTransformationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void toolResultsBecomeSparqlResults() throws Exception {
        File input = folder.newFile("search_results.xml");
        // The first result also has a binding named s. Because URI items 0 and 1 must be urn:a and
        // urn:b, its value must not be written ahead of the second result's.
        Files.writeString(input.toPath(), "<results>\n  <result>\n    <binding name=\"r\">\n      <uri>urn:a</uri>\n"
                + "    </binding>\n    <binding name=\"s\">\n      <uri>urn:ignored</uri>\n    </binding>\n  </result>\n"
                + "  <result>\n    <binding name=\"r\">\n      <uri>urn:b</uri>\n    </binding>\n  </result>\n</results>\n");
        File output = folder.newFile("KSearchResults.xml");

        XmlResultsGenerator.transformResults(input, output);

        Document sparql = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(output);
        // The output declares its variable as questionAnswer whatever the input bindings are
        // named.
        assertEquals("questionAnswer", sparql.getElementsByTagName("variable").item(0).getAttributes().getNamedItem("name").getNodeValue());
        assertEquals(2, sparql.getElementsByTagName("result").getLength());
        assertEquals("urn:a", sparql.getElementsByTagName("URI").item(0).getTextContent());
        assertEquals("urn:b", sparql.getElementsByTagName("URI").item(1).getTextContent());

        // results that cannot be read leave the last ones as they were
        byte[] last = Files.readAllBytes(output.toPath());
        // These elements are left unclosed, so the input cannot be parsed. transformResults must
        // then neither throw nor touch the output, which must stay byte for byte as before.
        Files.writeString(input.toPath(), "<results>\n  <result>\n");
        XmlResultsGenerator.transformResults(input, output);
        assertArrayEquals(last, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void styleSheetIsAppliedToTheFile() throws Exception {
        File data = folder.newFile("data.xml");
        Files.writeString(data.toPath(), "<results><uri>urn:a</uri><uri>urn:b</uri></results>");
        String styleSheet = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"results/uri\">"
                + "<xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>";
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The style sheet's text output writes each uri followed by a semicolon.
        new ResultsXMLTransformer().transform(data, new ByteArrayInputStream(styleSheet.getBytes("UTF-8")), output);

        assertEquals("urn:a;urn:b;", output.toString("UTF-8"));
    }
}
