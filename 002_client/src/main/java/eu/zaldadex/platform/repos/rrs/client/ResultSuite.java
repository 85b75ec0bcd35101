package eu.zaldadex.platform.repos.rrs.client;

import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.SealsException;
import eu.zaldadex.platform.repos.common.storage.impl.LocalSuiteMetadata;

import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a suite of results (raw results or interpretations).
 *
 */
public abstract class ResultSuite {
    
    /**
     * Uses getClass() so log lines carry the concrete subclass name. Both subclasses declare their
     * own private logger, which hides this field inside their own methods.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The URL of the repository the result belongs to.
     */
    protected String repositoryUrl;

    /**
     * The ID of the result (raw result or interpretation).
     */
    protected String resultId;

    /**
     * Local representation of the result suite metadata.
     */
    private LocalSuiteMetadata suiteMetadata;
    
    /**
     * Create a new result suite.
     * 
     * @param repositoryUrl
     *            The URI of the repository to be connected.
     * @param resultId
     *            The ID of the result (raw result or interpretation).
     */
    public ResultSuite(String repositoryUrl, String resultId) {
        this.repositoryUrl = repositoryUrl;
        this.resultId = resultId;
    }
    
    /**
     * Loaded lazily and cached after the first success. A null resultId never triggers a fetch. A
     * null metadata string is not cached, so each later call fetches again.
     */
    public LocalSuiteMetadata getSuiteMetadata() {
        if (suiteMetadata == null && resultId != null) {
            String metadataString = getResultSuiteMetadata(resultId);
            if (metadataString != null) {
                // Once set, the cached metadata is never refreshed, so later repository changes
                // are not seen through this instance.
                suiteMetadata = new LocalSuiteMetadata(metadataString);
            }
        }

        return suiteMetadata;
    }

    /**
     * Retrieve the metadata of a result suite.
     * 
     * @param resultId
     *            The ID of the result (raw result or interpretation).
     * @return The suite metadata in N-Triples.
     */
    protected abstract String getResultSuiteMetadata(String resultId);
    
    /**
     * Get a particular metadata item from the metadata of this result suite.
     * 
     * This method "assumes" that the subject of the returned object has the
     * type specified with the resourceClass parameter. If this is not the case,
     * use {@link #getMetadataItem(String, String)}
     * 
     * @deprecated This method is deprecated, use {@link #getMetadataItem(String, String)} instead.
     * 
     * @param resourceClass
     *            The URI of the resource to assume to be the subject of the
     *            generated triple.
     * @param resourceId
     *            The URI of the resource for which a metadata property should
     *            be retrieved.
     * @param propertyId
     *            The metadata property to retrieve.
     * @return The value of the metadata item.
     */
    @Deprecated
    public String getMetadataItem(String resourceClass, String resourceId,
            String propertyId) {
        // Triggers the lazy fetch. Without metadata the result is null and nothing is logged here.
        LocalSuiteMetadata suiteMetadata = getSuiteMetadata();
        String metadataItem = null;
        if (suiteMetadata != null) {
            try {
                metadataItem = suiteMetadata.getObject(resourceClass,
                        resourceId, propertyId);
            } catch (SealsException e) {
                // Only the message is logged, not the exception. The method returns null instead
                // of propagating the error.
                logger.error(
                        "Failed to retrieve statement from suite metadata");
            }
        }

        return metadataItem;
    }
    
    /**
     * Get a particular metadata item from the metadata of this result suite.
     * 
     * @param resourceId
     *            The URI of the resource for which a metadata property should
     *            be retrieved.
     * @param propertyId
     *            The metadata property to retrieve.
     * @return The value of the metadata item, or NULL.
     */
    public String getMetadataItem(String resourceId, String propertyId) {
        LocalSuiteMetadata suiteMetadata = getSuiteMetadata();
        String metadataItem = null;
        if (suiteMetadata != null) {
            try {
                metadataItem = suiteMetadata.getObject(resourceId,
                        propertyId);
            } catch (SealsException e) {
                logger.error(
                        "Failed to retrieve statement from suite metadata");
            }
        }

        return metadataItem;
    }

