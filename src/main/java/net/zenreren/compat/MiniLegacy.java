package net.zenreren.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Converts MiniMessage to the legacy section-sign form. */
public final class MiniLegacy {

    /**
     * The section sign that starts every legacy code; strip() removes it with the character after
     * it.
     */
    private static final char SECTION = '§';
    private static final Map<String, Character> COLOURS = new HashMap<>();
    private static final Map<String, Character> DECORATIONS = new HashMap<>();
    /**
     * Code to its red, green and blue parts, used only by nearest(); "gray" and "grey" store the
     * same triple under one code.
     */
    private static final Map<Character, int[]> RGB = new HashMap<>();
    /**
     * Tags that are recognised but have no legacy form: the tag is removed and the text inside it
     * is kept.
     */
    private static final Set<String> DROPPED = new HashSet<>(Arrays.asList(
            "hover", "click", "insert", "insertion", "font",
            "shadow_color", "shadow_colour",
            "lang", "tr", "translate", "trans", "lang_or", "tr_or",
            "key", "selector", "sel", "score", "nbt", "data",
            "transition", "pride", "style", "obj", "objective"));

    static {
        put("black", '0', 0x000000); put("dark_blue", '1', 0x0000AA);
        put("dark_green", '2', 0x00AA00); put("dark_aqua", '3', 0x00AAAA);
        put("dark_red", '4', 0xAA0000); put("dark_purple", '5', 0xAA00AA);
        put("gold", '6', 0xFFAA00); put("gray", '7', 0xAAAAAA);
        put("grey", '7', 0xAAAAAA); put("dark_gray", '8', 0x555555);
        put("dark_grey", '8', 0x555555); put("blue", '9', 0x5555FF);
        put("green", 'a', 0x55FF55); put("aqua", 'b', 0x55FFFF);
        put("red", 'c', 0xFF5555); put("light_purple", 'd', 0xFF55FF);
        put("yellow", 'e', 0xFFFF55); put("white", 'f', 0xFFFFFF);

        DECORATIONS.put("obfuscated", 'k'); DECORATIONS.put("obf", 'k');
        DECORATIONS.put("bold", 'l'); DECORATIONS.put("b", 'l');
        DECORATIONS.put("strikethrough", 'm'); DECORATIONS.put("st", 'm');
        DECORATIONS.put("underlined", 'n'); DECORATIONS.put("underline", 'n');
        DECORATIONS.put("u", 'n'); DECORATIONS.put("italic", 'o');
        DECORATIONS.put("em", 'o'); DECORATIONS.put("i", 'o');
    }

