// Stand-in for the Paper server API (not the real server): services that plug-ins provide to each other.
package org.bukkit.plugin;

import java.util.*;

public final class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.computeIfAbsent(service, k -> new ArrayList<>()).add(new RegisteredServiceProvider<>(provider, plugin, priority));
    }

    /** The provider of the highest priority (the first registered among equals), or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> p : providers.getOrDefault(service, List.of())) {
            if (p.getPlugin().isEnabled() && (best == null || p.getPriority().compareTo(best.getPriority()) > 0)) best = p;
        }
        return (RegisteredServiceProvider<T>) best;
    }
}
