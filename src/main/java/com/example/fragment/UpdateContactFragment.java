/*
 * Shows other users in a grid with three tabs (all, online, new), loads them one page at a time
 * from a web service or, when offline, from the local database, and opens a chat screen for a
 * tapped user. A tab touch clears that tab's list and paging state, then fetches page one.
 * Reaching the end of the grid fetches the next page for whichever tab SERVICECALLINGSTATUS names.
 * The response handlers append each page to that tab's static list, copy the list into DataArray
 * for click lookups and pass it to the grid adapter. Only the all tab caches users in the
 * database, and the lists and paging counters are static, so every instance of this fragment
 * shares them.
 */
package com.example.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.contactadapter.UpdateContactAllUserListAdapter;
import com.example.object.UsersDetails;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvedex.secretchat.ChatInboxActivity;
import com.selvedex.secretchat.MainActivity;
import com.selvedex.secretchat.R;
import com.selvedex.secretchat.ToastAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the grid's scroll callbacks, which drive paging and hide or show the main toolbar.
 */
public class UpdateContactFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Accumulated users for the all tab, with one page appended per successful response. It is
     * replaced by an empty list when the all tab is chosen, and it is also filled from the
     * database when offline.
     */
    public static ArrayList<UsersDetails> FinalContactDataArray = new ArrayList<>();
    /**
     * Accumulated users for the online tab, filled only from the service and replaced by an empty
     * list when that tab is chosen.
     */
    public static ArrayList<UsersDetails> FinalContactonlineDataArray = new ArrayList<>();
    /**
     * Accumulated users for the new tab, filled only from the service and replaced by an empty
     * list when that tab is chosen.
     */
    public static ArrayList<UsersDetails> FinalContactNewDataArray = new ArrayList<>();
    public static ObservableGridView gridview;
    /**
     * Holds the single page being parsed. Each handler replaces it with a new list before parsing,
     * and the offline path fills it from the database.
     */
    ArrayList<UsersDetails> contactuserData = new ArrayList<>();
    /**
     * List that the item click listener indexes. It is rebuilt from the current tab's accumulated
     * list on each refresh.
     */
    public static ArrayList<UsersDetails> DataArray = new ArrayList<>();
    UsersDetails userdetailsdata, useronlinedetailsdata;
    ProgressDialog pd;
    Button btnall, btnnew, btnonline;
    int default_color;
    int selectedcolor;
    DBAdapter dba;
    ProgressBar pb;
    /**
     * PagNo is the next page to request and Preveouse_PageNo the last page requested; a request
     * goes out only when they differ. Starting at 1 and 0, page 1 is sent and Preveouse_PageNo
     * becomes 1, which blocks repeat calls while the page is in flight. Success raises PagNo to 2,
     * so the next end-of-grid call sends page 2. Failure sets Preveouse_PageNo back to PagNo - 1,
     * so the same page is sent again.
     */
    public static int PagNo = 1, Preveouse_PageNo = 0;
    /**
     * Footer progress row added to the grid. It is hidden and shown again around each adapter
     * update.
     */
    View footers;
    ArrayList<String> phonenumber;
    ConnectionDetector cd;
    private InterstitialAd interstitialAds;



    /**
     * Tab whose service onScrollChanged calls at the end of the grid: "all", "online" or "new",
     * compared ignoring case.
     */
    public static String SERVICECALLINGSTATUS = "all";
    /**
     * Connectivity, read in init and again on each tab reset. It decides between service and
     * database, and whether scrolling fetches more pages.
     */
    Boolean isInternetPresent = false;
    UpdateContactAllUserListAdapter updatecontactAlllistadapter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.updatecontactfragment, container, false);

        // init must run first, because buttonClick attaches its listener to the grid view that
        // init looks up.
        init(view);
        buttonClick();

        return view;
    }


    public void init(View view) {
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        btnall = (Button) view.findViewById(R.id.btnall);
        btnnew = (Button) view.findViewById(R.id.btnnew);
        btnonline = (Button) view.findViewById(R.id.btnonline);

        btnall.setOnTouchListener(OnTouch);
        btnonline.setOnTouchListener(OnTouch);
        btnnew.setOnTouchListener(OnTouch);

        default_color = getActivity().getResources().getColor(R.color.ColorPrimary);
        selectedcolor = getActivity().getResources().getColor(R.color.white);
        // The all tab starts selected and disabled, which matches the initial value of
        // SERVICECALLINGSTATUS.
        btnall.setEnabled(false);
        btnall.setTextColor(selectedcolor);


        gridview = (ObservableGridView) view.findViewById(R.id.gridview);
        pb = (ProgressBar) view.findViewById(R.id.pb);

        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        View theInflatedView = inflaters.inflate(R.layout.padding, null);

        LayoutInflater inflaterq = LayoutInflater.from(getActivity());
        footers = inflaterq.inflate(R.layout.contactfooterprogressbar_layout, null);

        gridview.addHeaderView(theInflatedView);
        gridview.addFooterView(footers);
        // Routes the grid's scroll events to onScrollChanged and onUpOrCancelMotionEvent below.
        gridview.setScrollViewCallbacks(this);

        // Online, the cached table is trimmed first and page 1 of all users is requested. Offline,
        // the cached users are shown instead, and no later pages are fetched because
        // onScrollChanged also checks isInternetPresent.
        if (isInternetPresent) {
            CheckDatabase();
            GetAllUSerFromService();
        } else {
            GetUserFromDatabse();
        }
    }

    //CheckTotalRecord in table
    public void CheckDatabase() {
        try {
            dba = new DBAdapter(getActivity());
            dba.open();
            // More than 300 cached users clears the whole table, so at 301 rows every row is
            // deleted and later service pages refill it. Any database error here is caught and
            // ignored.
            if (dba.GetTotalRecordExist() > 300) {
                dba.Deletetbl_user();
            }
            dba.close();
        } catch (Exception e) {

        }
    }

    public void buttonClick() {

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked position is shifted back by three before indexing DataArray, so
                    // position 3 opens DataArray entry 0. An out-of-range index or any other
                    // exception is caught, and the click then does nothing.
                    int i = position -3;
                    // Tapping the signed-in user's own entry, matched against the stored user id,
                    // opens nothing.
                    if (!DataArray.get(i).userId.equals(Utils.getFromUserDefaults(getActivity(), "param_valid_userid"))) {
                        Intent chatinbox = new Intent(getActivity(), ChatInboxActivity.class);
                        chatinbox.putExtra("other_user_id", DataArray.get(i).userId);
                        chatinbox.putExtra("profile", DataArray.get(i).profilePic);
                        chatinbox.putExtra("username", DataArray.get(i).displayName);
                        chatinbox.putExtra("chat_id", "");
                        chatinbox.putExtra("location", DataArray.get(i).location);
                        chatinbox.putExtra("age", DataArray.get(i).age);
                        chatinbox.putExtra("gender", DataArray.get(i).gender);
                        startActivity(chatinbox);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * One listener serves all three tab buttons. Android calls it only while a button is enabled,
     * so the selected tab, which is kept disabled, ignores touches.
     */
    View.OnTouchListener OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touch down only restyles the buttons for immediate feedback; the list reset and the
            // fetch run on touch up.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btnall) {
                        Random random = new Random();
                        // nextInt(4) gives a value from 0 to 3, and the interstitial is requested
                        // only when it is 2, so about one touch in four.
                        int l = random.nextInt(4);
                        if (l == 2) {
                            firsttimeloadad();
                        }
                        btnall.setTextColor(selectedcolor);
                        btnall.setBackgroundResource(R.drawable.contact_all_btn_press_shape);
                        btnnew.setBackgroundResource(R.drawable.contact_new_btn_default_shape);
                        btnonline.setBackgroundResource(R.drawable.contact_online_btn_default_shape);
                        btnonline.setTextColor(default_color);
                        btnnew.setTextColor(default_color);
                    } else if (v.getId() == R.id.btnonline) {
                        Random random = new Random();
                        int l = random.nextInt(4);
                        if (l == 2) {
                            firsttimeloadad();
                        }
                        btnonline.setTextColor(selectedcolor);
                        btnonline.setBackgroundResource(R.drawable.contact_online_btn_press_shape);
                        btnall.setBackgroundResource(R.drawable.contact_all_btn_default_shape);
                        btnnew.setBackgroundResource(R.drawable.contact_new_btn_default_shape);
                        btnall.setTextColor(default_color);
                        btnnew.setTextColor(default_color);
                    } else if (v.getId() == R.id.btnnew) {

                        Random random = new Random();
                        int l = random.nextInt(4);
                        if (l == 2) {
                            firsttimeloadad();
                        }
                        btnnew.setTextColor(selectedcolor);
                        btnnew.setBackgroundResource(R.drawable.contact_new_btn_press_shape);
                        btnall.setBackgroundResource(R.drawable.contact_all_btn_default_shape);
                        btnonline.setBackgroundResource(R.drawable.contact_online_btn_default_shape);
                        btnall.setTextColor(default_color);
                        btnonline.setTextColor(default_color);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btnall) {
                        VisibleToolbar();
                        // The reset must come before the fetch because it sets PagNo to 1 and
                        // Preveouse_PageNo to 0. Without it the paging guard could skip the
                        // request.
                        ReinitializeGridviewOnTabarClick("all");
                        if (isInternetPresent) {
                            GetAllUSerFromService();
                        } else {
                            GetUserFromDatabse();
                        }
                    } else if (v.getId() == R.id.btnonline) {
                        VisibleToolbar();
                        ReinitializeGridviewOnTabarClick("online");
                        if (isInternetPresent) {
                            GetOnlineOrNewFromService("online");
                        } else {
                            // Online and new users are never cached, so offline these tabs stay
                            // empty after the reset and only show a toast.
                            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();

                        }
                    } else if (v.getId() == R.id.btnnew) {
                        VisibleToolbar();
                        ReinitializeGridviewOnTabarClick("new");
                        if (isInternetPresent) {
                            GetOnlineOrNewFromService("new");
                        } else {
                            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the touch unconsumed, so the button still runs its own press
            // handling.
            return false;
        }
    };


    /**
     * Requests page PagNo of all users with the stored id, token and optional search filters, and
     * hands the response to GetContactAllUserListHandler.
     */
    public void GetAllUSerFromService() {
        // Equal counters mean this page has already been requested, and is either loading or
        // loaded.
        if (Preveouse_PageNo == PagNo) {
            System.out.println("=>Already data is available");
        } else {
            System.out.println("=>Page" + PagNo);
            RequestParams params = new RequestParams();
            params.put("user_id", Utils.getFromUserDefaults(getActivity(), "param_valid_userid"));
            params.put("user_token", Utils.getFromUserDefaults(getActivity(), "param_valid_usertoken"));
            params.put("page_no", PagNo);

            // Each filter is sent only when its stored value is not empty; otherwise the service
            // receives no such parameter.
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_search_gender").equals("")) {
                params.put("gender", Utils.getFromUserDefaults(getActivity(), "param_valid_search_gender"));
            }
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_age_from").equals("")) {
                params.put("age_from", Utils.getFromUserDefaults(getActivity(), "param_valid_age_from"));
            }

            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_age_to").equals("")) {
                params.put("age_to", Utils.getFromUserDefaults(getActivity(), "param_valid_age_to"));
            }
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_search_country_name").equals("")) {
                params.put("location", Utils.getFromUserDefaults(getActivity(), "param_valid_search_country_name"));
            }
            // The params carry the user token, so only the page is logged
            Log.e("request params", "page_no=" + PagNo);
            // The page is marked as requested before the asynchronous post, so scroll events that
            // arrive meanwhile do not send the same page twice.
            Preveouse_PageNo = PagNo;
            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 60000 ms, which is 60 seconds.
            client.setTimeout(60000);
            client.post("https://api.example/chat/index.php/webservice/contact_all_chat",
                    params,
                    new GetContactAllUserListHandler());
        }

    }

    //Loads the cached users from the local database
    public void GetUserFromDatabse() {
        // Appends every cached row to FinalContactDataArray as it stands, then shows the whole
        // list.
        dba = new DBAdapter(getActivity());
        dba.open();
        contactuserData = dba.GetAllUserFromDatabse();
        dba.close();
        for (int a = 0; a < contactuserData.size(); a++) {
            FinalContactDataArray.add(contactuserData.get(a));
        }
        RefreshAdapterData(FinalContactDataArray);
    }

    //GetOnlineOrNewFromService;
    public void GetOnlineOrNewFromService(String URLFORSERVICE) {
        // Uses the same paging guard and parameters as GetAllUSerFromService. The argument picks
        // the endpoint and is passed to the handler, so the response lands in the matching list.
        if (Preveouse_PageNo == PagNo) {
            System.out.println("=====Already data is available");
        } else {
            System.out.println("=======Page========" + PagNo);
            RequestParams params = new RequestParams();
            params.put("user_id", Utils.getFromUserDefaults(getActivity(), "param_valid_userid"));
            params.put("user_token", Utils.getFromUserDefaults(getActivity(), "param_valid_usertoken"));
            params.put("page_no", PagNo);
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_search_gender").equals("")) {
                params.put("gender", Utils.getFromUserDefaults(getActivity(), "param_valid_search_gender"));
            }
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_age_from").equals("")) {
                params.put("age_from", Utils.getFromUserDefaults(getActivity(), "param_valid_age_from"));
            }

            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_age_to").equals("")) {
                params.put("age_to", Utils.getFromUserDefaults(getActivity(), "param_valid_age_to"));
            }
            if (!Utils.getFromUserDefaults(getActivity(), "param_valid_search_country_name").equals("")) {
                params.put("location", Utils.getFromUserDefaults(getActivity(), "param_valid_search_country_name"));
            }
            // The params carry the user token, so only the page is logged
            Log.e("request params", "page_no=" + PagNo);
            Preveouse_PageNo = PagNo;
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            if (URLFORSERVICE.equalsIgnoreCase("online")) {
                client.post("https://api.example/chat/index.php/webservice/contact_online_chat", params, new GetContactOnlineOrNewUSerListHandler("online"));
            } else if (URLFORSERVICE.equalsIgnoreCase("new")) {
                client.post("https://api.example/chat/index.php/webservice/contact_new_chat", params, new GetContactOnlineOrNewUSerListHandler("new"));
            }

        }
    }

    //ContactAllUserServiceHandler
    public class GetContactAllUserListHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // The body is decoded with the platform default charset before JSON parsing.
            String response = new String(bytes);
            // The response holds user tokens and passwords, so only its size is logged
            Log.e("Contat All user list", "" + response.length());
            // Starts a fresh page list and opens the database for the upserts below. The finally
            // block closes the database whatever happens.
            contactuserData = new ArrayList<>();
            dba = new DBAdapter(getActivity());
            dba.open();
            try {
                JSONObject jsonobject = new JSONObject(response);
                // Only status_code 1 counts as success. Any other code, a parse error or any other
                // exception sets Preveouse_PageNo back to PagNo - 1, so the same page is requested
                // again on the next scroll to the end.
                if (jsonobject.getInt("status_code") == 1) {
                    JSONArray jsonarray = jsonobject.getJSONArray("info");
                    for (int k = 0; k < jsonarray.length(); k++) {
                        dba.open();
                        JSONObject readjsonobject = jsonarray.getJSONObject(k);
                        Gson gson = new Gson();
                        // Gson maps each object of the info array onto a UsersDetails.
                        userdetailsdata = gson.fromJson(readjsonobject.toString(), UsersDetails.class);

                        // Upsert keyed on userId: a user already in the table is updated,
                        // otherwise a new row is added.
                        if (dba.IsRecordAvailbleinTbl_user(userdetailsdata.userId) > 0) {
                            dba.UpdatetblUserData(userdetailsdata.userId, userdetailsdata.firstName, userdetailsdata.lastName,
                                    userdetailsdata.email, userdetailsdata.password, userdetailsdata.displayName,
                                    userdetailsdata.gender, userdetailsdata.location, userdetailsdata.dob, userdetailsdata.mNo,
                                    userdetailsdata.userToken, userdetailsdata.deviceToken, userdetailsdata.deviceId,
                                    userdetailsdata.deviceType, userdetailsdata.profilePic, userdetailsdata.thirdpartyId,
                                    userdetailsdata.lastUpdate, userdetailsdata.loginThrough, userdetailsdata.isActive, userdetailsdata.age);
                        } else {
                            dba.AddtblUserData(userdetailsdata.userId, userdetailsdata.firstName, userdetailsdata.lastName,
                                    userdetailsdata.email, userdetailsdata.password, userdetailsdata.displayName,
                                    userdetailsdata.gender, userdetailsdata.location, userdetailsdata.dob, userdetailsdata.mNo, userdetailsdata.userToken,
                                    userdetailsdata.deviceToken, userdetailsdata.deviceId, userdetailsdata.deviceType, userdetailsdata.profilePic, userdetailsdata.thirdpartyId,
                                    userdetailsdata.lastUpdate, userdetailsdata.loginThrough, userdetailsdata.isActive, userdetailsdata.age);
                        }

                        contactuserData.add(userdetailsdata);
                    }
                    // Only this page is shuffled before it is appended, so earlier pages keep
                    // their order while each new page arrives in random order.
                    Collections.shuffle(contactuserData);
                    for (int a = 0; a < contactuserData.size(); a++) {
                        FinalContactDataArray.add(contactuserData.get(a));
                    }
                    // The whole accumulated list goes to RefreshAdapterData, not just this page.
                    RefreshAdapterData(FinalContactDataArray);
                    // PagNo rises only after a page has been stored and shown. With
                    // Preveouse_PageNo now one behind, the next end-of-grid call requests the
                    // following page.
                    PagNo++;
                } else {
                    Preveouse_PageNo = PagNo - 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Preveouse_PageNo = PagNo - 1;
            } catch (Exception e) {
                e.printStackTrace();
                Preveouse_PageNo = PagNo - 1;
            } finally {
                dba.close();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // The page was not had: the next scroll to the end asks for it again.
            Preveouse_PageNo = PagNo - 1;
        }
    }

    //GetContactOnlineOrNewUSerListHandler
    public class GetContactOnlineOrNewUSerListHandler extends AsyncHttpResponseHandler {

        /**
         * "online" or "new"; chooses which accumulated list receives the parsed page.
         */
        String STATUS_OF_SERVICE;

        public GetContactOnlineOrNewUSerListHandler(String STATUS_OF_SERVICE) {
            this.STATUS_OF_SERVICE = STATUS_OF_SERVICE;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            String response = new String(bytes);
            // The response holds user tokens and passwords, so only its size is logged
            Log.e("Contat All user list", "" + response.length());

            // Unlike the all handler, this one writes nothing to the database, so these tabs have
            // nothing to show offline.
            contactuserData = new ArrayList<>();
            try {
                JSONObject jsonobject = new JSONObject(response);
                if (jsonobject.getInt("status_code") == 1) {
                    JSONArray jsonarray = jsonobject.getJSONArray("info");
                    for (int k = 0; k < jsonarray.length(); k++) {
                        JSONObject readjsonobject = jsonarray.getJSONObject(k);
                        Gson gson = new Gson();
                        useronlinedetailsdata = gson.fromJson(readjsonobject.toString(), UsersDetails.class);
                        contactuserData.add(useronlinedetailsdata);
                    }
                    if (STATUS_OF_SERVICE.equalsIgnoreCase("online")) {
                        for (int a = 0; a < contactuserData.size(); a++) {
                            FinalContactonlineDataArray.add(contactuserData.get(a));
                        }
                        RefreshAdapterData(FinalContactonlineDataArray);
                    } else if (STATUS_OF_SERVICE.equalsIgnoreCase("new")) {
                        for (int a = 0; a < contactuserData.size(); a++) {
                            FinalContactNewDataArray.add(contactuserData.get(a));
                        }
                        RefreshAdapterData(FinalContactNewDataArray);
                    }
                    // PagNo advances whenever the status is 1, even for an empty info array, so an
                    // empty page still moves paging on to the next number.
                    PagNo++;
                } else {
                    Preveouse_PageNo = PagNo - 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Preveouse_PageNo = PagNo - 1;
            } catch (Exception e) {
                e.printStackTrace();
                Preveouse_PageNo = PagNo - 1;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // The page was not had: the next scroll to the end asks for it again.
            Preveouse_PageNo = PagNo - 1;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The end is reached when the last adapter position is visible and the last child's bottom
        // edge lies within the grid's height, so a partly visible last row does not count. Further
        // scroll events at the end reach the paging guard, which lets through at most one request
        // per page.
        if (gridview.getLastVisiblePosition() == gridview.getAdapter().getCount() - 1 &&
                gridview.getChildAt(gridview.getChildCount() - 1).getBottom() <= gridview.getHeight()) {
            // End has been reached
            if (isInternetPresent) {
                if (SERVICECALLINGSTATUS.equalsIgnoreCase("all")) {
                    GetAllUSerFromService();
                } else if (SERVICECALLINGSTATUS.equalsIgnoreCase("online")) {
                    GetOnlineOrNewFromService("online");
                } else if (SERVICECALLINGSTATUS.equalsIgnoreCase("new")) {
                    GetOnlineOrNewFromService("new");
                }
            }

        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Lifting the finger after scrolling up hides the main toolbar, and after scrolling down
        // shows it again. Any other state leaves the toolbar as it is.
        if (scrollState == ScrollState.UP) {
            MainActivity.mainActivity_obj.hideToolbar();
        } else if (scrollState == ScrollState.DOWN) {
            MainActivity.mainActivity_obj.showToolbar();
        }
    }

    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    public static int myLastVisiblePos;

    /**
     * An empty array leaves DataArray as it was. Otherwise DataArray becomes a new list holding
     * the same elements in the same order.
     */
    public void CopyArrayToDataArray(ArrayList<UsersDetails> array) {
        if (array.size() > 0) {
            DataArray = new ArrayList<>();
            for (int p = 0; p < array.size(); p++) {
                DataArray.add(array.get(p));
            }
        }
    }

    public void VisibleToolbar() {
        MainActivity.mainActivity_obj.showToolbar();
    }

    //GridviewDestroyOnTabarChange
    public void ReinitializeGridviewOnTabarClick(String Status) {
        // Stored first, so that later end-of-grid calls use this tab's service.
        SERVICECALLINGSTATUS = Status;
        if (Status.equalsIgnoreCase("all")) {
            // Only the chosen tab's list is replaced; the other two keep their users in memory
            // although the grid no longer shows them.
            FinalContactDataArray = new ArrayList<>();
            btnall.setTextColor(selectedcolor);
            // Disabling the chosen tab stops its touch listener, so tapping it again cannot reset
            // the list a second time.
            btnall.setEnabled(false);
            btnnew.setEnabled(true);
            btnonline.setEnabled(true);
            btnall.setTextColor(selectedcolor);
            btnall.setBackgroundResource(R.drawable.contact_all_btn_press_shape);
            btnnew.setBackgroundResource(R.drawable.contact_new_btn_default_shape);
            btnonline.setBackgroundResource(R.drawable.contact_online_btn_default_shape);
            btnonline.setTextColor(default_color);
            btnnew.setTextColor(default_color);
        } else if (Status.equalsIgnoreCase("online")) {
            FinalContactonlineDataArray = new ArrayList<>();
            btnonline.setTextColor(selectedcolor);
            btnall.setEnabled(true);
            btnnew.setEnabled(true);
            btnonline.setEnabled(false);
            btnonline.setBackgroundResource(R.drawable.contact_online_btn_press_shape);
            btnall.setBackgroundResource(R.drawable.contact_all_btn_default_shape);
            btnnew.setBackgroundResource(R.drawable.contact_new_btn_default_shape);
            btnall.setTextColor(default_color);
            btnnew.setTextColor(default_color);
        } else if (Status.equalsIgnoreCase("new")) {
            FinalContactNewDataArray = new ArrayList<>();
            btnnew.setTextColor(selectedcolor);
            btnall.setEnabled(true);
            btnnew.setEnabled(false);
            btnonline.setEnabled(true);
            btnnew.setBackgroundResource(R.drawable.contact_new_btn_press_shape);
            btnall.setBackgroundResource(R.drawable.contact_all_btn_default_shape);
            btnonline.setBackgroundResource(R.drawable.contact_online_btn_default_shape);
            btnall.setTextColor(default_color);
            btnonline.setTextColor(default_color);
        }
        // Paging restarts at page 1 with nothing requested yet.
        Preveouse_PageNo = 0;
        PagNo = 1;
        // The grid gets a new empty adapter, so the next RefreshAdapterData takes its non-null
        // branch and adds to this adapter.
        gridview.setAdapter(null);
        updatecontactAlllistadapter = new UpdateContactAllUserListAdapter(getActivity());
        gridview.setAdapter(updatecontactAlllistadapter);
        // Connectivity is checked again on each tab change. This value then steers the fetch in
        // the touch handler and later paging.
        isInternetPresent = cd.isConnectingToInternet();
    }

    public void RefreshAdapterData(ArrayList<UsersDetails> FinalArray) {
        CopyArrayToDataArray(FinalArray);
        // No adapter is set before the first refresh or tab change, so the first result creates
        // one here.
        if (gridview.getAdapter() == null) {
            updatecontactAlllistadapter = new UpdateContactAllUserListAdapter(getActivity());
            gridview.setAdapter(updatecontactAlllistadapter);
            updatecontactAlllistadapter.addAll(FinalArray);
        } else {
            // The footer is hidden while items are added and shown again afterwards.
            footers.setVisibility(View.INVISIBLE);
            updatecontactAlllistadapter.addAll(FinalArray);
            footers.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a new interstitial on each call, using the ad unit id from string resources, and
     * shows it once it has loaded. A load failure only reaches the superclass listener.
     */
    public void firsttimeloadad() {
        interstitialAds = new InterstitialAd(getActivity());
        interstitialAds.setAdUnitId(getResources().getString(R.string.full_id));
        AdRequest.Builder adRequest = new AdRequest.Builder();
        interstitialAds.loadAd(adRequest.build());
        interstitialAds.setAdListener(new ToastAdListener(getActivity()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                    if (interstitialAds.isLoaded()) {
                        interstitialAds.show();
                    }

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }
}
