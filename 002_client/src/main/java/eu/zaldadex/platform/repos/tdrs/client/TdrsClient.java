package eu.zaldadex.platform.repos.tdrs.client;

import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a client for a test data repository. Persistent test data is found by the name of its
 * collection and the number of its version, and its data is returned as a zip
 * {@link InputStream}.
 */
public class TdrsClient
{
    private static Logger logger = LoggerFactory.getLogger(TdrsClient.class);

    private String persistentTestDataUrl;

    private HttpClient client;

    /**
     * Creates a client for a Tdrs service.
     * 
     * @param repositoryUrl
     *        location of the repository
     */
    public TdrsClient(String repositoryUrl)
    {
        this.client = new HttpClient();
        // Persistent test data lives below the given location under "testdata/persistent".
        this.persistentTestDataUrl = UrlHelper.createLocation(repositoryUrl,
                "testdata", "persistent");
    }

    /**
     * Retrieves the data of one version of a persistent test data collection.
     * 
     * @param collectionName
     *        name of the test data collection
     * @param versionNumber
     *        number of the version
     * @return the zipped test data, or null if it cannot be retrieved
     */
    public InputStream retrievePersistentTestDataVersionData(
            String collectionName, String versionNumber)
    {
        String url = UrlHelper.createLocation(persistentTestDataUrl,
                UrlHelper.encode(collectionName), UrlHelper.encode(versionNumber));
        GetMethod get = new GetMethod(url);
        get.setRequestHeader("Accept", "application/zip");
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
        logger.debug("Retrieve test data version data");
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
                logger.error("Failed to retrieve data", e);
            }
        }
        // The caller owns the stream and must close it, which frees the connection.
        return data;
    }
}
