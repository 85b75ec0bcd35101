package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.AlreadyExistsException;
import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.RepositoryException;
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
 * Client for accessing a raw result repository.
 */
public class RawResultRrsClient {

    private final static Logger logger = LoggerFactory
            .getLogger(RawResultRrsClient.class);

    /**
     * Base location of the "results" collection. That segment must stay in step with
     * RawResultSuite.getDataItemUrl.
     */
    private String rawResultRepositoryUrl;

    private RepositoryClient rawResultsClient;

    /**
     * Create a new raw result client.
     * 
     * @param repositoryUrl
     *            The URI of the repository to be connected.
     */
    public RawResultRrsClient(String repositoryUrl) {
        this.rawResultRepositoryUrl = UrlHelper.createLocation(repositoryUrl,
                "results");
        // Every operation delegates to this one RepositoryClient, which is never replaced after
        // construction.
        this.rawResultsClient = new RepositoryClient(rawResultRepositoryUrl);
    }

    /**
     * Add a raw result to the repository.
     * 
     * @param metadata
     *            An N-Triples file with the raw result's metadata.
     * @param data
     *            A ZIP file containing the raw result data.
     * @return The URL of the new raw result.
     * @throws ViolatedConstraintException
     * @throws AlreadyExistsException
     * @throws RepositoryException
     */
    public URL addRawResult(Reader metadata, File data)
            throws ViolatedConstraintException, AlreadyExistsException,
            RepositoryException {
        logger.debug("Add raw result");

        // The returned URL names the new raw result and can be passed to the URL overloads below.
        return rawResultsClient.registerArtifact(metadata, data);
    }

    /**
     * Retrieve a raw result metadata.
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @return The N-Triples metadata.
     * @throws NotExistsException
     */
    public String retrieveRawResultMetadata(String rawResultId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result metadata");

        // The ID and URL overloads call the same RepositoryClient operation and differ only in how
        // the raw result is named.
        return rawResultsClient.retrieveArtifactMetadata(rawResultId);
    }

    /**
     * Retrieve a raw result metadata.
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @return The N-Triples metadata.
     * @throws NotExistsException
     */
    public String retrieveRawResultMetadata(URL rawResultUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result metadata");

        return rawResultsClient.retrieveArtifactMetadata(rawResultUrl);
    }

    /**
     * Retrieve a raw result data.
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @return An InputStream of ZIP data.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultData(String rawResultId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result data");

        // This method does not close the returned stream, so the caller is responsible for closing
        // it.
        return rawResultsClient.retrieveArtifactData(rawResultId);
    }

    /**
     * Retrieve a raw result data.
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @return An InputStream of ZIP data.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultData(URL rawResultUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result data");

        return rawResultsClient.retrieveArtifactData(rawResultUrl);
    }

    /**
     * Remove a raw result.
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @throws NotExistsException
     * @throws RepositoryException
     */
    public void removeRawResult(String rawResultId) throws NotExistsException,
            RepositoryException {
        logger.debug("Remove raw result");

        rawResultsClient.deregisterArtifact(rawResultId);
    }

    /**
     * Remove a raw result.
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @throws NotExistsException
     * @throws RepositoryException
     */
    public void removeRawResult(URL rawResultUrl) throws NotExistsException,
            RepositoryException {
        logger.debug("Remove raw result");

        rawResultsClient.deregisterArtifact(rawResultUrl);
    }

    /**
     * Retrieve the metadata of a raw result suite
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @return The N-Triples suite metadata.
     * @throws NotExistsException
     */
    public String retrieveRawResultSuiteMetadata(String rawResultId)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result suite metadata");

