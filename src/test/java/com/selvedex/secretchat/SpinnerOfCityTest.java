/*
 * Opens the country picker dialog over a plain activity, checks row 0 is "All", and that clicking
 * a row passes its text and position to the callback and closes the dialog.
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SpinnerOfCityTest {

    @Test
    public void pickedCountryIsHandedOnWithItsPosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An array, since the lambda can only write to an effectively final local.
        final String[] picked = new String[2];
        new SpinnerOfCity(activity, activity, (text, position) -> {
            picked[0] = text;
            picked[1] = String.valueOf(position);
        }).VisibleDialogue();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listviewcountry);
        assertEquals("All", list.getItemAtPosition(0));
        // Row 3's text is read from the list itself, so the test does not depend on the order of
        // the country list.
        String third = (String) list.getItemAtPosition(3);
        list.performItemClick(null, 3, 3);
        assertEquals(third, picked[0]);
        assertEquals("3", picked[1]);
        assertFalse(dialog.isShowing());
    }
}
