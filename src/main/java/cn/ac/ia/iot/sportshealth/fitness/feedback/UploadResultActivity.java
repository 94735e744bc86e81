/*
 * Screen where a user rates and describes an exercise result, then uploads it. On creation it
 * wires the views and a blocking progress dialog, asks the presenter for feedback levels, and
 * reads the RequestUploadResult passed in the intent. The presenter answers through
 * initSpinnerEquipmentFeedbackLevel, which prepends a placeholder row that the upload button
 * rejects. Upload outcomes arrive through onUploadFailed or onUploadSuccess, and both dismiss the
 * dialog. Speech recognition runs only once the record-audio permission is held and appends its
 * text to the description.
 */
package cn.ac.ia.iot.sportshealth.fitness.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commonlistview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commonlistview.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseActivity;
import cn.ac.ia.iot.healthlibrary.util.JsonUtils;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.EquipmentFeedbackLevel;
import cn.ac.ia.iot.sportshealth.fitness.feedback.bean.RequestUploadResult;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class UploadResultActivity extends MvpBaseActivity<IUploadResultView, UploadResultPresenter> implements IUploadResultView {

    /**
     * Set by initData from the launching intent. The upload click reads its exercise result,
     * equipment type and posture, so it must be non-null by then.
     */
    private RequestUploadResult uploadResultBean;
    private TextView cancelAction;
    private TextView uploadAction;
    private TextView descInput;
    private ImageView mMic;
    /**
     * Key of the placeholder row inserted at the top of the level list. The upload check compares
     * feedbackLevel against the same value, 404.
     */
    private static final String KEY_PLEASE_CHOOSE = "404";
    protected static final int RECORD_PERMISSION = 1; //record audio permission request code

    MaterialDialog mLoadingDialog = null;
    private Spinner spinnerUploadResultLevel;
    private CommonAdapter<EquipmentFeedbackLevel> levelAdapter;
    private List<EquipmentFeedbackLevel> mLevelList;
    /**
     * Level key of the current spinner row; it stays 0 until onItemSelected first runs.
     */
    private int feedbackLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_request_upload_sport_result;
    }

    @Override
    protected UploadResultPresenter createPresenter() {
        return new UploadResultPresenter();
    }

    void initView() {
        cancelAction = findViewById(R.id.cancelAction);
        uploadAction = findViewById(R.id.uploadAction);
        descInput = findViewById(R.id.descInput);
        mMic = findViewById(R.id.mic);
        spinnerUploadResultLevel = findViewById(R.id.spinner_upload_result_level);
        // Not cancelable, so the user cannot dismiss it mid-upload; only onUploadFailed and
        // onUploadSuccess close it.
        mLoadingDialog = new MaterialDialog.Builder(this)
                .content(R.string.uploading)
                .progress(true, 0)
                .cancelable(false)
                .build();

        // This only warns. The level request below still goes out when offline, and its failure
        // path leaves the spinner with just the placeholder.
        if (!NetworkUtils.getInstance().isNetworkAvailable(UploadResultActivity.this)) {
            showToast("\u672a\u8054\u7f51\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }

        // The reply comes back later on the main thread, after initData below has already set
        // uploadResultBean.
        getPresenter().getEquipmentFeedbackLevel();


        initData();
        cancelAction.setOnClickListener(view -> UploadResultActivity.this.finish());
        uploadAction.setOnClickListener(view -> {
            SharedPreferencesUtils
                    .getInstance(UploadResultActivity.this)
                    .getUserId();

            // As at startup this only warns. The upload still proceeds, and a network error ends
            // in onUploadFailed.
            if (!NetworkUtils.getInstance().isNetworkAvailable(UploadResultActivity.this)) {
                showToast("\u672a\u8054\u7f51\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            }

            // While the placeholder is selected, the click marks the spinner with an accent border
            // and vibrates for 200 ms instead of uploading. Picking any row in onItemSelected
            // resets that background.
            if (feedbackLevel == 404) {
                spinnerUploadResultLevel.setBackground(getResources().getDrawable(R.drawable.border_color_accent));
                Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                return;
            }

            // Shown before the request and kept up until the presenter calls back; the exercise
            // result goes out as a JSON string.
            mLoadingDialog.show();
            String exerciseJsonStr = JsonUtils.getInstance().objectToJsonString(uploadResultBean.getExerciseResult());
            getPresenter().addEquipmentFeedback(descInput.getText().toString(), exerciseJsonStr, uploadResultBean.getEquipmentType(),feedbackLevel,uploadResultBean.getUsePosture());

        });

        // If the permission is already held, recognition starts at once. Otherwise EasyPermissions
        // asks, and onPermissionsGranted starts it under RECORD_PERMISSION.
        mMic.setOnClickListener(view -> {
            if (EasyPermissions.hasPermissions(UploadResultActivity.this, Manifest.permission.RECORD_AUDIO)) {
                getPresenter().startSpeechRecognition(UploadResultActivity.this);
            } else {
                EasyPermissions.requestPermissions(UploadResultActivity.this,
                        "\u9700\u8981\u8bbf\u95ee\u60a8\u7684\u9ea6\u514b\u98ce\u7528\u4e8e\u8bed\u97f3\u8bc6\u522b", RECORD_PERMISSION,
                        Manifest.permission.RECORD_AUDIO);
            }
        });


    }

    /**
     * The launching intent must carry a bundle under "extra" holding the bean under "uploadBean".
     * Without that bundle, bundle.get throws a NullPointerException.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra");
        uploadResultBean = (RequestUploadResult) bundle.get("uploadBean");
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }


    /**
     * Only the record-audio request code starts recognition.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RECORD_PERMISSION) {
            getPresenter().startSpeechRecognition(UploadResultActivity.this);
        }
    }

    /**
     * Every denial, whatever the request code, shows the same toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        showToast("\u6ca1\u6709\u5f55\u97f3\u6743\u9650\uff0c\u8bf7\u53bb\u8bbe\u7f6e\u4e2d\u6253\u5f00");
    }

    /**
     * Mutates the received list by inserting the placeholder at index 0, so mLevelList positions
     * match spinner positions. On the failure path the list is empty, so only the placeholder
     * remains.
     */
    @Override
    public void initSpinnerEquipmentFeedbackLevel(List<EquipmentFeedbackLevel> equipmentFeedbackList) {
        equipmentFeedbackList.add(0, new EquipmentFeedbackLevel(KEY_PLEASE_CHOOSE, "\u8bf7\u9009\u62e9"));
        levelAdapter = new CommonAdapter<EquipmentFeedbackLevel>(UploadResultActivity.this, R.layout.item_common_checked_textview, equipmentFeedbackList) {
            @Override
            protected void convert(ViewHolder holder, EquipmentFeedbackLevel equipmentFeedbackLevel, int position) {
                holder.setText(R.id.tv_item_common_checked_textview, equipmentFeedbackLevel.getLevelValue());
                // Each dropdown row gets full width and a fixed height of 150 px, overriding the
                // item layout's own size.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
                ((CheckedTextView) holder.getView(R.id.tv_item_common_checked_textview)).setLayoutParams(lp);
            }
        };
        this.mLevelList = equipmentFeedbackList;
        spinnerUploadResultLevel.setAdapter(levelAdapter);
        spinnerUploadResultLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields the placeholder key, which the upload click rejects. The
                // background reset below runs for every selection.
                feedbackLevel = mLevelList.get(position).getLevelKey();
                spinnerUploadResultLevel.setBackground(getResources().getDrawable(R.color.upload_sports_result_tip));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onUploadFailed(String failedReason) {
        mLoadingDialog.dismiss();
        showToast(failedReason);
    }

    @Override
    public void onUploadSuccess() {
        mLoadingDialog.dismiss();
        showToast("\u4e0a\u4f20\u6210\u529f");
        finish();
    }

    @Override
    public void onVoiceResult(String words) {
        // Appends rather than replaces, so several dictation passes accumulate. Recognizer error
        // text arrives here too and is appended the same way.
        descInput.setText(descInput.getText() + words);
    }

    @Override
    public void showToast(String content) {
        Toast.makeText(UploadResultActivity.this, content, Toast.LENGTH_LONG).show();
    }
}
