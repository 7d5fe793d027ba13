package net.zenreren.compat;

import org.bukkit.entity.Player;

/** Receives chat messages sent by players. */
public interface ChatHandler {
    /** Returns true to claim the message. */
    boolean onChat(Player player, String message);
}
