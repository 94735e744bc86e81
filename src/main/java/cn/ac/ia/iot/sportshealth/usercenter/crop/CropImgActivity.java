/*
 * Lets the user move and scale a picture inside a square crop frame and save it as the user's head
 * image. The picture's Uri arrives in the IMG_URL extra; initData passes it to the presenter,
 * which calls loadImg back to draw it with Glide. Save sends the cropped bitmap to the presenter,
 * which shows the loading dialog and later calls onUploadSuccess or onUploadFailure. The activity
 * result stays RESULT_CANCELED unless the upload succeeds.
 */
package cn.ac.ia.iot.sportshealth.usercenter.crop;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseActivity;
import cn.ac.ia.iot.healthlibrary.widgets.crop.CropImageView;
import cn.ac.ia.iot.sportshealth.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class CropImgActivity extends MvpBaseActivity<ICropImgView, CropImgFragmentPresenter> implements ICropImgView {

    /**
     * Extra key under which the caller puts the picture as a Parcelable Uri.
     */
    public static final String IMG_URL = "IMG_URL";

    CropImageView mHeadCropView = null;
    ViewStub mViewStub = null;
    TextView mTvSave = null;
    TextView mTvTitle = null;
    ImageView mImgBack = null;
    MaterialDialog mLoadingDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend behind the status bar while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        initView();
        initData();
    }

    private void initView() {
        // Indeterminate progress dialog that the user cannot cancel; only hideLoading and
        // onUploadFailure close it.
        mLoadingDialog = new MaterialDialog.Builder(this)
                .content(R.string.uploading)
                .progress(true, 0)
                .cancelable(false)
                .build();

        mHeadCropView = (CropImageView) findViewById(R.id.crop_head_img);
        // A ratio of 1 keeps the crop frame square.
        mHeadCropView.setWHRatio(1f);

        mViewStub = (ViewStub) findViewById(R.id.stub_toolbar_user);
        // The toolbar is inflated from its stub first, because the save and title views below
        // exist only after this call.
        mViewStub.inflate();

        mTvSave = (TextView) findViewById(R.id.tv_viewstub_toolbar_user);
        mTvSave.setText(R.string.save);

        mTvTitle = (TextView) findViewById(R.id.tv_toolbar_user_title);
        mTvTitle.setText("移动和缩放");
        mImgBack = (ImageView) findViewById(R.id.iv_toolbar_user_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHead();
            }
        });
    }

    private void onBack() {
        finish();
    }

    private void saveHead() {
        getPresenter().saveHead(mHeadCropView.getCroppedImage());
    }

    @Override
    public void onUploadSuccess() {
        showToast("上传成功");
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUploadFailure() {
        // Closes only the dialog, so the screen stays open and the user can save again.
        mLoadingDialog.dismiss();
    }

    protected void initData() {
        // Without extras nothing is loaded and the crop view stays empty.
        if (getIntent().getExtras() != null) {
            Uri imgUri = getIntent().getExtras().getParcelable(IMG_URL);
            getPresenter().loadImg(imgUri);
        }
        // Default result, so leaving with back reports a cancel; onUploadSuccess replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void loadImg(Uri imgUri) {
        GlideApp.with(mHeadCropView)
                .load(imgUri)
                .into(mHeadCropView);
    }

    @Override
    public void showLoading() {
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected CropImgFragmentPresenter createPresenter() {
        return new CropImgFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_crop_img;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
