package net.zenreren.citizens;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.zenreren.RepairShopPlugin;
import net.zenreren.gui.RepairMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Citizens NPCs as blacksmiths: an NPC carrying a shop id opens that shop when right-clicked.
 * Only loaded when Citizens is enabled.
 */
public final class CitizensHook implements Listener {

    /** Kept in the NPC's persistent data, so it is saved with the NPC. */
    private static final String SHOP_KEY = "repairshop-shop";

    private final RepairShopPlugin plugin;

    public CitizensHook(RepairShopPlugin plugin) {
        this.plugin = plugin;
    }

    /** Gives the shop to the NPC the player has selected. */
    public static void assign(RepairShopPlugin plugin, Player player, String shopId) {
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(player);
        if (npc == null) {
            plugin.messages().send(player, "citizens.no-npc-selected");
            return;
        }
        npc.data().setPersistent(SHOP_KEY, shopId);
        plugin.messages().send(player, "citizens.assigned",
                "npc", npc.getName(), "id", npc.getId(), "shop", shopId);
    }

    /** How many NPCs carry this shop id. */
    public static int countAssigned(String shopId) {
        int count = 0;
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            if (shopId.equals(npc.data().get(SHOP_KEY))) {
                count++;
            }
        }
        return count;
    }

    @EventHandler
    public void onRightClick(NPCRightClickEvent event) {
        Object shopId = event.getNPC().data().get(SHOP_KEY);
        if (shopId != null) {
            // A shop deleted since the assignment falls back to the default one.
            RepairMenu.open(plugin, event.getClicker(), plugin.shops().getOrDefault(shopId.toString()));
        }
    }
}
