/*
 * Sends a password change to the user center service and reports the outcome to the view. The
 * request runs on an IO thread and its result arrives on the main thread. It is bound to the
 * fragment's lifecycle.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changePassword;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordFragmentPresenter extends BasePresenter<IChangePasswordFragmentView>{
    public void changePassword(String oldPWD, String newPWD) {
        RetrofitCreator.create(UserCenterService.class)
                .changePassword(oldPWD, newPWD)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        // The server's result string is ignored; a fixed success message goes to
                        // the view.
                        getView().changePasswordSuccess("修改成功");
                    }

                    @Override
                    protected void onFail(NetException e) {
                        // Base failure handling runs first, then the exception's message is shown
                        // as a toast.
                        super.onFail(e);
                        getView().showToast(e.getMsg());
                    }
                });
    }
}
