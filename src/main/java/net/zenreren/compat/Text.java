package net.zenreren.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A styled piece of text in MiniMessage, rendered to whatever the running server's
 * API can display when it is used.
 *
 * <p>Values are immutable.  Build a {@code Text} once from a MiniMessage source
 * string ({@link #mini(String)}), or compose pieces with {@link #append(Text)}.</p>
 */
public final class Text {

    /** A value of the server's own text object, already built. */
    private static final class Rendered {
        final Object value;
        Rendered(Object value) { this.value = value; }
    }

    /**
     * Shared instance for every empty result; isEmpty() is true for it.
     */
    private static final Text EMPTY = new Text(Collections.<Object>emptyList());

    /**
     * Each part is either a MiniMessage String or a Rendered wrapping a server-built value.
     */
    private final List<Object> parts;

    private Text(List<Object> parts) { this.parts = parts; }

    /** A MiniMessage source string.  Tags are parsed when the text is used. */
    public static Text mini(String mini) {
        // Null and empty sources both map to EMPTY.
        return (mini == null || mini.isEmpty()) ? EMPTY : new Text(Collections.<Object>singletonList(mini));
    }

    /** A string taken as plain text, with the tag characters escaped. */
    public static Text literal(String text) {
        return (text == null || text.isEmpty()) ? EMPTY : mini(escape(text));
    }

    /** The empty text. */
    public static Text empty() { return EMPTY; }

    /** A value the server's API already built. */
    public static Text rendered(Object nativeText) {
        if (nativeText == null) { return EMPTY; }
        return new Text(Collections.<Object>singletonList(new Rendered(nativeText)));
    }

    /** The native value behind {@code part}, or {@code null} if it is MiniMessage. */
    public static Object nativeValueOf(Object part) {
        return part instanceof Rendered ? ((Rendered) part).value : null;
    }

    public Text append(Text other) {
        // Returning an operand unchanged is valid because the parts are never modified here.
        if (other == null || other.parts.isEmpty()) { return this; }
        if (parts.isEmpty()) { return other; }
        List<Object> combined = new ArrayList<Object>(parts.size() + other.parts.size());
        combined.addAll(parts);
        combined.addAll(other.parts);
        return new Text(combined);
    }

    public boolean isEmpty() { return parts.isEmpty(); }

    /** For TextBridge implementations. */
    public List<Object> parts() { return parts; }

    /** MiniMessage escaping: each {@code <} and {@code \} gets a backslash in front. */
    public static String escape(String text) {
        // Only '<' and '\' are escaped; '>' on its own is left as is. For example, "a<b" becomes
        // "a\<b".
        if (text.indexOf('<') < 0 && text.indexOf('\\') < 0) { return text; }
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<' || c == '\\') { out.append('\\'); }
            out.append(c);
        }
        return out.toString();
    }

    /** The plain form, as given by the active text bridge. */
    @Override
    public String toString() { return Compat.text().plain(this); }
}
