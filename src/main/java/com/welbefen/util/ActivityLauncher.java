/*
 * Collects an Intent, extras, request code, finish flag and transition animations in a Builder,
 * then freezes them into a launcher whose start() fires the Intent. build() copies the Builder's
 * Intent and attaches the extras, so one Builder can produce several launchers. start() takes the
 * Activity path (result request, animations, finish) only when the Context is an Activity. Any
 * other Context gets FLAG_ACTIVITY_NEW_TASK and a plain start, and the request code, animations
 * and finish flag are ignored.
 */
package com.welbefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Starts an Activity from a Builder: target class or action, data, flags and extras; optionally
 * for a result, finishing the calling Activity, with enter/exit animations.
 */
public class ActivityLauncher {
    private final Context context;
    private final Intent intent;
    private final int requestCode;
    private final boolean finish;
    private final int enterAnim;
    private final int exitAnim;

    public ActivityLauncher(Context context) {
        // A requestCode of -1 means no result is requested; start() on this bare launcher sends an
        // empty Intent.
        this(context, new Intent(), -1, false, 0, 0);
    }

    private ActivityLauncher(Context context, Intent intent, int requestCode, boolean finish, int enterAnim, int exitAnim) {
        this.context = context;
        this.intent = intent;
        this.requestCode = requestCode;
        this.finish = finish;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    /**
     * Starts a Builder for this launcher's Context.
     */
    public Builder setTargetClass(Class<?> target) {
        // Returns a new Builder and leaves this launcher unchanged, since its fields are final;
        // the Builder must be built before anything launches.
        return new Builder(context).setTargetClass(target);
    }

    public void start() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Any negative code, such as the default -1, means a plain start; 0 and above request
            // a result.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            // overridePendingTransition is applied right after the start call so it affects that
            // transition; 0 for both keeps the system default.
            if (enterAnim != 0 || exitAnim != 0) {
                activity.overridePendingTransition(enterAnim, exitAnim);
            }
            if (finish) {
                activity.finish();
            }
        } else {
            // A non-Activity Context has no task to start into, so the platform requires NEW_TASK.
            // The flag is added to the launcher's own Intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as start().
     */
    public void build() {
        start();
    }

    /**
     * A mutable collector: every setter returns this for chaining, and nothing reaches a
     * launchable Intent until build().
     */
    public static class Builder {
        private final Context context;
        private final Intent intent = new Intent();
        private final Bundle extras = new Bundle();
        /**
         * Stays -1 until requestCode or buildForResult sets it; start() reads only the sign.
         */
        private int requestCode = -1;
        private boolean finish;
        private int enterAnim;
        private int exitAnim;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetClass(Class<?> target) {
            // setClass makes the Intent explicit, so this component decides which Activity opens
            // even when an action is also set.
            intent.setClass(context, target);
            return this;
        }

        public Builder setAction(String action) {
            intent.setAction(action);
            return this;
        }

        public Builder action(String action) {
            return setAction(action);
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public Builder data(Uri data) {
            return setData(data);
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * addFlags ORs into the flags already set, so calling it twice keeps both sets.
         */
        public Builder addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Builder putSerializable(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }

        public Builder putParcelable(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public Builder putParcelableArrayList(String key, java.util.ArrayList<? extends Parcelable> value) {
            extras.putParcelableArrayList(key, value);
            return this;
        }

        /**
         * Routes to putSerializable, so the value is stored as a Serializable extra.
         */
        public Builder putExtra(String key, Serializable value) {
            return putSerializable(key, value);
        }

        public Builder putAll(Bundle bundle) {
            // All put methods write into one Bundle, so a later put of the same key overwrites an
            // earlier one.
            extras.putAll(bundle);
            return this;
        }

        /**
         * Finish the calling Activity once the target is started.
         */
        public Builder setFinish(boolean finish) {
            this.finish = finish;
            return this;
        }

        public Builder setAnimations(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        public ActivityLauncher build() {
            // Copying the Intent keeps later Builder changes out of launchers that are already
            // built.
            Intent target = new Intent(intent);
            // An empty Bundle is not attached, so the target Intent carries no extras at all.
            if (!extras.isEmpty()) {
                target.putExtras(extras);
            }
            return new ActivityLauncher(context, target, requestCode, finish, enterAnim, exitAnim);
        }

        public ActivityLauncher buildForResult(int requestCode) {
            // Overwrites the Builder's stored code, so later build() calls on the same Builder
            // also request a result.
            this.requestCode = requestCode;
            return build();
        }

        public void launch() {
            // Builds a fresh launcher on each call and starts it at once.
            build().start();
        }
    }
}
