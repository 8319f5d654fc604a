package net.minecraft.nbt;

/** Stand-in for Minecraft's NBT size budget: the most bytes a read may take. */
public record NbtAccounter(long maxBytes) {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }
}
