package net.valreren.chesscraft.chess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChessBotTest {

    @Test
    void strongestProfilePlaysMateInOne() {
        // Back-rank mate, with Rxe1 winning a bishop as the greedy alternative.
        Position position = new Position("6k1/5ppp/8/8/8/8/5PPP/R3b1K1 w - - 0 1");
        int move = new ChessBot(2000, 42L).chooseMove(position);
        assertEquals("a1a8", Move.toUci(move));
    }
}
