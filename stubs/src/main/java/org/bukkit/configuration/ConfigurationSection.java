// Stand-in for the Paper server API (not the real server): a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String fullPath;

    protected ConfigurationSection() {
        this.root = (FileConfiguration) this;
        this.fullPath = "";
    }

    private ConfigurationSection(FileConfiguration root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** The keys of this section in the file (not the defaults); deep gives dotted paths of every level. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    /** The value in the file, else in the configuration's defaults, else null. */
    public Object get(String path) {
        Object value = get(path, null);
        if (value != null || root.getDefaults() == null) return value;
        return root.getDefaults().get(fullPath.isEmpty() ? path : fullPath + "." + path, null);
    }

    /** The value in the file, else {@code def}. */
    public Object get(String path, Object def) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.map.get(keys[i]) instanceof ConfigurationSection next)) return def;
            section = next;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    /** Sets the value (a Map becomes a section; null removes the key), creating sections on the way. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = section.child(keys[i]);
                section.map.put(keys[i], next);
            }
            section = (ConfigurationSection) next;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            ConfigurationSection child = section.child(key);
            for (Map.Entry<?, ?> e : m.entrySet()) child.set(String.valueOf(e.getKey()), e.getValue());
            section.map.put(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    private ConfigurationSection child(String key) {
        return new ConfigurationSection(root, fullPath.isEmpty() ? key : fullPath + "." + key);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    // Without a default argument a getter falls back to the configuration defaults; with one, the argument wins.
    public String getString(String path) { return str(get(path), null); }
    public String getString(String path, String def) { return str(get(path, null), def); }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return get(path, null) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    public double getDouble(String path, double def) { return get(path, null) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return get(path, null) instanceof Boolean b ? b : def; }

    /** The list's strings, numbers and booleans as strings; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        }
        return out;
    }

    /** Comment lines to write above a key (a null line is a blank line); kept for top-level keys. */
    public void setComments(String path, List<String> comments) {
        root.comments(fullPath.isEmpty() ? path : fullPath + "." + path, comments);
    }

    private static String str(Object value, String def) {
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    protected static Object plain(Object value) {
        if (!(value instanceof ConfigurationSection s)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : s.map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }
}
