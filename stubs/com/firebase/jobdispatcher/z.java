/*
 * Small working replacement for Firebase JobDispatcher's triggers (not served): z.a runs a job now.
 */
package com.firebase.jobdispatcher;

public final class z {
    public static final z a = new z();

    private z() {
    }
}
