package eu.zaldadex.platform.repos.common.storage.impl;

import eu.zaldadex.platform.repos.common.RepositoryException;
import eu.zaldadex.platform.repos.common.SealsException;
import eu.zaldadex.platform.repos.common.util.RdfHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;

/**
 * The metadata of a suite (RDF/XML), held in memory and answered from its statements.
 */
public class LocalSuiteMetadata {

    private Repository repository;

    private RepositoryException parseFailure;

    public LocalSuiteMetadata(String suiteMetadata) {
        try {
            repository = RdfHelper.readRdf(new StringReader(suiteMetadata));
        } catch (RepositoryException e) {
            parseFailure = e;
        }
    }

    /**
     * @return the value of the property of the resource, where the resource has the given
     *         rdf:type; null if there is none
     */
    public String getObject(String resourceClass, String resourceId,
            String propertyId) throws SealsException {
        if (getSubjects(resourceClass, null, null).contains(resourceId))
            return getObject(resourceId, propertyId);
        return null;
    }

    /**
     * @return the value of the property of the resource; null if there is none
     */
    public String getObject(String resourceId, String propertyId)
            throws SealsException {
        for (Statement statement : statements(resourceId, propertyId))
            return statement.getObject().stringValue();
        return null;
    }

    /**
     * @return the subjects of the given rdf:type (any where null) that have the property (any
     *         where null) with the value (any where null), in the order of the statements
     */
    public List<String> getSubjects(String resourceClass, String propertyId,
            String value) throws SealsException {
        List<String> subjects = new ArrayList<String>();
        for (Statement statement : statements(null, propertyId)) {
            String subject = statement.getSubject().stringValue();
            if ((value == null || value.equals(statement.getObject().stringValue()))
                    && !subjects.contains(subject)
                    && (resourceClass == null || !statements(subject,
                            RDF.TYPE.stringValue(), resourceClass).isEmpty()))
                subjects.add(subject);
        }
        return subjects;
    }

    private List<Statement> statements(String subject, String predicate)
            throws SealsException {
        return statements(subject, predicate, null);
    }

    private List<Statement> statements(String subject, String predicate,
            String object) throws SealsException {
        if (parseFailure != null)
            throw new SealsException("Suite metadata cannot be read", parseFailure);
        RepositoryConnection connection = null;
        RepositoryResult<Statement> result = null;
        try {
            connection = repository.getConnection();
            ValueFactory factory = connection.getValueFactory();
            Resource s = subject == null ? null : factory.createURI(subject);
            URI p = predicate == null ? null : factory.createURI(predicate);
            URI o = object == null ? null : factory.createURI(object);
            result = connection.getStatements(s, p, o, true);
            return result.asList();
        } catch (Exception e) {
            throw new SealsException("Failed to read suite metadata", e);
        } finally {
            RdfHelper.closeStatements(result);
            RdfHelper.closeConnection(connection);
        }
    }
}
