/*
 * Keeps one lazily built ThreadPoolExecutor, reached through submitTask(). Its hooks record the
 * runnables now running in runningTasks, and when the pool is full the rejection handler throws
 * with those tasks' names, recovered by taskName() through reflection. submitTask() counts
 * rejections: on the first two it shuts the pool down, builds a replacement and resubmits; from
 * the third on it rethrows. Each build reads the static size settings.
 */
package app.task.pool;

import com.dalterex.libs.comnutils.utils.VLog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    public ThreadPoolExecutor executor;
    /**
     * With 15 core threads, a queue of 1 and a maximum of 45, tasks 1 to 15 each get a core thread
     * and the 16th waits in the queue. Later ones add threads up to 45, and a task arriving while
     * 45 run and one waits is rejected.
     */
    public static int corePoolSize = 15;
    public static int maxPoolSize = 45;
    public static int queueCapacity = 1;
    public static long keepAliveTime = 1;
    public HashSet<Runnable> runningTasks = new HashSet<>();

    /**
     * Counts rejections since the singleton was built; only getInstance() resets it, so a
     * successful recovery does not clear it.
     */
    public static int count;
    public static ThreadPoolManager instance;

    /**
     * submit() wraps each task in a FutureTask, and that wrapper is what the hooks record; this
     * reads its callable field and then that object's task field. Only a NamedRunnable yields its
     * name, and every other outcome, including a reflection error, yields a fixed *unknown* label.
     */
    public static String taskName(Runnable runnable) {
        if (runnable == null) {
            return "*unknown*_futureTask_null";
        }
        try {
            Field field = runnable.getClass().getDeclaredField("callable");
            field.setAccessible(true);
            Object adapter = field.get(runnable);
            if (adapter == null) {
                return "*unknown*_runnableAdapter_null";
            }
            Field taskField = adapter.getClass().getDeclaredField("task");
            taskField.setAccessible(true);
            Object task = taskField.get(adapter);
            if (task == null) {
                return "*unknown*_vRunnable_null";
            }
            if (task instanceof NamedRunnable) {
                return "" + ((NamedRunnable) task).name;
            }
            return "*unknown*_vRunnable_notFound";
        } catch (Exception e) {
            return "*unknown*_getname_exception";
        }
    }

    public static synchronized void submitTask(NamedRunnable runnable) {
        try {
            getInstance().executor.submit(runnable);
        } catch (RejectedExecutionException e) {
            count++;
            VLog.i("VThreadPool", "errorTime:" + count);
            if (count > 2) {
                throw e;
            }
            // The old pool is shut down, so its threads end once its tasks are done. A task on the
            // new pool waits up to 10 minutes on it.
            final ThreadPoolExecutor oldExecutor = getInstance().executor;
            oldExecutor.shutdown();
            // Replaces executor on the same singleton, so the hooks of the old pool and the new
            // pool both update the one runningTasks set.
            getInstance().initExecutor();
            getInstance().executor.submit(runnable);
            getInstance().executor.submit(new NamedRunnable("Stop oldthreadPool") {
                @Override
                public void execute() {
                    try {
                        oldExecutor.awaitTermination(10, TimeUnit.MINUTES);
                    } catch (Exception e) {
                        VLog.e("VThreadPool", e);
                    }
                }
            });
        }
    }

    /**
     * Builds the pool with the sizes set beforehand.
     */
    public static void init() {
        getInstance();
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                    count = 0;
                }
            }
        }
        return instance;
    }

    public ThreadPoolManager() {
        initExecutor();
    }

    /**
     * Throws from inside the pool, so submit() fails into submitTask's catch with a message
     * listing the running tasks by name and the rejection count.
     */
    public class RejectionLogger implements RejectedExecutionHandler {
        public RejectionLogger() {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            StringBuilder rejectedReason = new StringBuilder("\n");
            try {
                // Locked like the hooks, since pool threads may add or remove entries while the
                // names are collected.
                synchronized (ThreadPoolManager.this.runningTasks) {
                    Iterator<Runnable> it = ThreadPoolManager.this.runningTasks.iterator();
                    while (it.hasNext()) {
                        rejectedReason.append(ThreadPoolManager.taskName(it.next()));
                        rejectedReason.append("\n");
                    }
                }
            } catch (Exception e) {
            }
            throw new RejectedExecutionException(rejectedReason + "Task " + runnable.toString() + " rejected from " + executor.toString() + ",errorTime:" + ThreadPoolManager.count);
        }
    }

    public final void initExecutor() {
        // Threads above the core count die after keepAliveTime seconds idle. The hooks below keep
        // runningTasks equal to the tasks now on a thread, locked because pool threads and the rejection handler
        // share it.
        this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, new ArrayBlockingQueue<>(queueCapacity)) {

            @Override
            public void afterExecute(Runnable r, Throwable t) {
                synchronized (ThreadPoolManager.this.runningTasks) {
                    ThreadPoolManager.this.runningTasks.remove(r);
                }
                super.afterExecute(r, t);
            }

            @Override
            public void beforeExecute(Thread t, Runnable r) {
                synchronized (ThreadPoolManager.this.runningTasks) {
                    ThreadPoolManager.this.runningTasks.add(r);
                }
                super.beforeExecute(t, r);
            }
        };
        this.executor.setRejectedExecutionHandler(new RejectionLogger());
    }
}
