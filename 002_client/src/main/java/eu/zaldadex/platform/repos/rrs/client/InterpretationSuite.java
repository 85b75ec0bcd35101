/*
 * Binds the abstract ResultSuite to the interpretations repository. ResultSuite.getSuiteMetadata
 * calls getResultSuiteMetadata to fetch the N-Triples suite metadata through an
 * InterpretationRrsClient. ResultSuite.getDataItem resolves the suite item and data item names
 * from that metadata, then calls getDataItemUrl to build the address. Both hooks log failures and
 * return null instead of throwing.
 */
package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterpretationSuite extends ResultSuite {

    private Logger logger = LoggerFactory.getLogger(RawResultSuite.class);

    private InterpretationRrsClient client;

    public InterpretationSuite(String repositoryUrl, String interpretationId) {
        super(repositoryUrl, interpretationId);

        // The client gets the base repository URL, since its own constructor appends the
        // interpretations segment.
        client = new InterpretationRrsClient(repositoryUrl);
    }

    @Override
    protected URL getDataItemUrl(String suiteItemName, String dataItemName) {
        // The result ID and both names go through UrlHelper.encode before being joined under the
        // interpretations segment.
        String url = UrlHelper.createLocation(repositoryUrl,
                "interpretations", UrlHelper.encode(resultId), "suite",
                UrlHelper.encode(suiteItemName), "item",
                UrlHelper.encode(dataItemName));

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
    protected String getResultSuiteMetadata(String interpretationId) {
        String metadataString = null;
        try {
            metadataString = client
                    .retrieveInterpretationSuiteMetadata(interpretationId);
        } catch (NotExistsException e) {
            logger.error("Interpretation does not exist", e);
        } catch (RepositoryException e) {
            logger.error("An internal error occurred", e);
        }

        // A null here leaves ResultSuite's cached metadata unset, so the next getSuiteMetadata
        // call fetches again.
        return metadataString;
    }
}
