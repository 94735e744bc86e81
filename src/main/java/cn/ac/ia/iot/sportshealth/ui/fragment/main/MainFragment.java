/*
 * Hosts four main tabs (home, health record, contract, user) in one container under a TabLayout,
 * and swaps to a sign-in screen when the saved login flag is off. initView builds the tab
 * fragments, then either runs onLoginListener or starts sign-in. onLoginListener attaches home and
 * selects tab 0, after which onTabSelected attaches other tabs on demand and shows one while
 * hiding the last. Logout, a disabled-login EventBus event and login share the tab-bar visibility,
 * the stored login flag and isNeedToRefreshTabData.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.bean.LoginState;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.contract.ContractFragment;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordFragment;
import cn.ac.ia.iot.sportshealth.home.HomeFragment;
import cn.ac.ia.iot.sportshealth.sign.signin.SignInFragment;
import cn.ac.ia.iot.sportshealth.ui.fragment.CompassFragment;
import cn.ac.ia.iot.sportshealth.ui.fragment.ItemFragment;
import cn.ac.ia.iot.sportshealth.ui.fragment.UserSettingFragmentListDialogFragment;
import cn.ac.ia.iot.sportshealth.ui.fragment.dummy.DummyContent;
import cn.ac.ia.iot.sportshealth.usercenter.UserFragment;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends MvpBaseFragment<IMainFragmentView, MainFragmentPresenter> implements IMainFragmentView,
        ItemFragment.OnListFragmentInteractionListener, CompassFragment.OnFragmentInteractionListener,
        UserSettingFragmentListDialogFragment.Listener, TabLayout.OnTabSelectedListener, UserFragment.LogoutCallBack,
        SignInFragment.LoginCallBack {
    /**
     * Tab positions, also used as indexes into fragmentList, so initView must add the fragments in
     * this same order.
     */
    private static final int HOME_FRAGMENT_FLAG = 0;
    private static final int HEALTH_RECORD_FRAGMENT_FLAG = 1;
    private static final int CONTRACT_FRAGMENT_FLAG = 2;
    private static final int USER_FRAGMENT_FLAG = 3;

    private List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * Milliseconds within which a second back press leaves the app.
     */
    private static long DOUBLE_CLICK_INTERVAL = 3000;
    private HomeFragment homeFragment;
    private HealthRecordFragment healthRecordFragment;
    private ContractFragment contractFragment;
    private UserFragment userFragment;
    private SignInFragment signInFragment;
    /**
     * The tab fragment now shown; onTabSelected hides it when another tab is chosen.
     */
    private BaseFragment currentFragment;
    /**
     * Set once the matching tab is attached, so each tab is loaded on its first selection only and
     * is just shown after that.
     */
    private boolean isHealthRecordLoaded = false;
    private boolean isContractLoaded = false;
    private boolean isUserLoaded = false;
    /**
     * Time of the last back press that showed the hint; its starting value of 0 always falls
     * outside the window.
     */
    private long mLastBackClick = 0;
    /**
     * Set on logout or a disabled-login event; onLoginListener reads and clears it to reload the
     * tabs that are already attached.
     */
    private boolean isNeedToRefreshTabData = false;


    private TabLayout tlMain;

    @Override
    protected void initView(View view) {
        super.initView(view);
        tlMain = view.findViewById(R.id.tl_main);
        tlMain.addOnTabSelectedListener(this);

        // The fragments must be in the list before the login check, because onLoginListener reads
        // the home fragment from it.
        homeFragment = HomeFragment.newInstance();
        healthRecordFragment = HealthRecordFragment.newInstance();
        contractFragment = ContractFragment.newInstance();
        fragmentList.add(homeFragment);
        fragmentList.add(healthRecordFragment);
        fragmentList.add(contractFragment);
        userFragment = UserFragment.newInstance();
        userFragment.setLogoutCallBack(this);
        fragmentList.add(userFragment);

        // One sign-in instance is reused for every later logout or disabled-login event, with this
        // fragment as its login callback.
        signInFragment = SignInFragment.newInstance();
        signInFragment.setLoginCallBack(this);
        if (SharedPreferencesUtils.getInstance(getContext()).isLogin()) {
            onLoginListener();
        } else {
            // Not logged in: hide the tab bar and push sign-in over this fragment; a successful
            // login comes back through onLoginListener.
            tlMain.setVisibility(View.GONE);
            start(signInFragment);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public void showLoading() {
        
    }

    @Override
    public void hideLoading() {
        
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected MainFragmentPresenter createPresenter() {
        return new MainFragmentPresenter();
    }

    @Subscribe
    public void onLoginStateEvent(LoginState state) {
        // Acts only while the local flag still says logged in, so once the flag is cleared below,
        // repeated disabled events are ignored.
        if (state.isAvailable() == false && SharedPreferencesUtils.getInstance(getContext()).isLogin()) {
            // Pops any screens opened above this fragment, keeping this one, so sign-in starts
            // directly on top of the tab host.
            popTo(MainFragment.class, false);
            SharedPreferencesUtils.getInstance(getContext()).setLoginState(false);

            tlMain.setVisibility(View.GONE);
            start(signInFragment);
            isNeedToRefreshTabData = true;
            showToast(state.getDisableMessage());
            SharedPreferencesUtils.getInstance(getContext()).clearAll();
        }
    }

    @Override
    public void onLoginListener() {
        tlMain.setVisibility(View.VISIBLE);
        SharedPreferencesUtils.getInstance(getContext()).setLoginState(true);
        // Home is attached only if it is not already a child, so a second login after logout
        // reuses the existing home fragment.
        if (findChildFragment(HomeFragment.class) == null) {
            currentFragment = fragmentList.get(HOME_FRAGMENT_FLAG);
            loadMultipleRootFragment(R.id.fl_main_container, HOME_FRAGMENT_FLAG,
                    fragmentList.get(HOME_FRAGMENT_FLAG));
        }
        // Example: logout sets the flag, so on the next sign-in each attached tab (home plus any
        // opened earlier) reloads its data. The flag is then reset, so later logins skip this
        // until it is set again.
        if (isNeedToRefreshTabData) {
            if (findChildFragment(HomeFragment.class) != null) {
                findChildFragment(HomeFragment.class).refreshData();
            }
            if (findChildFragment(HealthRecordFragment.class) != null) {
                findChildFragment(HealthRecordFragment.class).refreshData();
            }
            if (findChildFragment(ContractFragment.class) != null) {
                findChildFragment(ContractFragment.class).refreshData();
            }
            if (findChildFragment(UserFragment.class) != null) {
                findChildFragment(UserFragment.class).refreshData();
            }
            isNeedToRefreshTabData = false;
        }
        // Selecting tab 0 runs onTabSelected, which shows home and hides the last tab. If tab 0 is
        // already selected, TabLayout calls onTabReselected instead, which is empty here.
        tlMain.getTabAt(HOME_FRAGMENT_FLAG).select();
    }

    @Override
    public void onLoginFail(String message) {

    }

    @Override
    public void onLogoutClickListener() {
        // Mirrors the not-logged-in branch of initView and marks the tabs for reload on the next
        // login.
        tlMain.setVisibility(View.GONE);
        start(signInFragment);
        SharedPreferencesUtils.getInstance(getContext()).setLoginState(false);
        isNeedToRefreshTabData = true;
    }

    @Override
    public void onListFragmentInteraction(DummyContent.DummyItem item) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Home has no case because onLoginListener attaches it; the other tabs are attached the
        // first time they are picked.
        switch (tab.getPosition()) {
            case HEALTH_RECORD_FRAGMENT_FLAG:
                if (!isHealthRecordLoaded) {
                    loadMultipleRootFragment(R.id.fl_main_container, HEALTH_RECORD_FRAGMENT_FLAG,
                            fragmentList.get(HEALTH_RECORD_FRAGMENT_FLAG));
                    isHealthRecordLoaded = true;
                }
                break;
            case CONTRACT_FRAGMENT_FLAG:
                if (!isContractLoaded) {
                    loadMultipleRootFragment(R.id.fl_main_container, CONTRACT_FRAGMENT_FLAG,
                            fragmentList.get(CONTRACT_FRAGMENT_FLAG));
                    isContractLoaded = true;
                }
                break;
            case USER_FRAGMENT_FLAG:
                if (!isUserLoaded) {
                    loadMultipleRootFragment(R.id.fl_main_container, USER_FRAGMENT_FLAG,
                            fragmentList.get(USER_FRAGMENT_FLAG));
                    isUserLoaded = true;
                }
                break;
        }
        // Example: the first pick of tab 2 while home is showing loads contract, shows it, hides
        // home, and makes contract currentFragment for the next switch.
        showHideFragment(fragmentList.get(tab.getPosition()), currentFragment);
        currentFragment = fragmentList.get(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onUserSettingFragmentClicked(int position) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies AutoSize's global density adaptation for the activity whenever this fragment
        // is shown or hidden.
        AutoSize.autoConvertDensityOfGlobal(getActivity());
    }

    public void hideBottom() {
        tlMain.setVisibility(View.GONE);
    }
    public void showBottom() {
        tlMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // LoginState events are received only while started; onStop unregisters, so events posted
        // while stopped do not reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }


    @Override
    public boolean onBackPressedSupport() {
        // Both branches return true, so back never pops this fragment. Example: a press at 10000
        // ms shows the hint and stores that time. A press at 12000 ms (gap 2000 < 3000) opens the
        // home screen. Had it come at 14000 ms (gap 4000), the hint would show again and the time
        // would be reset.
        if (System.currentTimeMillis() - mLastBackClick < DOUBLE_CLICK_INTERVAL) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            showToast("再次点击退出APP");
            mLastBackClick = System.currentTimeMillis();
            return true;
        }
    }
}
