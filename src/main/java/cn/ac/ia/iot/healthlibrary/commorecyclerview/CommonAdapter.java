/*
 * Specializes MultiItemTypeAdapter for lists where every row uses one layout: a single delegate
 * accepts each item and forwards drawing to the subclass's convert.
 */
package cn.ac.ia.iot.healthlibrary.commorecyclerview;

import android.content.Context;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;

import java.util.List;

/**
 * 通用RecyclerView Adapter：所有行使用同一个布局
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepting every item makes this the only delegate ever chosen, so every row has
                // view type 0.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Both changes go to the list given to the constructor, which the adapter holds directly, and
     * then redraw all rows.
     */
    public void add(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
