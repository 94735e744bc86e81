/*
 * Builds service proxies from one lazily created Retrofit whose OkHttp client keeps cookies in
 * PersistentCookieStore, so every service shares the session.
 */
package cn.ac.ia.iot.healthlibrary.network.retrofit;

import android.content.Context;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.app.ApplicationDelegate;
import cn.ac.ia.iot.healthlibrary.network.retrofit.cookie.PersistentCookieStore;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app: base URL from the string setting base_url, Gson bodies, RxJava2
 * Observables and the persistent session cookie.
 */
public class RetrofitCreator {
    private static Retrofit sRetrofit;

    /**
     * Each call makes a new proxy, but all proxies share the same Retrofit and client.
     */
    public static <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * Synchronized so that threads calling for the first time at once still build a single
     * instance; ApplicationDelegate.init must have run, because the context comes from it.
     */
    private static synchronized Retrofit getRetrofit() {
        if (sRetrofit == null) {
            Context context = ApplicationDelegate.getAppContext();
            OkHttpClient client = new OkHttpClient.Builder()
                    .cookieJar(new PersistentCookieStore(context))
                    .build();
            // Retrofit rejects a base URL whose path does not end in a slash.
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return sRetrofit;
    }
}
