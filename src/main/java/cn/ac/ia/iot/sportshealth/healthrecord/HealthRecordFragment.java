/*
 * Shows the user's fitness records as a paged RecyclerView list with pull-to-refresh and a
 * load-more footer. initView builds the adapter, registers four item delegates and asks the
 * presenter for the first page. The presenter answers through initHealthRecord, addHealthRecord,
 * onNoMoreData or onInitHealRecordError. Refresh, either by swipe or by tapping the empty view,
 * clears the adapter and refetches from page 1. Tapping a record opens its details only for one
 * equipment type.
 */
package cn.ac.ia.iot.sportshealth.healthrecord;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.HealthRecordDetailsFragment;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordContentItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordItem;
import cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate.ItemHealthRecordBlankDelegate;
import cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate.ItemHealthRecordContentDelegate;
import cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate.ItemHealthRecordHeaderDelegate;
import cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate.ItemHealthRecordTitleDelegate;
import cn.ac.ia.iot.sportshealth.util.status.Eyes;
import cn.ac.ia.iot.sportshealth.widget.ListEmptyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身记录
 */
public class HealthRecordFragment extends MvpBaseFragment<IHealthRecordFragmentView, HealthRecordFragmentPresenter>
        implements IHealthRecordFragmentView, ItemHealthRecordContentDelegate.OnHealthRecordContentClick {
    private Toolbar toolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    //空ListView 的 ViewHolder
    private ListEmptyHolder mListEmptyHolder = null;
    private LoadMoreAbleMultiItemTypeAdapter<HealthRecordItem> adapter;


    public static HealthRecordFragment newInstance() {
        return new HealthRecordFragment();
    }

    /**
     * Runs on every show or hide toggle, whatever the hidden value, so the translucent light-gray
     * status bar is applied again each time the fragment changes visibility.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Eyes.translucentStatusBar(getActivity(), true);
        Eyes.setColorStatusBar(getActivity(), true, Color.LTGRAY);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_healthrecord;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        toolbar = view.findViewById(R.id.toolbar_health_record);
        recyclerView = view.findViewById(R.id.rv_health_record);
        mRefreshLayout = view.findViewById(R.id.srl_health_record);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is built and bound with init(recyclerView) here, so recyclerView must
        // already be looked up; this is why the findViewById calls come first.
        generateHealthRecordAdapter(new ArrayList<HealthRecordItem>());

        recyclerView.setAdapter(adapter);

        mListEmptyHolder = new ListEmptyHolder();
        generateRefreshLayout();
        // Starts the first-page load; the presenter resets its page to 1 and answers via
        // initHealthRecord or onInitHealRecordError.
        getPresenter().getHealthRecordInfo();
    }

    private void generateRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );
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

    /**
     * Receives only the newly loaded page, appended after the current items; onLoaded tells the
     * adapter the load-more request has ended.
     */
    @Override
    public void addHealthRecord(List<HealthRecordItem> addList) {
        adapter.add(addList);
        adapter.onLoaded();
    }

    @Override
    public void onInitHealRecordError(String msg) {
        // Stops the pull-to-refresh spinner when the failed request came from a swipe.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        Toast.makeText(getContext(), "获取数据失败 : " + msg, Toast.LENGTH_SHORT).show();
        // The error state is set only on failure; the empty state is set for an empty list and the
        // loading state on refresh.
        mListEmptyHolder.setState(ListEmptyHolder.STATE_ERROR);
        // Also called on failure, so a failed load-more request still ends the adapter's pending
        // load.
        adapter.onLoaded();
    }

    @Override
    public void onNoMoreData() {
        // Once set, the adapter stops requesting more pages; only refreshData clears the flag.
        adapter.setNoMoreData(true);
    }

    /**
     * Configures empty, end and footer layouts, turns preloading off (offset 8), routes load-more
     * to the presenter and taps on the empty view to refreshData. It also hands the created empty
     * view to mListEmptyHolder. The adapter always starts from a new empty list.
     */
    private void generateHealthRecordAdapter(List<HealthRecordItem> list) {
        adapter = new LoadMoreAbleMultiItemTypeAdapter<>(getContext(), new ArrayList<HealthRecordItem>());
        // 加载错误，无更多数据，初始化数据为空三个状态都是可操作的
        adapter.setEmpty(R.layout.item_empty)
                .setEnd(R.layout.item_end)
                .setFoot(R.layout.item_foot)
                .setPreLoadMoreAble(false)
                .setPreLoadOffset(8);
        adapter.setOnLoadMoreListener(new LoadMoreAbleMultiItemTypeAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPresenter().loadMoreHealthRecord();
            }
        }).setOnEmptyViewClickListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        }).setOnEmptyViewCreateListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewCreateListener() {
            @Override
            public void onCreate(View emptyView) {
                mListEmptyHolder.setEmpty(emptyView);
            }
        })
                .init(recyclerView);

        // One delegate per item kind the presenter emits: date titles, the header, the blank item
        // for an empty page, and record content. The header delegate needs the parent fragment,
        // which must be a BaseFragment, for navigation; the content delegate reports taps back
        // here.
        adapter.addItemViewDelegate(new ItemHealthRecordTitleDelegate());
        ItemHealthRecordHeaderDelegate headerDelegate = new ItemHealthRecordHeaderDelegate();
        headerDelegate.setParentFragment((BaseFragment) getParentFragment());
        adapter.addItemViewDelegate(headerDelegate);
        adapter.addItemViewDelegate(new ItemHealthRecordBlankDelegate());
        ItemHealthRecordContentDelegate contentDelegate = new ItemHealthRecordContentDelegate();
        contentDelegate.setOnHealthRecordContentClick(this);
        adapter.addItemViewDelegate(contentDelegate);
    }

    @Override
    public void refreshData() {
        // Order matters: show loading, drop old rows, re-enable load-more after an earlier end,
        // then refetch page 1 from the presenter.
        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
        adapter.removeAll();
        adapter.setNoMoreData(false);
        getPresenter().refreshData();
    }

    @Override
    public void initHealthRecord(List<HealthRecordItem> list) {
        if (mRefreshLayout != null &&  mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }

        // On an empty list only the empty-state text is set and the adapter keeps whatever it
        // holds. Otherwise the rows are replaced and the layout manager and adapter are attached
        // again.
        if (list.size() == 0) {
            mListEmptyHolder.setStateAndText(ListEmptyHolder.STATE_EMPTY, R.string.empty_sport_record);
        } else {
            adapter.removeAll();
            adapter.add(list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

        // Runs in both branches so the adapter leaves its loading state.
        adapter.onLoaded();
    }

    @Override
    public void onClickHealthRecordContent(HealthRecordContentItem healthRecordContentItem) {
        // Only records whose equipment id matches the multi-fit equipment open details, pushed
        // through the parent BaseFragment in SINGLETASK mode. Any other id shows a long toast
        // instead.
        if (healthRecordContentItem.getEquipmentId().equals(Equipments.MULTI_FIT_EQUIPMENT.getEquipmentId())){
            ((BaseFragment) getParentFragment()).start(HealthRecordDetailsFragment.newInstance(healthRecordContentItem), SINGLETASK);
        } else {
            Toast.makeText(getContext(), "当前为测试数据，不予跳转！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected HealthRecordFragmentPresenter createPresenter() {
        return new HealthRecordFragmentPresenter();
    }
}
