// Stand-in for the Bukkit server API: async tasks start on their own threads once the current
// input line is handled; main-thread tasks wait in a queue that the server runs between lines.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Runnable> waiting = new ArrayList<>();
    private final List<Thread> running = new ArrayList<>();
    private final Queue<Runnable> queued = new ConcurrentLinkedQueue<>();

    public synchronized void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        waiting.add(task);
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        queued.add(task);
    }

    /** The step between two lines: start the waiting async tasks, then run the queued ones. */
    public void tick() {
        synchronized (this) {
            for (Runnable task : waiting) {
                Thread thread = new Thread(task);
                running.add(thread);
                thread.start();
            }
            waiting.clear();
        }
        for (Runnable task; (task = queued.poll()) != null; ) {
            task.run();
        }
    }

    /** The end-of-input step: waits for every async task, then runs the queued ones. */
    public void finish() throws InterruptedException {
        tick();
        List<Thread> threads;
        synchronized (this) {
            threads = new ArrayList<>(running);
            running.clear();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        tick();
    }
}
