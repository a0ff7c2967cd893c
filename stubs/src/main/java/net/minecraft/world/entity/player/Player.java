// Stand-in for Minecraft's Player: a profile with a level, a position and a yaw.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Player, the level is fixed at construction and no other entity state is kept.
 */
public class Player {
    private final GameProfile gameProfile;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;

    public Player(Level level, GameProfile gameProfile) {
        this.level = level;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the player looks in. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }
}
