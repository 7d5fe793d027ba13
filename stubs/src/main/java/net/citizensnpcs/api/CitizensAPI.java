// Stand-in for the Citizens API (not the real Citizens): access to the NPCs and each player's selection.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;

public final class CitizensAPI {
    private static NPCRegistry registry = new NPCRegistry();
    private static NPCSelector selector = new NPCSelector();

    private CitizensAPI() {}

    /** No NPCs, nothing selected (console use). */
    public static void reset() {
        registry = new NPCRegistry();
        selector = new NPCSelector();
    }

    public static NPCRegistry getNPCRegistry() { return registry; }
    public static NPCSelector getDefaultNPCSelector() { return selector; }
}
