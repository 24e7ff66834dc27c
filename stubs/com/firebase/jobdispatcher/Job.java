/*
 * Small working replacement for Firebase JobDispatcher's job and its builder (not served).
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.os.Bundle;

public class Job {
    final Class<? extends Service> service;
    final String tag;
    final Bundle extras;

    Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends Service> service;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends Service> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        // Scheduled jobs run at once, so the trigger, replacing and lifetime settings below
        // have nothing to change.
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        /**
         * No checks are made here, unlike JobDispatcher, whose build() throws when the service or
         * tag is missing.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
