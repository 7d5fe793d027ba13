package net.zenreren;

import java.util.Locale;

import net.zenreren.citizens.CitizensHook;
import net.zenreren.config.ShopConfig;
import net.zenreren.config.ShopDraft;
import net.zenreren.gui.RepairMenu;
import net.zenreren.gui.ShopBrowserMenu;
import net.zenreren.gui.ShopEditorMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /repairshop open [shop] | edit [shop] | assign <shop> | reload}. */
final class RepairShopCommand implements CommandExecutor {

    private static final String USE = "repairshop.use";
    private static final String ADMIN = "repairshop.admin";

    private final RepairShopPlugin plugin;

    RepairShopCommand(RepairShopPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        String shop = args.length > 1 ? args[1] : null;
        switch (sub) {
            case "open" -> {
                Player player = player(sender, USE);
                if (player != null) {
                    RepairMenu.open(plugin, player, plugin.shops().getOrDefault(shop));
                }
            }
            case "edit" -> {
                Player player = player(sender, ADMIN);
                if (player != null) {
                    edit(player, shop);
                }
            }
            case "assign" -> {
                Player player = player(sender, ADMIN);
                if (player == null) {
                    return true;
                }
                if (shop == null) {
                    plugin.messages().send(sender, "command.usage");
                } else if (!plugin.citizensHooked()) {
                    plugin.messages().send(sender, "command.citizens-missing");
                } else {
                    CitizensHook.assign(plugin, player, shop.toLowerCase(Locale.ROOT));
                }
            }
            case "reload" -> {
                if (!sender.hasPermission(ADMIN)) {
                    plugin.messages().send(sender, "command.no-permission");
                    return true;
                }
                plugin.reloadAll();
                plugin.messages().send(sender, "command.reloaded", "shops", plugin.shops().size());
            }
            default -> plugin.messages().send(sender, "command.usage");
        }
        return true;
    }

    /** Editor for an existing shop, a new shop when the id is free, or the browser without an id. */
    private void edit(Player player, String id) {
        if (id == null) {
            ShopBrowserMenu.open(plugin, player);
            return;
        }
        ShopConfig existing = plugin.shops().get(id);
        if (existing != null) {
            ShopEditorMenu.open(plugin, player, ShopDraft.of(existing));
            return;
        }
        String key = id.toLowerCase(Locale.ROOT);
        String problem = plugin.shops().rejectId(key);
        if (problem != null) {
            plugin.messages().send(player, "editor." + problem, "shop", key);
            return;
        }
        ShopEditorMenu.open(plugin, player, ShopDraft.blank(key));
    }

    /** The sender as a player holding {@code permission}, or null after telling it why not. */
    private Player player(CommandSender sender, String permission) {
        if (!(sender instanceof Player)) {
            plugin.messages().send(sender, "command.players-only");
            return null;
        }
        if (!sender.hasPermission(permission)) {
            plugin.messages().send(sender, "command.no-permission");
            return null;
        }
        return (Player) sender;
    }
}
