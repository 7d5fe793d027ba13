// Stand-in for the Paper server API (not the real server): the plug-ins, their enabling, and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Out;

/**
 * Bukkit's manager also unregisters a disabled plug-in's services and checks which thread fires an
 * event; this one does neither, and its registerEvents throws IllegalStateException where Bukkit
 * throws IllegalPluginAccessException.
 */
public final class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventHandler info) {}

    public synchronized void addPlugin(JavaPlugin plugin) { plugins.put(plugin.getName(), plugin); }

    public synchronized Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    /** Enables it (onEnable); a plug-in whose onEnable throws is disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            Out.log("ERROR", "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    /** Disables it: onDisable, then its handlers and pending tasks are dropped. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        ((JavaPlugin) plugin).setEnabled(false);
        // The plug-in's ServicesManager registrations stay in place; only the check in
        // getRegistration for enabled plug-ins hides them.
        synchronized (this) { handlers.removeIf(h -> h.plugin == plugin); }
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    /** Every public or declared method marked @EventHandler with one Event parameter. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            synchronized (this) { handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], info)); }
        }
    }

    /** Hands the event to its handlers, lowest priority first; cancelled events skip ignoreCancelled handlers. */
    public void callEvent(Event event) {
        // Bukkit refuses an asynchronous event fired on the main thread and a synchronous one
        // fired off it; no thread is checked here.
        List<Handler> matching = new ArrayList<>();
        synchronized (this) { for (Handler h : handlers) if (h.type.isInstance(event)) matching.add(h); }
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : matching) {
            if (!h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                Out.log("ERROR", "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
