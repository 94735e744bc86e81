/*
 * Drives a home screen that shows a header with day and time totals, a pull-to-refresh, load-more
 * list of CommonSense articles and an app-update flow. initView sets up every view and the list
 * adapter, logs the stored user into JMessageClient, and asks the presenter for list data,
 * training totals and an update check. The presenter answers through the IHomeFragmentView
 * callbacks. initCommonSense, addCommonSense, onInitCommonSenseError and onNoMoreData update the
 * adapter and the shared ListEmptyHolder. onPersonalCountSuccess fills or hides the header, and
 * showDownloadDialog and updateProgressDialog run the download. mUserID, read once in initView, is
 * the key passed to every presenter data request.
 */
package cn.ac.ia.iot.sportshealth.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleCommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.dialog.loading.Loader;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.healthlibrary.web.bean.WebArticleInfo;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.fitness.equipments.EquipmentFragment;
import cn.ac.ia.iot.sportshealth.home.bean.CommonSense;
import cn.ac.ia.iot.sportshealth.home.bean.PersonalCount;
import cn.ac.ia.iot.sportshealth.util.AnimationUtils;
import cn.ac.ia.iot.sportshealth.util.UpdateApkUtils;
import cn.ac.ia.iot.sportshealth.util.status.Eyes;
import cn.ac.ia.iot.sportshealth.widget.ListEmptyHolder;
import cn.ac.ia.iot.sportshealth.widget.ShimmerLayout;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends MvpBaseFragment<IHomeFragmentView, HomeFragmentPresenter>
        implements IHomeFragmentView {

    /**
     * Sent as the share page type in the WebArticleInfo built when a list item is clicked.
     */
    private static final String TAG = "HomeFragment";
    /**
     * Always on screen; fabFold is shown only while the app bar is fully collapsed (see
     * setTitleToCollapsingToolbarLayout), and both buttons open the same EquipmentFragment.
     */
    private FloatingActionButton fab;
    private FloatingActionButton fabFold;
    private TextView tvHeadDay;
    private TextView tvHeadTime;
    /**
     * Placeholder shown while the header totals are unknown; it and llHead swap visibility in
     * showHeadText and hideHeadText.
     */
    ShimmerLayout shimmerLayout;
    LinearLayout llHead;
    private CollapsingToolbarLayout ctl;
    private AppBarLayout abl;
    private RecyclerView recyclerView;
    private ImageView ivHead;
    private ViewGroup mViewGroup;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Stays null until initView reads it from shared preferences; every presenter request made
     * here passes it along.
     */
    private String mUserID = null;
    private LoadMoreAbleCommonAdapter<CommonSense> adapter;
    /**
     * Receives the adapter's empty view through the OnEmptyViewCreateListener and is switched
     * between loading, empty and error states by refreshData and the presenter callbacks.
     */
    private ListEmptyHolder mListEmptyHolder = null;
    /**
     * Built lazily by showDownloadDialog and reused afterwards; updateProgressDialog dereferences
     * it, so progress reports rely on showDownloadDialog having run first.
     */
    private MaterialDialog materialProgressDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the translucent, light gray status bar from initView each time this fragment
        // is shown again after being hidden.
        if (!hidden) {
            Eyes.translucentStatusBar(getActivity(), true);
            Eyes.setColorStatusBar(getActivity(), true, Color.LTGRAY);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Eyes.translucentStatusBar(getActivity(), true);
        Eyes.setColorStatusBar(getActivity(), true, Color.LTGRAY);
        mViewGroup = (ViewGroup) view;
        mUserID = SharedPreferencesUtils.getInstance(getContext()).getUserId();

        final String userName = mUserID;
        final String pwd = "<jmessage_password>";
        // The login result is only logged, so a failed login does not stop the rest of the view
        // setup.
        JMessageClient.login(userName, pwd, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String loginDesc) {
                Logger.e(responseCode + loginDesc);
            }
        });

        abl = (AppBarLayout) view.findViewById(R.id.abl_home);
        ctl = (CollapsingToolbarLayout) view.findViewById(R.id.ctl_home);
        ivHead = (ImageView) view.findViewById(R.id.iv_home_ctl_bg);

        llHead = (LinearLayout) view.findViewById(R.id.ll_head);
        shimmerLayout = (ShimmerLayout) view.findViewById(R.id.shimmer_layout);
        // Runs from the start and stays visible until showHeadText hides it once the totals
        // arrive.
        shimmerLayout.startShimmerAnimation();
        tvHeadDay = (TextView) view.findViewById(R.id.tv_head_day);
        tvHeadTime = (TextView) view.findViewById(R.id.tv_head_time);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_common_sense);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_home);

        mListEmptyHolder = new ListEmptyHolder();

        GlideApp.with(ivHead)
                .load(R.drawable.bg_home_head)
                .into(ivHead);
        // Order matters: the adapter must exist before refreshData, which calls
        // adapter.setNoMoreData. generateCommonSenseAdapter also calls init(recyclerView), so
        // recyclerView must already be looked up.
        initRefreshLayout();
        adapter = generateCommonSenseAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshData();

        fab = (FloatingActionButton) view.findViewById(R.id.fab_home);
        // Casts the parent to BaseFragment, so this fragment must be hosted inside one; SINGLETASK
        // is passed as the launch mode.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) getParentFragment()).start(EquipmentFragment.newInstance(), SINGLETASK);
            }
        });
        fabFold = (FloatingActionButton) view.findViewById(R.id.fab_home_fold);
        fabFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) getParentFragment()).start(EquipmentFragment.newInstance(), SINGLETASK);
            }
        });

        // The presenter replies through showDownloadDialog when an update applies.
        getPresenter().checkUpdateApp();
    }

    /**
     * An empty day or time leaves that TextView's previous text in place. Then the shimmer is
     * removed and the header fades in over 800 ms.
     */
    private void showHeadText(String day, String time) {
        if (!TextUtils.isEmpty(day))
            tvHeadDay.setText(day);
        if (!TextUtils.isEmpty(time))
            tvHeadTime.setText(time);
        shimmerLayout.setVisibility(View.GONE);
        AnimationUtils.showAndHiddenAnimation(llHead, AnimationUtils.AnimationState.STATE_SHOW, 800L);
    }

    private void hideHeadText() {
        llHead.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateProgressDialog(int progress) {
        // Posts the work to the UI thread so the dialog is only touched there, whatever thread
        // reports progress. -1 closes the dialog and starts the install. 404 only closes it. Any
        // other value, such as 37, sets the bar to 37 of the maximum 100 set in
        // showDownloadDialog.
        getActivity().runOnUiThread(() -> {
            switch (progress) {
                // download finished
                case -1:
                    materialProgressDialog.dismiss();
                    new UpdateApkUtils(getActivity()).install();
                    break;
                case 404:
                    materialProgressDialog.dismiss();
                    break;
                default:
                    materialProgressDialog.setProgress(progress);
                    break;
            }
        });
    }

    @Override
    public void onPersonalCountSuccess(PersonalCount personalCount) {
        // A null count hides the header and brings the shimmer placeholder back.
        if (personalCount != null) {
            showHeadText(personalCount.getDayTotal(), personalCount.getTimesTotal());
        } else {
            hideHeadText();
        }
    }

    @Override
    public void showDownloadDialog(boolean cancelable, String url) {
        // Created once with a determinate bar out of 100, shown as for example "37/100", and it
        // cannot be closed by an outside touch.
        if (materialProgressDialog == null) {
            materialProgressDialog =new MaterialDialog.Builder(getContext())
                    .title("\u7248\u672c\u66f4\u65b0")
                    .content("\u6b63\u5728\u4e0b\u8f7d\u6700\u65b0\u5b89\u88c5\u5305")
                    .progress(false, 100, false)
                    .canceledOnTouchOutside(false)
                    .progressNumberFormat("%1d/%2d")
                    .build();
        }
        // A new confirmation dialog is built on every call, unlike the reused progress dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title("\u68c0\u6d4b\u5230\u8f6f\u4ef6\u7248\u672c\u66f4\u65b0")
                .content("\u662f\u5426\u4e0b\u8f7d\u6700\u65b0\u7248\u672c\uff1f")
                .canceledOnTouchOutside(false)
                .positiveText("\u4e0b\u8f7d")
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // From API 23 on, if the storage permission is not granted, it requests it
                    // with request code 101. It then returns without showing progress or starting
                    // the download, and nothing in this lambda resumes it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        for (String permission : permissions) {
                            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                getActivity().requestPermissions(permissions, 101);
                                return;
                            }
                        }
                    }
                    materialProgressDialog.show();
                    getPresenter().downloadApp(url);
                });
        // When cancelable is false, no negative button is added, so the download button is the
        // only choice offered.
        if (cancelable) {
            builder.negativeText("\u53d6\u6d88")
                    .onNegative((dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        builder.build().show();
    }

    @Override
    public void refreshData() {
        // Puts the empty view into its loading state and clears the no-more-data flag, so
        // load-more can fire again after an earlier end of list. It then requests both the article
        // list and the training totals.
        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
        adapter.setNoMoreData(false);
        getPresenter().getCommonSenseInfo(mUserID);
        getPresenter().getTrainInfo(mUserID);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void initCommonSense(final List<CommonSense> commonSenseList) {
        if (mRefreshLayout != null) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
        if (commonSenseList.size() == 0) {
            mListEmptyHolder.setStateAndText(ListEmptyHolder.STATE_EMPTY, R.string.data_empty);
        } else {
            adapter.removeAll();
            adapter.add(commonSenseList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        adapter.onLoaded();
    }

    @Override
    public void addCommonSense(List<CommonSense> commonSenseList) {
        if (adapter == null)
            return;
        adapter.add(commonSenseList);
        adapter.onLoaded();
    }

    /**
     * convert binds one CommonSense per row. The builder chain sets the footer, empty and end
     * layouts and turns preloading off (offset 5). Load-more asks the presenter for the next page
     * for mUserID. A tap on the empty view triggers a full refresh, and the empty view is handed
     * to mListEmptyHolder when created. init then attaches the adapter to recyclerView.
     */
    public LoadMoreAbleCommonAdapter generateCommonSenseAdapter() {
        return new LoadMoreAbleCommonAdapter<CommonSense>(getContext(),
                new ArrayList<>(), R.layout.item_home_common_sense) {
            @Override
            protected void convert(ViewHolder holder, CommonSense commonSense, int position) {
                holder.setText(R.id.tv_item_common_sense_title, commonSense.getTitle());

                // publishTime is parsed and re-printed with the same pattern, then shown after the
                // source with a space between. On a ParseException the source-and-time text is not
                // set on this holder, and the stack trace goes to System.err.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(commonSense.getPublishTime());
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    holder.setText(R.id.tv_item_common_sense_source_and_time, commonSense.getSource() + " "
                            + format2.format(date));
                } catch (ParseException e) {
                    e.printStackTrace(System.err);
                }
                holder.setText(R.id.tv_item_common_sense_breviary, commonSense.getDescription());
                holder.setOnClickListener(R.id.cv_item_home_common_sense,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The article details are posted as a sticky EventBus event, so a
                                // subscriber that registers after this call, such as inside the
                                // web fragment, still receives them.
                                WebArticleInfo articleInfo = new WebArticleInfo();
                                articleInfo.setTitle("\u5065\u5eb7\u5e38\u8bc6");
                                articleInfo.setShare_page_type(TAG);
                                articleInfo.setShare_title(commonSense.getTitle());
                                articleInfo.setShare_content(commonSense.getDescription());
                                articleInfo.setArticleId(commonSense.getArticleId());
                                articleInfo.setIsCollected(commonSense.getIsCollected());
                                articleInfo.setSaveId(commonSense.getSaveId());
                                // An item without a SysFile shares an empty image path instead of
                                // failing on null.
                                articleInfo.setShare_imagePath(commonSense.getSysFile() == null ? "":
                                        commonSense.getSysFile().getImgUrl());
                                EventBus.getDefault().postSticky(articleInfo);
                                // The page URL is the base_url string resource followed by
                                // "app/index.html#/?id=" and the article id.
                                WebFragmentImpl fragment = WebFragmentImpl.newInstance(getString(R.string.base_url) + "app/index.html#/?id=" + commonSense.getArticleId());
                                // Writes the collected flag and save id back into this list item,
                                // so the next bind and the next click carry the updated state.
                                fragment.setRefreshListData(new WebFragmentImpl.RefreshListData() {
                                    @Override
                                    public void onChangeListener(int isCollected, String saveId) {
                                        commonSense.setIsCollected(isCollected);
                                        commonSense.setSaveId(saveId);
                                    }
                                });
                                ((BaseFragment) getParentFragment()).start(fragment, SINGLETASK);
                            }
                        });
                // The same drawable serves as placeholder and error image, covering slow loads and
                // items without a SysFile.
                GlideApp.with(HomeFragment.this.getContext())
                        .load(commonSense.getSysFile() == null ? "": commonSense.getSysFile().getImgUrl())
                        .placeholder(R.drawable.bg_item_knowledge)
                        .error(R.drawable.bg_item_knowledge)
                        .centerCrop()
                        .into((ImageView) holder.getView(R.id.iv_item_common_sense));
            }
        }
                .setFoot(R.layout.item_foot)
                .setEmpty(R.layout.item_empty)
                .setEnd(R.layout.item_end)
                .setPreLoadMoreAble(false)
                .setPreLoadOffset(5)
                .setOnLoadMoreListener(new LoadMoreAbleMultiItemTypeAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        getPresenter().loadMoreCommonSenseInfo(mUserID);
                    }
                })
                .setOnEmptyViewClickListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewClickListener() {
                    @Override
                    public void onClick(View emptyView) {
                        refreshData();
                    }
                })
                .setOnEmptyViewCreateListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewCreateListener() {
                    @Override
                    public void onCreate(View emptyView) {
                        mListEmptyHolder.setEmpty(emptyView);
                    }
                }).init(recyclerView);
    }

    @Override
    public void onInitCommonSenseError(String errorString) {
        if (mRefreshLayout != null) {
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }
        Toast.makeText(getContext(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25 : " + errorString, Toast.LENGTH_SHORT).show();
        mListEmptyHolder.setState(ListEmptyHolder.STATE_ERROR);
        adapter.removeAll();
        adapter.onLoaded();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Called here, after initView has already assigned abl, ctl, ivHead and fabFold, which the
        // listener uses.
        super.onActivityCreated(savedInstanceState);
        setTitleToCollapsingToolbarLayout();
    }


    @Override
    public void onNoMoreData() {
        // Tells the adapter that the last page was reached; refreshData clears this flag again.
        adapter.setNoMoreData(true);
    }

    @SuppressLint("RestrictedApi")
    private void setTitleToCollapsingToolbarLayout() {
        // verticalOffset is 0 when the bar is expanded and grows more negative as it collapses.
        // With an ivHead height of 600 the threshold is -300. At -250 the title is cleared and
        // fabFold hidden. At -400 the title stays, and with a total scroll range of 480, fabFold
        // appears only at exactly -480. Once shown, fabFold stays visible until the offset rises
        // above -300 again.
        abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int mLastOffset = 0;

            @SuppressLint("RestrictedApi")
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mLastOffset = verticalOffset;
                // Title and collapsed color are set on every callback; the else branch then blanks
                // the title while less than half of the header has scrolled away.
                ctl.setTitle("\u5065\u5eb7\u5e38\u8bc6");
                ctl.setCollapsedTitleTextColor(Color.parseColor("#2c2c2c"));
                // past half of the header: keep the title, show the folded button once fully collapsed
                if (verticalOffset <= -ivHead.getHeight() / 2) {
                    if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                        fabFold.setVisibility(View.VISIBLE);
                    }
                } else {
                    ctl.setTitle("");
                    fabFold.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    protected HomeFragmentPresenter createPresenter() {
        // Supplies the presenter that getPresenter() returns for every data, training and update
        // request made here.
        return new HomeFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void showLoading() {
        // showLoading and hideLoading map straight onto the shared Loader dialog, using this
        // fragment's context.
        Loader.show(getContext());
    }

    @Override
    public void hideLoading() {
        Loader.hide();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
