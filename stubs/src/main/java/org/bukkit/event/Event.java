// Stand-in for the Paper server API (not the real server): something that listeners hear about.
package org.bukkit.event;

public abstract class Event {
}
