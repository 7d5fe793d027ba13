package net.zenreren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class RepairShopPluginTest extends ServerTest {

    @Test
    void startCopiesTheResourcesHooksEverythingAndLogsTheSummary() {
        start();
        assertTrue(server.plugin().isEnabled());
        assertTrue(has(server.startup(), "text: adventure, items: damageable+per-item-max+glint, repair counter: "
                + "persistent-data, enchantments: namespaced-keys, chat: AsyncChatEvent, yaml comments: yes"));
        for (String file : new String[] {"config.yml", "messages.yml", "shops/default.yml"}) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }
        assertTrue(plugin().citizensHooked());
        expect("RepairShop commands:", "/repairshop");
    }

    @Test
    void withoutAnEconomyProviderThePluginDisablesItself() {
        start(0, false, true);
        assertFalse(server.plugin().isEnabled());
        assertTrue(has(server.startup(), "No economy provider"), server.startup().toString());
    }

    @Test
    void reloadRereadsConfigMessagesShopsAndLogging() {
        start();
        run("give IRON_SWORD 125", "/repairshop open");
        assertTrue(slot(10).contains("$15.00"));
        run("close");
        expect("do not have permission", "/repairshop reload");

        write("config.yml", read("config.yml").replace("IRON: 30.0", "IRON: 60.0")
                .replace("  enabled: true\n  # Add", "  enabled: false\n  # Add"));
        write("messages.yml", read("messages.yml").replace("Click to repair'", "Hand it over'"));
        write("shops/forge.yml", "title: Forge\n");
        expect("2 shops loaded", "perm repairshop.admin", "/repairshop reload");

        run("/repairshop open forge");
        assertTrue(slot(10).contains("$30.00") && slot(10).contains("Hand it over"), slot(10));
        run("click 10");
        assertFalse(Files.exists(data.resolve("shops/forge/logs")), "logging was turned off");
    }

    @Test
    void messagesKeepThePrefixEscapeValuesAndFallBackToBundledKeys() {
        // An older messages.yml: no prefix and no gui keys at all.
        write("messages.yml", "repair:\n  success: 'Fixed <item> for <cost>'\n");
        start();
        ItemStack sword = new ItemStack(org.bukkit.Material.IRON_SWORD);
        ItemMeta meta = sword.getItemMeta();
        ((org.bukkit.inventory.meta.Damageable) meta).setDamage(100);
        meta.displayName(Component.text("<red>Evil\\"));
        sword.setItemMeta(meta);
        server.player().getInventory().setItem(0, sword);

        run("/repairshop open");
        assertTrue(slot(50).contains("Close"), "bundled default for a missing key");
        assertEquals(1, run("click 10").stream().filter(l -> l.equals("[RepairShop] Fixed <red>Evil\\ for $12.00")).count());
        assertEquals("<missing message: nope>", plugin().messages().get("nope").toString());
    }
}
