/*
 * Passes each legacy chat event to the handler and cancels the event when the handler claims the
 * message.
 */
package net.zenreren.compat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/** Chat via AsyncPlayerChatEvent. */
final class LegacyChatListener implements Listener {

    private final ChatHandler handler;

    LegacyChatListener(ChatHandler handler) { this.handler = handler; }

    /**
     * LOWEST runs first, so a claimed message is cancelled before other listeners see it;
     * already-cancelled events are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        if (handler.onChat(event.getPlayer(), event.getMessage())) {
            event.setCancelled(true);
        }
    }
}
