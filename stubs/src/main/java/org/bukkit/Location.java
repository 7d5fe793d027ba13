// Stand-in for the Paper server API (not the real server): a position in the world (only passed along).
package org.bukkit;

public record Location(double x, double y, double z) {
}
