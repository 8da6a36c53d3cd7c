// Stand-in for Forge's registries (Forge is not rebuilt here): entries by id.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {

    private final Map<ResourceLocation, V> entries = new ConcurrentHashMap<>();

    public V getValue(ResourceLocation id) {
        return entries.get(id);
    }

    public void register(ResourceLocation id, V value) {
        entries.put(id, value);
    }
}
