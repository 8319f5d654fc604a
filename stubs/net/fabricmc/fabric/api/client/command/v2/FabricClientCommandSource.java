package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client command source: the game that runs the command. */
public interface FabricClientCommandSource {
    Minecraft getClient();
}
