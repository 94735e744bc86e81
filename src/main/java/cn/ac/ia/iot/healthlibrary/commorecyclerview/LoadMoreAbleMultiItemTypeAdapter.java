/*
 * Feeds a RecyclerView one list in which real items sit beside marker constants: an EMPTY row at
 * the front until items arrive, and one trailing FOOT row (more may come) or END row (no more
 * data). Three delegates match these markers by identity and inflate the layout ids given through
 * setFoot, setEnd and setEmpty. init must run first: it stores the RecyclerView, hooks a scroll
 * listener that asks the OnLoadMoreListener for more near the end, and seeds EMPTY. The caller
 * answers with add plus onLoaded, or with setNoMoreData, which reopen the one-request gate.
 */
package cn.ac.ia.iot.healthlibrary.commorecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;

import java.util.List;

/**
 * T only types the constructor's list; internally each entry is an Object, so TAG markers and real
 * items share the list.
 */
public class LoadMoreAbleMultiItemTypeAdapter<T> extends MultiItemTypeAdapter<Object> {
    /**
     * Layout ids for the foot, end and empty rows; -1 until the matching setter runs.
     */
    private int mFoot = -1;
    private int mEnd = -1;
    private int mEmpty = -1;
    private boolean mPreLoadMoreAble = true;//是否启动预加载
    private boolean mScrolling = false;
    private int mPreLoadOffset = 5;
    /**
     * Null until init; isLessItem and setNoMoreData dereference it, so both need init first.
     */
    private RecyclerView mRecyclerView = null;
    private boolean mLoadMorePublished = false; //loadmore消息是都已发布
    private boolean mNoMoreData = false; // 是否判断到最后了,定义全局变量
    private boolean mEnableLoadMore = true; //是否启动自动加载
    /**
     * Last empty row bound by mEmptyDelegate; null until that row is first bound.
     */
    private View mEmptyView = null;
    private OnLoadMoreListener mOnLoadMoreListener = null;
    private OnEmptyViewClickListener mOnEmptyViewClickListener = null;
    private OnEmptyViewCreateListener mOnEmptyViewCreateListener = null;

    public LoadMoreAbleMultiItemTypeAdapter(final Context context, final List<T> datas) {
        // Passed as a raw List so Object markers can be stored among items of type T.
        super(context, (List) datas);
    }

