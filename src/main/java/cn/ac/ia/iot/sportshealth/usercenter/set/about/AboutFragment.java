/*
 * About screen showing the local version name, a back button, a join-group entry and an update
 * check. The check goes to AboutFragmentPresenter, which calls showDownloadDialog when an update
 * is found. Accepting the prompt shows a progress dialog and starts the download.
 * updateProgressDialog then moves that dialog with each download callback until a failure or
 * completion code arrives, and completion hands off to UpdateApkUtils to install.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 关于
 */
public class AboutFragment extends MvpBaseFragment<IAboutFragmentView, AboutFragmentPresenter>
        implements IAboutFragmentView, View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvJoinWe;
    private TextView tvCheckUpdate;
    private TextView tvLocalVersion;
    /**
     * Built on the first showDownloadDialog call and reused; updateProgressDialog and the download
     * button both assume it already exists.
     */
    private MaterialDialog mMaterialProgressDialog;

    @Override
    protected void initView(View view) {
        super.initView(view);


        tvTitle = (TextView) view.findViewById(R.id.tv_toolbar_user_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_toolbar_user_back);
        tvJoinWe = (TextView) view.findViewById(R.id.tv_join_us);
        tvCheckUpdate = (TextView) view.findViewById(R.id.tv_check_updates);
        tvLocalVersion = (TextView) view.findViewById(R.id.tv_local_version);


        tvTitle.setText("关于");


        // The version name comes from UpdateApkUtils.getLocalVersionName for this context.
        tvLocalVersion.setText("当前版本：" + UpdateApkUtils.getLocalVersionName(getContext()));

        ivBack.setOnClickListener(this);
        tvJoinWe.setOnClickListener(this);
        tvCheckUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if; the ids are distinct, so at most one branch runs per
        // click.
        int id = v.getId();
        if (id == R.id.iv_toolbar_user_back) {
            pop();
        }
        if (id == R.id.tv_join_us) {
            // The boolean result of joinQQGroup is ignored, so a failed launch shows nothing to
            // the user.
            joinQQGroup("YOUR_QQ_GROUP_KEY");
        }
        if (id == R.id.tv_check_updates) {
            getPresenter().checkUpdateApp();
        }
    }

    @Override
    public void showDownloadDialog(boolean cancelable, String downloadUrl) {
        // Lazy creation keeps one progress dialog across repeated update checks.
        if (mMaterialProgressDialog == null) {
            // Determinate progress with a maximum of 100, matching the percentages downloadApp
            // computes; the number format shows, for example, 42/100.
            mMaterialProgressDialog = new MaterialDialog.Builder(getContext())
                    .title("版本更新")
                    .content("正在下载最新安装包")
                    .progress(false, 100, false)
                    .canceledOnTouchOutside(false)
                    .progressNumberFormat("%1d/%2d")
                    .build();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title("检测到软件版本更新")
                .content("是否下载最新版本？")
                .canceledOnTouchOutside(false)
                .positiveText("下载")
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // On Android 6.0 and later the storage write permission is checked at runtime.
                    // If it is missing, it is requested with code 101 and the handler returns
                    // before showing progress or downloading.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        for (String permission : permissions) {
                            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                getActivity().requestPermissions(permissions, 101);
                                return;
                            }
                        }
                    }
                    mMaterialProgressDialog.show();
                    getPresenter().downloadApp(downloadUrl);
                });
        // Only when the server allows skipping does the prompt get a cancel button; otherwise it
        // offers download alone and ignores touches outside.
        if (cancelable) {
            builder.negativeText("取消")
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        builder.build().show();
    }

    @Override
    public void updateProgressDialog(int percent) {
        // Download callbacks can arrive off the main thread, so dialog changes are posted to the
        // UI thread.
        getActivity().runOnUiThread(() -> {
            // Values 0 to 100 are progress, while 404 and -1 are markers from the presenter for
            // failure and completion; neither falls inside 0..100. For example, 50 sets the bar to
            // 50/100, and -1 dismisses the dialog and installs.
            switch (percent) {
                case 404:  // 404 Error
                    mMaterialProgressDialog.dismiss();
                    break;
                case -1:  // Finish
                    mMaterialProgressDialog.dismiss();
                    // Reached only after the presenter has saved the APK and sent -1.
                    new UpdateApkUtils(getActivity()).install();
                    break;
                default:
                    mMaterialProgressDialog.setProgress(percent);
                    break;
            }
        });
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }


    /**
     * 通过QQ加群
     *
     * @param key 即分享链接(http开头)最后的一串字符码
     * @return 是否成功打开QQ
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended to a percent-encoded group-share URL wrapped in the client app's
        // deep-link scheme.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    protected AboutFragmentPresenter createPresenter() {
        return new AboutFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about;
    }
}
