/*
 * Shows the voice search screen, where taps on the voice area start or stop a recognition session
 * run by ActivitySearchPresenter. The presenter is created and attached in onCreate and detached
 * in onDestroy, and between those it calls back with decoded text, volume and the end of a
 * session. A session needs the record-audio permission, which is asked for at start-up and again
 * on a tap, and it also needs an available network. isRecording tracks the view's side of the
 * session and sets the icon tint.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.voiceSearch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.transition.Slide;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.ui.base.other.BaseActivity;
import cn.ac.ia.iot.healthlibrary.util.ImageViewUtils;
import cn.ac.ia.iot.healthlibrary.util.Logger;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.healthlibrary.util.Toaster;

public class SearchActivity extends BaseActivity implements View.OnClickListener, ActivitySearchContact.View {


    @BindView(R.id.stateMessage)
    TextView stateMessage;
    @BindView(R.id.voiceIcon)
    ImageView voiceIcon;
    @BindView(R.id.volumeShow)
    ImageView volumeShow;

    private Toaster toaster;
    /**
     * Request code matched in onRequestPermissionsResult; both permission requests use it.
     */
    private int ASK_RECORD = 1;
    /**
     * Set by the start-up check or by a granted request; a denial leaves it false, so the next tap
     * asks again.
     */
    private boolean isRecordPermissionGranted = false;
    /**
     * Decides whether the next voice tap stops or starts a session; it is cleared by a second tap
     * or by onVoiceEnd.
     */
    private boolean isRecording = false;
    private Logger logger = new Logger("SearchActivity");

    private ActivitySearchContact.Presenter mPresenter;

    /**
     * Volume level icons indexed 0 to 7; onVoiceChanged uses the volume directly as the index.
     */
    private int[] voiceArray = new int[]{
            R.drawable.ic_action_voice1,
            R.drawable.ic_action_voice2,
            R.drawable.ic_action_voice3,
            R.drawable.ic_action_voice4,
            R.drawable.ic_action_voice5,
            R.drawable.ic_action_voice6,
            R.drawable.ic_action_voice7,
            R.drawable.ic_action_voice8
    };

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mPresenter = new ActivitySearchPresenter();
        // Attaching the view makes the presenter initialise the recognizer engine before any tap
        // can start a session.
        mPresenter.takeView(this);
        toaster = new Toaster(this);
        initView();
    }

    void initView() {
        checkPermission();
    }

    private void checkPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                toaster.shortShow("语音识别需要录音权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, ASK_RECORD);
        } else {
            isRecordPermissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == ASK_RECORD) {
            // permissions and grantResults are parallel arrays, so index i pairs each permission
            // with its result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        isRecordPermissionGranted = true;
                    } else {
                        toaster.shortShow("无法获取话筒权限");
                    }
                }
            }
        }
    }

    @Override
    @OnClick({R.id.searchArea, R.id.voiceArea, R.id.backArea})
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            switch (vid) {
                // Taps on the search area are received but do nothing.
                case R.id.searchArea:
                    break;
                case R.id.backArea:
                    finish();
                    break;
                case R.id.voiceArea:
                    onRequestRecognizeVoice();
                    break;
                default:
                    break;
            }
        }
    }

    private void onRequestRecognizeVoice(){
        // Checks run in order: permission, then network, then the toggle. Example: with permission
        // granted but no network, the message is shown and isRecording is left unchanged.
        if(!isRecordPermissionGranted) {
            toaster.shortShow("语音识别需要录音权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, ASK_RECORD);
            return;
        }
        if (!NetworkUtils.getInstance().isNetworkAvailable( this )) {
            toaster.shortShow("网络不可用！");
            stateMessage.setText("网络不可用");
            return;
        }
        // A second tap while recording stops the session and restores the white icon; the first
        // tap starts it and greys the icon.
        if (isRecording) {
            isRecording = false;
            ImageViewUtils.getIntance().setIconColor(voiceIcon, Color.WHITE);
            mPresenter.onVoiceOver();
        } else {
            mPresenter.onVoiceInput();
            isRecording = true;
            stateMessage.setText("请说话");
            ImageViewUtils.getIntance().setIconColor(voiceIcon, getResources().getColor(R.color.grayLight));
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Transition getTransaction() {
        return new Slide();
    }

    @Override
    public void onVoiceDecode(String voice) {
        // Posted through runOnUiThread so the text is set on the UI thread whatever thread the
        // presenter's listener calls from.
        runOnUiThread(() -> stateMessage.setText(voice));
    }

    @Override
    public void onVoiceChanged(int volume) {
        logger.e("voice volume changed: "+volume);
        // A volume of 3 shows ic_action_voice4; a volume of 8 or more leaves the current icon.
        if (volume < voiceArray.length) {
            runOnUiThread(() -> volumeShow.setImageResource(voiceArray[volume]));
        }
    }

    @Override
    public void onVoiceEnd() {
        // Clearing the flag here keeps the next tap from sending a stop to a session that has
        // already ended.
        isRecording = false;
        runOnUiThread(() -> ImageViewUtils.getIntance().setIconColor(voiceIcon, Color.WHITE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops any running session and cancels a pending result.
        mPresenter.dropView();
    }
}
