// Stand-in for Minecraft's server (the game is not rebuilt here): its task queue, its ticks and
// their events, its players, its world and its commands.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {

    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public final Level overworld = new Level();

    private final PlayerList playerList = new PlayerList();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public PlayerList m_6846_() {
        return playerList;
    }

    /**
     * Queues the task for the server thread, from any thread; the next tick runs it.
     */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One server tick: the queued tasks, then the tick events around the world's tick.
     */
    public void tick() {
        Runnable task;

        while ((task = tasks.poll()) != null) {
            task.run();
        }

        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
