package cn.ac.ia.iot.sportshealth.usercenter.crop;

import android.net.Uri;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface ICropImgView extends BaseView {
    void loadImg(Uri imgUri);
    /**
     * Success comes after linking, not after the upload alone. Failure is reported when either
     * request fails or is refused, or the upload returns no picture.
     */
    void onUploadSuccess();
    void onUploadFailure();
}
