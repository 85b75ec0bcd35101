/*
 * Carries a message and the underlying cause. LocalSuiteMetadata throws it when its statements
 * cannot be read.
 */
package eu.zaldadex.platform.repos.common;

/**
 * Failure while reading metadata.
 */
public class SealsException extends Exception {

    private static final long serialVersionUID = 1L;

    public SealsException(String message, Throwable cause) {
        super(message, cause);
    }
}
