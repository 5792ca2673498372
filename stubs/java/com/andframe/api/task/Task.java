// Stand-in for com.andframe (not served): a unit of work run off the main thread.
package com.andframe.api.task;

public interface Task extends Runnable {

    enum Status { none, prepared, running, finished, failed, canceled }

    /** Runs on the main thread before the work; false cancels the task. */
    boolean prepare();
    void cancel();
    Status status();
    /** Back to the initial state so the task can be posted again. */
    Task reset();
    Throwable exception();
    boolean success();
    /** A user-facing message for the failure, or the given default. */
    String errorToast(String defaultToast);
}
