/*
 * Shows the signed-in user's profile from values kept in stored user defaults, fills and locks
 * each field that already has a value, and lets the user complete the rest. On submit it validates
 * the form in a fixed order, posts the profile to the server with the stored user id and token,
 * and writes the server's returned fields back under the same keys that init reads. On success it
 * marks the user logged in and opens MainActivity for a result. That result, or the back and up
 * actions, ends this screen with RESULT_OK, passing the logout value on when there is one.
 */
package com.selvedex.secretchat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.object.UpdateProfileInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class UpdateUserInformation extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    ImageLoader imageLoader;
    ImageView ivUploadImage;
    TextView iv_update;
    EditText etusername, etDOB, etMobile, etEmail;
    Toolbar toolbar;
    Spinner spCountry;
    /**
     * Set once in init and read again just before each submit, so a connection that comes up while
     * the screen is open still counts.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    UpdateProfileInfo updateProfileInfo;
    ProgressDialog pd;
    /**
     * Passed to showDialog; onCreateDialog does not check the id and builds the date picker for
     * any id.
     */
    private static final int DATE_PICKER_ID = 0;
    /**
     * These three are only read as the date picker's starting date, and updateDate in
     * onCreateDialog replaces that date straight away.
     */
    private int year;
    private int month;
    private int day;
    private RadioGroup radioSexGroup;
    /**
     * Reused both when init checks the stored gender and when the submit handler finds the checked
     * button.
     */
    private RadioButton radioSexButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateuserinfo);
        // init has to run first because buttonClick attaches listeners to the views that init
        // looks up.
        init();
        buttonClick();
    }

    public void init() {
        // The loader is configured before the stored profile image URL is shown below.
        initImageLoader();
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("Profile");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with no extras, so the caller gets no logout value from this
                // path.
                setResult(RESULT_OK);
                finish();
            }
        });

        ivUploadImage = (ImageView) findViewById(R.id.ivUploadImage);
        iv_update = (TextView) findViewById(R.id.iv_update);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etusername = (EditText) findViewById(R.id.etusername);
        etDOB = (EditText) findViewById(R.id.etDOB);
        etMobile = (EditText) findViewById(R.id.etMobile);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioGender);
        spCountry = (Spinner) findViewById(R.id.spCountry);

        // Each stored value that is not empty fills its field, which is then locked with
        // setFocusable(false) and loses its edit icon; fields with no stored value stay editable.
        if (!Utils.getFromUserDefaults(getApplicationContext(), "param_valid_profileimg").equals("")) {
            imageLoader.displayImage(Utils.getFromUserDefaults(getApplicationContext(), "param_valid_profileimg"), ivUploadImage);
        }
        if (!Utils.getFromUserDefaults(getApplicationContext(), "valid_display_nmae").equals("")) {
            etusername.setText(Utils.getFromUserDefaults(getApplicationContext(), "valid_display_nmae"));
            etusername.setFocusable(false);
            Invisible_ic_edit_image(etusername);
        }

        if (!Utils.getFromUserDefaults(getApplicationContext(), "valid_email").equals("")) {
            etEmail.setText(Utils.getFromUserDefaults(getApplicationContext(), "valid_email"));
            etEmail.setFocusable(false);
            Invisible_ic_edit_image(etEmail);
        }

        if (!Utils.getFromUserDefaults(getApplicationContext(), "valid_birthday").equals("")) {
            // A stored birthday equal to this exact string is shown as empty and unfocusable but
            // keeps its edit icon, so the date can only be chosen through the picker, which the
            // etDOB click listener opens only for the same string.
            if (Utils.getFromUserDefaults(getApplicationContext(), "valid_birthday").equalsIgnoreCase("1970-01-01")) {
                etDOB.setText("");
                etDOB.setFocusable(false);
            } else {
                etDOB.setText(Utils.getFromUserDefaults(getApplicationContext(), "valid_birthday"));
                etDOB.setFocusable(false);
                Invisible_ic_edit_image(etDOB);
            }


        }
        if (!Utils.getFromUserDefaults(getApplicationContext(), "valid_phone").equals("")) {
            etMobile.setText(Utils.getFromUserDefaults(getApplicationContext(), "valid_phone"));
            etMobile.setFocusable(false);
            Invisible_ic_edit_image(etMobile);
        }
        if (!Utils.getFromUserDefaults(getApplicationContext(), "valid_gender").equals("")) {
            // The codes "1" and "2" match the radioid values sent by the submit handler; any other
            // non-empty value leaves the group unchecked and enabled.
            if (Utils.getFromUserDefaults(getApplicationContext(), "valid_gender").equals("1")) {
                radioSexButton = (RadioButton) findViewById(R.id.genderMale);
                radioSexButton.setChecked(true);
                // Disabling every child button locks the stored gender so it cannot be changed.
                for (int i = 0; i < radioSexGroup.getChildCount(); i++) {
                    radioSexGroup.getChildAt(i).setEnabled(false);
                }
            } else if (Utils.getFromUserDefaults(getApplicationContext(), "valid_gender").equals("2")) {
                radioSexButton = (RadioButton) findViewById(R.id.genderFemale);
                radioSexButton.setChecked(true);
                for (int i = 0; i < radioSexGroup.getChildCount(); i++) {
                    radioSexGroup.getChildAt(i).setEnabled(false);
                }
            }

        }


        initSpinner();

    }

    public void Invisible_ic_edit_image(EditText edtittext) {
        // Passing 0 for all four sides removes every compound drawable from the field, which here
        // means the edit icon.
        edtittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    public void initSpinner() {
        // Builds the country list from the display names of all available locales, in the device's
        // language. Locales with only a language give an empty name and are skipped, and
        // contains() drops duplicate names.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for ( Locale locale : locales ) {
            String country = locale.getDisplayCountry();
            if ( country.trim().length() > 0 && !countries.contains(country) ) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        // The prompt is inserted after sorting so it stays first. The submit check rejects it by
        // comparing this same text.
        countries.add(0, "Select your country");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countries);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(dataAdapter);
        spCountry.setSelection(0);
    }

    public void buttonClick() {
        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses exact equals, so the picker opens only when the stored birthday is exactly
                // that string; otherwise tapping the field does nothing.
                if (Utils.getFromUserDefaults(getApplicationContext(), "valid_birthday").equals("1970-01-01")) {
                    showDialog(DATE_PICKER_ID);
                }


            }
        });
        iv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar =  Calendar.getInstance();
                int current_day = calendar.get(Calendar.DAY_OF_MONTH);
                int current_month = calendar.get(Calendar.MONTH);
                int currents_year = calendar.get(Calendar.YEAR);
                // Builds an unpadded cutoff date exactly 18 years back. For example, if the
                // current year is Y, the month index is 2 and the day is 5, the string is
                // "(Y-18)-3-5".
                String Date_Formate2 = (currents_year - 18 + "-" + (current_month + 1) + "-" + current_day);

                // The checks run in order, and only the first failing one shows its toast; the
                // request is sent only when all of them pass.
                if (etEmail.getText().toString().equals("")) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
                } else if (etusername.getText().toString().equals("")) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else if (etDOB.getText().toString().equals("")) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter BOD", Toast.LENGTH_SHORT).show();
                } else if (!Utils.CompareDate(etDOB.getText().toString(),Date_Formate2)) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter Age is Under 18 Years Old", Toast.LENGTH_SHORT).show();
                } else if (!Utils.isValidEmailAddress(etEmail.getText().toString())) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().equals("") || etMobile.getText().length() < 9) {
                    Toast.makeText(UpdateUserInformation.this, "Please Enter Valid  Phone Number", Toast.LENGTH_SHORT).show();
                } else if (radioSexGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(UpdateUserInformation.this, "Please Select Gender", Toast.LENGTH_SHORT).show();
                } else if (spCountry.getSelectedItem().toString().equalsIgnoreCase("Select your country")) {
                    Toast.makeText(UpdateUserInformation.this, "Please Select Your Country", Toast.LENGTH_SHORT).show();
                } else {

                    // The gender code comes from the checked button's label: "Male" gives 1,
                    // "Female" gives 2, and any other label leaves 0.
                    int selectedId = radioSexGroup.getCheckedRadioButtonId();
                    radioSexButton = (RadioButton) findViewById(selectedId);
                    int radioid=0;
                    if (radioSexButton.getText().toString().equals("Male")) {
                        radioid = 1;
                    } else if (radioSexButton.getText().toString().equals("Female")) {
                        radioid = 2;
                    }


                    // When there is no connection the tap ends here with no message.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        editUserProfile(radioid, etDOB.getText().toString(), etEmail.getText().toString(), etMobile.getText().toString(), spCountry.getSelectedItem().toString());
                    }


                }
            }
        });
    }


    public void editUserProfile(int gender, String dob, String email, String phone, String country) {
        // Shows an indeterminate progress dialog that cannot be cancelled. The response handler
        // closes it when the request finishes or fails.
        pd = ProgressDialog.show(UpdateUserInformation.this, "", "Loading...", true, false);
        RequestParams params = new RequestParams();
        // The stored user id and token identify the user to the server.
        params.put("user_id", Utils.getFromUserDefaults(UpdateUserInformation.this, "param_valid_userid"));
        params.put("user_token", Utils.getFromUserDefaults(UpdateUserInformation.this, "param_valid_usertoken"));
        params.put("email", email);
        // The display name is read from the field here rather than passed in like the other
        // values.
        params.put("display_name", etusername.getText().toString());
        params.put("gender", "" + gender);
        params.put("dob", dob);
        params.put("location", country);
        params.put("m_no", phone);
        AsyncHttpClient client = new AsyncHttpClient();
        // Waits up to 60,000 ms, which is 60 seconds.
        client.setTimeout(60 * 1000);
        // The call returns at once, and the result arrives later through
        // EditProfileResponseHandler.
        client.post("https://chat-backend.example/chat/index.php/webservice/update_my_profile", params, new EditProfileResponseHandler());
    }





    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }
  /**
   * This is the listener actually handed to the DatePickerDialog in onCreateDialog.
   */
  private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // The month is 0-based, so it is incremented, and month and day are zero-padded. For
            // example, month index 4 and day 9 give "-05-09" after the year.
            String Date_Formate=String.format("%4d-%02d-%02d",selectedYear,(selectedMonth+1),selectedDay);
            etDOB.setText(Date_Formate);
        }
    };
    /**
     * Uses the shared pd field, so editUserProfile must create the dialog before the request
     * starts.
     */
    public class EditProfileResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            pd.show();
            super.onStart();
            // Initiated the request
        }

        @Override
        public void onFinish() {
            pd.dismiss();
            super.onFinish(); // Completed the request (either success or failure)
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Decodes the body with the platform's default charset and maps the JSON onto
            // UpdateProfileInfo; a StatusCode of 1 means success.
            String response = new String(bytes);
            Log.e("update_my_profile", "" + response);
            updateProfileInfo = new Gson().fromJson(response, UpdateProfileInfo.class);
            if (updateProfileInfo.StatusCode == 1) {


                // Saves the returned values under the keys that init reads, so these fields appear
                // filled and locked the next time this screen opens.
                Utils.saveToUserDefaults(getApplicationContext(), "valid_gender", updateProfileInfo.Gender);
                Utils.saveToUserDefaults(getApplicationContext(), "valid_email", updateProfileInfo.Email);
                Utils.saveToUserDefaults(getApplicationContext(), "valid_display_nmae", updateProfileInfo.DisplayName);
                Utils.saveToUserDefaults(getApplicationContext(), "valid_birthday", updateProfileInfo.DOB);
                Utils.saveToUserDefaults(getApplicationContext(), "valid_location", updateProfileInfo.Location);

                // Marks the session as logged in and clears the stored Facebook-login flag.
                // MainActivity is started with request code 1, which onActivityResult checks.
                Utils.saveToUserDefaults(UpdateUserInformation.this, "is_login", "1");
                Utils.saveToUserDefaults(UpdateUserInformation.this, "valid_fb_login", "");
                Intent intent = new Intent(UpdateUserInformation.this, MainActivity.class);
                startActivityForResult(intent, 1);


            } else {

                // Any other status shows the server's own message and leaves the form open for
                // another try.
                Toast.makeText(UpdateUserInformation.this, updateProfileInfo.msg, Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // onFinish also dismisses the dialog after a failure.
            pd.dismiss();
            Toast.makeText(UpdateUserInformation.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

      /**
       * Configures the shared ImageLoader singleton. An empty URI or a failed load shows the
       * profile drawable, images use the 2-byte-per-pixel RGB_565 format, they fade in over 300
       * ms, and the memory cache holds them through weak references.
       */
      private void initImageLoader() {
        try {
            DisplayImageOptions opt = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.profile)
                    .showImageOnFail(R.drawable.profile).resetViewBeforeLoading(true)
                    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                    this).defaultDisplayImageOptions(opt).memoryCache(
                    new WeakMemoryCache());
            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetches the singleton again so the field is set even when the configuration above threw.
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK answer to request code 1 is handled. A logout value of "2" is passed on
        // as "2", any other value as "1", and a missing intent gives a plain RESULT_OK; every
        // branch then finishes this screen.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                if (data != null) {
                    if (data.getStringExtra("logout").equals("2")) {
                        Intent intent = new Intent();
                        intent.putExtra("logout", "2");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("logout", "1");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }


        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null and is returned as null if anything in the try block throws.
        DatePickerDialog datepicker = null;
        try{
        datepicker =  new DatePickerDialog(this, datePickerListener, year, month, day);

        Calendar calendar_min_dmy =  Calendar.getInstance();
        // The lower bound uses this year, month and day while keeping the current time of day.
        calendar_min_dmy.set(Calendar.YEAR, 1901);
        calendar_min_dmy.set(Calendar.MONTH, Calendar.JANUARY);
        calendar_min_dmy.set(Calendar.DAY_OF_MONTH, 01);

        Calendar calendar_max_dmy =  Calendar.getInstance();
        int current_year = calendar_max_dmy.get(Calendar.YEAR);
        // The upper bound is today's date 18 years back, so the picker cannot offer a birth date
        // for anyone younger than 18.
        int end_year = current_year - 18;
        calendar_max_dmy.set(Calendar.YEAR, end_year);
        datepicker.getDatePicker().setMinDate(calendar_min_dmy.getTimeInMillis());
        datepicker.getDatePicker().setMaxDate(calendar_max_dmy.getTimeInMillis());
        // The picker then opens at that same upper bound.
        Calendar calendar =  Calendar.getInstance();
        int current_day = calendar.get(Calendar.DAY_OF_MONTH);
        int current_month = calendar.get(Calendar.MONTH);
        int currents_year = calendar.get(Calendar.YEAR);
        // DatePickerDialog months are zero-based, like Calendar.MONTH
        datepicker.updateDate(currents_year-18, current_month, current_day);
        }catch(Exception e){
        }
        return datepicker;


    }
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no extras, just as the toolbar's up button does.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
    /**
     * Parses strDate with the source pattern and formats it with the destination pattern. For
     * example, "yyyy-MM-dd" to "dd/MM/yyyy" turns a date ending in "-05-09" into one starting with
     * "09/05/".
     */
    public static String getFormatedDate(String strDate, String sourceFormate,String destinyFormate){
        SimpleDateFormat df = new SimpleDateFormat(sourceFormate);
        Date date = null;
        try {
            date = df.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat df1 = new SimpleDateFormat(destinyFormate);
        String newDateString = df1.format(date);
        return newDateString;
    }
}
