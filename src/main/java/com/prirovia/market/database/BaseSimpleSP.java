/*
 * Stores and reads boolean and string values in one private SharedPreferences file shared by every
 * subclass. Each call fetches the preferences anew, and each write goes through a fresh editor
 * that commits at once.
 */
package com.prirovia.market.database;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSimpleSP {

    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("prirovia_sharepreference", Context.MODE_PRIVATE);
    }

    protected static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * commit writes synchronously and returns whether the write reached storage, so callers get
     * that result directly.
     */
    public static boolean store(Context context, String key, boolean value) {
        return getEditor(context).putBoolean(key, value).commit();
    }

    public static boolean store(Context context, String key, String value) {
        return getEditor(context).putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }
}
