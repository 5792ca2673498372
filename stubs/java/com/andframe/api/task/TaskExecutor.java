// Stand-in for com.andframe (not served): runs tasks and makes task builders.
package com.andframe.api.task;

import com.andframe.api.task.builder.Builder;

public interface TaskExecutor {
    /** Prepares the task on the main thread and, if that succeeds, runs it in the background. */
    void execute(Task task);
    <T extends Task> T postTask(T task);
    Builder builder();
    /** owner: the pager, module or other object the task belongs to; a recycled pager gets no callbacks */
    Builder builder(Object owner);
}
