/*
 * Lets the user pick search filters: an age range on an 18 to 60 slider, a gender and a country,
 * all kept in user defaults. init builds both spinners and the slider, then restores any saved
 * choices. The slider listener keeps the static minivalue and maxivalue current, and the done
 * button writes everything back, returns RESULT_OK and closes. Tapping done also requests an
 * interstitial ad that shows itself once loaded. Filter posts a search request with the same
 * values, and FilterResponseHandler drives its progress dialog.
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.object.AddMessageInfo;
import com.example.rangeseekbar.RangeSeekBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;

public class FilterActivity extends Activity {
	ImageView ivclose;
	TextView iv_done, tvmin, tvmax;
	ProgressDialog pd;
	/**
	 * Static, so the last range chosen survives across instances; the slider listener writes them
	 * and the done button reads them.
	 */
	public static int minivalue, maxivalue;
	Spinner spCountry, spGender;
	AddMessageInfo addMessageInfo;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	RangeSeekBar<Integer> rangeSeekBar;
	private InterstitialAd interstitialAds;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_filter);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		init();
	}

	public void init() {
		cd = new ConnectionDetector(FilterActivity.this);
		isInternetPresent = cd.isConnectingToInternet();
		ivclose = (ImageView) findViewById(R.id.ivclose);
		iv_done = (TextView) findViewById(R.id.iv_done);
		spCountry = (Spinner) findViewById(R.id.spCountry);
		spGender = (Spinner) findViewById(R.id.spGender);
		tvmin = (TextView) findViewById(R.id.tvmin);
		tvmax = (TextView) findViewById(R.id.tvmax);


		rangeSeekBar = new RangeSeekBar<Integer>(
				FilterActivity.this);
		// The slider's bounds; the defaults below and the no-filter check in the done handler use
		// the same 18 and 60.
		rangeSeekBar.setRangeValues(18, 60);
		LinearLayout llSeek = (LinearLayout) findViewById(R.id.seekbar);
		llSeek.addView(rangeSeekBar);

		// Adapters must be set before the saved positions are applied below, or setSelection has
		// no items to select.
		initSpinner();
		initgender();
		
		Log.e("age_to", ""
				+ Utils.getFromUserDefaults(getApplicationContext(),
						"param_valid_age_to"));
		Log.e("age_from", ""
				+ Utils.getFromUserDefaults(getApplicationContext(),
						"param_valid_age_from"));
		Log.e("gender", ""
				+ Utils.getFromUserDefaults(getApplicationContext(),
						"param_valid_search_gender"));
		Log.e("country", ""
				+ Utils.getFromUserDefaults(getApplicationContext(),
						"param_valid_search_country"));

		// An empty saved value means no age filter: the slider stays at its bound and the label
		// keeps its layout text. A non-empty value must be an integer string, as the done handler
		// writes, or parseInt throws.
		if (Utils.getFromUserDefaults(getApplicationContext(),
				"param_valid_age_from").equals("")) {
			rangeSeekBar.setSelectedMinValue(18);
			minivalue=18;
		} else {
			rangeSeekBar.setSelectedMinValue(Integer.parseInt(Utils
					.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_from")));
			minivalue = Integer.parseInt(Utils.getFromUserDefaults(
					getApplicationContext(), "param_valid_age_from"));
			tvmin.setText(Utils
					.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_from"));
		}

		if (Utils.getFromUserDefaults(getApplicationContext(),
				"param_valid_age_to").equals("")) {
			rangeSeekBar.setSelectedMaxValue(60);
			maxivalue=60;
		} else {
			rangeSeekBar.setSelectedMaxValue(Integer.parseInt(Utils
					.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_to")));
			maxivalue = Integer.parseInt(Utils.getFromUserDefaults(
					getApplicationContext(), "param_valid_age_to"));
			tvmax.setText(Utils
					.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_to"));
		}

		// The saved gender is the spinner's item id, which for ArrayAdapter equals the position: 0
		// Both, 1 Male, 2 Female.
		if (!Utils.getFromUserDefaults(getApplicationContext(),
				"param_valid_search_gender").equals("")) {
			spGender.setSelection(Integer.parseInt(Utils.getFromUserDefaults(
					getApplicationContext(), "param_valid_search_gender")));
		}

		// The saved country is a position in the list built by initSpinner, so it selects the same
		// name only while that list comes out the same.
		if (Utils.getFromUserDefaults(getApplicationContext(),
				"param_valid_search_country").equals("")) {
			spCountry.setSelection(0);
		} else {
			spCountry
					.setSelection(Integer.parseInt(Utils.getFromUserDefaults(
							getApplicationContext(),
							"param_valid_search_country")));
		}

		
		ivclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		rangeSeekBar
				.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(
							RangeSeekBar<?> bar, Integer minValue,
							Integer maxValue) {

								tvmin.setText(minValue + "");
								tvmax.setText(maxValue + "");
								minivalue=minValue;
								maxivalue=maxValue;
								
							}
				});

		iv_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nextInt(3) never returns 5, so the ad is always loaded
				if (new Random().nextInt(3)!=5) {
					firsttimeloadad();
				}
				// Connectivity is checked again on each tap instead of reusing the value from
				// init; when offline, nothing is saved and the screen stays open.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					// The full range is stored as empty strings so it reads as no filter next
					// time. For example, 18–60 saves "" and "", while 25–60 saves "60" and "25".
					if (minivalue == 18 && maxivalue == 60) {
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_age_to", "");
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_age_from", "");
					} else {
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_age_to", String.valueOf(maxivalue));
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_age_from", String.valueOf(minivalue));

					}
					
					// Position 0 is "All" and is stored as an empty name; any other choice stores
					// its display text. The position itself is saved separately for restoring the
					// spinner.
					if (spCountry.getSelectedItemId()==0) {
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_search_country_name", "");	
					} else {
						Utils.saveToUserDefaults(getApplicationContext(),
								"param_valid_search_country_name", spCountry
								.getSelectedItem().toString());	
					}
					
					Utils.saveToUserDefaults(getApplicationContext(),
							"param_valid_search_country", String.valueOf(spCountry.getSelectedItemId()));
					Utils.saveToUserDefaults(getApplicationContext(),
							"param_valid_search_gender", String.valueOf(spGender.getSelectedItemId()));
				

					Log.e("age_to1", ""+Utils.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_to"));
					Log.e("age_from1", ""+Utils.getFromUserDefaults(getApplicationContext(),
							"param_valid_age_from"));
					Log.e("gender1", ""+Utils.getFromUserDefaults(getApplicationContext(),
							"param_valid_search_gender"));
					Log.e("country1", ""+Utils.getFromUserDefaults(getApplicationContext(),
							"param_valid_search_country"));
					// Only this path sets RESULT_OK; the close and back buttons finish with the
					// default canceled result.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(FilterActivity.this,
							"Please Check Your Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Collects each available locale's display country, skipping blanks from locales without a
	 * country and skipping repeats. The names are sorted, then "All" is inserted at index 0 after
	 * sorting so it stays first.
	 */
	public void initSpinner() {
		Locale[] locale = Locale.getAvailableLocales();
		ArrayList<String> countries = new ArrayList<String>();
		String country;
		for (Locale l : locale) {
			country = l.getDisplayCountry();
			if (country.trim().length() > 0 && !countries.contains(country)) {
				countries.add(country);
			}
		}
		Collections.sort(countries);
		countries.add(0,"All");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, countries);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCountry.setAdapter(dataAdapter);
		spCountry.setSelection(0);
	}

	public void initgender() {
		ArrayList<String> gender = new ArrayList<String>();
		gender.add("Both");
		gender.add("Male");
		gender.add("Female");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gender);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGender.setAdapter(dataAdapter);
		spGender.setSelection(0);
	}

	/**
	 * Posts the credentials, the gender position, the saved age bounds and the selected country to
	 * the search endpoint with a 60-second timeout. pd is created here before the request because
	 * the handler's callbacks show and dismiss it.
	 */
	public void Filter() {
		pd = ProgressDialog.show(FilterActivity.this, "", "Loading...", true,
				false);
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getFromUserDefaults(
				getApplicationContext(), "param_valid_userid"));
		params.put("user_token", Utils.getFromUserDefaults(
				getApplicationContext(), "param_valid_usertoken"));
		params.put("gender", spGender.getSelectedItemId());
		params.put("age_from", Utils.getFromUserDefaults(
				getApplicationContext(), "param_valid_age_from"));
		params.put("age_to", Utils.getFromUserDefaults(getApplicationContext(),
				"param_valid_age_to"));
		params.put("location", spCountry.getSelectedItem());

		Log.e("request params", "" + params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.post("https://api.example/chat/index.php/webservice/search", params,
				new FilterResponseHandler());
	}

	public class FilterResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			pd.show();
			super.onStart();
		}

		@Override
		public void onFinish() {
			pd.dismiss();
			super.onFinish();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			Log.e("progress", "" + bytesWritten);
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			// The body is decoded with the platform default charset and only logged.
			String s = new String(bytes);
			Log.e("filter response", "" + s);

		
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes,
				Throwable throwable) {
			pd.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Keeps the default back behaviour, finishing without setting RESULT_OK.
		super.onBackPressed();
	}

	
	/**
	 * Builds a new interstitial on each call, using the ad unit id from string resources and the
	 * application context. The listener shows the ad as soon as onAdLoaded reports it loaded, with
	 * no further action from this screen.
	 */
	public void firsttimeloadad()
	{
		interstitialAds = new InterstitialAd(getApplicationContext());
		interstitialAds.setAdUnitId(getResources().getString(R.string.full_id));
		AdRequest adr = new AdRequest.Builder().build();
		interstitialAds.loadAd(adr);
		interstitialAds.setAdListener(new ToastAdListener(getApplicationContext()) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (interstitialAds.isLoaded()) {
					interstitialAds.show();
				}

			}
			
			@Override
			public void onAdFailedToLoad(int errorcode) {
				super.onAdFailedToLoad(errorcode);
			}
		});
	}
}
