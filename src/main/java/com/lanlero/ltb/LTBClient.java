/*
 * Client entry point with two ways to open the converter screen: a key binding, default B, polled
 * at the end of every client tick, and a client-side /ltb command. Both routes end in
 * openConverter, which shows a ConverterScreen only when no other screen is open.
 */
package com.lanlero.ltb;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.lanlero.ltb.gui.ConverterScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class LTBClient implements ClientModInitializer {
    public static final String MOD_ID = "ltb";

    /**
     * Assigned in onInitializeClient before the tick handler that reads it is registered.
     */
    private static KeyMapping openKey;

    /**
     * Key category registered under the id ltb:ltb; the binding below is filed under it.
     */
    private static final KeyMapping.Category CATEGORY =
        KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, MOD_ID));

    @Override
    public void onInitializeClient() {
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.ltb.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY
        ));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick returns true once per queued press, so the loop drains every press
            // since the last tick. Presses after the first find a screen already open and do
            // nothing.
            while (openKey.consumeClick()) {
                openConverter(client);
            }
        });
        ClientCommandRegistrationCallback.EVENT.register(
            (dispatcher, registryAccess) -> registerCommand(dispatcher));
    }

    private static void registerCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal("ltb")
            .executes(ctx -> {
                Minecraft client = ctx.getSource().getClient();
                // The open is deferred through client.schedule rather than done inside the command
                // callback. openConverter checks for an open screen only when the task runs.
                client.schedule(() -> openConverter(client));
                return Command.SINGLE_SUCCESS;
            }));
    }

    private static void openConverter(Minecraft client) {
        if (client == null) return;
        // Opens only when no screen is showing; otherwise the request is dropped.
        if (client.gui.screen() == null) {
            client.gui.setScreen(new ConverterScreen(null));
        }
    }
}