    private static void put(String name, char code, int rgb) {
        COLOURS.put(name, code);
        // For example, 0xFFAA00 is stored as {255, 170, 0}.
        RGB.put(code, new int[] {(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF});
    }

    private MiniLegacy() { }

    /** Whether {@code s} begins with a colour code (0-9, a-f or x), which resets any earlier decoration. */
    private static boolean startsWithColour(String s) {
        if (s.length() < 2 || s.charAt(0) != SECTION) { return false; }
        char c = Character.toLowerCase(s.charAt(1));
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || c == 'x';
    }

    private static final class Frame {
        final String tag;
        final String colour;       // already a section sequence, e.g. "§a"
        final char   decoration;   // 0 when this frame only carries a colour
        Frame(String tag, String colour, char decoration) {
            this.tag = tag; this.colour = colour; this.decoration = decoration;
        }
    }

    /** Output that knows what formatting has already been written. */
    private static final class Out {
        final StringBuilder text = new StringBuilder();
        final List<Frame>   stack = new ArrayList<>();
        String written = "";

        /** Re-evaluates the stack and writes only what has actually changed. */
        void flush() {
            // Formatting is written only when text follows, so tags with nothing between them emit
            // no codes.
            String want = style();
            if (want.equals(written)) { return; }
            if (written.isEmpty()) {
                text.append(want);
            } else if (want.startsWith(written)) {
                text.append(want.substring(written.length()));   // only the added decoration
            } else if (startsWithColour(want)) {
                text.append(want);                               // a colour resets the lot anyway
            } else {
                // A decoration was dropped or the colour went away; only §r turns these off. An
                // empty want gives a bare §r.
                text.append(SECTION).append('r').append(want);   // decoration must be turned off
            }
            written = want;
        }

        void append(char c) { flush(); text.append(c); }

        void append(String s) {
            // An empty string must not flush, or formatting would be written with no text after
            // it.
            if (!s.isEmpty()) { flush(); text.append(s); }
        }

        /**
         * The formatting for everything between here and the next change: the innermost
         * active colour plus each decoration opened after it.
         */
        private String style() {
            String colour = null;
            StringBuilder decoration = new StringBuilder(10);
            // Walks from outermost to innermost. For example, the stack bold, red, italic gives
            // "§c§o" because the red frame clears the bold.
            for (int i = 0; i < stack.size(); i++) {
                Frame f = stack.get(i);
                if (f.colour != null) {
                    // a legacy colour code resets decoration
                    colour = f.colour; decoration.setLength(0);
                } else if (f.decoration != 0 && decoration.indexOf(String.valueOf(f.decoration)) < 0) {
                    decoration.append(SECTION).append(f.decoration);
                }
            }
            StringBuilder out = new StringBuilder(16);
            if (colour != null) { out.append(colour); }
            return out.append(decoration).toString();
        }
    }

    /**
     * Converts MiniMessage markup to a legacy string.
     *
     * @param input the MiniMessage source
     * @param rgb   true to write hex colours as {@code §x} sequences; false replaces each
     *              hex colour with the code of the nearest basic colour
     */
    public static String toLegacy(String input, boolean rgb) {
        // Null and empty input both give an empty string.
        if (input == null || input.isEmpty()) { return ""; }

        Out out = new Out();
        int i = 0;
        int len = input.length();

        while (i < len) {
            char c = input.charAt(i);

            // Backslash escaping:  \< is a literal <, \> a literal >, "\\" a literal backslash
            if (c == '\\' && i + 1 < len) {
                char n = input.charAt(i + 1);
                if (n == '<' || n == '>' || n == '\\') { out.append(n); i += 2; continue; }
            }

            if (c != '<') { out.append(c); i++; continue; }

            // The tag ends at the first '>' after the '<'; another '<' before it makes this one a
            // stray sign.
            int close = input.indexOf('>', i + 1);
            if (close < 0) { out.append(input.substring(i)); break; }   // a stray '<' is just text
            int next = input.indexOf('<', i + 1);
            if (next >= 0 && next < close) { out.append(c); i++; continue; }

            String body = input.substring(i + 1, close);
            String literal = input.substring(i, close + 1);
            i = close + 1;
            // "<>" is kept as text.
            if (body.isEmpty()) { out.append(literal); continue; }

            // Locale.ROOT keeps tag matching independent of the default locale; all later matching
            // uses this lowercased form.
            String tag = body.toLowerCase(Locale.ROOT);
            if (tag.charAt(0) == '/') {
                // A close tag that matches nothing and is not recognised stays in the output as
                // text.
                if (!closeTag(out.stack, tag.substring(1))) { out.append(literal); }
            } else if (tag.equals("reset") || tag.equals("r")) {
                // The next flush sees an empty style and writes §r.
                out.stack.clear();
            } else if (tag.equals("newline") || tag.equals("br")) {
                out.append('\n');
            } else if (!openTag(out.stack, tag, rgb)) {
                out.append(literal);
            }
        }
        return out.text.toString();
    }

    /** @return false only for an unknown tag, which is then kept as the literal text. */
    private static boolean openTag(List<Frame> stack, String tag, boolean rgb) {
        String name = tag;
        String arg = null;
        int colon = tag.indexOf(':');
        // Splits at the first colon only, so "gradient:red:blue" gives name "gradient" and arg
        // "red:blue".
        if (colon >= 0) { name = tag.substring(0, colon); arg = tag.substring(colon + 1); }

        Character decoration = DECORATIONS.get(name);
        if (decoration != null) {
            // "<bold:false>" is consumed but changes nothing.
            if ("false".equals(arg)) { return true; }
            // The frame keeps the alias as written, so only a close tag with that same alias ends
            // it.
            stack.add(new Frame(name, null, decoration));
            return true;
        }

        if (name.equals("color") || name.equals("colour") || name.equals("c")) {
            String colour = colourOf(arg, rgb);
            // A colour tag whose argument is not a colour is consumed without effect.
            if (colour == null) { return true; }
            // Every plain colour frame is tagged "color", so any colour close tag ends the
            // innermost one.
            stack.add(new Frame("color", colour, (char) 0));
            return true;
        }

        if (name.equals("gradient") || name.equals("rainbow")) {
            // No gradients on legacy: take the first colour, or white.
            String colour = colourOf(arg == null ? null : arg.split(":")[0], rgb);
            if (colour == null) { colour = colourOf("white", rgb); }
            stack.add(new Frame(name, colour, (char) 0));
            return true;
        }

        // The full tag is used, so a colour name followed by an argument is not matched here.
        String colour = colourOf(tag, rgb);   // <red>, <dark_blue>, <#FF5555>
        if (colour != null) { stack.add(new Frame("color", colour, (char) 0)); return true; }

        if (DROPPED.contains(name)) { return true; }   // unsupported: drop the tag, keep the text
        return false;
    }

    private static boolean closeTag(List<Frame> stack, String tag) {
        String name = tag;
        int colon = tag.indexOf(':');
        if (colon >= 0) { name = tag.substring(0, colon); }
        // Colour aliases, names and hex close tags are all mapped onto the shared "color" frame
        // tag.
        if (name.equals("colour") || name.equals("c") || COLOURS.containsKey(name) || name.startsWith("#")) {
            name = "color";
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).tag.equals(name)) {
                // Also ends every frame opened after the match, e.g. "<red><bold>x</red>" ends the
                // bold too.
                while (stack.size() > i) { stack.remove(stack.size() - 1); }
                return true;
            }
        }
        // Nothing open matches.  Swallow the close tag if we recognise it; otherwise keep it.
        return DROPPED.contains(name) || DECORATIONS.containsKey(name)
                || name.equals("color") || name.equals("gradient") || name.equals("rainbow");
    }

    private static String colourOf(String name, boolean rgb) {
        if (name == null || name.isEmpty()) { return null; }
        String key = name.toLowerCase(Locale.ROOT);
        Character basic = COLOURS.get(key);
        if (basic != null) { return "" + SECTION + basic; }
        // Only the six-digit "#rrggbb" form is accepted.
        if (key.charAt(0) == '#' && key.length() == 7) { return hex(key.substring(1), rgb); }
        return null;
    }

    private static String hex(String six, boolean rgb) {
        int value;
        try { value = Integer.parseInt(six, 16); }
        catch (NumberFormatException e) { return null; }

        if (rgb) {
            // §x§R§R§G§G§B§B, lowercase hex digits
            StringBuilder s = new StringBuilder(14).append(SECTION).append('x');
            // For example, "#ff5555" gives "§x§f§f§5§5§5§5".
            for (int k = 0; k < 6; k++) { s.append(SECTION).append(Character.toLowerCase(six.charAt(k))); }
            return s.toString();
        }
        // For example, 0xFF5555 splits into 255, 85, 85, whose nearest entry is 'c' at distance 0.
        return "" + SECTION + nearest((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
    }

    private static char nearest(int r, int g, int b) {
        char best = 'f';
        long bestDistance = Long.MAX_VALUE;
        for (Map.Entry<Character, int[]> e : RGB.entrySet()) {
            int[] c = e.getValue();
            long dr = r - c[0], dg = g - c[1], db = b - c[2];
            // Squared distance; the order is the same as true distance, so no root is taken.
            long d = dr * dr + dg * dg + db * db;
            // Strict comparison means a tie goes to whichever entry the HashMap yields first.
            if (d < bestDistance) { bestDistance = d; best = e.getKey(); }
        }
        return best;
    }

    /** Removes legacy colour/format codes, leaving only the text. */
    public static String strip(String legacy) {
        if (legacy == null) { return ""; }
        // With no section sign, the same string is returned.
        if (legacy.indexOf(SECTION) < 0) { return legacy; }
        StringBuilder out = new StringBuilder(legacy.length());
        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            // Drops the sign and the character after it; a trailing sign is kept. A "§x" colour
            // loses all seven pairs this way.
            if (c == SECTION && i + 1 < legacy.length()) { i++; continue; }
            out.append(c);
        }
        return out.toString();
    }
}
