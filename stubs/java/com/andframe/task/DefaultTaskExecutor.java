// Stand-in for com.andframe (not served): prepares tasks on the main thread and runs them on a thread pool.
package com.andframe.task;

import com.andframe.api.task.Task;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.task.builder.Builder;
import com.andframe.impl.task.TaskBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultTaskExecutor implements TaskExecutor {

    protected static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AfTask");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Task task) {
        Dispatcher.runOnMain(() -> {
            if (task.prepare()) {
                sExecutor.execute(task);
            }
        });
    }

    @Override
    public <T extends Task> T postTask(T task) {
        execute(task);
        return task;
    }

    @Override
    public Builder builder() {
        return new TaskBuilder(true);
    }

    @Override
    public Builder builder(Object owner) {
        return new TaskBuilder(true).owner(owner);
    }
}
