// Stand-in for the analytics vendor's instrumentation timer (not served): measures one request.
package com.conviva.instrumentation.tracker;

public class Timer {
    private final long start = System.nanoTime();
    private float durationInMillis;

    public void end() {
        durationInMillis = (System.nanoTime() - start) / 1_000_000f;
    }

    public float getDurationInMillis() {
        return durationInMillis;
    }
}
