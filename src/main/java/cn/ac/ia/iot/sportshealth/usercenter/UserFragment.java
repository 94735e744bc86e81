/*
 * Shows the user-center screen: the presenter fills in the avatar, name and growth score, and the
 * rows either push sub-screens onto the parent fragment or start logout. The avatar flow runs like
 * this: tap the avatar, check storage permission, pick from the gallery (CHOOSE_PICTURE), crop in
 * CropImgActivity (CROP_PICTURE), and on success re-fetch user info. The fragment registers with
 * MainActivity as a result listener from initView until onDestroyView. It is registered on
 * EventBus only between onStart and onStop, so name updates posted as a String reach it only while
 * it is started. Logout broadcasts an unavailable LoginState and clears stored preferences.
 */
package cn.ac.ia.iot.sportshealth.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.bean.LoginState;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.ui.activity.MainActivity;
import cn.ac.ia.iot.sportshealth.usercenter.collection.CollectionFragment;
import cn.ac.ia.iot.sportshealth.usercenter.crop.CropImgActivity;
import cn.ac.ia.iot.sportshealth.usercenter.mydevice.DeviceFragment;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.PersonalDataFragment;
import cn.ac.ia.iot.sportshealth.usercenter.set.SetFragment;
import cn.ac.ia.iot.sportshealth.util.status.Eyes;

import com.scwang.wave.MultiWaveHeader;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 描述：用户fragment
 */

public class UserFragment extends MvpBaseFragment<IUserFragmentView, UserFragmentPresenter> implements IUserFragmentView, View.OnClickListener {
    /**
     * Request codes for the gallery pick and the crop, both routed through onActivityResult, so
     * the two values must stay distinct.
     */
    public static final int CROP_PICTURE = 2;
    protected static final int CHOOSE_PICTURE = 1;
    private LinearLayout llPersonalData;
    private LinearLayout llCollection;
    private LinearLayout llSet;
    private ImageView civHeadImg;
    private TextView tvUserName;
    private TextView tvUserScore;
    private LinearLayout llLogout;
    private LinearLayout llMyDevices;
    private LogoutCallBack logoutCallBack;


    public void setLogoutCallBack(LogoutCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }


    @Override
    protected void initView(View view) {
        // After the base setup, the fragment registers itself with the host activity, which must
        // be a MainActivity or the cast fails; onDestroyView undoes this.
        super.initView(view);
        ((MainActivity) getActivity()).addResultListener(this);

        mWaveHeader = (MultiWaveHeader) view.findViewById(R.id.mwh_wave);
        // 个人资料
        llPersonalData = (LinearLayout) view.findViewById(R.id.ll_user_personal_data);
        // 我的收藏
        llCollection = (LinearLayout) view.findViewById(R.id.ll_user_collection);
        // 设置
        llSet = (LinearLayout) view.findViewById(R.id.ll_user_set);
        // 退出登录
        llLogout = (LinearLayout) view.findViewById(R.id.ll_user_logout);
        // 我的设备
        llMyDevices = (LinearLayout) view.findViewById(R.id.ll_my_device);

        // 用户名
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        // 用户头像
        civHeadImg = (ImageView) view.findViewById(R.id.civ_user_head_portrait);
        // 用户成长值
        tvUserScore = (TextView) view.findViewById(R.id.tv_user_growth_value);

        // Every clickable view shares this fragment as its listener, and onClick tells them apart
        // by view id.
        civHeadImg.setOnClickListener(this);
        llMyDevices.setOnClickListener(this);
        llPersonalData.setOnClickListener(this);
        llCollection.setOnClickListener(this);
        llSet.setOnClickListener(this);
        llLogout.setOnClickListener(this);

        // Runs last because initWaves uses mWaveHeader, which is assigned above.
        initWaves();
    }

    private MultiWaveHeader mWaveHeader = null;

    private void initWaves() {
        // Each comma-separated string configures one wave; the three are joined with single spaces
        // and handed to the header as one string.
        String[] waveStr = new String[]{
                "0,15,1,0.6,56",
                "90,5,1,0.5,72",
                "130,10,1,0.4,64"
        };
        mWaveHeader.setWaves(TextUtils.join(" ", Arrays.asList(waveStr)));

        mWaveHeader.setGradientAngle(200);
    }


    @Override
    protected void initData() {
        // Only starts the request; the results come back later on the main thread through
        // initUserHeadImg, initUserScore and initUserName.
        getPresenter().getUserInfo();
        super.initData();
    }

    @Override
    public void refreshData() {
        // The presenter's refreshData just re-runs getUserInfo, so the whole header is fetched
        // again.
        getPresenter().refreshData();
    }

