// Stand-in for the Paper server API (not the real server): options of a configuration file (its header).
package org.bukkit.configuration.file;

import java.util.*;

public class FileConfigurationOptions {
    private List<String> header = new ArrayList<>();

    /** Comment lines at the top of the saved file; a null line is a blank line. */
    public FileConfigurationOptions setHeader(List<String> lines) {
        header = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        return this;
    }

    public List<String> getHeader() { return new ArrayList<>(header); }
}
