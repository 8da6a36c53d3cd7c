// Stand-in for Minecraft's sound categories (the game is not rebuilt here).
package net.minecraft.sounds;

public enum SoundSource {
    AMBIENT
}
