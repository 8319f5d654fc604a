package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

/** Stand-in for Minecraft's ListTag, held as an adventure-nbt list. */
public final class ListTag implements Tag {
    private ListBinaryTag list;

    public ListTag() {
        this(ListBinaryTag.empty());
    }

    ListTag(ListBinaryTag list) {
        this.list = list;
    }

    @Override
    public BinaryTag adventure() {
        return list;
    }

    public void add(Tag value) {
        list = list.add(value.adventure());
    }

    public int size() {
        return list.size();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        // Edits to the returned compound never reach this list, unlike Minecraft's.
        return new CompoundTag(list.getCompound(index));
    }
}
