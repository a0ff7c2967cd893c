package net.valreren.chesscraft.game;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import net.valreren.chesscraft.chess.Position;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ChessGameTest {

    /** Start FEN, moves in from-to square names, and the status the last move must produce. */
    private static final Object[][] GAMES = {
        // Fool's mate: black mates, so the mated side to move is white.
        {Position.START_FEN, "f2f3 e7e5 g2g4 d8h4", GameStatus.BLACK_WINS_CHECKMATE},
        {"7k/8/6K1/8/8/8/8/5Q2 w - - 0 1", "f1f7", GameStatus.DRAW_STALEMATE},
        // The start position comes back after plies 4 and 8, so only the last move is the third.
        {Position.START_FEN, "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8", GameStatus.DRAW_REPETITION},
        {"4k3/8/8/8/8/8/8/R3K3 w - - 99 80", "a1a2", GameStatus.DRAW_FIFTY_MOVE},
        // King takes the rook, leaving king and knight against a bare king.
        {"4k3/8/8/8/8/8/3r4/3NK3 w - - 0 1", "e1d2", GameStatus.DRAW_INSUFFICIENT_MATERIAL},
    };

    @Test
    void statusIsSetByTheMoveThatEndsTheGame() {
        List<Executable> checks = new ArrayList<>();
        for (Object[] row : GAMES) {
            String fen = (String) row[0];
            String[] moves = ((String) row[1]).split(" ");
            GameStatus expected = (GameStatus) row[2];
            checks.add(() -> {
                ChessGame game = new ChessGame(1, null, null);
                game.position().setFen(fen);
                for (int i = 0; i < moves.length; i++) {
                    // Every earlier move must leave the game running.
                    assertEquals(GameStatus.IN_PROGRESS, game.status(), fen + " before " + moves[i]);
                    int move = game.position().findLegalMove(
                            index(moves[i].substring(0, 2)), index(moves[i].substring(2, 4)), 0);
                    assertNotEquals(0, move, moves[i] + " is not legal");
                    game.applyMove(move);
                }
                assertEquals(expected, game.status(), fen);
            });
        }
        assertAll(checks);
    }

    /** Square name to packed index rank * 8 + file. */
    private static int index(String square) {
        return (square.charAt(1) - '1') * 8 + (square.charAt(0) - 'a');
    }
}
