// Stand-in for the RuStore core SDK task (not served by the registry): a one-shot result that
// is completed once through the emitter made with it; listeners added before or after hear it.
package ru.rustore.sdk.core.tasks;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class Task<T> {

    public interface OnCompletionListener {
        /** cause is null when the task succeeded. */
        void onComplete(Throwable cause);
    }

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Throwable cause);
    }

    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;
    private T result;
    private Throwable error;

    private Task() {
    }

    /** A new task and the emitter that completes it. */
    public static <T> Pair<Task<T>, TaskEmitter<T>> create() {
        final Task<T> task = new Task<>();
        return new Pair<>(task, new TaskEmitter<>(task));
    }

    public Task<T> addOnCompletionListener(final OnCompletionListener listener) {
        return whenDone(() -> listener.onComplete(error));
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        return whenDone(() -> {
            if (error == null) listener.onSuccess(result);
        });
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (error != null) listener.onFailure(error);
        });
    }

    /** Blocks until the task is done: its result, or its error thrown. */
    public T await() throws InterruptedException {
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        whenDone(latch::countDown);
        latch.await();
        if (error instanceof RuntimeException) throw (RuntimeException) error;
        if (error instanceof Error) throw (Error) error;
        if (error != null) throw new RuntimeException(error);
        return result;
    }

    private Task<T> whenDone(final Runnable action) {
        synchronized (this) {
            if (!done) {
                pending.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    void complete(final T value, final Throwable cause) {
        final List<Runnable> actions;
        synchronized (this) {
            if (done) return;
            done = true;
            result = value;
            error = cause;
            actions = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : actions) action.run();
    }
}
