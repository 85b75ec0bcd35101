package eu.zaldadex.platform.res.tool.api;

/**
 * The kinds of tool that a plug-in wraps.
 */
public enum ToolType {
    SemanticSearchTool
}
