// Stand-in for Minecraft's world (the game is not rebuilt here): its time of day, one step a tick.
package net.minecraft.world.level;

public class Level {

    private volatile long dayTime;

    public long m_46468_() {
        return dayTime;
    }

    public void tick() {
        dayTime++;
    }
}
