/*
 * Each test starts with the default shop's editor waiting for a title typed in chat. The tests
 * then check that an answer is taken once, that cancel works, that the prompt expires after a
 * minute, and that quitting drops it.
 */
package net.zenreren.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 12: chat prompts, asked here by the editor's title button. */
class ChatPromptsTest extends ServerTest {

    private static final String EXPIRED = "No answer in time";

    @BeforeEach
    void askTitle() {
        start();
        run("perm repairshop.admin", "/repairshop edit default", "click 10");
    }

    @Test
    void answerIsTakenOnceAndNotBroadcast() {
        List<String> out = expect("Title set to Hello", "chat Hello");
        // <Steve> marks a broadcast chat line: the answer makes none, and the next message does.
        assertFalse(has(out, "<Steve>"), out.toString());
        assertTrue(slot(10).contains("Source: Hello"));
        expect("<Steve> again", "chat again");
    }

    @Test
    void cancelCancels() {
        List<String> out = run("chat cancel");
        assertFalse(has(out, "<Steve>") || has(out, "Title set"), out.toString());
        assertTrue(slot(10).contains("Default:"), "the editor comes back unchanged");
        assertFalse(plugin().prompts().isWaiting(server.player()));
    }

    @Test
    void aMinuteWithoutAnswerExpires() {
        // 1100 ticks is under a minute; 100 more reaches 1200, a minute at 20 ticks a second.
        assertFalse(has(run("wait 1100"), EXPIRED));
        expect(EXPIRED, "wait 100");
        assertTrue(title().contains("Edit shop: default"));
        expect("<Steve> late", "chat late");
    }

    @Test
    void quittingDropsThePrompt() {
        run("quit");
        assertFalse(plugin().prompts().isWaiting(server.player()));
        // No expiry message follows after the quit.
        assertFalse(has(run("wait 1300"), EXPIRED));
    }
}
