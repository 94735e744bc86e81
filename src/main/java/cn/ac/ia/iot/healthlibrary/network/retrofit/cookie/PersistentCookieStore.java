/*
 * Stores OkHttp cookies in SharedPreferences so that they outlive the process: saveFromResponse
 * writes or removes one entry per cookie, and loadForRequest parses every entry back and returns
 * those still valid for the request URL.
 */
package cn.ac.ia.iot.healthlibrary.network.retrofit.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar kept in the prefs file "cookies_prefs", one entry per cookie (name, domain, path),
 * so every instance sees the same cookies and the session survives a restart.
 */
public class PersistentCookieStore implements CookieJar {
    private static final String PREFS_NAME = "cookies_prefs";
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Cookie cookie : cookies) {
            String key = cookie.name() + "@" + cookie.domain() + cookie.path();
            // An already expired cookie, which is how servers delete one, removes its entry
            // instead of storing it.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            // Everything after the first @ is domain plus path, used as the origin URL when
            // parsing the stored string.
            String host = key.substring(key.indexOf('@') + 1);
            Cookie cookie = Cookie.parse(HttpUrl.get("http://" + host), (String) entry.getValue());
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public void removeAll() {
        // Clears every stored cookie, ending the saved session.
        mPrefs.edit().clear().apply();
    }
}
