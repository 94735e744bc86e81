package cn.ac.ia.iot.sportshealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseActivity;
import cn.ac.ia.iot.sportshealth.ui.fragment.main.MainFragment;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：MainFragment 为页面栈的根页面，返回键交给栈顶页面（BaseActivity）。
 */
public class MainActivity extends BaseActivity {
    private final List<Fragment> resultListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            loadRootFragment(android.R.id.content, MainFragment.newInstance());
        }
    }

    public void addResultListener(Fragment listener) {
        if (!resultListeners.contains(listener)) {
            resultListeners.add(listener);
        }
    }

    public void removeResultListener(Fragment listener) {
        resultListeners.remove(listener);
    }

    /**
     * A fragment's own request (index in the upper 16 bits) is delivered to it by super; only the
     * activity's own requests are passed on to the listeners, so each result arrives once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) != 0) {
            return;
        }
        // The unknown-sources setting was opened to install the downloaded update.
        if (requestCode == UpdateApkUtils.MANAGE_UNKNOWN_APP_SOURCES_CODE && resultCode == RESULT_OK) {
            new UpdateApkUtils(this).install();
        }
        for (Fragment listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
