package net.zenreren.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zenreren.compat.Compat;
import net.zenreren.compat.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing messages from {@code messages.yml}.
 */
public final class Messages {

    private final JavaPlugin plugin;
    private FileConfiguration file;
    private Text prefix = Text.empty();

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        File target = new File(plugin.getDataFolder(), "messages.yml");
        if (!target.exists()) {
            // Copies the bundled file only when none exists; false never overwrites an edited
            // file.
            plugin.saveResource("messages.yml", false);
        }
        // The on-disk file is loaded first, so its values win over the bundled defaults set below.
        file = YamlConfiguration.loadConfiguration(target);

        // Defaults from the bundled resource, so an older messages.yml still gets new keys.
        InputStream bundled = null;
        try {
            bundled = plugin.getResource("messages.yml");
            if (bundled != null) {
                // UTF-8 is explicit so non-ASCII messages read the same whatever the platform
                // charset is.
                file.setDefaults(YamlConfiguration.loadConfiguration(
                        new InputStreamReader(bundled, "UTF-8")));
            }
        } catch (IOException noDefaults) {
            plugin.getLogger().warning("Could not read the bundled messages.yml: "
                    + noDefaults.getMessage());
        } finally {
            close(bundled);
        }

        // Read after the defaults are set, so the bundled prefix applies when the file has none.
        // An empty string is used when neither has one.
        prefix = Text.mini(file.getString("prefix"));
    }

    private static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing to release
            }
        }
    }

    /**
     * A message as {@link Text}, filled in.
     *
     * <p>Placeholders fill by <em>name</em>: {@code <cost>} in the YAML is replaced by whatever
     * follows {@code "cost"} in the arguments.
     *
     * <p>Values pass through {@link Text#escape} before MiniMessage parses the result, so an item
     * name containing {@code <red>} renders as that, not as a tag.
     *
     * @param args alternating {@code name, value}; an odd trailing argument is ignored
     */
    public Text get(String key, Object... args) {
        final String template = file.getString(key);
        if (template == null) {
            // Show a visible placeholder instead of sending "null".
            return Text.literal("<missing message: " + key + ">");
        }
        return Text.mini(fill(template, args));
    }

    /**
     * A lore line; currently the same as {@link #get}.
     */
    public Text lore(String key, Object... args) {
        return get(key, args);
    }

    /** Prefix + message, straight to the recipient. */
    public void send(CommandSender to, String key, Object... args) {
        // Only send adds the prefix; get and lore return the bare message.
        Compat.text().send(to, prefix.append(get(key, args)));
    }

    public Text prefix() {
        return prefix;
    }

    /**
     * Substitutes {@code <name>} placeholders, escaping every substituted <em>value</em> so that
     * user text can never be read as MiniMessage. Only substituted values are escaped — the
     * template itself is trusted, and its tags are the whole point.
     */
    private static String fill(String template, Object... args) {
        // Without a name/value pair or a '<', nothing can match, so the template is returned
        // unchanged.
        if (args.length < 2 || template.indexOf('<') < 0) {
            return template;
        }
        final StringBuilder out = new StringBuilder(template.length() + 32);
        int i = 0;
        while (i < template.length()) {
            final char ch = template.charAt(i);
            if (ch != '<') {
                out.append(ch);
                i++;
                continue;
            }
            final int close = template.indexOf('>', i + 1);
            if (close < 0) {
                // No closing bracket: not a placeholder, leave it (and the rest) untouched.
                out.append(template.substring(i));
                break;
            }
            // "<cost>" gives "cost". A closing tag such as "</red>" gives "/red" and normally
            // passes through.
            final String name = template.substring(i + 1, close);
            final String value = valueOf(name, args);
            if (value == null) {
                // Not one of ours — could be a real tag (<red>), so it passes through unchanged.
                out.append(template, i, close + 1);
            } else {
                out.append(Text.escape(value));
            }
            // Scanning resumes after the '>', so a substituted value is never rescanned. A value
            // containing "<cost>" stays as escaped text.
            i = close + 1;
        }
        return out.toString();
    }

    private static String valueOf(String name, Object[] args) {
        // "i + 1 < args.length" drops an odd trailing name. With duplicate names the first pair
        // wins, and names must match exactly, including case.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (name.equals(String.valueOf(args[i]))) {
                // A null value becomes the text "null", not a pass-through.
                return String.valueOf(args[i + 1]);
            }
        }
        return null;
    }
}
