/*
 * Stores lists of objects in a private SharedPreferences file as Gson JSON under a string key, and
 * reads them back as lists. The constructor opens the named file and keeps one editor, which every
 * write reuses and commits synchronously.
 */
package cn.ac.ia.iot.sportshealth.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPUtils {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SPUtils(Context context, String configName){
        preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public <T> void setDataList(String tag, List<T> datalist){

        // A null or empty list removes the key instead of storing "[]", so a later read gets an
        // empty list.
        if(null == datalist || datalist.size() <= 0){
            editor.remove(tag);
            editor.commit();
            return;
        }

        Gson gson = new Gson();
        String json = gson.toJson(datalist);
        editor.remove(tag);
        editor.putString(tag, json);
        editor.commit();

    }

    /**
     * arrayClass must be T's array type, such as Foo[].class, so Gson can build a concrete array.
     * A missing key gives a growable ArrayList, but a stored one comes back from Arrays.asList,
     * which is fixed-size.
     */
    public <T> List<T> getDataList(String tag, Class<T[]> arrayClass){
        List<T> datalist=new ArrayList<T>();
        String strJson = preferences.getString(tag, null);
        if(null == strJson){
            return datalist;
        }
        Gson gson = new Gson();
        T[] objs = gson.fromJson(strJson, arrayClass);
        datalist = Arrays.asList(objs);
        return datalist;
    }

}
