package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's draw-call collector: each text and button drawn becomes a line of the printed screen. */
public class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        lines.add(String.format("text %s centred at %d,%d colour #%08X", text.describe(), x, y, color));
    }

    @Override
    public String toString() {
        return String.join("\n", lines) + "\n";
    }
}
