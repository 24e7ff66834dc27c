/*
 * Small working replacement for Firebase JobDispatcher's triggers (not served): NOW runs a job
 * now.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
