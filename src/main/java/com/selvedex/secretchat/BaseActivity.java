/*
 * Adds nothing of its own to ActionBarActivity.
 */
package com.selvedex.secretchat;

import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {
}
