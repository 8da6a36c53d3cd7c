// Stand-in for Forge's sides (Forge is not rebuilt here).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
