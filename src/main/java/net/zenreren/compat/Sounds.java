package net.zenreren.compat;

import org.bukkit.entity.Player;

/** Plays sounds by namespaced key. */
public final class Sounds {

    /** The anvil sound. */
    public static final String ANVIL = "block.anvil.use";

    /** The button click sound. */
    public static final String CLICK = "ui.button.click";

    private Sounds() { }

    /**
     * Plays {@code sound} for {@code player}.  Does nothing if the name is not a sound on
     * this server.
     */
    public static void play(Player player, String sound, float volume, float pitch) {
        // Throwable is caught, so an unknown key or a missing API method is silently ignored.
        try { player.playSound(player.getLocation(), sound, volume, pitch); }
        catch (Throwable ignored) { /* a failed sound is not an error */ }
    }
}
