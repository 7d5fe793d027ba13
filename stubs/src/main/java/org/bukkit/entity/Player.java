// Stand-in for the Paper server API (not the real server): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
    Location getLocation();
    void playSound(Location location, String sound, float volume, float pitch);
}
