/*
 * Fetches the current user's collection list from the server and hands the parsed items to the
 * view. refreshCollectionInfo empties the shared collections list before each request, because
 * getCollectionInfo appends to it. The request runs on an IO thread, its response is handled on
 * the main thread, and it is bound to the view's lifecycle. A JSON result of 0 becomes a toast of
 * the server's msg instead of a list.
 */
package cn.ac.ia.iot.sportshealth.usercenter.collection;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.CheckLoginStateUtils;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.collection.bean.Collection;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragmentPresenter extends BasePresenter<ICollectionFragmentView> {

    /**
     * Filled by getCollectionInfo and passed to the view as it is; refreshCollectionInfo empties
     * it first.
     */
    private List<Collection> collections;

    public CollectionFragmentPresenter() {
        collections = new ArrayList<>();
    }

    /**
     * The casts require the attached view to be a BaseFragment, which supplies both the context
     * for reading the user id and the lifecycle binding.
     */
    void getCollectionInfo() {
        RetrofitCreator
                .create(UserCenterService.class)
                .getCollection(SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId())
                .compose(((BaseFragment) getView()).<ResponseBody>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDispose(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            CheckLoginStateUtils.checkCookieAvailable(jsonObject);
                            // A result of 0 means the request was refused, so initCollection is
                            // not called and the list keeps its old rows.
                            if (jsonObject.getInt("result") == 0) {
                                getView().showToast(jsonObject.getString("msg"));
                                return;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each array element is turned back into a JSON string and parsed into
                            // a Collection; an empty array still reaches initCollection as an
                            // empty list, which the view shows as the empty state.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Collection collection = JsonUtils.getInstance().parseObject(
                                        String.valueOf(jsonArray.get(i)), Collection.class);
                                collections.add(collection);
                            }
                            getView().initCollection(collections);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Clearing first stops repeated loads from stacking rows: without it, two loads of 3 items
     * would give 6.
     */
    void refreshCollectionInfo() {
        collections.clear();
        getCollectionInfo();
    }
}
