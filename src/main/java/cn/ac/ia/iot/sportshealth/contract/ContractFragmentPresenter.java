/*
 * Loads the contacts for one user from ContractService and passes them to the view. It asks for
 * page 1 with a limit of 1000 so the whole list comes in one call, runs the request on the IO
 * scheduler, delivers the result on the main thread, and ties it to the fragment's lifecycle. A
 * failure is reported to the view as an empty list.
 */
package cn.ac.ia.iot.sportshealth.contract;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.contract.bean.Contact;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContractFragmentPresenter extends BasePresenter<IContractFragmentView> {
    private static final String TAG = "ContractFragmentPresent";

    void getContract(String userId) {
        Log.e(TAG, userId);
        RetrofitCreator.create(ContractService.class).getContact(userId, 1, 1000)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<Contact>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // 将订阅者 传递给Fragment或Activity，由其来管理
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(List<Contact> data) {
                        List<Contact> contacts;
                        // Turns a null body into an empty list, because reloadData calls size() on
                        // what it receives.
                        if (data == null) {
                            contacts = new ArrayList<>();
                        } else {
                            contacts = data;
                        }
                        // The view may be detached by the time the response arrives, so the result
                        // is dropped in that case.
                        if (getView() != null) {
                            getView().reloadData(contacts);
                        }
                    }

                    @Override
                    protected void onFail(NetException e) {
                        Log.e(TAG, "request err : ");
                        super.onFail(e);

                        if (getView() != null) {
                            // Sends an empty list so the view stops its spinner and shows the
                            // empty state; to the view, a failure looks the same as having no
                            // contacts.
                            getView().reloadData(new ArrayList<>());
                        }
                    }
                });
    }
}
