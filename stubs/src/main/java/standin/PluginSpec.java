// Stand-in server (not the real server): what the console hands a plug-in it is about to create.
package standin;

import java.io.File;
import java.util.Map;

/** {@code yml} is the plug-in's plugin.yml; {@code loader} the class loader over its jar (null for built-in ones). */
public record PluginSpec(String name, File dataFolder, ClassLoader loader, Map<String, Object> yml) {
    /** Read by the JavaPlugin constructor, as a real loader passes its description along. */
    public static PluginSpec next;
}
