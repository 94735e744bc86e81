/*
 * Shared by the three area presenters: it requests the children of a parent id, passes each one to
 * the callback and then signals completion, all on the main thread.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.presenter;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.sportshealth.sign.SignService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the child areas of parentId ({"result":1,"data":[{"id":..,"name":..}]}) and hands them
 * over on the main thread.
 */
class AreaLoader {
    interface Callback {
        void onArea(int id, String name);

        void onDone();
    }

    static void load(int parentId, Callback callback) {
        RetrofitCreator.create(SignService.class)
                .getArea(parentId)
                .map(body -> new JSONObject(body.string()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // A reply without a data array makes optJSONArray return null, so the loop
                    // stops at once and onDone still reports an empty list.
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject area = data.getJSONObject(i);
                        // A malformed entry makes getInt or getString throw, which ends the stream
                        // in the error handler, so onDone is never called for this load.
                        callback.onArea(area.getInt("id"), area.getString("name"));
                    }
                    callback.onDone();
                }, e -> Log.e("AreaLoader", "getArea " + parentId, e));
    }
}
