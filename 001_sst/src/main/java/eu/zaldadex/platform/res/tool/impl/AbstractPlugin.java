package eu.zaldadex.platform.res.tool.impl;

import eu.zaldadex.platform.res.tool.api.ToolType;

/**
 * Base of the plug-ins that wrap a tool.
 */
public abstract class AbstractPlugin {

    /**
     * @return true if the wrapped tool can be run
     */
    public abstract boolean canExecute();

    public abstract ToolType getType();
}
