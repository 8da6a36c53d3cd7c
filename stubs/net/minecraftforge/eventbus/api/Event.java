// Stand-in for Forge's event bus (Forge is not rebuilt here): what is posted.
package net.minecraftforge.eventbus.api;

public class Event {
}
