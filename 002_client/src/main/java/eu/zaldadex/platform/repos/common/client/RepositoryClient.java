/*
 * Each public operation takes either an identifier, which toUrl turns into a URL under
 * collectionUrl, or a URL, and builds a Commons HttpClient request. Every request goes through
 * execute, which maps a failing status to an exception and then releases the connection. Register
 * and update go through send, which builds a multipart body. Suite queries fetch the suite
 * metadata into a LocalSuiteMetadata and filter its statements locally. Search parses the RDF
 * response into a temporary repository. All requests of one instance share its HttpClient. The
 * streaming retrievals return without releasing their connection.
 */
package eu.zaldadex.platform.repos.common.client;

import eu.zaldadex.platform.repos.common.AlreadyExistsException;
import eu.zaldadex.platform.repos.common.Identifiers;
import eu.zaldadex.platform.repos.common.NotExistsException;
import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.SealsException;
import eu.zaldadex.platform.repos.common.UnallowedChangeException;
import eu.zaldadex.platform.repos.common.ViolatedConstraintException;
import eu.zaldadex.platform.repos.common.storage.impl.LocalSuiteMetadata;
import eu.zaldadex.platform.repos.common.util.RdfHelper;
import eu.zaldadex.platform.repos.common.util.StreamHelper;
import eu.zaldadex.platform.repos.common.util.UrlHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.openrdf.model.Statement;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;

/**
 * Client of one collection of a repository. An artifact is named by its identifier, or by its URL,
 * i.e. the collection's location followed by the escaped identifier. Statuses are turned into
 * exceptions: 404 NotExistsException, 409 AlreadyExistsException, 400
 * ViolatedConstraintException, 403 UnallowedChangeException, any other failure
 * RepositoryException.
 */
public class RepositoryClient {

    /**
     * Base location: new artifacts are posted here, searches are sent here, and toUrl appends
     * identifiers to it.
     */
    private String collectionUrl;

    /**
     * One HttpClient per RepositoryClient, reused by every request of the instance.
     */
    private HttpClient client = new HttpClient();

    public RepositoryClient(String collectionUrl) {
        this.collectionUrl = collectionUrl;
    }

    /**
     * Posts the metadata and the data of a new artifact.
     * 
     * @return the URL of the new artifact
     */
    public URL registerArtifact(Reader metadata, File data)
            throws ViolatedConstraintException, AlreadyExistsException,
            RepositoryException {
        // The POST goes to the collection itself; the repository picks the new artifact's location
        // and returns it in the Location header.
        PostMethod post = new PostMethod(collectionUrl);
        // If send throws, either execute has already released the connection or no request was
        // sent.
        send(post, metadata, data);
        try {
            // A malformed Location value raises MalformedURLException, which is an IOException and
            // so becomes a RepositoryException.
            return new URL(post.getResponseHeader("Location").getValue());
        } catch (IOException e) {
            throw new RepositoryException("Repository gave no valid location", e);
        } finally {
            post.releaseConnection();
        }
    }

    public String retrieveArtifactMetadata(String artifactId)
            throws NotExistsException, RepositoryException {
        // Each identifier overload delegates to its URL form through toUrl, so an identifier that
        // makes no valid URL fails before any request is sent.
        return retrieveArtifactMetadata(toUrl(artifactId));
    }

    public String retrieveArtifactMetadata(URL artifactUrl)
            throws NotExistsException, RepositoryException {
        return retrieveString(artifactUrl.toString());
    }

    /**
     * @return the data; the caller closes the stream
     */
    public InputStream retrieveArtifactData(String artifactId)
            throws NotExistsException, RepositoryException {
        return retrieveArtifactData(toUrl(artifactId));
    }

    public InputStream retrieveArtifactData(URL artifactUrl)
            throws NotExistsException, RepositoryException {
        // The data is requested as a zip. The connection stays bound to the returned stream.
        return retrieveStream(artifactUrl.toString(), "application/zip");
    }

    public void deregisterArtifact(String artifactId)
            throws NotExistsException, ViolatedConstraintException,
            RepositoryException {
        deregisterArtifact(toUrl(artifactId));
    }

    public void deregisterArtifact(URL artifactUrl)
            throws NotExistsException, ViolatedConstraintException,
            RepositoryException {
        // The DELETE response body is never read; only the status decides, through execute.
        DeleteMethod delete = new DeleteMethod(artifactUrl.toString());
        try {
            execute(delete);
        } finally {
            delete.releaseConnection();
        }
    }

    /**
     * Replaces the metadata and/or the data of an artifact; a null piece stays unchanged.
     */
    public void updateArtifact(String artifactId, Reader metadata, File data)
            throws UnallowedChangeException, NotExistsException,
            RepositoryException {
        updateArtifact(toUrl(artifactId), metadata, data);
    }

    public void updateArtifact(URL artifactUrl, Reader metadata, File data)
            throws UnallowedChangeException, NotExistsException,
            RepositoryException {
        // The PUT uses the same multipart layout as registration; send leaves out any piece that
        // is null.
        PutMethod put = new PutMethod(artifactUrl.toString());
        try {
            send(put, metadata, data);
        } finally {
            put.releaseConnection();
        }
    }

