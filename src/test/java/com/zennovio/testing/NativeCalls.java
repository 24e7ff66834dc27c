/*
 * Collects the calls that the native shadows make, so tests can compare them as strings, and keeps
 * any byte arrays apart for direct checks. Recording and reading are synchronized because shadows
 * can run on service or worker threads while the test thread reads. await lets the test thread
 * drive the main looper until a condition holds.
 */
package com.zennovio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test-side stand-in for the C++ half of the app: the shadows of the Java classes' native methods
 * record each call here as "name(arg, arg, ...)".
 */
public final class NativeCalls {
    private static final List<String> calls = new ArrayList<>();
    private static final List<byte[]> bytes = new ArrayList<>();

    private NativeCalls() {
    }

    /**
     * Each argument is written with String.valueOf, so null shows as null, and a byte array shows
     * as bytes: record("callback", 1, new byte[2], null) gives callback(1, bytes, null).
     */
    public static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            if (args[i] instanceof byte[]) {
                bytes.add((byte[]) args[i]);
            }
            sb.append(args[i] instanceof byte[] ? "bytes" : String.valueOf(args[i]));
        }
        calls.add(sb.append(')').toString());
    }

    public static synchronized List<String> all() {
        // Returns a copy, so a caller's list does not change as later calls arrive.
        return new ArrayList<>(calls);
    }

    /** The byte arrays passed so far, in order. */
    public static synchronized List<byte[]> bytes() {
        return new ArrayList<>(bytes);
    }

    public static synchronized void clear() {
        calls.clear();
        bytes.clear();
    }

    public static List<String> list(String... expected) {
        // A fixed-size list for comparing with all(); List equality does not depend on which list
        // class is used.
        return Arrays.asList(expected);
    }

    /** Waits for work on other threads, running what they post to the main looper meanwhile. */
    public static void await(BooleanSupplier done) {
        // Gives up 20 seconds from now and names the calls recorded so far.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; native calls so far: " + all());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs any main-looper work that was posted just as the condition became
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
