/*
 * Adds a caller-built view to the top of the activity's content frame and schedules its own
 * removal on that view's message queue.
 */
package com.example.croutn;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner laid over the top of an activity's content; it goes away by itself after a few
 * seconds, or at once on cancel().
 */
public class Crouton {

    private static final long DURATION = 3000;
    private final Activity activity;
    private final View view;
    /**
     * Kept in a field so cancel can remove exactly this pending callback.
     */
    private final Runnable remove = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private Crouton(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static Crouton make(Activity activity, View view) {
        return new Crouton(activity, view);
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // show must run once per Crouton, since the view cannot be added while it already has a
        // parent.
        view.postDelayed(remove, DURATION);
    }

    public void cancel() {
        view.removeCallbacks(remove);
        ViewGroup parent = (ViewGroup) view.getParent();
        // A null parent means the banner is already gone, so extra cancel calls do nothing.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
