/*
 * Callbacks the about presenter uses to prompt for an update and report download progress, where
 * 404 means failure and -1 means completion.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.about;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IAboutFragmentView extends BaseView {

    void showDownloadDialog(boolean cancelable, String downloadUrl);

    void updateProgressDialog(int percent);
}