    public String retrieveSuiteMetadata(String artifactId)
            throws NotExistsException, RepositoryException {
        return retrieveSuiteMetadata(toUrl(artifactId));
    }

    public String retrieveSuiteMetadata(URL artifactUrl)
            throws NotExistsException, RepositoryException {
        // Suite metadata lives in the "suite" subresource of the artifact URL.
        return retrieveString(UrlHelper.createLocation(artifactUrl.toString(), "suite"));
    }

    /**
     * Retrieves a data item of a suite item, or, where dataItemId is null, the suite item's
     * component of the given type.
     */
    public InputStream retrieveSuiteDataItem(String artifactId,
            String suiteItemId, String dataItemId, String componentType)
            throws NotExistsException, RepositoryException {
        return retrieveSuiteDataItem(toUrl(artifactId), suiteItemId, dataItemId, componentType);
    }

    public InputStream retrieveSuiteDataItem(URL artifactUrl,
            String suiteItemId, String dataItemId, String componentType)
            throws NotExistsException, RepositoryException {
        // The path is built as the artifact URL, "suite", the escaped suite item id, and then
        // either "item" and the escaped data item id or "component" and the escaped component
        // type. A non-null dataItemId takes precedence, and componentType is then ignored.
        String location = dataItemId != null
                ? UrlHelper.createLocation(artifactUrl.toString(), "suite",
                        UrlHelper.encode(suiteItemId), "item", UrlHelper.encode(dataItemId))
                : UrlHelper.createLocation(artifactUrl.toString(), "suite",
                        UrlHelper.encode(suiteItemId), "component", UrlHelper.encode(componentType));
        // No Accept header is set, so the server chooses the content type of the item.
        return retrieveStream(location, null);
    }

    /**
     * @return the identifiers of the suite's items
     */
    public List<String> retrieveSuiteItemNames(String artifactId)
            throws NotExistsException, RepositoryException {
        return retrieveSuiteItemNames(toUrl(artifactId));
    }

    public List<String> retrieveSuiteItemNames(URL artifactUrl)
            throws NotExistsException, RepositoryException {
        // The whole suite metadata is fetched once and queried locally. A parse failure only
        // appears as a SealsException on the first query, which is wrapped below.
        LocalSuiteMetadata suite = new LocalSuiteMetadata(retrieveSuiteMetadata(artifactUrl));
        List<String> names = new ArrayList<String>();
        try {
            // Every subject typed SuiteItem contributes its identifier. A suite item without one
            // adds null to the list.
            for (String suiteItem : suite.getSubjects(Identifiers.SUITE_ITEM.toString(), null, null))
                names.add(suite.getObject(suiteItem, Identifiers.IDENTIFIER.toString()));
        } catch (SealsException e) {
            throw new RepositoryException("Suite metadata cannot be read", e);
        }
        return names;
    }

    /**
     * @return the identifiers of the data items of one suite item, narrowed to the data item
     *         dataItemId and to the component type componentType where these are not null
     */
    public List<String> retrieveSuiteDataItemNames(String artifactId,
            String suiteItemId, String dataItemId, String componentType)
            throws NotExistsException, RepositoryException {
        return retrieveSuiteDataItemNames(toUrl(artifactId), suiteItemId, dataItemId, componentType);
    }

    public List<String> retrieveSuiteDataItemNames(URL artifactUrl,
            String suiteItemId, String dataItemId, String componentType)
            throws NotExistsException, RepositoryException {
        LocalSuiteMetadata suite = new LocalSuiteMetadata(retrieveSuiteMetadata(artifactUrl));
        List<String> names = new ArrayList<String>();
        try {
            // These are the suite items whose identifier equals suiteItemId, or every suite item
            // when it is null.
            List<String> suiteItems = suite.getSubjects(Identifiers.SUITE_ITEM.toString(),
                    Identifiers.IDENTIFIER.toString(), suiteItemId);
            // The candidates are all subjects with an identifier, narrowed to dataItemId when it
            // is given; suite items are among them but fail the link check below.
            for (String dataItem : suite.getSubjects(null, Identifiers.IDENTIFIER.toString(), dataItemId)) {
                // A candidate is kept only if some selected suite item links to it through
                // hasDataItem and, when a componentType is given, its hasComponentType value is
                // equal to it. For example, suiteItemId "s1" with both other filters null yields
                // every data item linked from s1.
                if (!Collections.disjoint(suiteItems, suite.getSubjects(null,
                        Identifiers.HAS_DATA_ITEM.toString(), dataItem))
                        && (componentType == null || componentType.equals(suite.getObject(
                                dataItem, Identifiers.NAMESPACE + "hasComponentType"))))
                    names.add(suite.getObject(dataItem, Identifiers.IDENTIFIER.toString()));
            }
        } catch (SealsException e) {
            throw new RepositoryException("Suite metadata cannot be read", e);
        }
        return names;
    }

