package com.example.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stores a string list in the "NotificationData" preferences as keys "val0" to "valN-1", plus
 * "size".
 */
public class NotificationPreference {

    Context context;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ArrayList<String> data;

    public NotificationPreference(Context context) {

        this.context=context;

        sharedPrefs = context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();


    }

    public void SaveNotification(ArrayList<String> myArrayList) {

        // Clearing first removes entries left over from a longer earlier list.
        editor.clear();

        for (int i = 0; i < myArrayList.size(); i++) {

            editor.putString("val" + i, myArrayList.get(i));
        }

        editor.putInt("size", myArrayList.size());

        editor.commit();
    }


    public ArrayList<String> GetNotificationData() {

        try {
            data=new ArrayList<>();
            int size = sharedPrefs.getInt("size", 0);
            for (int i = 0; i < size; i++) {
                // A missing entry reads as the string "null".
                data.add(sharedPrefs.getString("val" + i, "null"));
            }
            return data;
        }
        catch (Exception e)
        {
            return data;
        }

    }

    /**
     * Drops every entry whose text before the first ':' equals USERID. If none remain, storage is
     * left empty.
     */
    public void RemoveNotiFication( String USERID ){

        data= GetNotificationData();

        Iterator<String> itr = data.iterator();
        while(itr.hasNext()) {
           String lineData=itr.next();
            String Removeval[]=lineData.split(":");

            if (Removeval[0].equals(USERID)) {
                itr.remove();
            }
        }
        editor.clear();
        editor.commit();
        if(data.size()>0) {
            SaveNotification(data);
        }
    }

}
