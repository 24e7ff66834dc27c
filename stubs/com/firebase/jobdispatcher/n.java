/*
 * Small working replacement for Firebase JobDispatcher's job and its builder (not served).
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.os.Bundle;

public class n {
    final Class<? extends Service> service;
    final String tag;
    final Bundle extras;

    n(b_2 builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    public static class b_2 {
        private Class<? extends Service> service;
        private String tag;
        private Bundle extras;

        /** The service that runs the job. */
        public b_2 a(Class<? extends Service> service) {
            this.service = service;
            return this;
        }

        /** The job's tag. */
        public b_2 a(String tag) {
            this.tag = tag;
            return this;
        }

        /** The extras handed to the job. */
        public b_2 a(Bundle extras) {
            this.extras = extras;
            return this;
        }

        // Scheduled jobs run at once, so the trigger, replacing and lifetime settings below
        // have nothing to change.
        public b_2 a(z trigger) {
            return this;
        }

        public b_2 a(boolean replaceCurrent) {
            return this;
        }

        public b_2 a(int lifetime) {
            return this;
        }

        public n h() {
            return new n(this);
        }
    }
}
