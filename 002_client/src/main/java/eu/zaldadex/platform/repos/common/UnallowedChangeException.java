package eu.zaldadex.platform.repos.common;

/**
 * The requested change of an artifact is not allowed.
 */
public class UnallowedChangeException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    public UnallowedChangeException(String message) {
        super(message);
    }
}
