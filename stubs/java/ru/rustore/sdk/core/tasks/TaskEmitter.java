// Stand-in for the RuStore core SDK task emitter (not served by the registry): completes its
// Task once; later calls are ignored.
package ru.rustore.sdk.core.tasks;

public final class TaskEmitter<T> {

    private final Task<T> task;

    TaskEmitter(final Task<T> task) {
        this.task = task;
    }

    public void setTaskSuccessResult(final T result) {
        task.complete(result, null);
    }

    public void setTaskErrorResult(final Throwable error) {
        task.complete(null, error);
    }
}
