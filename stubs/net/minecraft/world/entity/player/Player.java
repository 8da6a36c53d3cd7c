// Stand-in for Minecraft's player (the game is not rebuilt here).
package net.minecraft.world.entity.player;

public abstract class Player {
}