    @Override
    public void initUserHeadImg(String headImgUrl) {
        // Shows the bundled portrait while loading and on error, and crops the image to a circle.
        GlideApp.with(this).load(headImgUrl)
                .placeholder(R.drawable.bg_head_portrait) //加载过程中显示的图片
                .error(R.drawable.bg_head_portrait)       //加载出错时显示的图片
                .circleCrop()                            //圆形图片
                .into(civHeadImg);
    }

    @Override
    public void initUserName(String userName) {
        tvUserName.setText(userName);
    }

    @Override
    public void initUserScore(String score) {
        // The score arrives already as text, because the presenter converts it with
        // String.valueOf, so a score of 42 shows as "成长值：42".
        tvUserScore.setText("成长值：" + score);
    }

    @Override
    public void logoutSuccess(String message) {
        // Called on logout success and also on logout failure with the server's message, so the
        // local session ends once any response arrives.
        LoginState loginState = new LoginState();
        loginState.setAvailable(false);
        loginState.setDisableMessage(message);
        // Subscribers learn the login is no longer available and get the message; preferences are
        // cleared only after the post.
        EventBus.getDefault().post(loginState);

        // 清空SharePreference
        SharedPreferencesUtils.getInstance(getContext()).clearAll();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user;
    }


    @Override
    protected UserFragmentPresenter createPresenter() {
        return new UserFragmentPresenter();
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sub-screens are opened through the parent fragment's start, so this fragment must be
            // nested in a BaseFragment.
            case R.id.ll_user_personal_data:
                ((BaseFragment) getParentFragment()).start(PersonalDataFragment.newInstance());
                break;
            case R.id.ll_user_collection:
                ((BaseFragment) getParentFragment()).start(CollectionFragment.newInstance());
                break;
            case R.id.ll_user_set:
                ((BaseFragment) getParentFragment()).start(SetFragment.newInstance());
                break;
            case R.id.ll_user_logout:
                showConfirmDialog();
                break;
            case R.id.ll_my_device:
                ((BaseFragment) getParentFragment()).start(DeviceFragment.newInstance());
                break;
            case R.id.civ_user_head_portrait:
                // Request code 1 must match the check in onPermissionsGranted, or granting
                // permission would not continue the pick.
                if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    choosePicture();
                } else {
                    EasyPermissions.requestPermissions(this, "需要访问您的相册用于更换头像操作", 1, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only request 1, the storage permission asked for on the avatar tap, resumes the gallery
        // pick.
        if (requestCode == 1) {
            choosePicture();
        }
    }

    private void choosePicture() {
        // 打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back in onActivityResult under CHOOSE_PICTURE.
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    /**
     * 刷新数据
     *
     * @param userName 更新的用户名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String userName) {
        // Any String posted on the default EventBus while the fragment is started lands here and
        // replaces the displayed name.
        tvUserName.setText(userName);
    }
 
    @Override
    public void onStart() {
        super.onStart();
        // Registration is kept between onStart and onStop, so events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);// 注册EventBus
    }
 
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);// 注销EventBus
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CHOOSE_PICTURE:
                // Backing out of the gallery can return no Intent, and the method returns before
                // data is dereferenced.
                if (data == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Intent cropPictureIntent = new Intent(getContext(), CropImgActivity.class);
                    // The picked image's Uri goes to the crop activity under its IMG_URL key.
                    cropPictureIntent.putExtra(CropImgActivity.IMG_URL, data.getData());
                    startActivityForResult(cropPictureIntent, CROP_PICTURE);
                }
                break;
            case CROP_PICTURE:
                // After a successful crop, user info is fetched again so the avatar shows whatever
                // the server now holds.
                if (resultCode == Activity.RESULT_OK) {
                    refreshData();
                }
                break;
        }
    }

    /**
     * 询问是否要退出登录
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定退出登录？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the logout request; its success and failure paths both
                        // end in logoutSuccess.
                        getPresenter().logout();
                    }
                });
        // The negative button does nothing of its own; AlertDialog dismisses itself on any button
        // click.
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void uploadHeadImgSuccess(String imgUrl) {
        // Called after the presenter confirms the avatar change, with the uploaded picture's URL;
        // it uses centerCrop rather than the circleCrop of initUserHeadImg, and it has no error
        // image.
        GlideApp.with(this).load(imgUrl)
                .placeholder(R.drawable.bg_head_portrait) //加载过程中显示的图片
                .centerCrop()
                .into(civHeadImg);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the MainActivity listener added in initView before the base teardown runs.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).removeResultListener(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies translucent, light-gray status-bar styling every time visibility flips,
        // whether the fragment is hidden or shown.
        Eyes.translucentStatusBar(getActivity(), true);
        Eyes.setColorStatusBar(getActivity(), true, Color.LTGRAY);
    }

    public interface LogoutCallBack {
        void onLogoutClickListener();
    }

}
