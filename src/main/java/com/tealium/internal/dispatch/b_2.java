/*
 * Passes the activity given at construction to a listener's onActivityResume callback.
 */
package com.tealium.internal.dispatch;

import android.app.Activity;

import com.tealium.internal.listeners.ActivityResumeListener;

public class b_2 extends n<ActivityResumeListener> {

    private final Activity b;

    public b_2(Activity activity) {
        super(ActivityResumeListener.class);
        this.b = activity;
    }

    @Override
    public void a(ActivityResumeListener activityResumeListener) {
        activityResumeListener.onActivityResume(this.b);
    }
}
