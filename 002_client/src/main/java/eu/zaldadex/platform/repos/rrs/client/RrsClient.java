package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.util.RdfHelper;
import eu.zaldadex.platform.repos.common.util.StreamHelper;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.openrdf.model.Statement;
import org.openrdf.model.Value;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a client for a repository for raw results or interpretations. Raw
 * results and interpretations are composed of metadata and data. Metadata is
 * represented as {@link Reader}. Based upon the metadata, data is stored and
 * returned as {@link InputStream} . Results may be searched. See
 * {@link #searchInterpretations(String)}.
 */
public class RrsClient
{
    private static Logger logger = LoggerFactory.getLogger(RrsClient.class);

    private String rawResultRepositoryUrl;

    private String interpretationRepositoryUrl;

    private HttpClient client;

    /**
     * Creates a client for a Rrs service.
     * 
     * @param repositoryUrl
     *        location of the repository
     */
    public RrsClient(String repositoryUrl)
    {
        // One HttpClient serves every request of this instance. Each helper therefore releases its
        // connection when done, except those that hand a live response stream to the caller.
        this.client = new HttpClient();
        // Both repositories live below the given location, one under "interpretations" and one
        // under "results".
        this.interpretationRepositoryUrl = UrlHelper.createLocation(
                repositoryUrl, "interpretations");
        this.rawResultRepositoryUrl = UrlHelper
                .createLocation(repositoryUrl, "results");
    }

    /**
     * Adds a raw result to the repository.
     * 
     * @param metadata
     *        metadata of a raw result
     * @param data
     *        data of a raw result
     * @return true if the raw result was added; false otherwise.
     */
    public boolean addRawResult(Reader metadata, File data)
    {
        return addResult(rawResultRepositoryUrl, metadata, data);
    }

    /**
     * Retrieves the metadata of a raw result.
     * 
     * @param rawResultId
     *        identifier of the raw result
     * @return metadata of a raw result
     */
    public String retrieveRawResultMetadata(String rawResultId)
    {
        return retrieveResultMetadata(rawResultRepositoryUrl, rawResultId);
    }

    /**
     * Retrieves the data of a raw result.
     * 
     * @param rawResultId
     *        identifier of the raw result
     * @return data of the raw result
     */
    public InputStream retrieveRawResultData(String rawResultId)
    {
        return retrieveResultData(rawResultRepositoryUrl, rawResultId);
    }

    /**
     * Removes a raw result from the repository.
     * 
     * @param rawResultId
     *        identifier of the raw result to be removed.
     * 
     * @return true if the raw result was removed; false otherwise.
     */
    public boolean removeRawResult(String rawResultId)
    {
        return removeResult(rawResultRepositoryUrl, rawResultId);
    }

    /**
     * Adds an interpretation to the repository.
     * 
     * @param metadata
     *        metadata of an interpretation
     * @param data
     *        data of an interpretation
     * @return true if the interpretation was added; false otherwise.
     */
    public boolean addInterpretation(Reader metadata, File data)
    {
        return addResult(interpretationRepositoryUrl, metadata, data);
    }

    /**
     * Retrieves the metadata of an interpretation.
     * 
     * @param interpretationId
     *        identifier of the interpretation
     * @return metadata of an interpretation
     */
    public String retrieveInterpretationMetadata(String interpretationId)
    {
        return retrieveResultMetadata(interpretationRepositoryUrl,
                interpretationId);
    }

    /**
     * Retrieves the data of an interpretation.
     * 
     * @param interpretationId
     *        identifier of the interpretation
     * @return data of the interpretation
     */
    public InputStream retrieveInterpretationData(String interpretationId)
    {
        return retrieveResultData(interpretationRepositoryUrl,
                interpretationId);
    }

    /**
     * Updates an interpretation in the repository.
     * 
     * @param interpretationId
     *        identifier of the interpretation
     * @param metadata
     *        new metadata of the interpretation (or null if metadata should not
     *        be changed)
     * @param data
     *        new data of the interpretation (or null if data should not be
     *        changed)
     * @return true if the interpretation was updated; false otherwise.
     */
    public boolean updateInterpretation(String interpretationId,
            Reader metadata, File data)
    {
        return updateResult(interpretationRepositoryUrl, interpretationId,
                metadata, data);
    }

    /**
     * Removes an interpretation from the repository.
     * 
     * @param interpretationId
     *        identifier of the interpretation to be removed
     * @return true if the interpretation was removed; false otherwise.
     */
    public boolean removeInterpretation(String interpretationId)
    {
        return removeResult(interpretationRepositoryUrl, interpretationId);
    }

    /**
     * Posts metadata and file as one multipart request to the repository's base location. Returns
     * true only for status 201. The metadata reader is consumed completely.
     */
    private boolean addResult(String repositoryUrl, Reader metadata, File data)
    {
        // read metadata
        String metadataString = StreamHelper.toString(metadata);

        // prepare multi-part request
        StringPart metadataPart = new StringPart("metadata", metadataString);
        FilePart dataPart = null;
        try
        {
            dataPart = new FilePart("data", data);
        }
        catch (FileNotFoundException e)
        {
            logger.error("Could not add file part to multipart form", e);
            return false;
        }

        PostMethod post = new PostMethod(repositoryUrl);
        // Metadata is sent first, then data, under the form field names "metadata" and "data".
        Part[] parts = { metadataPart, dataPart };
        post.setRequestEntity(new MultipartRequestEntity(parts, post
                .getParams()));
        post.setRequestHeader("Accept", "application/rdf+xml");
        try
        {
            this.client.executeMethod(post);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        logger.debug("Add result");
        logger.debug("Status code: " + post.getStatusCode());

        // result was added if status code 201 is returned by server
        boolean added = post.getStatusCode() == 201;

        // free connection
        post.releaseConnection();

        return added;
    }

    /**
     * Sends a multipart PUT to the result's own location. Returns true only for status 200.
     */
    private boolean updateResult(String repositoryUrl, String resultId,
            Reader metadata, File data)
    {
        // read metadata
        String metadataString = StreamHelper.toString(metadata);

        // escape result Id for use in URI
        resultId = UrlHelper.encode(resultId);

        // create URL of result and correlating repository
        String resultUrl = UrlHelper.createLocation(repositoryUrl, resultId);

        PutMethod put = new PutMethod(resultUrl);

        // prepare multi-part request
        ArrayList<Part> parts = new ArrayList<Part>();
        // Only the supplied pieces are sent. Per the contract of updateInterpretation, a null
        // piece is left unchanged. With both null the request carries a multipart body with no
        // parts.
        if (metadata != null)
            parts.add(new StringPart("metadata", metadataString));
        if (data != null)
        {
            try
            {
                parts.add(new FilePart("data", data));
            }
            catch (FileNotFoundException e)
            {
                logger.error("Could not add file part to multipart form", e);
                return false;
            }
        }

        // Passing a zero-length array lets toArray allocate a Part array of exactly the list's
        // size.
        Part[] partsArray = new Part[0];
        partsArray = parts.toArray(partsArray);
        put.setRequestEntity(new MultipartRequestEntity(partsArray, put
                .getParams()));
        put.setRequestHeader("Accept", "application/rdf+xml");
        try
        {
            this.client.executeMethod(put);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        logger.debug("Update result");
        logger.debug("Status code: " + put.getStatusCode());

        // result was updated if status code 200 is returned by server
        boolean updated = put.getStatusCode() == 200;

        // free connection
        put.releaseConnection();

        return updated;
    }

    /**
     * Fetches the metadata of one result as RDF/XML. Returns null unless the status is 200.
     */
    private String retrieveResultMetadata(String repositoryUrl, String resultId)
    {
        // escape result Id for use in URI
        resultId = UrlHelper.encode(resultId);

        // create URL of result and correlating repository
        String url = UrlHelper.createLocation(repositoryUrl, resultId);
        GetMethod get = new GetMethod(url);
        get.setRequestHeader("Accept", "application/rdf+xml");
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            e.printStackTrace(); // TODO logger
        }
        catch (IOException e)
        {
            e.printStackTrace(); // TODO logger
        }
        logger.debug("Retrieve result metadata");
        logger.debug("Status code: " + get.getStatusCode());

        String metadata = null;
        if (get.getStatusCode() == 200)
        {
            try
            {
                // The whole body is buffered into a String, so releasing the connection afterwards
                // does not lose the metadata.
                metadata = get.getResponseBodyAsString();
            }
            catch (IOException e)
            {
                e.printStackTrace(); // TODO logger
            }
        }

        // free connection
        get.releaseConnection();

        return metadata;
    }

    /**
     * Fetches the data of one result, asking for a zip archive.
     */
    private InputStream retrieveResultData(String repositoryUrl, String resultId)
    {
        // escape result Id for use in URI
        resultId = UrlHelper.encode(resultId);

        // create URL of result and correlating repository
        String url = UrlHelper.createLocation(repositoryUrl, resultId);
        GetMethod get = new GetMethod(url);
        get.setRequestHeader("Accept", "application/zip");
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            e.printStackTrace(); // TODO logger
        }
        catch (IOException e)
        {
            e.printStackTrace(); // TODO logger
        }
        logger.debug("Retrieve result data");
        logger.debug("Status code: " + get.getStatusCode());

        InputStream data = null;
        if (get.getStatusCode() == 200)
        {
            try
            {
                data = get.getResponseBodyAsStream();
            }
            catch (IOException e)
            {
                e.printStackTrace(); // TODO logger
            }
        }
        // The connection is not released here because the returned stream still reads from it. The
        // caller owns the stream and must close it, which frees the connection. Any status other
        // than 200 gives null and frees the connection here.
        if (data == null)
            get.releaseConnection();
        return data;
    }

    /**
     * Sends a DELETE to the result's own location. Returns true only for status 200.
     */
    private boolean removeResult(String repositoryUrl, String resultId)
    {
        // escape result Id for use in URI
        resultId = UrlHelper.encode(resultId);

        // create URL of result and correlating repository
        String url = UrlHelper.createLocation(repositoryUrl, resultId);
        DeleteMethod delete = new DeleteMethod(url);
        try
        {
            this.client.executeMethod(delete);
        }
        catch (HttpException e)
        {
            e.printStackTrace(); // TODO logger
        }
        catch (IOException e)
        {
            e.printStackTrace(); // TODO logger
        }
        logger.debug("Remove result");
        logger.debug("Status code: " + delete.getStatusCode());

        // result was removed if status code 200 is returned by server
        boolean deleted = delete.getStatusCode() == 200;

        // free connection
        delete.releaseConnection();

        return deleted;
    }

    /**
     * Retrieves a description of the suite of a raw result correlating to a
     * certain id.
     * 
     * @param rawResultId
     *        raw result identifier
     * @return a textual description of the suite of the raw result
     */
    public String retrieveRawResultSuiteMetadata(String rawResultId)
    {
        return retrieveResultSuiteMetadata(rawResultRepositoryUrl, rawResultId);
    }

    /**
     * Retrieves a description of the suite of an interpretation correlating to a
     * certain id.
     * 
     * @param interpretationId
     *        interpretation identifier
     * @return a textual description of the suite of the interpretation
     */
    public String retrieveInterpretationSuiteMetadata(String interpretationId)
    {
        return retrieveResultSuiteMetadata(interpretationRepositoryUrl,
                interpretationId);
    }

    /**
     * Fetches the suite description found at the result's location followed by "suite". Returns
     * null unless the status is 200.
     */
    private String retrieveResultSuiteMetadata(String repositoryUrl,
            String resultId)
    {
        // escape result Id for use in URI
        resultId = UrlHelper.encode(resultId);

        // create URL of result and correlating repository
        String url = UrlHelper
                .createLocation(repositoryUrl, resultId, "suite");

        GetMethod get = new GetMethod(url);
        get.setRequestHeader("Accept", "application/rdf+xml");
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }

        logger.debug("Retrieve metadata of raw result suite");
        logger.debug("Status code: " + get.getStatusCode());

        String metadata = null;
        if (get.getStatusCode() == 200)
        {
            try
            {
                // The body is buffered into a String before the connection is released below.
                metadata = get.getResponseBodyAsString();
            }
            catch (IOException e)
            {
                logger.error("Failed to retrieve metadata", e);
            }
        }

        // free connection
        get.releaseConnection();

        return metadata;
    }

    /**
     * Retrieves a data item that is part of the suite of an interpretation
     * correlating to a certain identifier.
     * 
     * @param interpretationId
     *        interpretation identifier
     * @return a data item that is part of the suite of the interpretation
     */
    public InputStream retrieveInterpretationSuiteDataItem(
            String interpretationId, String suiteItemId, String dataItemId)
    {
        return retrieveResultDataItem(interpretationRepositoryUrl,
                interpretationId, suiteItemId, dataItemId);
    }

    /**
     * Retrieves a data item that is part of the suite of a raw result
     * correlating to a certain identifier.
     * 
     * @param rawResultId
     *        raw result identifier
     * @return a data item that is part of the suite of the raw result
     */
    public InputStream retrieveRawResultSuiteDataItem(String rawResultId,
            String suiteItemId, String dataItemId)
    {
        return retrieveResultDataItem(rawResultRepositoryUrl, rawResultId,
                suiteItemId, dataItemId);
    }

    /**
     * Builds the location result, "suite", suite item, "item", data item. No Accept header is set,
     * so the server picks the content type.
     */
    private InputStream retrieveResultDataItem(String repositoryUrl,
            String resultId, String suiteItemId, String dataItemId)
    {
        // escape IDs for use in URI
        resultId = UrlHelper.encode(resultId);

        // Each id is escaped on its own, while the literal segments "suite" and "item" are passed
        // as they are.
        suiteItemId = UrlHelper.encode(suiteItemId);

        dataItemId = UrlHelper.encode(dataItemId);

        // create URL of result and correlating repository
        String location = UrlHelper.createLocation(repositoryUrl, resultId,
                "suite", suiteItemId, "item", dataItemId);

        // Unlike the metadata requests, this request sends no Accept header.
        GetMethod get = new GetMethod(location);
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }

        logger.debug("Retrieve data item from " + location);
        logger.debug("Status code: " + get.getStatusCode());

        InputStream dataItem = null;
        if (get.getStatusCode() == 200)
        {
            try
            {
                dataItem = get.getResponseBodyAsStream();
            }
            catch (IOException e)
            {
                logger.error("Failed to retrieve data", e);
            }
        }

        // As with result data, the stream is still tied to the open connection, so it is not
        // released here and the caller must close the stream. Any status other than 200 gives
        // null and frees the connection here.
        if (dataItem == null)
            get.releaseConnection();
        return dataItem;
    }

    /**
     * Retrieves a component of an item that is part of the suite of an
     * interpretation correlating to a certain identifier.
     * 
     * @param interpretationId
     *        interpretation identifier
     * @return a component of an item that is part of the suite of the
     *         interpretation
     */
    public InputStream retrieveInterpretationSuiteComponent(
            String interpretationId, String suiteItemId, String componentType)
    {
        return retrieveResultComponent(interpretationRepositoryUrl,
                interpretationId, suiteItemId, componentType);
    }

    /**
     * Retrieves a component of an item that is part of the suite of a raw
     * result correlating to a certain identifier.
     * 
     * @param rawResultId
     *        raw result identifier
     * @return a component of an item that is part of the suite of the raw
     *         result
     */
    public InputStream retrieveRawResultSuiteComponent(String rawResultId,
            String suiteItemId, String componentType)
    {
        return retrieveResultComponent(rawResultRepositoryUrl, rawResultId,
                suiteItemId, componentType);
    }

    /**
     * Builds the location result, "suite", suite item, "component", component type. No Accept
     * header is set.
     */
    private InputStream retrieveResultComponent(String repositoryUrl,
            String resultId, String suiteItemId, String componentType)
    {
        // escape Ids for use in URI
        resultId = UrlHelper.encode(resultId);

        // Each id is escaped on its own, while "suite" and "component" are passed as they are.
        suiteItemId = UrlHelper.encode(suiteItemId);

        componentType = UrlHelper.encode(componentType);

        // create URL of result and correlating repository
        String location = UrlHelper.createLocation(repositoryUrl, resultId,
                "suite", suiteItemId, "component", componentType);

        GetMethod get = new GetMethod(location);
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }

        logger.debug("Retrieve component from " + location);
        logger.debug("Status code: " + get.getStatusCode());

        InputStream component = null;
        if (get.getStatusCode() == 200)
        {
            try
            {
                component = get.getResponseBodyAsStream();
            }
            catch (IOException e)
            {
                logger.error("Failed to retrieve data", e);
            }
        }

        // The stream is still tied to the open connection and is closed by the caller. Any status
        // other than 200 gives null and frees the connection here.
        if (component == null)
            get.releaseConnection();
        return component;
    }

    /**
     * Searches for interpretations correlating to a certain group graph
     * pattern.
     * 
     * @param groupGraphPattern
     *        group graph pattern
     * @return a list of the URLs of correlating interpretations
     */
    public List<URL> searchInterpretations(String groupGraphPattern)
    {
        return searchResults(interpretationRepositoryUrl, groupGraphPattern);
    }

    /**
     * Returns a list of URLs of raw results that match a certain group graph
     * pattern.
     * 
     * @param groupGraphPattern
     *        group graph pattern
     * @return a list of the URLs of correlating raw results
     */
    public List<URL> searchRawResults(String groupGraphPattern)
    {
        return searchResults(rawResultRepositoryUrl, groupGraphPattern);
    }

    /**
     * Queries the repository's base location with a graph pattern and turns the RDF answer into
     * result URLs.
     */
    private List<URL> searchResults(String repositoryUrl,
            String groupGraphPattern)
    {
        GetMethod get = new GetMethod(repositoryUrl);
        NameValuePair[] queries = new NameValuePair[1];
        // The pattern travels as the query parameter "pattern". HttpClient URL-encodes the value,
        // so the caller passes it unescaped.
        queries[0] = new NameValuePair("pattern", groupGraphPattern);
        get.setQueryString(queries);
        get.setRequestHeader("Accept", "application/rdf+xml");
        try
        {
            this.client.executeMethod(get);
        }
        catch (HttpException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }
        catch (IOException e)
        {
            logger.error("Failed to execute HTTP request", e);
        }

        InputStream metadataStream = null;
        try
        {
            metadataStream = get.getResponseBodyAsStream();
        }
        catch (IOException e)
        {
            logger.error("Failed to retrieve data", e);
        }

        // A response without a body yields an empty list, never null.
        if (metadataStream == null)
            return Collections.emptyList();

        // No charset is given, so the body is decoded with the platform default charset.
        Reader metadataReader = new InputStreamReader(metadataStream);
        List<URL> resultUrls = new ArrayList<URL>();

        Repository repository = null;
        RepositoryConnection connection = null;
        RepositoryResult<Statement> statements = null;
        try
        {
            repository = RdfHelper.readRdf(metadataReader);

            connection = repository.getConnection();

            // Every statement whose predicate is the identifier property adds one URL, whatever
            // its subject. Inferred statements are included (last argument true). A repeated
            // identifier yields a repeated URL, in the order the statements are returned.
            statements = connection.getStatements(null,
                    Identifiers.IDENTIFIER.toResource(), null, true);

            while (statements.hasNext())
            {
                Statement statement = statements.next();

                Value result = statement.getObject();
                if (result != null)
                {
                    // create URL of result and correlating repository
                    String identifier = result.stringValue();
                    // Each identifier is turned into a location under the same repository the
                    // search ran against, so an interpretation search only yields interpretation
                    // locations.
                    String resultUrl = UrlHelper.createLocation(repositoryUrl,
                            UrlHelper.encode(identifier));

                    try
                    {
                        resultUrls.add(new URL(resultUrl));
                    }
                    catch (MalformedURLException e)
                    {
                        logger.error("URL of result is malformed", e);
                    }
                }
            }
        }
        catch (RepositoryException e)
        {
            logger.error("Failed to parse metadata", e);
        }
        catch (org.openrdf.repository.RepositoryException e)
        {
            logger.error("Failed to parse metadata", e);
        }
        finally
        {
            // Closed in reverse order of opening. Any of the three may still be null when an
            // earlier step failed.
            RdfHelper.closeStatements(statements);

            RdfHelper.closeConnection(connection);

            RdfHelper.shutdownRepository(repository);
        }

        // The reader wraps the response stream, so it is closed before the connection is released.
        try
        {
            metadataReader.close();
        }
        catch (IOException e)
        {
            logger.error("Failed to close reader", e);
        }

        // free connection
        get.releaseConnection();

        return resultUrls;
    }
}
