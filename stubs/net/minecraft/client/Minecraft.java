package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game client: the open screen, the GUI size and the tasks scheduled for the next tick. */
public class Minecraft {
    public final Gui gui = new Gui();
    public int width = 640, height = 360;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the scheduled tasks, then END_CLIENT_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
    }

    public final class Gui {
        private Screen screen;

        public Screen screen() {
            return screen;
        }

        public void setScreen(Screen screen) {
            this.screen = screen;
            if (screen != null) screen.init(Minecraft.this, width, height);
        }
    }
}
