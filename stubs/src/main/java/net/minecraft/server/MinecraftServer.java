// Stand-in for Minecraft's server: one level, its players, and a task queue the host runs like a tick.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    /** Queues a task for the server thread; any thread may call it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    /** Logs a new player in at pos, with a client of their own that receives the level's blocks. */
    public ServerPlayer login(String name, BlockPos pos) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(id, name));
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        player.setClient(new Minecraft(this, player));
        playerList.placeNewPlayer(player);
        for (BlockPos blockPos : overworld.blockPositions()) {
            overworld.sendBlockTo(player, blockPos);
        }
        return player;
    }

    public void logout(ServerPlayer player) {
        playerList.remove(player);
    }

    /** Runs the server's queue and every client's until all are empty; true if anything ran. */
    public boolean runTasks() {
        boolean ranAny = false;
        boolean ran;
        do {
            ran = false;
            Runnable task;
            while ((task = tasks.poll()) != null) {
                task.run();
                ran = true;
            }
            for (ServerPlayer player : playerList.getPlayers()) {
                ran |= player.client().runTasks();
            }
            ranAny |= ran;
        } while (ran);
        return ranAny;
    }

    /** Runs tasks as they arrive, for instance from the bot's thread, until done holds or the time is up. */
    public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runTasks();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Stops the server: listeners hear it first, then every player is dropped. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        tasks.clear();
    }
}
