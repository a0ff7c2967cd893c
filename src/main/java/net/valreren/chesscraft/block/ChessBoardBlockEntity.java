package net.valreren.chesscraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.valreren.chesscraft.chess.Position;
import net.valreren.chesscraft.registry.ModBlockEntities;

/**
 * Holds the state of a single chess board in the world: 64 piece bytes, one per
 * square, plus the id of the game they belong to. The state is saved with the
 * block entity and synced to clients whenever it changes.
 */
public class ChessBoardBlockEntity extends BlockEntity {
    private static final String KEY_PIECES  = "Pieces";
    private static final String KEY_GAME_ID = "GameId"; 

    /**
     * Starts from a fresh Position's bytes, so the board is never null before the first load or
     * update.
     */
    private byte[] pieces = new Position().toByteArray();
    private int gameId;

    public ChessBoardBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHESS_BOARD.get(), pos, state);
    }

    /** The 64 squares as stored; callers must not modify the returned array. */
    public byte[] pieces() {
        return pieces;
    }

    /** Identifies the game this snapshot belongs to. */
    public int gameId() {
        return gameId;
    }

    /** Replaces the whole position + game id and pushes it to nearby clients. Arrays not of length 64 are ignored. */
    public void setPieces(byte[] newPieces, int gameId) {
        if (newPieces.length != 64) {
            return;
        }
        // Copied so later writes to the caller's array cannot change the stored board without a
        // resync.
        this.pieces  = newPieces.clone();
        this.gameId = gameId;

        setChanged();
        if (this.level != null) {
            BlockState state = getBlockState();
            // UPDATE_ALL notifies neighbours and sends the change to clients, who receive the data
            // from getUpdatePacket.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByteArray(KEY_PIECES, this.pieces);
        tag.putInt(KEY_GAME_ID, this.gameId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        byte[] stored = tag.getByteArray(KEY_PIECES);
        // Keep the current position if the stored array is missing or malformed.
        if (stored.length == 64) {
            // The stored array is kept as read; only its length is checked, not the piece values.
            this.pieces = stored;
        }
        // A missing GameId reads as 0.
        this.gameId  = tag.getInt(KEY_GAME_ID);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state is sent on the initial chunk sync, so clients get both pieces and
        // game id.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
