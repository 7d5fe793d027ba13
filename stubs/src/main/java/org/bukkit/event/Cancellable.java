// Stand-in for the Paper server API (not the real server): an event that can be called off.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
