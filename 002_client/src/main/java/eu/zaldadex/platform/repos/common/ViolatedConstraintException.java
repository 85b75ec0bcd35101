package eu.zaldadex.platform.repos.common;

/**
 * The request breaks a constraint of the repository, e.g. metadata without identifier.
 */
public class ViolatedConstraintException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    public ViolatedConstraintException(String message) {
        super(message);
    }
}
