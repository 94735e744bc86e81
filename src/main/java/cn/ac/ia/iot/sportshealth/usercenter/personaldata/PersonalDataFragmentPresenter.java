/*
 * Fetches the signed-in user's profile from the server and turns it into the ordered rows of the
 * personal data screen. getPersonalDataInfo reads the stored user id and runs the request bound to
 * the fragment's lifecycle. On success it copies the reply into the static userData and then
 * builds the rows. The rows are labelled from the view's string resources and kept in
 * personalDataItemList, which is handed to the view and later edited in place by
 * updatePersonalDataInfo. The view must be a BaseFragment, or the casts here fail.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata;

import android.util.Log;

import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.UserCenterService;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemHeadPortrait;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemInfoDivide;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemText;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemTopDivide;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemUnchangeableText;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.UserData;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Describe: 个人资料界面presenter层
 */
public class PersonalDataFragmentPresenter extends BasePresenter<IPersonalDataFragmentView> {

    private static final String TAG = "PersonalDataFragmentPre";
    //保存获取的userData的数据
    private static UserData userData = new UserData();
    /**
     * Rows in display order. The view receives this same list object, and updatePersonalDataInfo
     * changes the rows inside it.
     */
    private List<PersonalDataItem> personalDataItemList = new ArrayList<>();

