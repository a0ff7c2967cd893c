// Stand-in for Minecraft's HolderLookup: only its Provider, which saving and loading pass along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
