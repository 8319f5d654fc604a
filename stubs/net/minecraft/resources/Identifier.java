package net.minecraft.resources;

/** Stand-in for Minecraft's namespaced identifier. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // Unlike Minecraft, checks no characters.
        return new Identifier(namespace, path);
    }
}