    public void getPersonalDataInfo() {
        // The view must be a BaseFragment. Its Context reads the stored user id that the request
        // sends.
        String userId = SharedPreferencesUtils.getInstance(((BaseFragment) getView()).getContext()).getUserId();

        RetrofitCreator.create(UserCenterService.class)
                .getPersonalData(userId)
                .compose(((BaseFragment) getView()).bindToLifecycle())
                .subscribeOn(Schedulers.io())               //在子线程做io操作
                .observeOn(AndroidSchedulers.mainThread())  //在主线程中展示结果
                .subscribe(new BaseNetObserver<UserData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registers the subscription with the base presenter through addDispose,
                        // after the base observer has handled it.
                        addDispose(d);
                    }

                    @Override
                    protected void onSuccess(UserData data) {
                        // A null reply replaces the shared static userData with an empty object.
                        // Otherwise each field is copied into the existing object, so the same
                        // instance stays in the static field.
                        if (data == null) {
                            userData = new UserData();
                        } else {
                            userData.setHeadImageUrl(data.getHeadImageUrl());
                            userData.setUserName(data.getUserName());
                            userData.setTel(data.getTel());
                            userData.setAreaName(data.getAreaName());
                            userData.setNickName(data.getNickName());
                            userData.setTrueName(data.getTrueName());
                            userData.setSexValue(data.getSexValue());
                            userData.setBirthday(data.getBirthday());
                            userData.setHeight(data.getHeight());
                            userData.setWeight(data.getWeight());
                            userData.setIdNumber(data.getIdNumber());
                            userData.setDisabilityTypeValue(data.getDisabilityTypeValue());
                            userData.setDisabilityLevelValue(data.getDisabilityLevelValue());
                            userData.setMedicalHistory(data.getMedicalHistory());
                        }

                        // Building the rows reads label strings through the view's resources, so
                        // this step needs the view to be attached.
                        setPersonalDataItemList();

                        if (getView() == null) {
                            return;
                        }
                        // Passes the presenter's own list object to the view.
                        getView().initPersonalDataInfo(personalDataItemList);

                    }

                    @Override
                    protected void onFail(NetException e) {
                        // The failure is logged and passed to the base observer, then shown as a
                        // toast with the exception's message if a view is still attached.
                        Log.e(TAG, "getPersonalData err : ");
                        super.onFail(e);
                        if (getView() == null) {
                            return;
                        }
                        getView().showToast(e.getMsg());
                    }
                });

    }

    public void updatePersonalDataInfo(String title, String info) {

        // Walks every row and updates each one whose key equals the edited title. Every match must
        // be a PersonalDataItemText, or the cast throws ClassCastException. The view is asked to
        // redraw once per match, and not at all when nothing matches.
        ListIterator<PersonalDataItem> listIterator = personalDataItemList.listIterator();
        while (listIterator.hasNext()) {
            PersonalDataItem personalDataItem = listIterator.next();
            // Example: an edit to the nickname row, index 6 of the 17 built rows, sets its info to
            // the new text and triggers one redraw.
            if (personalDataItem.getKey().equals(title)) {
                ((PersonalDataItemText) personalDataItem).setInfo(info);
                listIterator.set(personalDataItem);
                getView().updatePersonalDataInfo();
            }
        }
    }


    /**
     * Appends 17 rows to the list's existing contents. Index 0 is the top divider and 1 the head
     * portrait. Indexes 2 to 4 are read-only rows for user name, phone and area, and 5 is the info
     * divider. Indexes 6 to 15 are the ten editable text rows, and 16 is the closing divider.
     */
    private void setPersonalDataItemList() {
        PersonalDataItemTopDivide personalDataItemTopDivide = new PersonalDataItemTopDivide();
        personalDataItemList.add(personalDataItemTopDivide);

        PersonalDataItemHeadPortrait personalDataItemHeadPortrait = new PersonalDataItemHeadPortrait(userData.getHeadImageUrl());
        personalDataItemList.add(personalDataItemHeadPortrait);

        // In the read-only rows, the first constructor argument is the label taken from the view's
        // resources and the second is the value from userData.
        PersonalDataItemUnchangeableText personalDataItemUnchangeableTextUserName = new PersonalDataItemUnchangeableText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_user_name), userData.getUserName());
        personalDataItemList.add(personalDataItemUnchangeableTextUserName);

        PersonalDataItemUnchangeableText personalDataItemUnchangeableTextTel = new PersonalDataItemUnchangeableText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_tel), userData.getTel());
        personalDataItemList.add(personalDataItemUnchangeableTextTel);

        PersonalDataItemUnchangeableText personalDataItemUnchangeableTextArea = new PersonalDataItemUnchangeableText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_area), userData.getAreaName());
        personalDataItemList.add(personalDataItemUnchangeableTextArea);

        PersonalDataItemInfoDivide personalDataItemInfoDivide = new PersonalDataItemInfoDivide();
        personalDataItemList.add(personalDataItemInfoDivide);

        // Each editable text row passes true as its third constructor argument.
        PersonalDataItemText personalDataItemTextNickName = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_nick_name), userData.getNickName(), true);
        personalDataItemList.add(personalDataItemTextNickName);

        PersonalDataItemText personalDataItemTextTrueName = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_true_name), userData.getTrueName(), true);
        personalDataItemList.add(personalDataItemTextTrueName);

        PersonalDataItemText personalDataItemTextSex = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_sex), userData.getSexValue(), true);
        personalDataItemList.add(personalDataItemTextSex);

        PersonalDataItemText personalDataItemTextBirthday = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_birthday), userData.getBirthday(), true);
        personalDataItemList.add(personalDataItemTextBirthday);

        // Height and weight are the only values turned into text with String.valueOf before being
        // passed in.
        PersonalDataItemText personalDataItemTextHeight = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_height), String.valueOf(userData.getHeight()), true);
        personalDataItemList.add(personalDataItemTextHeight);

        PersonalDataItemText personalDataItemTextWeight = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_weight), String.valueOf(userData.getWeight()), true);
        personalDataItemList.add(personalDataItemTextWeight);

        PersonalDataItemText personalDataItemTextIdNumber = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_id_number), userData.getIdNumber(), true);
        personalDataItemList.add(personalDataItemTextIdNumber);

        PersonalDataItemText personalDataItemTextDisabilityCategories = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_disability_categories), userData.getDisabilityTypeValue(), true);
        personalDataItemList.add(personalDataItemTextDisabilityCategories);

        PersonalDataItemText personalDataItemTextDisabilityDegree = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_disability_degree), userData.getDisabilityLevelValue(), true);
        personalDataItemList.add(personalDataItemTextDisabilityDegree);

        PersonalDataItemText personalDataItemTextChronicIllness = new PersonalDataItemText(((BaseFragment) getView()).getResources().getString(R.string.personal_data_title_chronic_illness), userData.getMedicalHistory(), true);
        personalDataItemList.add(personalDataItemTextChronicIllness);

        // A second PersonalDataItemTopDivide instance closes the list.
        PersonalDataItemTopDivide personalDataItemTopDivideBottom = new PersonalDataItemTopDivide();
        personalDataItemList.add(personalDataItemTopDivideBottom);
    }

}