    /**
     * True only when a LinearLayoutManager shows position 0, so the list top is on screen; other
     * managers give false. True blocks loading and hides the foot and end rows, so a short list
     * that fits the screen never asks for more.
     */
    private boolean isLessItem() {
        boolean ret = false;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManagerLinear = (LinearLayoutManager) layoutManager;
            ret = layoutManagerLinear.findFirstVisibleItemPosition() == 0;
        }
        return ret;
    }

    public LoadMoreAbleMultiItemTypeAdapter init(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                //获取最后一个可见的item位置
                int lastItemPosition = manager.findLastVisibleItemPosition();

                // 判断是否到了最后一个数据和是否不是在第一个数据和是否滑动到最后
                if (mPreLoadMoreAble) {
                    // With 20 rows, last visible position 15 gives 20 > 20, false, while 16 gives
                    // 21 > 20, so loading starts once one of the last four rows shows.
                    if (!isLessItem() && lastItemPosition + 5 > getItemCount()) {
                        onLoadMore();
                    }
                } else {
                    // Here only the very last row, the trailing marker, being visible triggers a
                    // load.
                    if (!isLessItem() && lastItemPosition == getItemCount()
                            - 1) {
                        onLoadMore();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // No FOOT is added during init, so the trailing marker first appears through add or
        // setNoMoreData.
        generateFootAdapter();

        generateEndAdapter();

        generateEmptyAdapter();

        return this;
    }


    @Override
    public void convert(ViewHolder holder, Object item) {
        int index = holder.getAdapterPosition();
        mItemViewDelegateManager.convert(holder, item, index);
    }

    /**
     * Obtains the view type.
     *
     * @param position the item position
     * @return the view type
     */
    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry at that position, so a marker resolves to its own
        // delegate.
        if (!useItemViewDelegateManager()) return super.getItemViewType(position);
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }


    private void onLoadMore() {
        //防抖
        if (!mLoadMorePublished && mOnLoadMoreListener != null && !mScrolling
                && !mNoMoreData && mEnableLoadMore) {
            // The flag is set after the callback, and it blocks further calls until onLoaded() or
            // setNoMoreData() clears it. Nothing is asked once no more data is left or loading
            // more is turned off.
            mOnLoadMoreListener.onLoadMore();
            mLoadMorePublished = true; //发完消息,定义设置改为true
        }
    }

    private void generateEmptyAdapter() {
        //添加空item
        addItemViewDelegate(mEmptyDelegate);
        // Unlike addEmpty, this skips the presence check, so each init call inserts another EMPTY.
        getDatas().add(0, TAG.EMPTY);
    }

    private void generateEndAdapter() {
        // 判断到最后了
        addItemViewDelegate(mEndDelegate);

    }

    private void generateFootAdapter() {
        //添加loadmore item
        addItemViewDelegate(mFootDelegate);
    }

    /**
     * 公开方法，加载完成时调用此方法，允许再次触发加载更多
     */
    public LoadMoreAbleMultiItemTypeAdapter onLoaded() {
        // It neither changes the list nor notifies the view; pair it with add.
        mLoadMorePublished = false;
        return this;
    }

    /**
     * 设置是否已无更多数据
     */
    public LoadMoreAbleMultiItemTypeAdapter setNoMoreData(final boolean noMoreData) {
        //正在计算布局时延迟执行
        if (mRecyclerView.isComputingLayout()) {
            // RecyclerView rejects change notifications while computing layout, so the call
            // retries every 100 ms until layout is done, changing no state meanwhile.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNoMoreData(noMoreData);
                }
            }, 100);
            return this;
        }

        mLoadMorePublished = false;
        mNoMoreData = noMoreData;
        // Taken before the swap: with 10 items plus FOOT the count is 11; setNoMoreData(true)
        // trades FOOT for END, stays at 11 and refreshes position 10.
        int count = getItemCount();
        if (noMoreData) {
            // This swaps the trailing sentinel; addFoot() appends one only if none is left.
            getDatas().remove(TAG.FOOT);
            addFoot();
        } else {
            // remove(Object) drops only the first END; addFoot then appends FOOT unless one is
            // already present.
            getDatas().remove(TAG.END);
            addFoot();
        }

        // The last position, where the new sentinel sits, is refreshed, or announced as inserted
        // when no sentinel was there before (after removeAll()).
        if (getItemCount() > count)
            notifyItemInserted(count);
        else
            notifyItemChanged(getItemCount() - 1);

        return this;
    }

    private ItemViewDelegate<Object> mFootDelegate = new ItemViewDelegate<Object>() {
        @Override
        public int getItemViewLayoutId() {
            return mFoot;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item == TAG.FOOT;
        }

        @Override
        public void convert(ViewHolder holder, Object o, int position) {
            // Visibility is set at bind time, so an enableLoadMore change shows only when the row
            // is bound again.
            if (!isLessItem() && mEnableLoadMore)
                holder.getConvertView().setVisibility(View.VISIBLE);
            else
                holder.getConvertView().setVisibility(View.GONE);
        }
    };

    private ItemViewDelegate<Object> mEndDelegate = new ItemViewDelegate<Object>() {
        @Override
        public int getItemViewLayoutId() {
            return mEnd;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return item == TAG.END;
        }

        @Override
        public void convert(ViewHolder holder, Object o, int position) {
            // Same rule as the foot row; this row appears once setNoMoreData(true) has swapped in
            // END.
            if (!isLessItem() && mEnableLoadMore)
                holder.getConvertView().setVisibility(View.VISIBLE);
            else
                holder.getConvertView().setVisibility(View.GONE);
        }
    };

    private ItemViewDelegate<Object> mEmptyDelegate = new ItemViewDelegate<Object>() {
        @Override
        public int getItemViewLayoutId() {
            return mEmpty;
        }

        @Override
        public boolean isForViewType(Object item, int position) {
            return TAG.EMPTY == item;
        }

        @Override
        public void convert(ViewHolder holder, Object o, int position) {
            // Visible while the list holds at most two entries, e.g. EMPTY alone after removeAll;
            // EMPTY, a marker and one item make 3, hiding it.
            if (getItemCount() > 2)
                holder.getConvertView().setVisibility(View.GONE);
            else
                holder.getConvertView().setVisibility(View.VISIBLE);

            mEmptyView = holder.getConvertView();

            // The create listener fires on every bind of this row, not only when its view is
            // inflated.
            if (null != mOnEmptyViewCreateListener)
                mOnEmptyViewCreateListener.onCreate(mEmptyView);

            // A new click listener replaces the old one on each bind and reads
            // mOnEmptyViewClickListener at click time, so a listener set later still applies.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnEmptyViewClickListener)
                        mOnEmptyViewClickListener.onClick(v);
                }
            });
        }
    };


    /*******************各种设置***************/

    public LoadMoreAbleMultiItemTypeAdapter setFoot(int foot) {
        mFoot = foot;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setEnd(int end) {
        mEnd = end;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setEmpty(int empty) {
        mEmpty = empty;
        return this;
    }


    public LoadMoreAbleMultiItemTypeAdapter setPreLoadMoreAble(boolean preLoadMore) {
        // Chooses between the near-end rule and the last-row-only rule in the scroll listener.
        mPreLoadMoreAble = preLoadMore;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setPreLoadOffset(int preLoadOffset) {
        mPreLoadOffset = preLoadOffset;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setOnEmptyViewClickListener(OnEmptyViewClickListener onEmptyViewClickListener) {
        this.mOnEmptyViewClickListener = onEmptyViewClickListener;
        return this;
    }

    public LoadMoreAbleMultiItemTypeAdapter setOnEmptyViewCreateListener(OnEmptyViewCreateListener onEmptyViewCreateListener) {
        this.mOnEmptyViewCreateListener = onEmptyViewCreateListener;
        return this;
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnEmptyViewClickListener {
        void onClick(View v);
    }

    public interface OnEmptyViewCreateListener {
        void onCreate(View emptyView);
    }


    protected void addEmpty() {
        // Adds EMPTY at the front only when absent, so repeated calls keep one.
        if (!mDatas.contains(TAG.EMPTY))
            mDatas.add(0, TAG.EMPTY);
    }


    protected void addFoot() {
        // Appends a marker only when neither kind is present, picking END after
        // setNoMoreData(true) and FOOT otherwise.
        if (!mDatas.contains(TAG.END) && !mDatas.contains(TAG.FOOT))
            if (mNoMoreData)
                mDatas.add(TAG.END);
            else
                mDatas.add(TAG.FOOT);

    }

    public void enableLoadMore(boolean enableLoadMore) {
        // Read by onLoadMore and by the foot and end rows when bound; nothing is notified, so rows
        // on screen keep their state until rebound.
        this.mEnableLoadMore = enableLoadMore;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void removeAll() {
        // Leaves only EMPTY, with no trailing marker, and keeps mNoMoreData; the foot or end
        // returns only through add or setNoMoreData.
        mDatas.clear();
        addEmpty();
        notifyDataSetChanged();
    }

    public void add(List<?> datas) {
        // An empty input changes nothing and sends no notification.
        if (datas.size() > 0) {
            mDatas.addAll(datas);
            // New entries land after the old trailing marker, so every marker is stripped, input
            // ones too; the loops repeat because remove(Object) drops one at a time, and EMPTY
            // goes as well.
            while (mDatas.contains(TAG.FOOT))
                mDatas.remove(TAG.FOOT);
            while (mDatas.contains(TAG.END))
                mDatas.remove(TAG.END);
            while (mDatas.contains(TAG.EMPTY))
                mDatas.remove(TAG.EMPTY);

            // One fresh marker goes back at the end before the whole list is redrawn.
            addFoot();
            notifyDataSetChanged();
        }
    }

    public enum TAG {
        EMPTY,
        END,
        FOOT
    }

}
