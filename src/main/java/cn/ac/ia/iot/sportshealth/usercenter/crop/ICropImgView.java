package cn.ac.ia.iot.sportshealth.usercenter.crop;

import android.net.Uri;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface ICropImgView extends BaseView {
    void loadImg(Uri imgUri);
    /**
     * Success comes after linking, not after the upload alone. Failure is reported only for upload
     * network errors.
     */
    void onUploadSuccess();
    void onUploadFailure();
}
