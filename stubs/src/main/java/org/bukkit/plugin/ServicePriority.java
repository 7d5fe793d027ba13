// Stand-in for the Paper server API (not the real server): which of several providers of a service wins.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
