// Stand-in for the Citizens API (not the real Citizens): values stored on an NPC by key.
package net.citizensnpcs.api.npc;

import java.util.*;

public final class MetadataStore {
    private final Map<String, Object> values = new HashMap<>();

    public void setPersistent(String key, Object value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) { return (T) values.get(key); }

    public boolean has(String key) { return values.containsKey(key); }
}
