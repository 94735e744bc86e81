package cn.ac.ia.iot.healthlibrary.ui.base.root;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Fragment的基类：RxLifecycle事件 + 页面栈。
 * Pages of one stack share the container of the page that starts them; each start is a back
 * stack entry named after the started class, and the page below is hidden until it is popped.
 */
public abstract class BaseFragment extends RxFragment {

    /** 启动模式：栈中已有该类的实例时，弹出其上的页面，复用它 */
    public static final int SINGLETASK = 2;

    public void start(BaseFragment toFragment) {
        start(toFragment, 0);
    }

    public void start(BaseFragment toFragment, int launchMode) {
        FragmentManager fm = getFragmentManager();
        String tag = toFragment.getClass().getName();
        if (launchMode == SINGLETASK) {
            Fragment old = fm.findFragmentByTag(tag);
            if (old != null && old.isAdded() && !old.isRemoving()) {
                popTo(toFragment.getClass(), false);
                return;
            }
        }
        FragmentTransaction ft = fm.beginTransaction().add(getId(), toFragment, tag);
        Fragment top = topFragment(fm, getId());
        if (top != null) {
            ft.hide(top);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Pops the pages above the newest instance of the class (and that instance too when
     * includeTargetFragment). A root page has no back stack entry: popping to it pops every entry.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = count - 1; i >= 0; i--) {
            if (targetFragmentClass.getName().equals(fm.getBackStackEntryAt(i).getName())) {
                int from = includeTargetFragment ? i : i + 1;
                if (from < count) {
                    fm.popBackStack(fm.getBackStackEntryAt(from).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return;
            }
        }
        if (count > 0 && fm.findFragmentByTag(targetFragmentClass.getName()) != null) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Adds child pages into containerId; only the one at showPosition stays visible.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, BaseFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(BaseFragment showFragment, BaseFragment hideFragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show(showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide(hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T findChildFragment(Class<T> fragmentClass) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment.getClass() == fragmentClass) {
                return (T) fragment;
            }
        }
        return null;
    }

    /**
     * 返回键：返回true表示已处理，否则由Activity弹出栈顶页面
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The last shown page of fm in the container, or null. */
    static Fragment topFragment(FragmentManager fm, int containerId) {
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.getId() == containerId && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }
}
