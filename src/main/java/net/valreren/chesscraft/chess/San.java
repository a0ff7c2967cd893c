/*
 * Renders a move in standard algebraic notation for the position before it is played. Castles
 * become O-O or O-O-O, pawns their destination with a file prefix on capture and =X on promotion,
 * and other pieces their letter plus any disambiguation. Disambiguation and the check or mate
 * suffix both call Position's legal move generator, and the suffix makes and unmakes the move, so
 * the position is left as it was.
 */
package net.valreren.chesscraft.chess;

/**
 * Standard algebraic notation with disambiguation and check/mate suffixes.
 */
public final class San {
    private San() {
    }

    /**
     * Reads the moving piece from the board, so the move must not have been made yet; Move.NONE
     * prints as two dashes.
     */
    public static String toSan(Position position, int move) {
        if (move == Move.NONE) {
            return "--";
        }
        StringBuilder sb = new StringBuilder(8);
        int from = Move.from(move);
        int to = Move.to(move);

        if (Move.isCastle(move)) {
            // Castles are told apart by the king's destination file, where the g-file gives O-O.
            sb.append(Chess.file(to) == 6 ? "O-O" : "O-O-O");
        } else {
            int type = Chess.type(position.board[from]);
            if (type == 1) {
                if (Move.isCapture(move)) {
                    sb.append((char) ('a' + Chess.file(from))).append('x');
                }
                sb.append(Chess.squareName(to));
                if (Move.isPromotion(move)) {
                    sb.append('=').append(Character.toUpperCase(Chess.pieceChar(Move.promotion(move))));
                }
            } else {
                sb.append(Character.toUpperCase(Chess.pieceChar(type)));
                sb.append(disambiguation(position, move, type, from, to));
                if (Move.isCapture(move)) {
                    sb.append('x');
                }
                sb.append(Chess.squareName(to));
            }
        }
        sb.append(checkSuffix(position, move));
        return sb.toString();
    }

    private static String disambiguation(Position position, int move, int type, int from, int to) {
        // Looks for other legal moves of the same piece type that reach the same square from a
        // different square.
        MoveList legal = new MoveList();
        position.generateLegalMoves(legal);
        boolean ambiguous = false;
        boolean sameFile = false;
        boolean sameRank = false;
        for (int i = 0; i < legal.size; i++) {
            int other = legal.moves[i];
            if (other == move || Move.to(other) != to) {
                continue;
            }
            int otherFrom = Move.from(other);
            if (otherFrom == from || Chess.type(position.board[otherFrom]) != type) {
                continue;
            }
            ambiguous = true;
            if (Chess.file(otherFrom) == Chess.file(from)) {
                sameFile = true;
            }
            if (Chess.rank(otherFrom) == Chess.rank(from)) {
                sameRank = true;
            }
        }
        if (!ambiguous) {
            return "";
        }
        // The origin file is preferred, then the rank, then the whole square: knights on b1 and f1
        // both reaching d2 give Nbd2, and rooks on a1 and a5 reaching a3 give R1a3.
        if (!sameFile) {
            return String.valueOf((char) ('a' + Chess.file(from)));
        }
        if (!sameRank) {
            return String.valueOf((char) ('1' + Chess.rank(from)));
        }
        return Chess.squareName(from);
    }

    private static String checkSuffix(Position position, int move) {
        // Check with no legal reply is mate; unmaking restores the position for the caller.
        position.makeMove(move);
        String suffix = "";
        if (position.isSideToMoveInCheck()) {
            suffix = position.hasLegalMove() ? "+" : "#";
        }
        position.unmakeMove(move);
        return suffix;
    }
}
