package cn.ac.ia.iot.healthlibrary.ui.base.root;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Activity的基类：RxLifecycle事件，页面栈的根页面和返回键分发。
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    /**
     * Adds the root page of the stack; pages it starts go into the same container.
     */
    public void loadRootFragment(int containerId, BaseFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * The top page handles the back press first; otherwise the top page is popped, and with an
     * empty stack the activity closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BaseFragment && !f.isHidden()) {
                top = f;
            }
        }
        if (top != null && ((BaseFragment) top).onBackPressedSupport()) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
