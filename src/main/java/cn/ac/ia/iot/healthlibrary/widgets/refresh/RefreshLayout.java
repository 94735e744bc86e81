/*
 * Wraps a scrolling list, either a RecyclerView or an AbsListView, in a swipe-to-refresh layout
 * that can also host a header, a pull-up footer for loading more, and a placeholder shown when the
 * list is empty. ViewBinder collects these settings, and bind() puts a new RefreshLayout in the
 * target's place in its parent and moves the target inside it. All extra views live in one
 * CoordinatorLayout, which is created lazily the first time a setter needs it. The header and
 * footer carry scroll behaviors that handle head movement and load-more. canChildScrollUp decides
 * whether a downward pull starts a refresh or scrolls the list, and the placeholder's visibility
 * is rechecked on every layout pass and after a short delay.
 */
package cn.ac.ia.iot.healthlibrary.widgets.refresh;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * Tag set on the LinearLayout wrapper that holds the content view in setChild.
     */
    public final static String CONTENT_TAG = "RefreshLayoutContent";
    private final static String TAG = "RefreshLayout";

    /**
     * 加载更多监听
     */
    private OnLoadMoreListener mOnLoadMoreListener = null;

    /**
     * 控制头部view
     */
    private HeadScrollBehavior mHeadScrollBehavior = null;

    /**
     * 底部scroll behavior, 处理上拉加载逻辑
     */
    private FootScrollBehavior mFootScrollBehavior = null;

    /******************* layout ***********************/
    private CoordinatorLayout mContainer = null;
    /**
     * Wrapper around mChild. It is reused across setChild calls: emptied, detached, then added
     * again.
     */
    private LinearLayout mChildContainer = null;
    /**
     * Created once, carrying mFootScrollBehavior. Later setFootView calls only swap the footer
     * inside it.
     */
    private LinearLayout mFootContainer = null;

    /**
     * content view
     */
    private View mChild = null;

    /**
     * 底部 view
     */
    private View mFoot = null;
    private View mHead = null;

    /**
     * 数据为空 view
     */
    private View mDataEmptyView = null;

    /**
     * Private, so instances come only from ViewBinder.bind. Both behaviors are built here so the
     * delegating setters never meet a null behavior. The colour has alpha 0, so the background is
     * fully transparent.
     */
    private RefreshLayout(Context context) {
        super(context);
        this.mHeadScrollBehavior = new HeadScrollBehavior();
        this.mFootScrollBehavior = new FootScrollBehavior();
        setBackgroundColor(0x00FFFFFF);
    }

    private RefreshLayout(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        this.mHeadScrollBehavior = new HeadScrollBehavior();
        this.mFootScrollBehavior = new FootScrollBehavior();
        setBackgroundColor(0x00FFFFFF);
    }

    /**
     * Returning false lets SwipeRefreshLayout take the pull as a refresh gesture. A visible,
     * attached placeholder always allows refreshing, so an empty list can still be pulled. Any
     * other RecyclerView layout manager always reports true.
     */
    @Override
    public boolean canChildScrollUp() {
        if(this.mDataEmptyView != null &&
            this.mDataEmptyView.getParent() != null && this.mDataEmptyView.getVisibility() == View.VISIBLE){
            return false;
        }
        if (this.mChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) this.mChild;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            //判断当前RecyclerView的LayoutManager是哪一种
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // Refresh is possible only when item 0 is fully visible. If item 0 is cut off,
                // this returns 1, or -1 when no item is fully visible, so the result is true and
                // the list scrolls instead.
                return linearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Passing null makes the layout manager allocate an array with one slot per span.
                // If any span shows item 0 in full, refreshing is allowed.
                int[] pos = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                for (int aPos : pos) {
                    if (aPos == 0) {
                        return false;
                    }
                }
            }

            // Reached by a staggered grid with no span at item 0, and by any other layout manager.
            return true;
        }
        // Direction -1 means upward. Non-RecyclerView content, such as an AbsListView, answers
        // through the override below.
        return canScrollVertically(-1);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return this.mChild.canScrollVertically(direction);
    }

    /**
     * Idempotent. The container is added as this layout's child, and every header, footer, content
     * and placeholder view is placed inside it.
     */
    private void generateContainer() {
        if (this.mContainer != null) {
            return;
        }
        this.mContainer = new CoordinatorLayout(getContext());
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.mContainer.setLayoutParams(lp);
        this.mContainer.setBackgroundColor(0x00FFFFFF);
        addView(this.mContainer);
    }

    /**
     * 检测数据是否为空
     *
     * @return true/false
     */
    private boolean checkIsEmptyData() {
        // Counts attached child views, not adapter items. A list whose items are not yet laid out
        // has 0 children and counts as empty. Any other view type never counts as empty.
        if (this.mChild instanceof AbsListView || this.mChild instanceof RecyclerView) {
            int childCount;
            if (this.mChild instanceof AbsListView) {
                AbsListView view = (AbsListView) this.mChild;
                childCount = view.getChildCount();
            } else {
                RecyclerView view = (RecyclerView) this.mChild;
                childCount = view.getChildCount();
            }
            return childCount <= 0;
        }
        return false;
    }

    /**
     * Rechecking on each layout pass lets the placeholder follow data changes once the list lays
     * itself out again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        showDataEmptyViewIfNeed();
    }

    /**
     * Acts only when the placeholder is attached, and changes visibility only when it differs from
     * the wanted state.
     */
    public void showDataEmptyViewIfNeed(){
        if (this.mDataEmptyView != null) {
            if (checkIsEmptyData()) {
                if (this.mDataEmptyView.getParent() != null && this.mDataEmptyView.getVisibility() != VISIBLE) {
                    this.mDataEmptyView.setVisibility(VISIBLE);
                }
            } else {
                if (this.mDataEmptyView.getParent() != null && this.mDataEmptyView.getVisibility() != GONE) {
                    this.mDataEmptyView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Detaching first avoids adding a view that already has a parent. Re-adding it last puts it at
     * the end of the container's child order, above the wrapper that setChild has just re-added.
     */
    private void generateEmptyData() {
        if (this.mDataEmptyView != null) {
            ViewParent vp = this.mDataEmptyView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(this.mDataEmptyView);
            }
            // Matches the parent in both directions, so the placeholder covers the whole
            // container.
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.mContainer.addView(this.mDataEmptyView, lp);
        }
        // The 500 ms delay gives the list time to lay out before it is tested for emptiness. With
        // no placeholder set, the delayed check does nothing.
        showDataEmptyIfNeed(500);
    }

    public void showDataEmptyIfNeed() {
        if (this.mDataEmptyView != null) {
            if (checkIsEmptyData()) {
                if (this.mDataEmptyView.getParent() != null && this.mDataEmptyView.getVisibility() != VISIBLE) {
                    this.mDataEmptyView.setVisibility(VISIBLE);
                }
            } else {
                if (this.mDataEmptyView.getParent() != null && this.mDataEmptyView.getVisibility() != GONE) {
                    this.mDataEmptyView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The delay is in milliseconds. The check is posted to this view's message queue, so it runs
     * later on the UI thread.
     */
    public void showDataEmptyIfNeed(int delay) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDataEmptyIfNeed();
            }
        }, delay);
    }

    /**
     * 判断 是否在加载中
     *
     * @return 是否在加载中
     */
    public boolean isLoading() {
        return this.mFootScrollBehavior.isLoading();
    }

    /**
     * Disabling also clears any refresh in progress, so the spinner does not stay on screen while
     * refresh is off.
     */
    public void setRefreshAble(boolean enable) {
        if (!enable) {
            setRefreshing(false);
        }
        setEnabled(enable);
    }

    /**
     * 设置 启用加载更多
     *
     * @param enable 是否启用
     */
    public void setLoadMoreAble(boolean enable) {
        this.mFootScrollBehavior.setEnable(enable);
    }

    /**
     * 设置加载状态
     *
     * @param isLoading 是否在加载中
     */
    public void setLoadMore(boolean isLoading) {
        this.mFootScrollBehavior.setLoading(isLoading);
    }

    /**
     * 设置加载更多监听
     *
     * @param listener 监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
        this.mFootScrollBehavior.setOnLoadMoreListener(this.mOnLoadMoreListener);
    }


    /**
     * view数据为空时 显示的view
     *
     * @param layoutId 布局id
     */
    public void setDataEmptyView(@LayoutRes int layoutId) {
        // Inflated with a null root, so the layout's own root parameters are dropped and sizing
        // comes from the parameters used when it is added.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setDataEmptyView(view);
    }

    /**
     * view数据为空时 显示的view
     *
     * @param view view
     */
    public void setDataEmptyView(View view) {
        // A null view is ignored. Otherwise the container is made if needed before the placeholder
        // is attached.
        if (view == null) {
            return;
        }
        if (this.mContainer == null) {
            generateContainer();
        }
        this.mDataEmptyView = view;
        generateEmptyData();
    }

    /**
     * 底部加载更多 触发时 显示的view
     *
     * @param layoutId 布局id
     */
    public void setFootView(@LayoutRes int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setFootView(view);
    }

    /**
     * 设置head view
     *
     * @param view view
     */
    public void setHeadView(View view) {
        // Added at index 0, so it comes before all other container children. The height wraps its
        // content, and mHeadScrollBehavior is attached through the layout params.
        if (view == null) {
            return;
        }
        if (this.mContainer == null) {
            generateContainer();
        }
        this.mHead = view;
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setBehavior(this.mHeadScrollBehavior);
        this.mHead.setLayoutParams(lp);
        this.mContainer.addView(this.mHead, 0);
    }

    /**
     * 设置头部移动模式
     *
     * @param headMode 头部移动模式
     */
    public void setHeadMode(int headMode){
        this.mHeadScrollBehavior.setHeadMode(headMode);
    }

    /**
     * 设置head view
     *
     * @param layoutId 布局id
     */
    public void setHeadView(@LayoutRes int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setHeadView(view);
    }

    /**
     * 底部加载更多 触发时 显示的view
     *
     * @param view view
     */
    public void setFootView(View view) {
        // Detaches the footer from any old parent, then either clears the existing footer
        // container, so only one footer is held, or builds that container with the foot behavior.
        if (view == null) {
            Log.e(TAG, "Foot view is null");
            return;
        }
        if (this.mContainer == null) {
            generateContainer();
        }
        this.mFoot = view;
        ViewGroup vg = (ViewGroup) this.mFoot.getParent();
        if (vg != null) {
            vg.removeView(this.mFoot);
        }

        CoordinatorLayout.LayoutParams lp = null;
        if (this.mFootContainer != null) {
            this.mFootContainer.removeAllViews();
        } else {
            //创建一个footer view的容器, LinearLayout
            lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setBehavior(this.mFootScrollBehavior);
            this.mFootContainer = new LinearLayout(getContext());
            this.mFootContainer.setBackgroundColor(0x00FFFFFF);
            this.mContainer.addView(this.mFootContainer, lp);
        }
        //foot view 的大小
        lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.mFootContainer.addView(this.mFoot, lp);
    }

    /**
     * 设置内容
     *
     * @param view view {@link RecyclerView}, {@link android.widget.AbsListView}
     */
    public void setChild(View view) {
        // A null view is logged and ignored, and the current content stays in place.
        if (view == null) {
            Log.e(TAG, "child can not be null");
            return;
        }
        this.mChild = view;
        // Separate parameter objects for the wrapper and the content, since they go to different
        // parents.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CoordinatorLayout.LayoutParams lc = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this.mContainer == null) {
            generateContainer();
        }
        // On a repeated call the old content is removed and the wrapper is detached, so adding it
        // again places it after the header and footer. A new wrapper is tagged once, on creation.
        if (this.mChildContainer != null) {
            this.mChildContainer.removeAllViews();
            this.mContainer.removeView(this.mChildContainer);
        } else {
            this.mChildContainer = new LinearLayout(getContext());

            this.mChildContainer.setTag(CONTENT_TAG);
        }
        // mChild must have no parent here. bind removes it from its old parent first.
        this.mChildContainer.addView(this.mChild, lc);
        this.mContainer.addView(this.mChildContainer, lp);
        // Re-adds the placeholder so it stays above the newly added wrapper, then schedules the
        // emptiness check.
        generateEmptyData();
    }

    /**
     * 加载更多
     */
    public interface OnLoadMoreListener {

        /**
         * 上拉百分比
         * @param percent: 上拉百分比
         */
        void onPushPercent(float percent);

        /**
         * 加载
         */
        void onLoadMore();
    }

    /**
     * Builder for a RefreshLayout. A layout id of -1 means that no id was given, and a View given
     * to a setter takes precedence over a layout id.
     */
    public static class ViewBinder {
        //头部效果
        private int mHeadMode = HeadScrollBehavior.STILLNESS_HEAD;

        //底部
        private int mFootViewId = -1;

        //头部
        private int mHeadViewId = -1;

        //数据为空view
        private int mDataEmptyViewId = -1;

        //底部
        private View mFoot = null;

        //头部
        private View mHead = null;

        //数据为空view
        private View mDataEmptyView = null;

        //加载处理
        private OnLoadMoreListener mOnLoadMoreListener = null;

        //刷新处理
        private OnRefreshListener mOnRefreshListener = null;

        /**
         * 绑定
         *
         * @param view 绑定对象 {@link RecyclerView}, {@link android.widget.AbsListView}
         * @return RefreshLayout 实例
         */
        public RefreshLayout bind(View view) {
            // The target must already sit in a ViewGroup parent, which is cast here.
            Context context = view.getContext();

            RefreshLayout refreshLayout = new RefreshLayout(context);
            // Takes over the target's layout params, so the refresh layout fills the same slot.
            refreshLayout.setLayoutParams(view.getLayoutParams());
            ViewGroup vg = (ViewGroup) view.getParent();
            // Inserting before removing keeps sibling order. For example, a target at index 2: the
            // refresh layout goes in at 2, the target shifts to 3 and is then removed, leaving the
            // refresh layout at 2.
            vg.addView(refreshLayout, vg.indexOfChild(view));
            vg.removeView(view);
            refreshLayout.setChild(view);


            // Listeners and head mode are passed on as stored, including null listeners.
            refreshLayout.setOnLoadMoreListener(this.mOnLoadMoreListener);
            refreshLayout.setOnRefreshListener(this.mOnRefreshListener);
            refreshLayout.setHeadMode(this.mHeadMode);
            // The header and footer block is entered only if at least one of them was configured.
            // For each one, a given View wins over its layout id.
            if(this.mHead != null || this.mHeadViewId != -1 || this.mFoot != null || this.mFootViewId != -1){
                //判断是否需要设置头部
                if (this.mHead == null) {
                    if (this.mHeadViewId != -1) {
                        refreshLayout.setHeadView(this.mHeadViewId);
                    }
                } else {
                    refreshLayout.setHeadView(this.mHead);
                }

                //判断是否需要设置底部
                if (this.mFoot == null) {
                    if (this.mFootViewId != -1) {
                        refreshLayout.setFootView(this.mFootViewId);
                    }
                } else {
                    refreshLayout.setFootView(this.mFoot);
                }
            }

            // The placeholder is set last, after the content and footer, and it also wins over its
            // layout id when a View was given.
            if (this.mDataEmptyView == null) {
                if (this.mDataEmptyViewId != -1) {
                    refreshLayout.setDataEmptyView(this.mDataEmptyViewId);
                }
            } else {
                refreshLayout.setDataEmptyView(this.mDataEmptyView);
            }
            return refreshLayout;
        }

        /**
         * 设置底部
         *
         * @param footView 底部view
         */
        public ViewBinder setFootView(View footView) {
            this.mFoot = footView;
            return this;
        }

        /**
         * 设置刷新监听
         *
         * @param listener 监听
         */
        public ViewBinder setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            this.mOnRefreshListener = listener;
            return this;
        }

        /**
         * 设置底部
         *
         * @param footViewId 底部view id
         */
        public ViewBinder setFootView(@LayoutRes int footViewId) {
            // Used by bind only when no footer View was set.
            this.mFootViewId = footViewId;
            return this;
        }

        /**
         * 设置头部
         *
         * @param headView 头部view
         */
        public ViewBinder setHeadView(View headView) {
            this.mHead = headView;
            return this;
        }

        /**
         * 头部移动模式
         * @param mode 头部移动模式
         * @return 绑定类
         */
        public ViewBinder setHeadMode(int mode) {
            this.mHeadMode = mode;
            return this;
        }

        /**
         * 设置头部
         *
         * @param headViewId 头部view id
         */
        public ViewBinder setHeadView(@LayoutRes int headViewId) {
            // Used by bind only when no header View was set.
            this.mHeadViewId = headViewId;
            return this;
        }

        /**
         * 设置上拉加载监听
         *
         * @param listener 处理
         */
        public ViewBinder setOnLoadMoreListener(OnLoadMoreListener listener) {
            this.mOnLoadMoreListener = listener;
            return this;
        }

        /**
         * view数据为空时 显示的view
         *
         * @param view view
         */
        public ViewBinder setDataEmptyView(View view) {
            this.mDataEmptyView = view;
            return this;
        }

        /**
         * view数据为空时 显示的view
         *
         * @param layoutId 布局id
         */
        public ViewBinder setDataEmptyView(@LayoutRes int layoutId) {
            // Used by bind only when no placeholder View was set.
            this.mDataEmptyViewId = layoutId;
            return this;
        }
    }
}
