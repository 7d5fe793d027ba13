// Stand-in for the Citizens API (not the real Citizens): the NPC each player has selected.
package net.citizensnpcs.api.npc;

import java.util.*;
import org.bukkit.command.CommandSender;

public final class NPCSelector {
    private final Map<String, NPC> selected = new HashMap<>();

    public NPC getSelected(CommandSender sender) { return selected.get(sender.getName()); }

    public void select(CommandSender sender, NPC npc) { selected.put(sender.getName(), npc); }
}
