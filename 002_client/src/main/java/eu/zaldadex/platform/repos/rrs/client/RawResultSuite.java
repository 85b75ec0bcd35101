/*
 * Binds the abstract ResultSuite to the raw results repository. ResultSuite.getSuiteMetadata calls
 * getResultSuiteMetadata to fetch the N-Triples suite metadata through a RawResultRrsClient.
 * ResultSuite.getDataItem resolves the suite item and data item names from that metadata, then
 * calls getDataItemUrl to build the address. Both hooks log failures and return null rather than
 * throwing.
 */
package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawResultSuite extends ResultSuite {

    private final Logger logger = LoggerFactory
            .getLogger(RawResultSuite.class);

    private RawResultRrsClient client;

    public RawResultSuite(String repositoryUrl, String rawResultId) {
        super(repositoryUrl, rawResultId);

        // The client gets the base repository URL, since its own constructor appends the results
        // segment.
        client = new RawResultRrsClient(repositoryUrl);
    }

    @Override
    protected URL getDataItemUrl(String suiteItemName, String dataItemName) {
        // The result ID and both names go through UrlHelper.encode before being joined under the
        // results segment.
        String url = UrlHelper.createLocation(repositoryUrl, "results",
                UrlHelper.encode(resultId), "suite", 
                UrlHelper.encode(suiteItemName), "item", UrlHelper.encode(dataItemName));
        
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            logger.warn(
                    "Unexpected URL encoding exception. Full stacktrace follows.",
                    e);
            // ResultSuite.getDataItem passes this null straight to its caller.
            return null;
        }
    }

    @Override
    protected String getResultSuiteMetadata(String rawResultId) {
        String metadataString = null;

        try {
            metadataString = client.retrieveRawResultSuiteMetadata(rawResultId);
        } catch (NotExistsException e) {
            logger.error("Raw result does not exist", e);
        } catch (RepositoryException e) {
            logger.error("An internal error occurred", e);
        }

        // A null here leaves the cached metadata unset, so a later getSuiteMetadata call retries
        // the fetch.
        return metadataString;
    }

}
