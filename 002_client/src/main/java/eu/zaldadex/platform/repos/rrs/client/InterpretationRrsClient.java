package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.AlreadyExistsException;
import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.UnallowedChangeException;
import eu.zaldadex.platform.repos.common.ViolatedConstraintException;
import eu.zaldadex.platform.repos.common.client.RepositoryClient;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for accessing an interpretation repository.
 */
public class InterpretationRrsClient {

    /**
     * Shared by all instances. Each public method logs one debug line naming the operation before
     * it delegates, and nothing more is logged here.
     */
    private final static Logger logger = LoggerFactory
            .getLogger(InterpretationRrsClient.class);

    /**
     * Base location of the interpretations collection, derived once in the constructor from the
     * repository URL.
     */
    private String interpretationRepositoryUrl;

    /**
     * Every operation delegates to this one RepositoryClient. It is bound to the interpretations
     * location and never replaced after construction.
     */
    private RepositoryClient interpretationsClient;

    /**
     * Create a new interpretation client.
     * 
     * @param repositoryUrl
     *            The URI of the repository to be connected.
     */
    public InterpretationRrsClient(String repositoryUrl) {
        // The "interpretations" segment must stay in step with the one
        // InterpretationSuite.getDataItemUrl uses. Otherwise suite data item URLs point into a
        // different collection than the one this client talks to.
        this.interpretationRepositoryUrl = UrlHelper.createLocation(
                repositoryUrl, "interpretations");
        this.interpretationsClient = new RepositoryClient(
                interpretationRepositoryUrl);
    }

    /**
     * Add an interpretation to the repository.
     * 
     * @param metadata
     *            An N-Triples file with the interpretation's metadata.
     * @param data
     *            A ZIP file containing the interpretation data.
     * @return The URL of the new interpretation.
     * @throws ViolatedConstraintException
     *             if the data did not match the constraints imposed by the SEALS
     *             Metadata Set
     * @throws AlreadyExistsException
     *             if an interpretation with the provided metadata already exists
     *             in the database
     * @throws RepositoryException
     *             in any other case. Inspect the underlying exception for more
     *             details.
     */
    public URL addInterpretation(Reader metadata, File data)
            throws ViolatedConstraintException, AlreadyExistsException,
            RepositoryException {
        logger.debug("Add interpretation");

        // The returned URL names the new interpretation and can be passed to the URL overloads of
        // the other methods in this class.
        return interpretationsClient.registerArtifact(metadata, data);
    }

    /**
     * Retrieve an interpretation's metadata.
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @return The N-Triples metadata.
     * @throws NotExistsException
     */
    public String retrieveInterpretationMetadata(String interpretationId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation metadata");

        // The ID and URL overloads call the same RepositoryClient operation and differ only in how
        // the interpretation is named.
        return interpretationsClient.retrieveArtifactMetadata(interpretationId);
    }

    /**
     * Retrieve an interpretation's metadata.
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @return The N-Triples metadata.
     * @throws NotExistsException
     */
    public String retrieveInterpretationMetadata(URL interpretationUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation metadata");

        return interpretationsClient
                .retrieveArtifactMetadata(interpretationUrl);
    }

    /**
     * Retrieve an interpretation's data.
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @return An InputStream of ZIP data.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationData(String interpretationId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation data");

        // This method does not close the returned stream, so the caller is responsible for closing
        // it.
        return interpretationsClient.retrieveArtifactData(interpretationId);
    }

    /**
     * Retrieve an interpretation's data.
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @return An InputStream of ZIP data.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationData(URL interpretationUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation data");

        return interpretationsClient.retrieveArtifactData(interpretationUrl);
    }

    /**
     * Update an interpretation.
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @param metadata
     *            An N-Triples document with new metadata, or NULL.
     * @param data
     *            A ZIP file with new data, or NULL.
     * @throws UnallowedChangeException
     * @throws NotExistsException
     */
    public void updateInterpretation(String interpretationId, Reader metadata,
            File data) throws UnallowedChangeException, NotExistsException,
            RepositoryException {
        logger.debug("Update interpretation");

        // Neither metadata nor data is checked here. The null handling described above is left
        // entirely to RepositoryClient.updateArtifact.
        interpretationsClient.updateArtifact(interpretationId, metadata, data);
    }

    /**
     * Update an interpretation.
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @param metadata
     *            An N-Triples document with new metadata, or NULL.
     * @param data
     *            A ZIP file with new data, or NULL.
     * @throws UnallowedChangeException
     * @throws NotExistsException
     */
    public void updateInterpretation(URL interpretationUrl, Reader metadata,
            File data) throws UnallowedChangeException, NotExistsException,
            RepositoryException {
        logger.debug("Update interpretation");

        interpretationsClient
                .updateArtifact(interpretationUrl, metadata, data);
    }

    /**
     * Remove an interpretation.
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @throws NotExistsException
     * @throws ViolatedConstraintException
     */
    public void removeInterpretation(String interpretationId)
            throws NotExistsException, ViolatedConstraintException,
            RepositoryException {
        logger.debug("Remove interpretation");

        interpretationsClient.deregisterArtifact(interpretationId);
    }

    /**
     * Remove an interpretation.
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @throws NotExistsException
     * @throws ViolatedConstraintException
     */
    public void removeInterpretation(URL interpretationUrl)
            throws NotExistsException, ViolatedConstraintException,
            RepositoryException {
        logger.debug("Remove interpretation");

        interpretationsClient.deregisterArtifact(interpretationUrl);
    }

