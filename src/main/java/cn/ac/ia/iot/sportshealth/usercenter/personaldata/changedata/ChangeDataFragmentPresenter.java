/*
 * Loads option lists and saves edited personal-data fields through the user-center service,
 * reporting back to an IChangeDataFragmentView. getSelectItem fetches the options for a choice
 * field and passes them to initSelectList. saveUpdate picks one update request by comparing the
 * title with string resources, then signals saveUpdateSuccess or shows a toast. Every request runs
 * on the io scheduler, delivers on the Android main thread, is bound to the fragment's lifecycle
 * and passes its Disposable to addDispose. Both methods cast getView() to BaseFragment, so the
 * view must be a BaseFragment and must be attached when either method is called.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata;

import android.content.Context;
import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.bean.ItemSelected;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps no state of its own besides the log tag, and nothing guards against repeats, so two quick
 * saves of the same field send two separate requests.
 */
public class ChangeDataFragmentPresenter extends BasePresenter<IChangeDataFragmentView> {

    /**
     * Log tag for the error lines written in the failure callbacks.
     */
    private static final String TAG = "ChangeDataFragmentPrese";

    /**
     * Loads the options for the choice field named by selectCode. The view always receives a list
     * if it is still attached: the server's list on success, or an empty ArrayList on failure.
     */
    public void getSelectItem(String selectCode) {
        // A new service proxy is made on each call. compose(bindToLifecycle()) ends the stream
        // with the fragment's lifecycle. subscribeOn(io) keeps the network call off the main
        // thread, and observeOn(mainThread) delivers the callbacks on the UI thread, where they
        // may touch the view.
        RetrofitCreator.create(UserCenterService.class).getSelectItem(selectCode, "1", "1", "100")
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetObserver<List<ItemSelected>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Calling super first keeps BaseNetObserver's own subscribe handling. The
                        // same Disposable is then passed to addDispose, which is the pattern
                        // repeated in every observer in this class.
                        super.onSubscribe(d);
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(List<ItemSelected> itemSelecteds) {
                        // The fragment can be detached while the request is in flight, so
                        // getView() is checked again when the answer arrives rather than trusted
                        // from call time.
                        if (getView() == null) {
                            return;
                        }
                        getView().initSelectList(itemSelecteds);
                    }

                    @Override
                    protected void onFail(NetException e) {
                        // Logs the error and lets BaseNetObserver's default failure handling run.
                        // It then still calls initSelectList with an empty list, so the view can
                        // build a selector with no options.
                        Log.e(TAG, "getPersonalData err : ");
                        super.onFail(e);
                        if (getView() != null) {
                            getView().initSelectList(new ArrayList<ItemSelected>());
                        }
                    }
                });
    }

    /**
     * Saves one field. title selects the field by equality with a string resource. data carries
     * text or numeric input, and selectItemValue carries the chosen option for sex, disability
     * type and disability degree. A title that matches no resource sends nothing and calls nothing
     * on the view.
     */
    public void saveUpdate(final String title, final String data, final int selectItemValue) {
        // Read once at call time; every branch uses it to look up the stored user id that is sent
        // with the update.
        final Context context = ((BaseFragment) getView()).getContext();
        // Titles are compared with localized resource strings, so the caller must pass exactly the
        // text the fragment got from these same resources.
        if (((BaseFragment) getView()).getString(R.string.personal_data_title_nick_name).equals(title)) {
            // The nickname is sent as typed, with no local format check.
            RetrofitCreator.create(UserCenterService.class).updateNickName(SharedPreferencesUtils.getInstance(context).getUserId(), data)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            // saveUpdateSuccess is the only success signal to the view; the
                            // server's result string is never read.
                            getView().saveUpdateSuccess();
                            // The new nickname string itself is posted on the default EventBus, so
                            // any subscriber to String events receives it. Only this branch posts
                            // an event, and only when the view is still attached.
                            EventBus.getDefault().post(data);
                        }

                        @Override
                        protected void onFail(NetException e) {
                            // A failure whose message equals this exact server text is treated as
                            // a successful save. Every other failure is logged and handed to
                            // BaseNetObserver's default handling. All branches except the
                            // ID-number one follow this same rule.
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateNickName err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_true_name).equals(title)) {
            // The true name, like the nickname, is sent from data without local checks.
            RetrofitCreator.create(UserCenterService.class).updateTrueName(SharedPreferencesUtils.getInstance(context).getUserId(), data)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateTrueName err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_sex).equals(title)) {
            // Sex is a choice field, so selectItemValue is sent and data is ignored.
            RetrofitCreator.create(UserCenterService.class).updateSex(SharedPreferencesUtils.getInstance(context).getUserId(), selectItemValue)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateSex err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_birthday).equals(title)) {
            // The birthday is sent as the string in data; its format is not checked here.
            RetrofitCreator.create(UserCenterService.class).updateBirthday(SharedPreferencesUtils.getInstance(context).getUserId(), data)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateBirthday err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_height).equals(title)) {
            // data must be a whole number string, such as "170". Anything else, like "170.5" or an
            // empty string, is reported locally and no request is sent.
            if (!data.matches("[0-9]{1,9}")) {
                // Invalid input stops here with a toast and no request, and saveUpdateSuccess is
                // not called.
                getView().showToast("格式错误，请检查");
                return;
            }
            // At most nine digits means the largest accepted value is 999999999, which is below
            // Integer.MAX_VALUE (2147483647), so parseInt cannot overflow. Leading zeros pass, so
            // "0170" is sent as 170.
            RetrofitCreator.create(UserCenterService.class).updateHeight(SharedPreferencesUtils.getInstance(context).getUserId(), Integer.parseInt(data))
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateHeight err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_weight).equals(title)) {
            // Same rule as height: data must be a whole number, for example "65".
            if (!data.matches("[0-9]{1,9}")) {
                // Same early exit as height: a toast, no request and no success callback.
                getView().showToast("格式错误，请检查");
                return;
            }
            // Parsed the same way as height, so "65" is sent as the int 65.
            RetrofitCreator.create(UserCenterService.class).updateWeight(SharedPreferencesUtils.getInstance(context).getUserId(), Integer.parseInt(data))
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateWeight err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_id_number).equals(title)) {
            // Accepted forms: 15 digits, 17 digits followed by x or X, 18 digits, 20 digits, or
            // 20 digits followed by b and one digit. The pattern is compiled again on every save.
            Pattern pattern = Pattern.compile(
                    "^[0-9]{15,15}$"
                            + "|^[0-9]{17,17}[xX]$"
                            + "|^[0-9]{18,18}$"
                            + "|^[0-9]{20,20}$"
                            + "|[0-9]{20,20}b\\d$");
            // matches() requires the whole input to fit one alternative. For example,
            // "12345678901234567X" (17 digits plus X) passes, while "12345678901234567" (17 digits
            // alone) fails.
            Matcher matcher = pattern.matcher(data);
            if (matcher.matches()) {
                RetrofitCreator.create(UserCenterService.class).updateIdNumber(SharedPreferencesUtils.getInstance(context).getUserId(), data)
                        .compose(((BaseFragment) getView()).bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseNetObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                addDispose(d);
                            }

                            @Override
                            protected void onSuccess(String result) {
                                if (getView() == null) {
                                    return;
                                }
                                getView().saveUpdateSuccess();
                            }

                            @Override
                            protected void onFail(NetException e) {
                                // Unlike the other branches, an ID-number failure is never turned
                                // into success. Its message is shown to the user, and the default
                                // handling still runs afterwards.
                                if (e != null && getView() != null) {
                                    getView().showToast(e.getMsg());
                                }
                                super.onFail(e);
                            }
                        });
            } else {
                // A rejected ID number gets the same format toast as height and weight, and no
                // request is made.
                getView().showToast("格式错误，请检查");
            }
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_disability_categories).equals(title)) {
            // Disability type is a choice field that sends selectItemValue; data is not used.
            RetrofitCreator.create(UserCenterService.class).updateDisabilityType(SharedPreferencesUtils.getInstance(context).getUserId(), selectItemValue)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateDisabilityType err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_disability_degree).equals(title)) {
            // Disability degree also sends selectItemValue rather than data.
            RetrofitCreator.create(UserCenterService.class).updateDisabilityLevel(SharedPreferencesUtils.getInstance(context).getUserId(), selectItemValue)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateDisabilityLevel err : ");
                                super.onFail(e);
                            }
                        }
                    });
        } else if (((BaseFragment) getView()).getString(R.string.personal_data_title_chronic_illness).equals(title)) {
            // The chronic illness history is sent as free text from data, unchecked.
            RetrofitCreator.create(UserCenterService.class).updateMedicalHistory(SharedPreferencesUtils.getInstance(context).getUserId(), data)
                    .compose(((BaseFragment) getView()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDispose(d);
                        }

                        @Override
                        protected void onSuccess(String result) {
                            if (getView() == null) {
                                return;
                            }
                            getView().saveUpdateSuccess();
                        }

                        @Override
                        protected void onFail(NetException e) {
                            if (e.getMsg().equals("当前没有数据") && getView() != null) {
                                getView().saveUpdateSuccess();
                            } else {
                                Log.e(TAG, "updateMedicalHistory err : ");
                                super.onFail(e);
                            }
                        }
                    });
        }
    }
}
