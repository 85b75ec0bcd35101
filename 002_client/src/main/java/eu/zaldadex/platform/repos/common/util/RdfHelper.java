package eu.zaldadex.platform.repos.common.util;

import eu.zaldadex.platform.repos.common.RepositoryException;

import java.io.Reader;

import org.openrdf.model.Statement;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.sail.memory.MemoryStore;

/**
 * Reads RDF/XML into an in-memory repository and closes what it opened.
 */
public class RdfHelper {

    /**
     * @return an initialized in-memory repository holding the statements of the RDF/XML
     * @throws RepositoryException if the RDF/XML cannot be read
     */
    public static Repository readRdf(Reader rdf) throws RepositoryException {
        Repository repository = new SailRepository(new MemoryStore());
        RepositoryConnection connection = null;
        try {
            repository.initialize();
            connection = repository.getConnection();
            connection.add(rdf, "", RDFFormat.RDFXML);
            return repository;
        } catch (Exception e) {
            shutdownRepository(repository);
            throw new RepositoryException("Failed to read RDF", e);
        } finally {
            closeConnection(connection);
        }
    }

    public static void closeStatements(RepositoryResult<Statement> statements) {
        try {
            if (statements != null)
                statements.close();
        } catch (org.openrdf.repository.RepositoryException e) {
            // nothing left to release
        }
    }

    public static void closeConnection(RepositoryConnection connection) {
        try {
            if (connection != null)
                connection.close();
        } catch (org.openrdf.repository.RepositoryException e) {
            // nothing left to release
        }
    }

    public static void shutdownRepository(Repository repository) {
        try {
            if (repository != null)
                repository.shutDown();
        } catch (org.openrdf.repository.RepositoryException e) {
            // nothing left to release
        }
    }
}
