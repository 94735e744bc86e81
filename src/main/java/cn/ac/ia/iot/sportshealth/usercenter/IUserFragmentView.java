package cn.ac.ia.iot.sportshealth.usercenter;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

/**
 * User center view contract; every value it receives is a String.
 */
public interface IUserFragmentView extends BaseView {


    void refreshData();

    void initUserName(String username);

    void initUserScore(String s);

    void initUserHeadImg(String s);

    void uploadHeadImgSuccess(String s);

    void logoutSuccess(String s);
}
