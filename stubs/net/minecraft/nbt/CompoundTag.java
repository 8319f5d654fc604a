package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;

/** Stand-in for Minecraft's CompoundTag, held as an adventure-nbt compound. */
public final class CompoundTag implements Tag {
    private CompoundBinaryTag tag;

    public CompoundTag() {
        this(CompoundBinaryTag.empty());
    }

    CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    @Override
    public BinaryTag adventure() {
        return tag;
    }

    public void put(String key, Tag value) {
        tag = tag.put(key, value.adventure());
    }

    public void putString(String key, String value) {
        tag = tag.putString(key, value);
    }

    public Set<String> keySet() {
        return tag.keySet();
    }

    public CompoundTag copy() {
        return new CompoundTag(tag);
    }

    public Optional<CompoundTag> getCompound(String key) {
        // Unlike Minecraft, which returns the stored compound itself, this gives a separate
        // wrapper, so put calls on it never reach this tag.
        return tag.get(key) instanceof CompoundBinaryTag compound ? Optional.of(new CompoundTag(compound)) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public int getIntOr(String key, int fallback) {
        return tag.getInt(key, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return tag.getString(key, fallback);
    }

    public ListTag getListOrEmpty(String key) {
        // Likewise a separate list: adding to it leaves this tag unchanged.
        return new ListTag(tag.getList(key));
    }

    public Optional<long[]> getLongArray(String key) {
        return tag.get(key) instanceof LongArrayBinaryTag array ? Optional.of(array.value()) : Optional.empty();
    }

    /** Writes the payload only: the caller writes the type byte and the name before it. */
    public void write(DataOutput out) throws IOException {
        BinaryTagTypes.COMPOUND.write(tag, out);
    }
}
