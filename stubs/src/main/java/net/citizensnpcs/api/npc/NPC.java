// Stand-in for the Citizens API (not the real Citizens): an NPC kept in memory.
package net.citizensnpcs.api.npc;

public final class NPC {
    private final int id;
    private final String name;
    private final MetadataStore data = new MetadataStore();

    NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public MetadataStore data() { return data; }
}
