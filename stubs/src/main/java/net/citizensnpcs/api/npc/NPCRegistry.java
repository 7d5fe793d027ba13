// Stand-in for the Citizens API (not the real Citizens): every NPC, by id from 1.
package net.citizensnpcs.api.npc;

import java.util.*;

public final class NPCRegistry implements Iterable<NPC> {
    private final List<NPC> npcs = new ArrayList<>();

    public NPC createNPC(String name) {
        NPC npc = new NPC(npcs.size() + 1, name);
        npcs.add(npc);
        return npc;
    }

    public NPC getById(int id) { return id >= 1 && id <= npcs.size() ? npcs.get(id - 1) : null; }

    @Override public Iterator<NPC> iterator() { return new ArrayList<>(npcs).iterator(); }
}
