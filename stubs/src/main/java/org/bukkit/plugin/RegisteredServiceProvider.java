// Stand-in for the Paper server API (not the real server): one registered provider of a service.
package org.bukkit.plugin;

public final class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;
    private final ServicePriority priority;

    RegisteredServiceProvider(T provider, Plugin plugin, ServicePriority priority) {
        this.provider = provider;
        this.plugin = plugin;
        this.priority = priority;
    }

    public T getProvider() { return provider; }
    public Plugin getPlugin() { return plugin; }
    public ServicePriority getPriority() { return priority; }
}
