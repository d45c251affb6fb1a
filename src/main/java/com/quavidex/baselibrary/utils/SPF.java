/*
 * Static helpers read and write typed values, whole maps and key presence in Android
 * SharedPreferences. Every operation first gets its store from getSharedPreferences. A null name
 * selects the app's default preferences. Any other name opens that named file with the given mode.
 * Overloads without a name pass null, and overloads without a mode pass 0, so the shortest forms
 * all use the default store. Each write opens its own editor and calls commit, which writes
 * synchronously before the method returns; the class keeps no state between calls.
 */
package com.quavidex.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Has no fields and only static methods, so every call resolves its store again from the Context
 * it is given.
 */
public class SPF {

    /**
     * Resolves the store that every other method uses. For a null name the mode is never read and
     * the default store is returned. Otherwise the name and mode go to
     * Context.getSharedPreferences; for example ("settings", 0) opens the private file named
     * settings, since 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getSharedPreferences(Context context, String shared_name, int mode) {
        SharedPreferences mSharedPreferences = null;
        if (null == shared_name){
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            mSharedPreferences = context.getSharedPreferences(shared_name, mode);
        }
        return mSharedPreferences;
    }

    /**
     * Returns defValue when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds a non-String value, for example one written by setIntValue.
     */
    public static String getString(Context context, String shared_name, String key,String defValue, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, the value that every shorter overload in this class
     * supplies.
     */
    public static String getString(Context context, String shared_name, String key,String defValue) {
        return getString(context, shared_name, key, defValue,0);
    }

    /**
     * Passing null as the name routes to the default store, where getSharedPreferences ignores the
     * mode, so the mode argument has no effect through this overload.
     */
    public static String getString(Context context,  String key, String defValue, int mode) {
        return getString(context, null, key, defValue, mode);
    }

    public static String getString(Context context,  String key, String defValue) {
        return getString(context, null, key, defValue, 0);
    }

    /**
     * Reads go through the same store resolution as writes, so a flag set with a name must be read
     * back with the same name to be found.
     */
    public static boolean getBoolean(Context context, String shared_name, String key,boolean defValue, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String shared_name, String key,boolean defValue) {
        return getBoolean(context, shared_name, key, defValue,0);
    }

    public static boolean getBoolean(Context context, String key,boolean defValue, int mode) {
        return getBoolean(context, null, key, defValue, mode);
    }

    public static boolean getBoolean(Context context, String key,boolean defValue) {
        return getBoolean(context, null, key, defValue, 0);
    }

    /**
     * Types are not widened on read: a value stored with setIntValue is an Integer, so reading it
     * back with getLong throws ClassCastException instead of converting it.
     */
    public static long getLong(Context context, String shared_name, String key,long defValue, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getLong(key, defValue);
    }

    public static long getLong(Context context, String shared_name, String key,long defValue) {
        return getLong(context, shared_name, key, defValue,0);
    }

    public static long getLong(Context context, String key,long defValue, int mode) {
        return getLong(context, null, key, defValue, mode);
    }

    public static long getLong(Context context, String key,long defValue) {
        return getLong(context, null, key, defValue, 0);
    }

    public static int getInt(Context context, String shared_name, String key,int defValue, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(Context context, String shared_name, String key,int defValue) {
        return getInt(context, shared_name, key, defValue,0);
    }

    public static int getInt(Context context, String key,int defValue, int mode) {
        return getInt(context, null, key, defValue, mode);
    }

    public static int getInt(Context context, String key,int defValue) {
        return getInt(context, null, key, defValue, 0);
    }

    /**
     * A value stored with setFloatValue comes back as a float, so values that need full double
     * precision lose precision when they are stored here.
     */
    public static float getFloat(Context context, String shared_name, String key,float defValue, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getFloat(key, defValue);
    }

    public static float getFloat(Context context, String shared_name, String key,float defValue) {
        return getFloat(context, shared_name, key, defValue,0);
    }

    public static float getFloat(Context context, String key,float defValue, int mode) {
        return getFloat(context, null, key, defValue, mode);
    }

    public static float getFloat(Context context, String key,float defValue) {
        return getFloat(context, null, key, defValue, 0);
    }

    /**
     * Returns every entry of the resolved store, with each value keeping the type it was written
     * with. setAll relies on this when the map is written back. The returned map must not be
     * modified by the caller.
     */
    public static Map<String, ?> getAll(Context context, String shared_name, int mode){
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        return sharedPreferences.getAll();
    }

    public static Map<String, ?> getAll(Context context, String shared_name){
        return getAll(context, shared_name, 0);
    }

    public static Map<String, ?> getAll(Context context, int mode){
        return getAll(context, null, mode);
    }

    public static Map<String, ?> getAll(Context context ){
        return getAll(context, null, 0);
    }

    /**
     * Each call opens a new editor and commits it at once, so a series of calls costs one disk
     * write per value. A null value makes putString remove the key. The success flag from commit
     * is not passed back to the caller.
     */
    public static void setStringValue(Context context, String shared_name, String key,String value, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setStringValue(Context context, String shared_name, String key,String value) {
        setStringValue(context, shared_name, key, value, 0);
    }

    public static void setStringValue(Context context,String key,String value, int mode) {
        setStringValue(context, null, key, value, mode);
    }

    public static void setStringValue(Context context,String key,String value) {
        setStringValue(context, null, key, value, 0);
    }

    public static void setBooleanValue(Context context, String shared_name, String key,boolean value, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Delegates with mode 0, the same mode that every other short overload uses.
     */
    public static void setBooleanValue(Context context, String shared_name, String key,boolean value) {
        setBooleanValue(context, shared_name, key, value, 0);
    }

    public static void setBooleanValue(Context context,String key,boolean value, int mode) {
        setBooleanValue(context, null, key, value, mode);
    }

    public static void setBooleanValue(Context context,String key,boolean value) {
        setBooleanValue(context, null, key, value, 0);
    }

    /**
     * Same single-put, single-commit pattern as the other setters; the stored Long can only be
     * read back through getLong.
     */
    public static void setLongValue(Context context, String shared_name, String key,long value, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setLongValue(Context context, String shared_name, String key,long value) {
        setLongValue(context, shared_name, key, value, 0);
    }

    public static void setLongValue(Context context,String key,long value, int mode) {
        setLongValue(context, null, key, value, mode);
    }

    public static void setLongValue(Context context,String key,long value) {
        setLongValue(context, null, key, value, 0);
    }

    /**
     * The stored Integer can only be read back through getInt; getLong or getFloat on this key
     * throws ClassCastException.
     */
    public static void setIntValue(Context context, String shared_name, String key,int value, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setIntValue(Context context, String shared_name, String key,int value) {
        setIntValue(context, shared_name, key, value, 0);
    }

    public static void setIntValue(Context context,String key,int value, int mode) {
        setIntValue(context, null, key, value, mode);
    }

    public static void setIntValue(Context context,String key,int value) {
        setIntValue(context, null, key, value, 0);
    }

    public static void setFloatValue(Context context, String shared_name, String key,float value, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setFloatValue(Context context, String shared_name, String key,float value) {
        setFloatValue(context, shared_name, key, value, 0);
    }

    public static void setFloatValue(Context context,String key,float value, int mode) {
        setFloatValue(context, null, key, value, mode);
    }

    public static void setFloatValue(Context context,String key,float value) {
        setFloatValue(context, null, key, value, 0);
    }


    /**
     * Writes all entries through one editor and one commit, so they are saved together in a single
     * disk write. Each value is stored according to its runtime type; for example {"a": 1, "b":
     * 1L} stores "a" as an int and "b" as a long. Values of any other type, including null and
     * Double, are skipped without error.
     */
    public static void setAll(Context context,Map<String, ?> values, String shared_name, int mode){
        SharedPreferences sharedPreferences = getSharedPreferences(context, shared_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Looks up each value through get on the key set, so a map whose get does not match its
        // keys would store nulls, and those are skipped.
        for (String key :  values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float)value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer)value);
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            }
        }
        editor.commit();
    }

    /**
     * Reports whether the key exists regardless of the type of its value, so callers can tell a
     * stored value that equals the default from a missing one.
     */
    public static boolean contain(Context context, String share_name, String key, int mode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, share_name, mode);
        return sharedPreferences.contains(key);
    }

    public static boolean contain(Context context, String key, int mode) {
        return contain(context, null, key, mode);
    }

    public static boolean contain(Context context, String share_name, String key) {
        return contain(context, share_name, key, 0);
    }

    public static boolean contain(Context context,String key) {
        return contain(context, null, key, 0);
    }

    /**
     * Removing a key that is absent still opens an editor and commits, leaving the store
     * unchanged.
     */
    public static void remove(Context context,String share_name, String key, int mode){
        SharedPreferences sharedPreferences = getSharedPreferences(context, share_name, mode);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void remove(Context context,String share_name, String key){
        remove(context, share_name, key, 0);
    }

    /**
     * Empties only the default store; named stores are left as they are. Within one editor, clear
     * is applied before any puts, and there are none here, so the store ends up empty.
     */
    public static void clear(Context context){
        SharedPreferences preferences = getSharedPreferences(context, null, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().commit();
    }


}
