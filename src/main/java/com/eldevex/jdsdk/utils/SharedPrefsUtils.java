/*
 * Wraps SharedPreferences in two separate ways. Instances come from a static cache keyed by file
 * name, and their getters and setters without a Context use that file and write with apply. The
 * methods that take a Context ignore that file, open the one named by listName and write each
 * value with commit. On top of them, a string list is stored as a count under key+"size" plus one
 * entry per index under key+i, so key "ids" with ["a", "b"] becomes idssize=2, ids0=a, ids1=b.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPrefsUtils {

    private SharedPreferences prefs;
    /**
     * This field is public and mutable, and changing it moves every Context-taking method of this
     * instance to another preferences file.
     */
    public String listName = "SharedPrefsStrList";
    private static Map<String, SharedPrefsUtils> instances = new HashMap<String, SharedPrefsUtils>();

    public static SharedPrefsUtils getInstance(Context context){
        return getInstance(context, "");
    }

    /**
     * Null, empty and all-whitespace names all map to "spUtils". The first call for a name creates
     * and caches the instance, so any Context passed later for that name is ignored.
     */
    public static SharedPrefsUtils getInstance(Context context , String name){
        SharedPrefsUtils spUtils;
        name = isBlank(name) ? "spUtils" : name;
        if ((spUtils = instances.get(name)) == null) {
            spUtils = new SharedPrefsUtils(context , name);
            instances.put(name, spUtils);
        }
        return spUtils;
    }

    private SharedPrefsUtils(Context context,String spName) {
        // Mode 0 is MODE_PRIVATE.
        prefs = context.getSharedPreferences(spName, 0);
    }

    public void putString(@NonNull String key, @NonNull String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(@NonNull String key) {
        return getStringWithDefault(key, "");
    }

    public String getStringWithDefault(@NonNull String key, @NonNull String value) {
        return prefs.getString(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(@NonNull String key) {
        return getBooleanWithDefault(key, false);
    }

    public boolean getBooleanWithDefault(@NonNull String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void putInt(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getSharedPreferences(listName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public void putString(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(listName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    //存储字符串数组
    public void putStringList(Context ctx, String key, List<String> stringList) {
        // A null list changes nothing. An empty list clears the old one and stores a count of 0.
        if (null != stringList) {
            // Removing the old list first drops stale entries: replacing three items with two
            // removes key2, which the new count would no longer cover.
            removeStringList(ctx, key);
            int size = stringList.size();
            putInt(ctx, key + "size", size);
            for (int i = 0; i < size; i++) {
                // Each entry is its own commit, so storing a list of n items takes n+1 commits
                // after the removals.
                putString(ctx, key + i, stringList.get(i));
            }
        }
    }
    public int getInt(Context ctx, String key, int defInt) {
        SharedPreferences sp = ctx.getSharedPreferences(listName, Context.MODE_PRIVATE);
        return sp.getInt(key, defInt);
    }
    public String getString(Context ctx, String key, String defStr) {
        SharedPreferences sp = ctx.getSharedPreferences(listName, Context.MODE_PRIVATE);
        return sp.getString(key, defStr);
    }
    //获取存储的字符串数组
    public List<String> getStringList(Context ctx, String key) {
        List<String> listSp = new ArrayList();
        // A missing count gives an empty list, and a missing entry within the count is added as
        // null.
        int size = getInt(ctx, key + "size", 0);
        for (int i = 0; i < size; i++) {
            listSp.add(getString(ctx, key + i, null));
        }
        return listSp;
    }
    //删除存放的字符数组
    public void removeStringList(Context ctx, String key) {
        int size = getInt(ctx, key + "size", 0);
        // Entries are found only through the count, so if no count is stored, nothing is removed.
        if (0 != size) {
            removeKey(ctx, key + "size");
            for (int i = 0; i < size; i++) {
                removeKey(ctx, key + i);
            }
        }
    }
    //按Key删除元素
    public void removeKey(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(listName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

}
