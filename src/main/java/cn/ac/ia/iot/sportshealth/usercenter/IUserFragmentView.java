/*
 * View contract for the user-center screen: the presenter pushes name, score, head image, upload
 * result and logout result to it.
 */
package cn.ac.ia.iot.sportshealth.usercenter;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IUserFragmentView extends BaseView {


    void refreshData();

    void initUserName(String username);

    void initUserScore(String score);

    void initUserHeadImg(String headImgUrl);

    void uploadHeadImgSuccess(String imgUrl);

    void logoutSuccess(String message);
}