    /**
     * Retrieve the ID of result (raw result or interpretation) contained in
     * this suite. A triple pattern (subject, predicate, object) with NULL
     * values allowed has to be provided. The subject of the first triple where
     * subject, predicate, and/or object matches the given input, is returned.
     * 
     * @param resourceClass
     *            The value to be used as subject for matching a triple.
     * @param propertyId
     *            The value to be used as predicate for matching a triple.
     * @param value
     *            The value to be used as object for matching a triple.
     * @return The ID of the contained result (raw result or interpretation),
     *         which could be used for creating a new {@code RawResultSuite} or a
     *         {@code InterpretationSuite}.
     */
    public String getResultId(String resourceClass, String propertyId,
            String value) {
        LocalSuiteMetadata suiteMetadata = getSuiteMetadata();
        String resultId = null;
        if (suiteMetadata != null) {
            try {
                List<String> subjects = suiteMetadata.getSubjects(
                        resourceClass, propertyId, value);
                // Several subjects may match. Only the first, in the order getSubjects returns
                // them, is used.
                if (subjects.size() > 0)
                    resultId = subjects.get(0);
            } catch (SealsException e) {
                logger.error(
                        "Failed to retrieve subject from triple in suite metadata");
            }
        }

        return resultId;
    }

    /**
     * Retrieve the URL to a particular data item (could also be a suite
     * component) in this result suite.
     * 
     * @param resourceClass
     *            The URI of the resource to assume to be the subject of a
     *            generated triple (i.e., the resource to be retrieved).
     * @param resourceId
     *            The URI of the data item resource, used if no resource is
     *            located at the given location.
     * @param location
     *            The location to match a data item.
     * @return The URL of the specified data item or NULL.
     */
    public URL getDataItem(String resourceClass, String resourceId,
            String location) {

        LocalSuiteMetadata suiteMetadata = getSuiteMetadata();
        URL url = null;
        if (suiteMetadata != null) {
            try {
                // Looks for a resource of resourceClass whose IS_LOCATED_AT value equals location.
                List<String> subjects = suiteMetadata.getSubjects(
                        resourceClass, Identifiers.IS_LOCATED_AT.toString(),
                        location);
                // We found a resource with the given location
                if (subjects.size() > 0) {
                    // A match replaces the resourceId argument. Without a match, the caller's
                    // resourceId is used for the remaining lookups.
                    resourceId = subjects.get(0);
                }
                // Retrieve the identifier from this resource
                String dataItemName = suiteMetadata.getObject(resourceId,
                        Identifiers.IDENTIFIER.toString());
                // Get the suite item holding this data item
                List<String> suiteItemSubjects = suiteMetadata.getSubjects(
                        Identifiers.SUITE_ITEM.toString(),
                        Identifiers.HAS_DATA_ITEM.toString(), resourceId);

                // A data item that no suite item holds yields null rather than a URL.
                if (suiteItemSubjects.isEmpty())
                    return null;

                String suiteItemSubject = suiteItemSubjects.get(0);

                // Both names come from the IDENTIFIER property. The subclass then turns them into
                // URL path segments.
                String suiteItemName = suiteMetadata.getObject(
                        suiteItemSubject, Identifiers.IDENTIFIER.toString());

                // Finally, get the URL of the data item
                url = getDataItemUrl(suiteItemName, dataItemName);
            } catch (SealsException e) {
                // If something failed to retrieve the data item, no data item
                // URL can be provided
                logger.error(
                        "Failed to retrieve data item from suite metadata");
            }
        }

        // Null when metadata is missing, when any lookup throws SealsException, or when the
        // subclass cannot form the URL.
        return url;
    }
    
    /**
     * The shown implementations return null rather than throw when the URL cannot be formed.
     */
    protected abstract URL getDataItemUrl(String suiteItemName, String dataItemName);

}