    /**
     * Retrieve the metadata of an interpretation suite
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @return The N-Triples suite metadata.
     * @throws NotExistsException
     */
    public String retrieveInterpretationSuiteMetadata(String interpretationId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite metadata");

        // InterpretationSuite passes this N-Triples string to ResultSuite, which parses it once
        // into LocalSuiteMetadata and caches it.
        return interpretationsClient.retrieveSuiteMetadata(interpretationId);
    }

    /**
     * Retrieve the metadata of an interpretation suite
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @return The N-Triples suite metadata.
     * @throws NotExistsException
     */
    public String retrieveInterpretationSuiteMetadata(URL interpretationUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite metadata");

        return interpretationsClient
                .retrieveSuiteMetadata(interpretationUrl);
    }

    /**
     * Retrieve a data item of an interpretation suite
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param dataItemId
     *            The ID of the data item to retrieve
     * @return An InputStream of the data item.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationSuiteDataItem(
            String interpretationId, String suiteItemId, String dataItemId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite data item");

        // With componentType null this selects a data item. The component methods below pass null
        // for the data item ID instead, so exactly one of the two names is set on each call.
        return interpretationsClient.retrieveSuiteDataItem(
                interpretationId, suiteItemId, dataItemId, null);
    }

    /**
     * Retrieve a data item of an interpretation suite
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param dataItemId
     *            The ID of the data item to retrieve
     * @return An InputStream of the data item.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationSuiteDataItem(
            URL interpretationUrl, String suiteItemId, String dataItemId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite data item");

        return interpretationsClient.retrieveSuiteDataItem(
                interpretationUrl, suiteItemId, dataItemId, null);
    }
    
    /**
     * Retrieve a component of an interpretation suite
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to retrieve component from
     * @param componentType
     *            The type (=folder name) of the component to retrieve
     * @return An InputStream of the component.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationSuiteComponent(
            String interpretationId, String suiteItemId,
            String componentType)
                    throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite component");

        // Same RepositoryClient call as for data items, but with the data item ID null and the
        // component type set.
        return interpretationsClient.retrieveSuiteDataItem(
                interpretationId, suiteItemId, null, componentType);
    }

    /**
     * Retrieve a component of an interpretation suite
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to retrieve component from
     * @param componentType
     *            The type (=folder name) of the component to retrieve
     * @return An InputStream of the component.
     * @throws NotExistsException
     */
    public InputStream retrieveInterpretationSuiteComponent(
            URL interpretationUrl, String suiteItemId,
            String componentType)
                    throws NotExistsException, RepositoryException {
        logger.debug("Retrieve interpretation suite component");

        return interpretationsClient.retrieveSuiteDataItem(
                interpretationUrl, suiteItemId, null, componentType);
    }
    
    /**
     * Retrieve suite item names of an interpretation suite
     * 
     * @param interpretationId
     *            The identifier of the interpretation.
     * @return The names of the suite items.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveInterpretationSuiteItemIdentifiers(
            String interpretationId)
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve interpretation suite item identifiers");

        // Unlike the single-item retrieval methods, listing names also declares IOException.
        return interpretationsClient.retrieveSuiteItemNames(interpretationId);
    }

    /**
     * Retrieve suite item names of an interpretation suite
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @return The names of the suite items.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveInterpretationSuiteItemIdentifiers(
            URL interpretationUrl) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve interpretation suite item identifiers");

        return interpretationsClient.retrieveSuiteItemNames(interpretationUrl);
    }
    
    
    /**
     * Retrieve data item (or component) identifiers of an interpretation suite
     * 
     * @param interpretationUrl
     *            The URL of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to get the data item names from
     * @param dataItemId
     *            The ID of the data item to get the component names from (if null,
     *            all data items are included)
     * @param componentType
     *            The type (=folder name) of the component holding the names(if null,
     *            all components are included)
     * @return The data item (or component) names.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveInterpretationSuiteDataItemIdentifiers(
            URL interpretationUrl, String suiteItemId, String dataItemId, String componentType) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve interpretation suite data item identifiers");

        // dataItemId and componentType are passed through as given. Either may be null to widen
        // the listing, as the parameter docs describe.
        return interpretationsClient.retrieveSuiteDataItemNames(
                interpretationUrl, suiteItemId, dataItemId, componentType);
    }

    /**
     * Retrieve data item (or component) identifiers of an interpretation suite
     * 
     * @param interpretationId
     *            The ID of the interpretation.
     * @param suiteItemId
     *            The ID of the suite item to get the data item names from
     * @param dataItemId
     *            The ID of the data item to get the component names from (if null,
     *            all data items are included)
     * @param componentType
     *            The type (=folder name) of the component holding the names
     *            (if null, all components are included)
     * @return The data item (or component) names.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveInterpretationSuiteDataItemIdentifiers(
            String interpretationId, String suiteItemId, String dataItemId, String componentType) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve interpretation suite data item identifiers");

        return interpretationsClient.retrieveSuiteDataItemNames(
                interpretationId, suiteItemId, dataItemId, componentType);
    }
    
    
    /**
     * Search for interpretations.
     * 
     * @param groupGraphPattern
     *            The SPARQL group graph pattern as answer to the WHERE
     *            clause.
     * @return The URLs of interpretations that match the query.
     * @throws ViolatedConstraintException
     */
    public List<URL> searchInterpretations(String groupGraphPattern)
            throws ViolatedConstraintException, RepositoryException,
            IOException {
        logger.debug("Search interpretations");

        // The INTERPRETATION type URI is sent along with the caller's pattern. RawResultRrsClient
        // uses the same searchArtifacts call with the raw result type instead.
        return interpretationsClient.searchArtifacts(
                Identifiers.INTERPRETATION.toUri(), groupGraphPattern);
    }
}
