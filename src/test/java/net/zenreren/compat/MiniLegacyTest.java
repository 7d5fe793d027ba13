package net.zenreren.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MiniLegacyTest {

    private static String legacy(String mini, boolean rgb) {
        return MiniLegacy.toLegacy(mini, rgb).replace('\u00A7', '&');
    }

    @Test
    void coloursAndDecorationsBecomeSectionCodes() {
        assertEquals("&chi", legacy("<red>hi", false));
        assertEquals("&ac", legacy("<color:green>c", false));
        assertEquals("&l&ox", legacy("<b><i>x", false));
        // A colour opened inside a decoration resets it, as legacy codes do.
        assertEquals("&cx", legacy("<bold><red>x", false));
        assertEquals("&6g", legacy("<gradient:gold:red>g", false));
    }

    @Test
    void closingATagEndsItAndEverythingOpenedAfterIt() {
        assertEquals("&la&rb", legacy("<bold>a</bold>b", false));
        assertEquals("&ca&lb&rc", legacy("<red>a<bold>b</red>c", false));
        assertEquals("&l&ox&ry", legacy("<b><i>x</b>y", false));
        assertEquals("", legacy("<red></red>", false));
    }

    @Test
    void hexColoursAreKeptOrMappedToTheNearestCode() {
        assertEquals("&x&f&f&5&5&5&5x", legacy("<#FF5555>x", true));
        assertEquals("&cx", legacy("<#ff5555>x", false));
        assertEquals("&2c", legacy("<color:#00ff00>c", false));
    }

    @Test
    void escapesUnknownAndDroppedTags() {
        assertEquals("<red> x \\", legacy("\\<red> x \\\\", false));
        assertEquals("<foo>x</bar>", legacy("<foo>x</bar>", false));
        assertEquals("1 < 2 &cx", legacy("1 < 2 <red>x", false));
        assertEquals("h", legacy("<hover:show_text:'x'>h</hover>", false));
        assertEquals("&ca\nb", legacy("<red>a<newline>b", false));
    }

    @Test
    void stripRemovesEveryCodeButATrailingSign() {
        assertEquals("Hi W\u00A7", MiniLegacy.strip("\u00A7cHi \u00A7x\u00A7f\u00A7f\u00A70\u00A70\u00A70\u00A70W\u00A7"));
    }
}
