package eu.zaldadex.domain.sst.metadata.v1;

import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.io.StringWriter;

import org.openrdf.model.Model;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.LinkedHashModel;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.Rio;

/**
 * Writes the metadata of a raw result and of its suite as RDF/XML, with the names of
 * {@link Schema} under the namespace of the results repository. The suite holds one suite item
 * per data item added, each with one data item located at "name.xml" in the results zip.
 */
public class MetadataImpl {

    private static final ValueFactory VF = ValueFactoryImpl.getInstance();

    private Model suite = new LinkedHashModel();

    private String rawResult;

    private URI suiteResource;

    /**
     * Starts the suite of the raw result and gives the raw result's own metadata.
     */
    public String initRRMetadata(String email, String toolName, String collectionName, String versionNumber, String resultsIdentifier) {
        rawResult = "urn:sst:" + UrlHelper.encode(resultsIdentifier);
        Model model = new LinkedHashModel();
        add(model, VF.createURI(rawResult), RDF.TYPE.stringValue(), term(Schema.RAW_RESULT));
        add(model, VF.createURI(rawResult), Schema.IDENTIFIER, VF.createLiteral(resultsIdentifier));
        add(model, VF.createURI(rawResult), Schema.OF_USER, VF.createLiteral(email));
        add(model, VF.createURI(rawResult), Schema.OF_TOOL_VERSION, VF.createLiteral(toolName));
        add(model, VF.createURI(rawResult), "ofTestData", VF.createLiteral(collectionName + " " + versionNumber));

        suiteResource = VF.createURI(rawResult + "/suite");
        add(suite, suiteResource, RDF.TYPE.stringValue(), term(Schema.RAW_RESULT_SUITE));
        add(suite, suiteResource, Schema.OF_USER, VF.createLiteral(email));
        add(suite, suiteResource, Schema.OF_TOOL_VERSION, VF.createLiteral(toolName));
        return write(model);
    }

    /**
     * Adds a suite item and its data item, both identified by the name.
     */
    public void addRRDataItemMetadata(String name, String problemInPlatform, String problemInTool) {
        URI suiteItem = VF.createURI(rawResult + "/suite/" + UrlHelper.encode(name));
        URI dataItem = VF.createURI(suiteItem + "/item");
        add(suite, suiteResource, Schema.HAS_SUITE_ITEM, suiteItem);
        add(suite, suiteItem, RDF.TYPE.stringValue(), term(Schema.SUITE_ITEM));
        add(suite, suiteItem, Schema.IDENTIFIER, VF.createLiteral(name));
        add(suite, suiteItem, Schema.EXECUTION_PROBLEM_IN_PLATFORM, VF.createLiteral(problemInPlatform));
        add(suite, suiteItem, Schema.EXECUTION_PROBLEM_IN_TOOL, VF.createLiteral(problemInTool));
        add(suite, suiteItem, Schema.HAS_DATA_ITEM, dataItem);
        add(suite, dataItem, RDF.TYPE.stringValue(), term(Schema.DATA_ITEM));
        add(suite, dataItem, Schema.IDENTIFIER, VF.createLiteral(name));
        add(suite, dataItem, Schema.IS_LOCATED_AT, VF.createLiteral(name + ".xml"));
        add(suite, dataItem, Schema.HAS_COMPONENT_TYPE, VF.createLiteral("QuestionResponse"));
    }

    public String getRRSuiteMetadata() {
        return write(suite);
    }

    private static URI term(String localName) {
        return VF.createURI(Identifiers.NAMESPACE + localName);
    }

    private static void add(Model model, Resource subject, String property, org.openrdf.model.Value value) {
        model.add(subject, property.contains(":") ? VF.createURI(property) : term(property), value);
    }

    private static String write(Model model) {
        StringWriter writer = new StringWriter();
        try {
            Rio.write(model, writer, RDFFormat.RDFXML);
        } catch (RDFHandlerException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }
}
