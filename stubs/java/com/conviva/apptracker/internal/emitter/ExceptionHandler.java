// Stand-in for the analytics tracker's executor failure handler (not served), used by the in-tree
// Executor.
package com.conviva.apptracker.internal.emitter;

public interface ExceptionHandler {
    void handle(Throwable t);
}
