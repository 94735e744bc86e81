/*
 * Callbacks the home presenter uses to update the screen with articles, training counts and
 * app-update progress.
 */
package cn.ac.ia.iot.sportshealth.home;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.home.bean.CommonSense;
import cn.ac.ia.iot.sportshealth.home.bean.PersonalCount;

import java.util.List;

public interface IHomeFragmentView extends BaseView {
    void initCommonSense(List<CommonSense> commonSenseList);

    void addCommonSense(List<CommonSense> commonSenseList);

    void onInitCommonSenseError(String info);

    void onNoMoreData();

    void onPersonalCountSuccess(PersonalCount data);

    void refreshData();

    void showDownloadDialog(boolean cancelable, String url);

    /**
     * Receives 0 to 100 while downloading, -1 once the APK is saved, and 404 on failure.
     */
    void updateProgressDialog(int progress);
}
