package net.zenreren.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenreren.RepairShopPlugin;
import net.zenreren.compat.ChatHandler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * One-shot chat prompts used by the editor. When asked, the player's next chat message is
 * captured and delivered as a one-shot callback on the main thread.
 */
public final class ChatPrompts implements Listener, ChatHandler {

    /**
     * At 20 ticks per second, this is 1200 ticks.
     */
    private static final long TIMEOUT_TICKS = 20L * 60; // 1 minute

    private final RepairShopPlugin plugin;
    private final Map<UUID, Prompt> pending = new ConcurrentHashMap<>();

    public ChatPrompts(RepairShopPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Waits for the player's next chat message.
     *
     * @param onAnswer called with the trimmed input (on the main thread)
     * @param onCancel called if the prompt times out, or the input is empty or "cancel"
     */
    public void ask(Player player, String message, Answer onAnswer, Runnable onCancel) {
        // Clears any earlier prompt first. Its timeout would otherwise remove this new entry by
        // the same UUID. The replaced prompt's onCancel is not run.
        cancel(player);
        plugin.messages().send(player, message);
        plugin.messages().send(player, "editor.prompt-cancel-hint");
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Fires only if the prompt is still pending. If the player has gone offline, the entry
            // is dropped without calling onCancel.
            if (pending.remove(player.getUniqueId()) != null && player.isOnline()) {
                plugin.messages().send(player, "editor.prompt-expired");
                onCancel.run();
            }
        }, TIMEOUT_TICKS);
        pending.put(player.getUniqueId(), new Prompt(onAnswer, onCancel, timeout));
    }

    public void cancel(Player player) {
        Prompt prompt = pending.remove(player.getUniqueId());
        if (prompt != null) prompt.timeout.cancel();
    }

    public boolean isWaiting(Player player) {
        return pending.containsKey(player.getUniqueId());
    }

    @Override
    public boolean onChat(Player player, String message) {
        // Removing before scheduling makes the prompt one-shot, so a second message sent before
        // the task runs is not captured.
        Prompt prompt = pending.remove(player.getUniqueId());
        if (prompt == null) return false;
        prompt.timeout.cancel();
        // A null message counts as empty and leads to onCancel.
        final String answer = message == null ? "" : message.trim();
        // Run the callback on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (answer.isEmpty() || answer.equalsIgnoreCase("cancel")) {
                prompt.onCancel.run();
            } else {
                prompt.onAnswer.accept(answer);
            }
        });
        // True means the message was consumed by a prompt.
        return true;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Leaving drops the prompt silently, and onCancel is not run.
        Prompt prompt = pending.remove(event.getPlayer().getUniqueId());
        if (prompt != null) prompt.timeout.cancel();
    }

    /** Receives the typed text. */
    public interface Answer {
        void accept(String input);
    }

    private static final class Prompt {
        final Answer onAnswer;
        final Runnable onCancel;
        final BukkitTask timeout;

        Prompt(Answer onAnswer, Runnable onCancel, BukkitTask timeout) {
            this.onAnswer = onAnswer;
            this.onCancel = onCancel;
            this.timeout = timeout;
        }
    }
}
