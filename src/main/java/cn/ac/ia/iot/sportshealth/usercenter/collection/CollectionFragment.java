/*
 * Shows the user's collected articles in a swipe-to-refresh list and opens each one as a web page.
 * Every load goes through the presenter's refreshCollectionInfo, which answers through
 * initCollection. A load starts on a swipe, on the initial view setup, on a tap on the empty view
 * and on any WebArticleInfo posted on the EventBus. The ListEmptyHolder is created in the
 * constructor and gets its view when the adapter builds the empty row; after that it shows empty
 * or loading text. The fragment listens on the EventBus only between onStart and onStop.
 */
package cn.ac.ia.iot.sportshealth.usercenter.collection;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleCommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.web.bean.WebArticleInfo;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.collection.bean.Collection;
import cn.ac.ia.iot.sportshealth.widget.ListEmptyHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectionFragment extends MvpBaseFragment<ICollectionFragmentView, CollectionFragmentPresenter>
        implements ICollectionFragmentView {

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Shared by the adapter's empty-view callbacks and initCollection; it has no view until the
     * adapter creates the empty row.
     */
    private ListEmptyHolder mListEmptyHolder;
    private RecyclerView rvCollection;
    /**
     * Single-page adapter: initCollection refills it, and the web page callback removes rows from
     * it.
     */
    private LoadMoreAbleCommonAdapter adapter;
    private TextView tvTitle;
    private ImageView ivBack;

    /**
     * The holder is built here so it already exists when generateAdapter's empty-view listener
     * hands it a view.
     */
    public CollectionFragment() {
        // Required empty public constructor
        mListEmptyHolder = new ListEmptyHolder();
    }

    public static CollectionFragment newInstance() {
        return new CollectionFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_collection;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mRefreshLayout = view.findViewById(R.id.srl_collection);
        // A swipe reloads the whole list, and initCollection turns the spinner off again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().refreshCollectionInfo();
            }
        });

        tvTitle = view.findViewById(R.id.tv_toolbar_user_title);
        ivBack = view.findViewById(R.id.iv_toolbar_user_back);

        // The list must be looked up before generateAdapter, because the init call at the end of
        // the adapter's builder chain receives this view.
        rvCollection = view.findViewById(R.id.rv_collection);
        adapter = generateAdapter();
        // Paging is off, because the whole list arrives in one response.
        adapter.enableLoadMore(false);
        rvCollection.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCollection.setAdapter(adapter);

        tvTitle.setText("我的收藏");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        // Starts the first load as soon as the views are wired.
        getPresenter().refreshCollectionInfo();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Messages from the presenter, such as the server's msg or a request error text, are dropped
     * here.
     */
    @Override
    public void showToast(String message) {
    }

    /**
     * The presenter calls this with the full parsed list after each accepted response, and it
     * replaces the rows rather than appending to them.
     */
    @Override
    public void initCollection(List<Collection> data) {
        // Turns the spinner off for every load, whichever way that load was started.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        // An empty result clears rows left from an earlier load, so only the empty view shows.
        if (data.size() == 0) {
            adapter.removeAll();
            mListEmptyHolder.setStateAndText(ListEmptyHolder.STATE_EMPTY, R.string.no_collection_yet);
        } else {
            adapter.removeAll();
            adapter.add(data);
            // On each non-empty result the layout manager and adapter are attached again.
            rvCollection.setLayoutManager(new LinearLayoutManager(getContext()));
            rvCollection.setAdapter(adapter);
        }
    }

    /**
     * Builds the row adapter: each row shows a title, the source with its time, a summary and a
     * center-cropped image, and a tap opens the article.
     */
    private LoadMoreAbleCommonAdapter generateAdapter() {

        return new LoadMoreAbleCommonAdapter<Collection>(getContext(), new ArrayList<Collection>(), R
                .layout.item_collection) {
            @Override
            protected void convert(ViewHolder holder, final Collection collection, final int position) {
                holder.setText(R.id.tv_item_collection_title, collection.getTitle());
                // Source and publish time are joined with no separator, so a source "abc" and a
                // time "xyz" show as "abcxyz".
                holder.setText(R.id.tv_item_collection_source_and_time,
                        collection.getSource() + collection.getPublishTime());
                holder.setText(R.id.tv_item_collection_breviary, collection.getDescription());
                // Glide shows the placeholder while loading and shows the same drawable when the
                // image fails to load.
                GlideApp.with(CollectionFragment.this.getContext())
                        .load(collection.getImgUrl())
                        .placeholder(R.drawable.bg_item_knowledge)
                        .error(R.drawable.bg_item_knowledge)
                        .centerCrop()
                        .into((ImageView) holder.getView(R.id.iv_item_collection));

                holder.setOnClickListener(R.id.cv_item_collection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The article details go out as a sticky event so that the page opened
                        // next can still read them; isCollected is 1 because every row here is a
                        // collected item.
                        WebArticleInfo webArticleInfo = new WebArticleInfo();
                        webArticleInfo.setTitle("我的收藏");
                        webArticleInfo.setShare_page_type("CollectionFragment");
                        webArticleInfo.setShare_title(collection.getTitle());
                        webArticleInfo.setShare_content(collection.getDescription());
                        webArticleInfo.setSaveId(collection.getSaveId());
                        webArticleInfo.setArticleId(collection.getArticleId());
                        webArticleInfo.setIsCollected(1);
                        // A missing image URL is sent as an empty string.
                        webArticleInfo.setShare_imagePath(collection.getImgUrl() == null ? "" : collection.getImgUrl());
                        // postSticky also delivers the event to subscribers registered right now,
                        // so this fragment's own onWebArticleEvent runs too and reloads the list.
                        EventBus.getDefault().postSticky(webArticleInfo);

                        WebFragmentImpl webFragment = WebFragmentImpl.newInstance(
                                getString(R.string.base_url) + "app/index.html#/?id=" + collection.getArticleId());
                        webFragment.setRefreshListData(new WebFragmentImpl.RefreshListData() {
                            @Override
                            public void onChangeListener(int operateType, String id) {
                                // Operation type 0 removes the row at the position this row had
                                // when it was bound.
                                if (operateType == 0) {
                                    adapter.removeItem(position);
                                }
                            }
                        });
                        start(webFragment, SINGLETASK);

                    }
                });
            }
        }.setEmpty(R.layout.item_empty)
                .setEnd(R.layout.item_end)
                .setFoot(R.layout.item_foot)
                .setPreLoadMoreAble(false)
                .setOnEmptyViewCreateListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewCreateListener() {
                    // The adapter creates the empty row lazily, so the holder receives its view
                    // here and setStateAndText can update it later.
                    @Override
                    public void onCreate(View view) {
                        mListEmptyHolder.setEmpty(view);
                    }
                })
                .setOnEmptyViewClickListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the empty view shows the loading state and retries.
                        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
                        getPresenter().refreshCollectionInfo();
                    }
                }).init(rvCollection);
    }

    @Override
    protected CollectionFragmentPresenter createPresenter() {
        return new CollectionFragmentPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any WebArticleInfo posted while the fragment is started clears the rows, shows loading and
     * fetches the list again.
     */
    @Subscribe
    public void onWebArticleEvent(WebArticleInfo webArticleInfo) {
        adapter.removeAll();
        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
        getPresenter().refreshCollectionInfo();
    }
}
