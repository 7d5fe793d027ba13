// Stand-in for the Paper server API (not the real server): parts of an item's tooltip that can be hidden.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS }
