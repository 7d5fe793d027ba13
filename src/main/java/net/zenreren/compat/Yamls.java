package net.zenreren.compat;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The YamlConfiguration operations that not every server version has, looked up
 * reflectively behind one surface.
 */
public final class Yamls {

    /**
     * Newer servers take the header as a list of lines; null when absent.
     */
    private static final Method SET_HEADER =
            method("setHeader", List.class);
    /**
     * Looked up only as a fallback when the list form is missing.
     */
    private static final Method HEADER =
            SET_HEADER == null ? headerString() : null;
    /**
     * Null where sections cannot carry comments; comment() then does nothing.
     */
    private static final Method SET_COMMENTS = comments();

    private static Method method(String name, Class<?> param) {
        // Catching Throwable turns a missing class or method into null, meaning unsupported.
        try { return Class.forName("org.bukkit.configuration.file.FileConfigurationOptions").getMethod(name, param); }
        catch (Throwable t) { return null; }
    }

    private static Method headerString() {
        return method("header", String.class);
    }

    private static Method comments() {
        try {
            return Class.forName("org.bukkit.configuration.ConfigurationSection").getMethod(
                    "setComments", String.class, List.class);
        } catch (Throwable t) { return null; }
    }

    private Yamls() { }

    /** Whether {@link #comment} will write anything. */
    public static boolean supportsComments() { return SET_COMMENTS != null; }

    /**
     * Sets the header - the block of comment lines at the top of the file.  A no-op on
     * servers without the API.
     */
    public static void header(YamlConfiguration yaml, List<String> lines) {
        try {
            if (SET_HEADER != null) {
                SET_HEADER.invoke(yaml.options(), lines);
            } else if (HEADER != null) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < lines.size(); i++) {
                    // Joins lines with '\n', e.g. ["a", "b"] gives "a\nb".
                    if (i > 0) { text.append('\n'); }
                    text.append(lines.get(i));
                }
                HEADER.invoke(yaml.options(), text.toString());
            }
        } catch (Throwable ignored) { /* an unwritten header is cosmetic */ }
    }

    /** A comment block above {@code path}.  A no-op where the API is missing. */
    public static void comment(YamlConfiguration yaml, String path, List<String> lines) {
        if (SET_COMMENTS == null) { return; }
        // Failures are ignored, as with the header.
        try { SET_COMMENTS.invoke(yaml, path, lines); } catch (Throwable ignored) { }
    }
}
