/*
 * Runs background work on three static executors: a scheduled pool of threadCount threads for
 * general tasks, one single thread for tasks that must run one at a time in order, and one single
 * thread for remote configuration fetches. Every submit path wraps the Runnable so that a
 * Throwable from the task, or an exception raised while submitting it, goes to an ExceptionHandler
 * instead of escaping. The convenience overloads supply a handler that logs through Logger under
 * the caller's source tag. Each shutdown method stops its executor and sets the field to null, and
 * the synchronized getter for that executor builds a new one on the next submission.
 */
package com.conviva.apptracker.internal.emitter;

import com.conviva.apptracker.internal.tracker.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Executor {

    // Constants
    private final static String TAG = "Executor";
    /**
     * Read only when the scheduled pool is built, which happens once at class load and again after
     * each shutdown, so a change made through setThreadCount affects only pools built later.
     */
    private static int threadCount = 2;
    /**
     * All three executors are created eagerly when the class initialises; a getter rebuilds one
     * only after its shutdown method has set the field to null.
     */
    private static ExecutorService executor = Executors.newScheduledThreadPool(threadCount, new NamedThreadFactory("ConvivaScheduledThreadPoolExecutor-"));
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConvivaSingleThreadExecutor-"));
    private static ExecutorService remoteConfigFetcherExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConvivaRemoteConfigFetcherExecutor-"));

    // Methods
    // Convenience method
    private static synchronized ExecutorService  getExecutor(String source) {
        Logger.v(TAG, "getExecutor : executor :: " + source + " : " + executor);
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(getThreadCount(), new NamedThreadFactory("ConvivaScheduledThreadPoolExecutor-"));
        }
        return executor;
    }

    // Convenience method
    private static synchronized ExecutorService  getSingleThreadExecutor(String source) {
        Logger.v(TAG, "getExecutor : singleThreadExecutor :: " + source + " : " + singleThreadExecutor);
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConvivaSingleThreadExecutor-"));
        }
        return singleThreadExecutor;
    }

    // Convenience method
    private static synchronized ExecutorService  getRemoteConfigFetcherExecutor(String source) {
        Logger.v(TAG, "getExecutor : getRemoteConfigFetcherExecutor :: " + source + " : " + remoteConfigFetcherExecutor);
        if (remoteConfigFetcherExecutor == null) {
            remoteConfigFetcherExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConvivaRemoteConfigFetcherExecutor-"));
        }
        return remoteConfigFetcherExecutor;
    }

    /**
     * Shorthand that sends the task to the shared scheduled pool with the default logging handler.
     */
    public static void execute(String source, Runnable runnable) {
        execute(false, source, runnable);
    }

    /**
     * Tasks run one at a time in submission order. A Throwable from the task goes to the handler
     * and does not escape to the worker thread, while the outer catch covers submission failures
     * such as RejectedExecutionException. A null runnable still queues a task that does nothing,
     * and a null handler means failures are dropped silently.
     */
    public static void executeSingleThreadExecutor(String source, Runnable runnable, ExceptionHandler exceptionHandler) {
        ExecutorService singleThreadExecutor = getSingleThreadExecutor(source);
        try {
            singleThreadExecutor.execute(() -> {
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        if (exceptionHandler != null) {
                            exceptionHandler.handle(t);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (exceptionHandler != null) {
                exceptionHandler.handle(e);
            }
        }
    }

    public static void executeSingleThreadExecutor(String source, Runnable runnable) {
        executeSingleThreadExecutor(false, source, runnable);
    }

    /**
     * Wraps the call with a handler that logs under the caller's source and fills in placeholders:
     * a null source becomes Source not provided, and an exception with no message, e.g. a bare
     * NullPointerException, is logged as No message provided.
     */
    public static void executeSingleThreadExecutor(boolean isDebugMessage, String externalSource, Runnable runnable) {
        final String source = externalSource == null ? "Source not provided" : externalSource;
        executeSingleThreadExecutor(source, runnable, exception -> {
            String exceptionMessage = exception != null ? exception.getLocalizedMessage() : null;
            if (exceptionMessage == null) {
                exceptionMessage = "No message provided.";
            }
            if (isDebugMessage) {
                Logger.e(source, exceptionMessage, exception);
            } else {
                Logger.e(source, exceptionMessage, exception);
            }
        });
    }

    /**
     * Uses the same fallback rules as the single-thread variant, but the task goes to the shared
     * pool, where up to threadCount tasks can run at once and in no fixed order.
     */
    public static void execute(boolean isDebugMessage, String externalSource, Runnable runnable) {
        final String source = externalSource == null ? "Source not provided" : externalSource;
        execute(source, runnable, exception -> {
            String exceptionMessage = exception != null ? exception.getLocalizedMessage() : null;
            if (exceptionMessage == null) {
                exceptionMessage = "No message provided.";
            }
            if (isDebugMessage) {
                Logger.e(source, exceptionMessage, exception);
            } else {
                Logger.e(source, exceptionMessage, exception);
            }
        });
    }

    /**
     * Core submit path for the shared pool; the getter runs first, so a pool shut down earlier is
     * rebuilt before the task is queued.
     */
    public static void execute(String source, Runnable runnable, ExceptionHandler exceptionHandler) {
        ExecutorService executor = getExecutor(source);
        try {
            executor.execute(() -> {
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        if (exceptionHandler != null) {
                            exceptionHandler.handle(t);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (exceptionHandler != null) {
                exceptionHandler.handle(e);
            }
        }
    }

    /**
     * Fetches get their own single thread, so a slow fetch delays only later fetches and never
     * occupies a worker in the other two executors.
     */
    public static void executeRemoteConfigFetcherExecutor(String source, Runnable runnable, ExceptionHandler exceptionHandler) {
        ExecutorService executor = getRemoteConfigFetcherExecutor(source);
        try {
            executor.execute(() -> {
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        if (exceptionHandler != null) {
                            exceptionHandler.handle(t);
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (exceptionHandler != null) {
                exceptionHandler.handle(e);
            }
        }
    }

    /**
     * Returns the task's Future, or null when the pool is already shut down, so callers must check
     * for null; an exception thrown by the callable shows up from Future.get, not from this
     * method.
     */
    public static Future<?> futureCallable(Callable<?> callable) {
        ExecutorService executor = getExecutor("futureCallable");
        if (executor != null) {
            Logger.d(TAG, "futureCallable executor.isShutdown()=" + executor.isShutdown());
            // Will throw the RejectedExecutionException, either when the executor is shutdown, or when the thread pool/queue is saturated.
            if (executor.isShutdown()) {
                return null;
            }

            return executor.submit(callable);
        } else {
            return null;
        }
    }

    /**
     * shutdown lets queued tasks finish but accepts no new ones; clearing the field makes the next
     * single-thread submission build a fresh executor. The old instance is returned so a caller
     * can await its termination, and null is returned when there is no executor.
     */
    public static ExecutorService shutdownSingleThreadExecutor() {
        ExecutorService previousExecutor = singleThreadExecutor;
        if (previousExecutor != null) {
            try {
                Logger.d(TAG, "shutdown singleThreadExecutor.isShutdown()=" + singleThreadExecutor.isShutdown());
                if (!singleThreadExecutor.isShutdown()) {
                    singleThreadExecutor.shutdown();
                    singleThreadExecutor = null;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception inside shutdownSingleThreadExecutor :: " + e.getLocalizedMessage());
            }
        }
        return previousExecutor;
    }

    /**
     * Follows the same pattern as the single-thread shutdown, applied to the remote configuration
     * fetcher.
     */
    public static ExecutorService shutdownRemoteConfigFetcherExecutor() {
        ExecutorService previousExecutor = remoteConfigFetcherExecutor;
        if (previousExecutor != null) {
            try {
                Logger.d(TAG, "shutdown remoteConfigFetcherExecutor.isShutdown()=" + remoteConfigFetcherExecutor.isShutdown());
                if (!remoteConfigFetcherExecutor.isShutdown()) {
                    remoteConfigFetcherExecutor.shutdown();
                    remoteConfigFetcherExecutor = null;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception inside shutdownRemoteConfigFetcherExecutor :: " + e.getLocalizedMessage());
            }
        }
        return previousExecutor;
    }

    /**
     * Follows the same pattern for the shared pool; a pool rebuilt afterwards is sized from the
     * current threadCount.
     */
    public static ExecutorService shutdownScheduledThreadPoolExecutor() {
        ExecutorService previousExecutor = executor;
        if (previousExecutor != null) {
            try {
                Logger.d(TAG, "shutdown executor.isShutdown()=" + executor.isShutdown());
                if (!executor.isShutdown()) {
                    executor.shutdown();
                    executor = null;
                }
            } catch (Exception e) {
                Logger.e(TAG, "Exception inside shutdownScheduledThreadPoolExecutor :: " + e.getLocalizedMessage());
            }
        }
        return previousExecutor;
    }

    // Setter and Getter methods
    public static void setThreadCount(int count) {
        // Values below 2 are ignored: setThreadCount(1) leaves the previous count unchanged, while
        // setThreadCount(4) stores 4 for the next pool built.
        if (count >= 2) {
            threadCount = count;
        }
    }

    public static int getThreadCount() {
        return threadCount;
    }

    /**
     * Receives both task failures (any Throwable) and submission failures (an Exception), so one
     * handler may be called on a pool thread or on the thread that submitted the task.
     */
    @FunctionalInterface
    public interface ExceptionHandler {
        void handle(Throwable t);
    }
}
