// Stand-in for Minecraft's client: one player's screen, level copy and main-thread queue.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 320;

    /** The client being acted for: set while the host clicks for it or runs its tasks. */
    private static Minecraft instance;

    public final Font font = new Font();
    public final ClientLevel level;
    public final Player player;
    public Screen screen;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public Minecraft(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.level().dimension());
        this.player = new Player(level, serverPlayer.getGameProfile());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The server's side of this client's player: where the client's payloads arrive from. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, WIDTH, HEIGHT);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs this client's queued tasks as its main thread; true if any ran. */
    public boolean runTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            instance = this;
            task.run();
            ran = true;
        }
        return ran;
    }

    /** A left click at a GUI position on the open screen; true if the screen took it. */
    public boolean click(double x, double y) {
        instance = this;
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    /** Draws the open screen, with the cursor off to the corner. */
    public GuiGraphics renderScreen() {
        instance = this;
        GuiGraphics graphics = new GuiGraphics(WIDTH, HEIGHT);
        if (screen != null) {
            screen.render(graphics, 0, 0, 0f);
        }
        return graphics;
    }
}
