package eu.zaldadex.platform.res.tool.api;

/**
 * Failure of a tool, or of the bridge to it.
 */
public class ToolBridgeException extends Exception {

    private static final long serialVersionUID = 1L;
}
