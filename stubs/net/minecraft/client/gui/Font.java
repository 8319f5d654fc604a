package net.minecraft.client.gui;

/** Stand-in for Minecraft's font: the printed screen needs no glyphs. */
public class Font {
}
