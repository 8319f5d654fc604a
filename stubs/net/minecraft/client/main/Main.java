package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's launcher, doing the game's part for the mods on the classpath and no more.
 * Started with --gameDir DIR (and --width/--height for the GUI size), it starts the client entrypoints of
 * each fabric.mod.json, then reads typed lines: "key B", "/command", "click X Y", "quit". After each it runs
 * one client tick and prints the open screen as text.
 */
public final class Main {
    public final Minecraft game = new Minecraft();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Main main = start(Path.of(options.getOrDefault("gameDir", "")));
        main.game.width = Integer.parseInt(options.getOrDefault("width", "640"));
        main.game.height = Integer.parseInt(options.getOrDefault("height", "360"));
        System.out.print(main.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.print(main.type(line));
        }
    }

    /** Starts the game in gameDir: each mod's English text and client entrypoints, then the client commands. */
    public static Main start(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Main main = new Main();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(url);
            URL lang = Main.class.getResource("/assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (lang != null) readJson(lang).entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
            }
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(main.commands, null);
        }
        return main;
    }

    /** Runs one typed line, then one client tick, and answers the printed screen. */
    public String type(String line) {
        String[] words = line.trim().split("\\s+");
        String said = "";
        try {
            if (line.startsWith("/")) {
                commands.execute(line.substring(1), () -> game);
            } else if (words.length == 2 && words[0].equals("key") && words[1].length() == 1) {
                // GLFW codes a printable key by its upper-case character: GLFW_KEY_B is 'B'.
                KeyMapping.click(Character.toUpperCase(words[1].charAt(0)));
            } else if (words.length == 3 && words[0].equals("click")) {
                if (game.gui.screen() != null) {
                    game.gui.screen().mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                }
            } else {
                said = "error: unknown input: " + line + "\n";
            }
        } catch (IllegalArgumentException e) {
            said = "error: " + e.getMessage() + "\n";
        }
        game.tick();
        return said + screen();
    }

    /** The open screen as text: each drawn text and button. */
    public String screen() {
        Screen screen = game.gui.screen();
        if (screen == null) return "no screen\n";
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor();
        screen.extractRenderState(extractor, 0, 0, 0f);
        return "screen " + screen.getClass().getSimpleName() + "\n" + extractor;
    }

    private static JsonObject readJson(URL url) throws Exception {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
