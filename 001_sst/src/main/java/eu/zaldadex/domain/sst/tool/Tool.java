/*
 * Holds a tool's URL and name, fixed by the constructor, with a wrapper class name and an install
 * path that can both be replaced through setters.
 */
package eu.zaldadex.domain.sst.tool;

import java.net.URL;

/**
 * The evaluated tool and the wrapper that drives it.
 */
public class Tool {

    private URL url;
    private String name;
    private String wrapperClassName;
    /**
     * Null until setToolInstallPath is called, since the constructor leaves it unset.
     */
    private String toolInstallPath;

    public Tool(URL url, String name, String wrapperClassName) {
        this.url = url;
        this.name = name;
        this.wrapperClassName = wrapperClassName;
    }

    public String getName() {
        return name;
    }

    public String getWrapperClassName() {
        return wrapperClassName;
    }

    public void setWrapperClassName(String wrapperClassName) {
        this.wrapperClassName = wrapperClassName;
    }

    public String getToolInstallPath() {
        return toolInstallPath;
    }

    public void setToolInstallPath(String toolInstallPath) {
        this.toolInstallPath = toolInstallPath;
    }
}
