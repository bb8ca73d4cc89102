/*
 * Declares two no-argument hooks named for display and removal.
 */
package com.example.croutn;

public interface LifecycleCallback {

    void onDisplayed();

    void onRemoved();

}
