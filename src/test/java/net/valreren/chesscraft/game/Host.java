package net.valreren.chesscraft.game;

import java.util.List;

import example.PlayBot;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.valreren.chesscraft.block.ChessBoardBlockEntity;
import net.valreren.chesscraft.registry.ModItems;

/** A server with players who act through their clients, as the example does. */
final class Host {
    final MinecraftServer server = new MinecraftServer();

    Host() {
        ModLoader.load(Dist.CLIENT);
    }

    /** Logs a player in two blocks south of the board, looking at it, and places the board if there is none. */
    ServerPlayer join(String name, BlockPos board) {
        ServerPlayer player = server.login(name, new BlockPos(board.getX(), board.getY(), board.getZ() + 2));
        player.setYRot(180f);
        if (!(server.overworld().getBlockEntity(board) instanceof ChessBoardBlockEntity)) {
            player.placeBlock(ModItems.CHESS_BOARD.get(), board);
        }
        server.runTasks();
        return player;
    }

    void use(ServerPlayer player, BlockPos board) {
        player.useBlock(board);
        server.runTasks();
    }

    void click(ServerPlayer player, String key) {
        PlayBot.clickButton(player.client(), Component.translatable(key));
        server.runTasks();
    }

    /** Plays a move such as e2e4 by clicking its squares on the player's game screen. */
    void move(ServerPlayer player, String uci) {
        PlayBot.playMove(player.client(), game(player).colourOf(player.getUUID()) == 1, uci);
        server.runTasks();
    }

    /** Every string the player's screen draws. */
    List<String> text(ServerPlayer player) {
        return player.client().renderScreen().texts();
    }

    List<String> chat(ServerPlayer player) {
        return player.chatLines().stream().map(Component::getString).toList();
    }

    ChessGame game(ServerPlayer player) {
        return ChessGameManager.get().gameOf(player.getUUID());
    }

    ChessBoardBlockEntity board(BlockPos pos) {
        return (ChessBoardBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /** Two players at two boards, matched through the queue; returns them white first. */
    ServerPlayer[] match(BlockPos first, BlockPos second) {
        ServerPlayer a = join("Alice", first);
        ServerPlayer b = join("Bob", second);
        use(a, first);
        click(a, "gui.chesscraft.menu.two_players");
        use(b, second);
        click(b, "gui.chesscraft.menu.two_players");
        return game(a).colourOf(a.getUUID()) == 0 ? new ServerPlayer[] {a, b} : new ServerPlayer[] {b, a};
    }

    /** Plays alternate moves, white's first, each from the player whose turn it is. */
    void play(ServerPlayer[] players, String moves) {
        String[] list = moves.split(" ");
        for (int i = 0; i < list.length; i++) {
            move(players[i % 2], list[i]);
        }
    }
}
