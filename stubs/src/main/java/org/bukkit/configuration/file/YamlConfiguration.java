// Stand-in for the Paper server API (not the real server): a configuration in YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Map;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;
import standin.Out;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(4096);
        dump.setAllowUnicode(true);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    /** Replaces the contents with the YAML text; throws on text that is no YAML map. */
    public void loadFromString(String text) {
        Object data = yaml().load(text);
        if (data != null && !(data instanceof Map)) throw new IllegalArgumentException("Top level is not a map");
        map.clear();
        if (data != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) set(String.valueOf(e.getKey()), e.getValue());
    }

    /** The header, then each top-level key with its comment lines above it. */
    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        List<String> header = options().getHeader();
        for (String line : header) out.append(comment(line));
        if (!header.isEmpty()) out.append('\n');
        Yaml yaml = yaml();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            for (String line : commentsOf(e.getKey())) out.append(comment(line));
            out.append(yaml.dump(Map.of(e.getKey(), plain(e.getValue()))));
        }
        return out.toString();
    }

    private static String comment(String line) { return line == null ? "\n" : line.isEmpty() ? "#\n" : "# " + line + "\n"; }

    /** The file's configuration; empty when it is missing, and empty with an error logged when it is no valid YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (NoSuchFileException missing) {
            // an absent file is an empty configuration
        } catch (IOException | RuntimeException e) {
            Out.log("ERROR", "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
        } catch (RuntimeException e) {
            Out.log("ERROR", "Cannot load configuration from stream", e);
        }
        return config;
    }
}
