/*
 * Single-layout RecyclerView adapter on top of LoadMoreAbleMultiItemTypeAdapter<Object>. The same
 * list reference is handed to the superclass and kept in mDatas. One delegate handles every item
 * except the TAG.END, TAG.FOOT and TAG.EMPTY markers, casting each one to T for the subclass's
 * convert. The setter overrides add no logic; they only narrow the return type so calls can be
 * chained.
 */
package cn.ac.ia.iot.healthlibrary.commorecyclerview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;

import java.util.List;

public abstract class LoadMoreAbleCommonAdapter<T> extends LoadMoreAbleMultiItemTypeAdapter<Object> {

    protected Context mContext;
    protected int mLayoutRes;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;


    public LoadMoreAbleCommonAdapter(final Context context, final List<T> datas, @LayoutRes final int layoutId) {
        // The raw List cast lets a List<T> be passed where the superclass expects List<Object>;
        // the check is unchecked.
        super(context, (List) datas);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutId;
        mDatas = datas;
        addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return mLayoutRes;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // The markers are compared by reference, so every other object, including null,
                // gets this delegate's layout.
                return item != TAG.END && item!= TAG.FOOT
                        && TAG.EMPTY != item;
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                // The cast to T is unchecked and relies on isForViewType having excluded the TAG
                // markers.
                LoadMoreAbleCommonAdapter.this.convert(holder, (T) o, position);
            }
        });
    }

    /**
     * Each override calls the superclass and returns this, so calls such as
     * init(recyclerView).setFoot(id).setEnd(id) can be chained.
     */
    @Override
    public LoadMoreAbleCommonAdapter init(RecyclerView recyclerView) {
        super.init(recyclerView);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setNoMoreData(boolean show) {
        super.setNoMoreData(show);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setFoot(int layoutId) {
        super.setFoot(layoutId);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setEnd(int layoutId) {
        super.setEnd(layoutId);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setEmpty(int layoutId) {
        super.setEmpty(layoutId);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setPreLoadMoreAble(boolean preLoadMoreAble) {
        super.setPreLoadMoreAble(preLoadMoreAble);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setPreLoadOffset(int preLoadOffset) {
        super.setPreLoadOffset(preLoadOffset);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setOnLoadMoreListener(OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setOnEmptyViewClickListener(OnEmptyViewClickListener onEmptyViewClickListener) {
        super.setOnEmptyViewClickListener(onEmptyViewClickListener);
        return this;
    }

    @Override
    public LoadMoreAbleCommonAdapter setOnEmptyViewCreateListener(OnEmptyViewCreateListener onEmptyViewCreateListener) {
        super.setOnEmptyViewCreateListener(onEmptyViewCreateListener);
        return this;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * 移除这个item
     */
    public void removeItem(int dataPos) {
        // The same index is used for the list removal and for notifyItemRemoved, so data index and
        // adapter position are treated as equal.
        mDatas.remove(dataPos);
        notifyItemRemoved(dataPos);
    }

    @Override
    public void removeAll() {
        mDatas.clear();
        // addEmpty runs after clearing and before the full refresh, so one notifyDataSetChanged
        // covers both changes.
        addEmpty();
        notifyDataSetChanged();
    }

    @Override
    public void add(List<?> datas) {
        // Only forwards to the superclass's add.
        super.add(datas);
    }
}
