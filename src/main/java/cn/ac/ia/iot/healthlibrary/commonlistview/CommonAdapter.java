/*
 * Single-layout ListView adapter built on SuperAdapter. The constructor registers one
 * ItemViewDelegate that uses the given layout and passes binding to the subclass's convert.
 * removeAll, add and replaceAll change the inherited mDatas list and then notify the view.
 */
package cn.ac.ia.iot.healthlibrary.commonlistview;

import android.content.Context;

import java.util.List;

/**
 * 通用ListView Adapter
 */
public abstract class CommonAdapter<T> extends SuperAdapter<T> {

    public CommonAdapter(final Context context, final int layoutId, List<T> datas) {
        super(context, datas);

        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Matches every item at every position, so the one layout is used for all rows.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    @Override
    protected abstract void convert(ViewHolder holder, T item, int position);

    public void removeAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void add(List<T> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> datas) {
        // replaceAll refreshes twice: once after clearing and once after adding the new items.
        removeAll();
        add(datas);
    }


}
