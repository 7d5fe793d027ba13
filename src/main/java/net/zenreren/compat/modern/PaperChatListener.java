/*
 * Passes each Paper chat message, flattened to plain text, to a ChatHandler, and cancels the event
 * when the handler returns true.
 */
package net.zenreren.compat.modern;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.zenreren.compat.ChatHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listens to Paper's own {@code AsyncChatEvent} and hands the plain message to the chat handler.
 */
public final class PaperChatListener implements Listener {

    private final ChatHandler handler;

    public PaperChatListener(ChatHandler handler) {
        this.handler = handler;
    }

    /**
     * LOWEST priority runs this before listeners at higher priorities, and ignoreCancelled skips
     * messages that are already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // Plain serialization drops all styling, so the handler receives unformatted text.
        final String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        if (handler.onChat(event.getPlayer(), message)) {
            event.setCancelled(true);
        }
    }
}