        // RawResultSuite passes this N-Triples string to ResultSuite, which parses and caches it.
        return rawResultsClient.retrieveSuiteMetadata(rawResultId);
    }

    /**
     * Retrieve the metadata of a raw result suite
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @return The N-Triples suite metadata.
     * @throws NotExistsException
     */
    public String retrieveRawResultSuiteMetadata(URL rawResultUrl)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result suite metadata");

        return rawResultsClient.retrieveSuiteMetadata(rawResultUrl);
    }

    /**
     * Retrieve a data item of a raw result suite
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param dataItemId
     *            The ID of the data item to retrieve
     * @return An InputStream of the data item.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultSuiteDataItem(String rawResultId,
            String suiteItemId, String dataItemId) throws NotExistsException,
            RepositoryException {
        logger.debug("Retrieve raw result suite data item");

        // With componentType null this selects a data item. The component methods pass null for
        // the data item ID instead.
        return rawResultsClient.retrieveSuiteDataItem(rawResultId, suiteItemId,
                dataItemId, null);
    }

    /**
     * Retrieve a data item of a raw result suite
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param dataItemId
     *            The ID of the data item to retrieve
     * @return An InputStream of the data item.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultSuiteDataItem(URL rawResultUrl,
            String suiteItemId, String dataItemId) throws NotExistsException,
            RepositoryException {
        logger.debug("Retrieve raw result suite data item");

        return rawResultsClient.retrieveSuiteDataItem(rawResultUrl,
                suiteItemId, dataItemId, null);
    }

    /**
     * Retrieve a component of an raw result suite
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param componentType
     *            The type (=folder name) of the component to retrieve
     * @return An InputStream of the component.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultSuiteComponent(String rawResultId,
            String suiteItemId, String componentType)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result suite component");

        // Same RepositoryClient call as for data items, but with the data item ID null and the
        // component type set.
        return rawResultsClient.retrieveSuiteDataItem(rawResultId, suiteItemId,
                null, componentType);
    }

    /**
     * Retrieve a component of an raw result suite
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to retrieve data from
     * @param componentType
     *            The type (=folder name) of the component to retrieve
     * @return An InputStream of the component.
     * @throws NotExistsException
     */
    public InputStream retrieveRawResultSuiteComponent(URL rawResultUrl,
            String suiteItemId, String componentType)
            throws NotExistsException, RepositoryException {
        logger.debug("Retrieve raw result suite component");

        return rawResultsClient.retrieveSuiteDataItem(rawResultUrl,
                suiteItemId, null, componentType);
    }

    /**
     * Retrieve suite item names of a raw result suite
     * 
     * @param rawResultId
     *            The identifier of the raw result.
     * @return The names of the suite items.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveRawResultSuiteItemIdentifiers(
            String rawResultId)
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve raw result suite item identifiers");

        // Listing names declares IOException in addition to the repository exceptions.
        return rawResultsClient.retrieveSuiteItemNames(rawResultId);
    }

    /**
     * Retrieve suite item names of a raw result suite
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @return The names of the suite items.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveRawResultSuiteItemIdentifiers(
            URL rawResultUrl) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve raw result suite item identifiers");

        return rawResultsClient.retrieveSuiteItemNames(rawResultUrl);
    }
    

    /**
     * Retrieve data item (or component) identifiers of an raw result suite
     * 
     * @param rawResultUrl
     *            The URL of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to get the data item names from
     * @param dataItemId
     *            The ID of the data item to get the component names from (if null,
     *            all data items are included)
     * @param componentType
     *            The type (=folder name) of the component holding the names (if null,
     *            all components are included)
     * @return The data item (or component) names.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveRawResultSuiteDataItemIdentifiers(
            URL rawResultUrl, String suiteItemId, String dataItemId, String componentType) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve raw result suite data item identifiers");

        // dataItemId and componentType are passed through as given. Either may be null to widen
        // the listing.
        return rawResultsClient.retrieveSuiteDataItemNames(rawResultUrl,
                suiteItemId, dataItemId, componentType);
    }

    /**
     * Retrieve data item (or component) identifiers of an raw result suite
     * 
     * @param rawResultId
     *            The ID of the raw result.
     * @param suiteItemId
     *            The ID of the suite item to get the data item names from
     * @param dataItemId
     *            The ID of the data item to get the component names from (if null,
     *            all data items are included)
     * @param componentType
     *            The type (= folder name) of the component holding the names (if null,
     *            all components are included)
     * @return The data item (or component) names.
     * @throws NotExistsException
     * @throws IOException 
     */
    public List<String> retrieveRawResultSuiteDataItemIdentifiers(
            String rawResultId, String suiteItemId, String dataItemId, String componentType) 
            throws NotExistsException, RepositoryException, IOException {
        logger.debug("Retrieve raw result suite data item identifiers");

        return rawResultsClient.retrieveSuiteDataItemNames(rawResultId,
                suiteItemId, dataItemId, componentType);
    }
    
    
    /**
     * Search for raw results.
     * 
     * @param groupGraphPattern
     *            The SPARQL group graph pattern as answer to the WHERE clause.
     * @return The URLs of raw results that match the query.
     * @throws ViolatedConstraintException
     * @throws RepositoryException
     * @throws IOException
     */
    public List<URL> searchRawResults(String groupGraphPattern)
            throws ViolatedConstraintException, RepositoryException,
            IOException {
        logger.debug("Search raw results");

        // The RAW_RESULT type URI is sent along with the pattern, so only raw results are searched
        // through this client.
        return rawResultsClient.searchArtifacts(Identifiers.RAW_RESULT.toUri(),
                groupGraphPattern);
    }

}
