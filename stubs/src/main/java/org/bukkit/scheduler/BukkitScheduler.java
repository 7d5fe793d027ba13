// Stand-in for the Paper server API (not the real server): runs tasks on ticks, async ones on a worker thread.
package org.bukkit.scheduler;

import java.util.*;
import java.util.concurrent.*;
import org.bukkit.plugin.Plugin;
import standin.Out;

/**
 * Unlike Paper's scheduler, this one advances only when tick is called. It runs async tasks one at
 * a time on a single daemon thread and makes each tick wait for them.
 */
public final class BukkitScheduler {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private final List<Future<?>> running = new ArrayList<>();
    private final List<Task> waiting = new ArrayList<>();
    private long tick;
    private int ids;

    private final class Task implements BukkitTask {
        final int id = ++ids;
        final Plugin plugin;
        final Runnable body;
        final long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, long due) {
            if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
            this.plugin = plugin;
            this.body = body;
            this.due = due;
        }

        void run() {
            if (cancelled) return;
            try {
                body.run();
            } catch (Throwable t) {
                Out.log("WARN", "Task #" + id + " for " + plugin.getName() + " generated an exception", t);
            }
        }

        @Override public void cancel() { cancelled = true; }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task t = new Task(plugin, task, tick + Math.max(1, delay));
        waiting.add(t);
        return t;
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, -1);
        running.add(worker.submit(t::run));
        return t;
    }

    /** One server tick: waits for earlier async tasks, runs the sync tasks now due, waits again. */
    public void tick() {
        awaitAsync();
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : waiting) if (t.due <= tick) due.add(t);
            waiting.removeAll(due);
        }
        due.sort(Comparator.comparingLong(t -> t.due));
        for (Task t : due) t.run();
        awaitAsync();
    }

    /** Waits until every async task submitted so far (and any they submit) has finished. */
    public void awaitAsync() {
        while (true) {
            List<Future<?>> now;
            synchronized (this) {
                if (running.isEmpty()) return;
                now = new ArrayList<>(running);
                running.clear();
            }
            for (Future<?> f : now) {
                try { f.get(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
                catch (ExecutionException e) { Out.log("WARN", "Async task failed", e.getCause()); }
            }
        }
    }

    /** Cancels every task of this plug-in (it is being disabled). */
    public synchronized void cancelTasks(Plugin plugin) {
        // Async tasks are not marked cancelled here, unlike in Bukkit, which cancels every task of
        // the plug-in.
        for (Task t : waiting) if (t.plugin == plugin) t.cancel();
    }

    public void shutdown() { worker.shutdownNow(); }
}
