package eu.zaldadex.domain.sst;

import eu.zaldadex.platform.res.tool.api.ToolBridgeException;
import eu.zaldadex.platform.res.tool.api.ToolException;

import java.net.URI;
import java.net.URL;

/**
 * The bridge through which the evaluation program drives a semantic search tool while a user
 * works with it. A tool's wrapper implements it and is loaded by its class name.
 */
public interface UitlSemanticSearchToolBridge {

    /**
     * Loads the ontology into the tool.
     *
     * @return true if the tool loaded it
     */
    boolean loadOntology(URI ontology, String ontologyName, String ontologyNamespace) throws ToolException, ToolBridgeException;

    /**
     * @return the query the tool made from the user's input
     */
    String getInternalQuery() throws ToolException, ToolBridgeException;

    boolean isResultSetReady() throws ToolException, ToolBridgeException;

    /**
     * @return the location of the results of the last query
     */
    URL getResults() throws ToolException, ToolBridgeException;

    void showGUI(boolean show) throws ToolException, ToolBridgeException;

    /**
     * @return true once the user has completed an input since the last call
     */
    boolean isUserInputComplete();

    String getUserQuery();

    void setToolInstallationPath(String path);

    boolean executeQuery(String query);
}
