/*
 * Shows the user's past feedback in a paged, pull-to-refresh list. initView builds the adapter,
 * then refreshData clears the rows and asks the presenter for page one. Page one returns through
 * getFeedbackHistorySuccess; later pages, requested by the adapter's load-more callback, return
 * through addFeedbackHistorySuccess, and onNoMoreData marks the end. mListEmptyHolder switches the
 * adapter's empty view between loading, empty and error.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback.FeedbackHistory;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleCommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackHistory;
import cn.ac.ia.iot.sportshealth.widget.ListEmptyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈历史
 *
 */
public class FeedbackHistoryFragment extends MvpBaseFragment<IFeedbackHistoryFragmentView, FeedbackHistoryFragmentPresenter>
        implements IFeedbackHistoryFragmentView {

    private TextView tvTitle;
    private ImageView ivBack;

    private RecyclerView lvHistory;
    private LoadMoreAbleCommonAdapter adapterHistory;
    /**
     * Null until initView; both reply handlers check it before stopping the refresh spinner.
     */
    private SwipeRefreshLayout mRefreshLayout = null;//刷新layout
    /**
     * Receives the empty view through the adapter's create listener, then switches its loading,
     * empty and error states.
     */
    private ListEmptyHolder mListEmptyHolder = new ListEmptyHolder();
    public static FeedbackHistoryFragment newInstance() {
        return new FeedbackHistoryFragment();
    }

    @Override
    protected FeedbackHistoryFragmentPresenter createPresenter() {
        return new FeedbackHistoryFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_feedback_history;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        /*初始化toolbar*/
        tvTitle = view.findViewById(R.id.tv_toolbar_user_title);
        tvTitle.setText("反馈历史");

        ivBack = view.findViewById(R.id.iv_toolbar_user_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        //下拉刷新反馈历史
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_feedback_history);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        lvHistory = (RecyclerView)view.findViewById(R.id.lv_feedback_history);
        // The adapter must exist before refreshData, which empties it.
        generateAdapter();
        refreshData();
    }

    /**
     * Shared by the first load, pull-down and a tap on the empty view. Sets the loading state,
     * drops current rows and re-enables load-more, then requests page one; the presenter also
     * resets its page counter.
     */
    private void refreshData() {
        //0：加载中
        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
        adapterHistory.removeAll();
        adapterHistory.setNoMoreData(false);
        getPresenter().getFeedbackHistory();
    }

    private void generateAdapter() {
        // Each row prefixes four fields with a label; init(lvHistory) hooks the adapter to the
        // RecyclerView before the layout manager and adapter are set below.
        adapterHistory = new LoadMoreAbleCommonAdapter<FeedbackHistory>(getContext(), new ArrayList<>(), R.layout.item_feedback_history) {
            @Override
            protected void convert(ViewHolder holder,
                                   FeedbackHistory history, int position) {
                holder.setText(R.id.tv_item_feedback_history_time, "反馈时间： " + history.getCreateTime());
                holder.setText(R.id.tv_item_feedback_history_theme, "反馈主题： " + history.getTheme());
                holder.setText(R.id.tv_item_feedback_history_content, "反馈内容： " + history.getContent());
                holder.setText(R.id.tv_item_feedback_history_state, "反馈状态： " + history.getState());
            }
        }.setFoot(R.layout.item_foot)
                .setEmpty(R.layout.item_empty)//空布局 异常布局
                .setEnd(R.layout.item_end)
                .setPreLoadMoreAble(false)//是否自动加载下一页
                .setPreLoadOffset(5)//自动加载的临界值 ，实现的效果为：当还剩5个Item未显示时预
                //加载
                .setOnLoadMoreListener(new LoadMoreAbleMultiItemTypeAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {//加载下一页，结果回调到addFeedbackHistorySuccess
                        getPresenter().loadMoreFeedbackHistory();
                    }
                })
                .setOnEmptyViewClickListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the empty or error view retries from page one.
                        refreshData();
                    }
                })
                .setOnEmptyViewCreateListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewCreateListener()
                {
                    @Override
                    public void onCreate(View view) {
                        mListEmptyHolder.setEmpty(view);
                    }
                })
                .init(lvHistory);


        lvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
        lvHistory.setAdapter(adapterHistory);
    }

    @Override
    public void getFeedbackHistorySuccess(List<FeedbackHistory> histories) {

        if(mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }

        if (histories.size() == 0){
            //1：无数据
            mListEmptyHolder.setStateAndText(ListEmptyHolder.STATE_EMPTY,R.string.no_feedback_history_yet);
        }else {
            adapterHistory.removeAll();
            adapterHistory.add(histories);
            lvHistory.setLayoutManager(new LinearLayoutManager(getContext()));
            lvHistory.setAdapter(adapterHistory);
        }
        // Runs after both branches.
        adapterHistory.onLoaded();
    }

    @Override
    public void onGetHistoryError(String msg) {
        if(mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        Toast.makeText(getContext(),"获取数据失败 : "+msg,Toast.LENGTH_SHORT).show();
        //2：出错
        mListEmptyHolder.setState(ListEmptyHolder.STATE_ERROR);
        adapterHistory.onLoaded();
    }

    @Override
    public void addFeedbackHistorySuccess(List<FeedbackHistory> histories) {
        adapterHistory.add(histories);
        adapterHistory.onLoaded();
    }

    @Override
    public void onNoMoreData() {
        adapterHistory.setNoMoreData(true);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }
}
