package eu.zaldadex.platform.repos.common;

/**
 * An artifact with the same identifier exists already.
 */
public class AlreadyExistsException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    public AlreadyExistsException(String message) {
        super(message);
    }
}
