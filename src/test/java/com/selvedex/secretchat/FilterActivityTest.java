package com.selvedex.secretchat;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.Utils.Utils;
import com.example.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private static void drag(RangeSeekBar<?> bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static RangeSeekBar<?> bar(Activity activity) {
        return (RangeSeekBar<?>) ((LinearLayout) activity.findViewById(R.id.seekbar)).getChildAt(0);
    }

    @Test
    public void chosenFiltersAreSavedForTheLists() {
        FilterActivity activity = Robolectric.setupActivity(FilterActivity.class);
        RangeSeekBar<?> bar = bar(activity);
        drag(bar, 0, bar.getWidth() / 2f);
        ((Spinner) activity.findViewById(R.id.spGender)).setSelection(2);
        Spinner country = (Spinner) activity.findViewById(R.id.spCountry);
        country.setSelection(5);
        activity.findViewById(R.id.iv_done).performClick();

        String min = ((TextView) activity.findViewById(R.id.tvmin)).getText().toString();
        assertTrue(Integer.parseInt(min) > 30 && Integer.parseInt(min) < 45);
        assertEquals(min, Utils.getFromUserDefaults(activity, "param_valid_age_from"));
        assertEquals("60", Utils.getFromUserDefaults(activity, "param_valid_age_to"));
        assertEquals("2", Utils.getFromUserDefaults(activity, "param_valid_search_gender"));
        assertEquals("5", Utils.getFromUserDefaults(activity, "param_valid_search_country"));
        assertEquals(country.getSelectedItem().toString(), Utils.getFromUserDefaults(activity, "param_valid_search_country_name"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Saved filters come back when the screen opens again.
        FilterActivity again = Robolectric.setupActivity(FilterActivity.class);
        assertEquals(min, ((TextView) again.findViewById(R.id.tvmin)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spGender)).getSelectedItemPosition());
    }

    @Test
    public void thumbsStayInsideTheRangeAndInOrder() {
        FilterActivity activity = Robolectric.setupActivity(FilterActivity.class);
        RangeSeekBar<?> bar = bar(activity);
        TextView min = (TextView) activity.findViewById(R.id.tvmin);
        TextView max = (TextView) activity.findViewById(R.id.tvmax);
        drag(bar, bar.getWidth(), -500);
        assertEquals("18", min.getText().toString());
        assertEquals("18", max.getText().toString());
        drag(bar, 0, bar.getWidth() + 500);
        assertEquals("18", min.getText().toString());
        assertEquals("60", max.getText().toString());
        // The full range saves no age filter.
        activity.findViewById(R.id.iv_done).performClick();
        assertEquals("", Utils.getFromUserDefaults(activity, "param_valid_age_from"));
        assertEquals("", Utils.getFromUserDefaults(activity, "param_valid_age_to"));
    }

    @Test
    public void offlineNothingIsSaved() {
        FilterActivity activity = Robolectric.setupActivity(FilterActivity.class);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((Spinner) activity.findViewById(R.id.spGender)).setSelection(1);
        activity.findViewById(R.id.iv_done).performClick();
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.getFromUserDefaults(activity, "param_valid_search_gender"));
        assertFalse(activity.isFinishing());
    }
}
