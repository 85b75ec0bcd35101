package eu.zaldadex.platform.repos.common;

/**
 * The requested artifact does not exist.
 */
public class NotExistsException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    public NotExistsException(String message) {
        super(message);
    }
}
