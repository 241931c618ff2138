/*
 * Wraps execute() so each run logs its start and end under the task name; an Exception is logged
 * instead of reaching the pool thread, while an Error still propagates.
 */
package app.task.pool;

import com.dalterex.libs.comnutils.utils.VLog;

public abstract class NamedRunnable implements Runnable{

    public String name = "VRunnable";
    public NamedRunnable(String name){
        this.name = name;
    }

    public abstract void execute();
    @Override
    public void run() {
        VLog.v(name, "runnable  is start.");
        try {
            execute();
        }
        catch (Exception e){
            VLog.e(name, e);
        }
        VLog.v(name, "runnable  is end.");
    }
}
