/*
 * Shows a full-screen, untitled dialog that lists country names taken from the platform's
 * available locales, with "All" at the top, and reports the tapped entry to a DialogListener.
 * VisibleDialogue builds and shows the dialog, then fills the list. onItemClick passes the item
 * text and its list position to SelectedCity and dismisses the dialog. The list is scrolled to the
 * position saved under "param_valid_search_country".
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SpinnerOfCity implements AdapterView.OnItemClickListener {
	Context context;
	android.app.Dialog dialog;
	Activity activity;
	ListView listview;
	DialogListener dialogeevent;

	public SpinnerOfCity(Context context, Activity activity,
			DialogListener dialogeevent) {
		this.context = context;
		this.dialogeevent = dialogeevent;
		this.activity = activity;
	}

	public void VisibleDialogue() {

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_spinnerofcity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		// Clears the blur flag so the content behind the dialog is not blurred.
		lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		win.setAttributes(lp);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
		listview = (ListView) dialog.findViewById(R.id.listviewcountry);
		initListview();

		// The listener returns true for every key, so all key events stop here; only the back key
		// closes the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return true;
			}
		});

		dialog.show();

	}

	public void initListview() {
		Locale[] locales = Locale.getAvailableLocales();
		ArrayList<String> countries = new ArrayList<String>();
		for (Locale locale : locales) {
			String country = locale.getDisplayCountry();
			// Many locales share a country, and language-only locales have an empty display
			// country, so blanks and duplicates are skipped. getDisplayCountry gives the names in
			// the device's default language.
			if (country.trim().length() > 0 && !countries.contains(country)) {
				countries.add(country);
			}
		}

		Collections.sort(countries);
		// Inserted after sorting so that "All" stays at index 0 and every country moves down one
		// place; the first sorted country ends up at position 1.
		countries.add(0, "All");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, countries);
		listview.setAdapter(dataAdapter);
		listview.setOnItemClickListener(this);

		if (Utils.getFromUserDefaults(context,
				"param_valid_search_country").equals("")) {
			listview.setSelection(0);
		} else {

			// A non-empty saved value is parsed as a list position; for example, "0" scrolls to
			// "All".
			listview.setSelection(Integer.parseInt(Utils.getFromUserDefaults(
					context, "param_valid_search_country")));

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dialogeevent.SelectedCity(
				parent.getItemAtPosition(position).toString(), position);

		dialog.dismiss();
	}

	public interface DialogListener {
		void SelectedCity(String text, int position);
	}

}
