// Stand-in for Minecraft's client (the game is not rebuilt here): the client thread, its level and
// options, and the resource reload.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft implements Executor {

    private static final Minecraft INSTANCE = new Minecraft();

    /**
     * Null while no world is open; the host sets it when the local player joins.
     */
    public volatile ClientLevel f_91073_;

    public final Options f_91066_ = new Options();

    private Thread clientThread;

    private final ExecutorService tasks = Executors.newSingleThreadExecutor(task -> {
        clientThread = new Thread(task, "Client thread");
        clientThread.setDaemon(true);
        return clientThread;
    });

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * Runs the task on the client thread, in order; at once when already there.
     */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.execute(task);
        }
    }

    public CompletableFuture<Void> m_91391_() {
        System.out.println("[Client] Reloading resource packs: " + f_91066_.f_92117_);
        return CompletableFuture.completedFuture(null);
    }
}
