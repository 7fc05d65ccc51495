/*
 * Stores one TIME object as JSON in a private SharedPreferences file, with Constants.TIME as both
 * file name and key, so saving, reading back and clearing all share one entry.
 */
package com.renredor.scheduler;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Utils {
    public static void saveToPrefrence(Context context, TIME time){
        SharedPreferences mPrefs = context.getSharedPreferences(Constants.TIME, context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(time);
        prefsEditor.putString(Constants.TIME, json);
        // commit() writes synchronously before returning, so a retrieval straight after sees the
        // new value.
        prefsEditor.commit();
    }
    
    /**
     * Reverses saveToPrefrence by handing the stored JSON string back to Gson to rebuild a TIME.
     */
    public static TIME retrivefromPrefrence(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(Constants.TIME, context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString(Constants.TIME, "");
        TIME obj = gson.fromJson(json, TIME.class);
        return obj;
    }
    
    public static void clearShared(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences(Constants.TIME, context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Only this key is removed, and later retrievals fall back to the default string.
        prefsEditor.remove(Constants.TIME);
        prefsEditor.commit();
    }
}
