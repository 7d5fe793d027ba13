// Stand-in for the Paper server API (not the real server): a configuration that is read from and saved to a file.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private final Map<String, List<String>> comments = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public FileConfigurationOptions options() { return options; }

    /** Values this configuration falls back to where the file has none. */
    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
    public FileConfiguration getDefaults() { return defaults; }

    /** Records comment lines for a full path (see ConfigurationSection#setComments). */
    public void comments(String path, List<String> lines) {
        if (lines == null || lines.isEmpty()) comments.remove(path);
        else comments.put(path, new ArrayList<>(lines));
    }

    protected List<String> commentsOf(String path) { return comments.getOrDefault(path, List.of()); }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
