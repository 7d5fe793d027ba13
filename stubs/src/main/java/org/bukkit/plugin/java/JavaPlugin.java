// Stand-in for the Paper server API (not the real server): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;
import standin.Out;
import standin.PluginSpec;

/**
 * Bukkit refuses to build a plug-in whose class no PluginClassLoader loaded. Here the constructor
 * needs only the spec that the server puts in PluginSpec.next just before. Each log record is
 * passed to Out with a [name] prefix instead of the server's logger.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginSpec spec = PluginSpec.next;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, PluginCommand> commands = readCommands();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        if (spec == null) throw new IllegalStateException("JavaPlugin requires the server to load it");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override public void publish(LogRecord r) {
                Level l = r.getLevel();
                String level = l.intValue() >= Level.SEVERE.intValue() ? "ERROR" : l.intValue() >= Level.WARNING.intValue() ? "WARN" : "INFO";
                Out.log(level, "[" + getName() + "] " + format.formatMessage(r), r.getThrown());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    @Override public final String getName() { return spec.name(); }
    @Override public final Logger getLogger() { return logger; }
    @Override public final File getDataFolder() { return spec.dataFolder(); }
    @Override public final boolean isEnabled() { return enabled; }

    /** Enables (onEnable) or disables (onDisable) the plug-in; the plug-in manager calls this. */
    public final void setEnabled(boolean enabled) {
        // Bukkit declares setEnabled protected and has its plug-in loader write the Enabling line.
        // Here the method is public and writes that line itself.
        if (this.enabled == enabled) return;
        logger.info((enabled ? "Enabling " : "Disabling ") + getName() + " v" + spec.yml().getOrDefault("version", "(stand-in)"));
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** A file packed in the plug-in's jar, or null. */
    public InputStream getResource(String name) {
        try {
            URL url = spec.loader() instanceof URLClassLoader own ? own.findResource(name) : null;
            if (url == null) return null;
            var connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a file of the jar into the data folder; an existing file is kept unless {@code replace}. */
    public void saveResource(String path, boolean replace) {
        path = path.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
        File out = new File(getDataFolder(), path);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            try (InputStreamReader reader = new InputStreamReader(bundled, StandardCharsets.UTF_8)) {
                config.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException ignored) {
                // closing failed; the defaults are read
            }
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** A command this plug-in declares in plugin.yml, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /**
     * Only declared names, lowercased, become keys, so getCommand finds no command by an alias. In
     * Bukkit the lookup goes through the server's command map, where aliases and the name prefixed
     * with the plug-in's also resolve.
     */
    private Map<String, PluginCommand> readCommands() {
        Map<String, PluginCommand> out = new LinkedHashMap<>();
        if (spec != null && spec.yml().get("commands") instanceof Map<?, ?> declared) {
            for (Map.Entry<?, ?> e : declared.entrySet()) {
                String name = String.valueOf(e.getKey());
                Object usage = e.getValue() instanceof Map<?, ?> m ? m.get("usage") : null;
                out.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, usage == null ? "/" + name : usage.toString()));
            }
        }
        return out;
    }
}
