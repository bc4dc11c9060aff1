/*
 * Runs one background step off the main thread and posts its result back to the main looper. A
 * caller fills the builder's public background and callback fields, calls build, then execute.
 */
package com.async.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a background step on its own thread and hands its result to a callback on the main thread.
 */
public final class SafeTaskRunner<T> {
    public interface Background<T> {
        T run();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    private final TaskBuilder<T> builder;

    private SafeTaskRunner(TaskBuilder<T> builder) {
        this.builder = builder;
    }

    public final void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The runner keeps the builder itself, so both fields are read here at run time, and a
            // field changed after build still takes effect.
            final T result = builder.background.run();
            mainHandler.post(() -> builder.callback.onResult(result));
        }).start();
    }

    public static final class TaskBuilder<T> {
        public Background<T> background;
        public Callback<T> callback;

        public final SafeTaskRunner<T> build() {
            return new SafeTaskRunner<>(this);
        }
    }
}