    /**
     * Searches the collection's artifacts of the given rdf:type that match the SPARQL group graph
     * pattern, in which ?result stands for the artifact.
     * 
     * @return the URLs of the matching artifacts
     */
    public List<URL> searchArtifacts(URI type, String groupGraphPattern)
            throws ViolatedConstraintException, RepositoryException {
        GetMethod get = new GetMethod(collectionUrl);
        get.setQueryString(new NameValuePair[] {
                new NameValuePair("pattern", groupGraphPattern),
                new NameValuePair("type", type.toString()) });
        get.setRequestHeader("Accept", "application/rdf+xml");
        List<URL> urls = new ArrayList<URL>();
        Repository repository = null;
        RepositoryConnection connection = null;
        RepositoryResult<Statement> statements = null;
        try {
            execute(get);
            repository = RdfHelper.readRdf(new InputStreamReader(get.getResponseBodyAsStream(), "UTF-8"));
            connection = repository.getConnection();
            // Every identifier statement in the response becomes one URL, rebuilt with toUrl, so
            // the results always point into this collection.
            statements = connection.getStatements(null, Identifiers.IDENTIFIER.toResource(), null, true);
            while (statements.hasNext())
                urls.add(toUrl(statements.next().getObject().stringValue()));
        } catch (IOException e) {
            throw new RepositoryException("Failed to read the search results", e);
        } catch (org.openrdf.repository.RepositoryException e) {
            throw new RepositoryException("Failed to read the search results", e);
        } finally {
            // Cleanup runs in the reverse order of opening and is reached even when an earlier
            // step failed, in which case the later references are still null.
            RdfHelper.closeStatements(statements);
            RdfHelper.closeConnection(connection);
            RdfHelper.shutdownRepository(repository);
            get.releaseConnection();
        }
        return urls;
    }

    private URL toUrl(String artifactId) throws RepositoryException {
        try {
            // The escaped identifier becomes the last path segment. A resulting invalid URL raises
            // MalformedURLException, which is turned into a RepositoryException.
            return new URL(UrlHelper.createLocation(collectionUrl, UrlHelper.encode(artifactId)));
        } catch (IOException e) {
            throw new RepositoryException("Invalid artifact location", e);
        }
    }

    private void send(EntityEnclosingMethod method, Reader metadata, File data)
            throws RepositoryException {
        List<Part> parts = new ArrayList<Part>();
        if (metadata != null)
            parts.add(new StringPart("metadata", StreamHelper.toString(metadata), "UTF-8"));
        try {
            if (data != null)
                parts.add(new FilePart("data", data));
        } catch (FileNotFoundException e) {
            throw new RepositoryException("Data file not found", e);
        }
        // When both pieces are null, an empty multipart body is still sent.
        method.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[0]),
                method.getParams()));
        method.setRequestHeader("Accept", "application/rdf+xml");
        execute(method);
    }

    private String retrieveString(String location) throws RepositoryException {
        GetMethod get = new GetMethod(location);
        get.setRequestHeader("Accept", "application/rdf+xml");
        try {
            execute(get);
            // The body is read completely into a string before the finally block releases the
            // connection.
            return get.getResponseBodyAsString();
        } catch (IOException e) {
            throw new RepositoryException("Failed to read the response", e);
        } finally {
            get.releaseConnection();
        }
    }

    private InputStream retrieveStream(String location, String accept)
            throws RepositoryException {
        GetMethod get = new GetMethod(location);
        if (accept != null)
            get.setRequestHeader("Accept", accept);
        try {
            execute(get);
            // The connection is released only when the read fails, because the returned stream
            // still depends on it.
            return get.getResponseBodyAsStream();
        } catch (IOException e) {
            get.releaseConnection();
            throw new RepositoryException("Failed to read the response", e);
        }
    }

    /**
     * Executes the request; a status other than 2xx releases the connection and is thrown.
     */
    private void execute(HttpMethod method) throws RepositoryException {
        int status;
        try {
            // Transport failures such as a refused connection release the method and become a
            // RepositoryException.
            status = client.executeMethod(method);
        } catch (IOException e) {
            method.releaseConnection();
            throw new RepositoryException("Failed to execute HTTP request", e);
        }
        // Any 2xx status counts as success, for example 201 from a POST.
        if (status >= 200 && status < 300)
            return;
        // The message is built before the release, since the status text and the path are read
        // from the method, e.g. "404" followed by its status text and the request path.
        String message = status + " " + method.getStatusText() + ": " + method.getPath();
        method.releaseConnection();
        // Mapped statuses throw subclasses that callers can catch separately; any other status,
        // such as 500, throws a plain RepositoryException.
        switch (status) {
        case 404:
            throw new NotExistsException(message);
        case 409:
            throw new AlreadyExistsException(message);
        case 400:
            throw new ViolatedConstraintException(message);
        case 403:
            throw new UnallowedChangeException(message);
        default:
            throw new RepositoryException(message);
        }
    }
}
