/*
 * Adapts a list to a ListView or Spinner through ItemViewDelegates registered with
 * addItemViewDelegate. getItemViewType picks a delegate for each row, getView inflates or reuses
 * that delegate's layout through ViewHolder, and convert lets the same delegate fill the row.
 */
package cn.ac.ia.iot.healthlibrary.commonlistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/Spinner adapter whose rows are drawn by registered ItemViewDelegates; the view type of
 * a row is the index of the first delegate that accepts it.
 */
public class SuperAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public SuperAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public SuperAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mDelegates.add(itemViewDelegate);
        return this;
    }

    @Override
    public int getViewTypeCount() {
        return mDelegates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Registration order breaks ties: with delegates [A, B] and an item both accept, the row
        // gets type 0 and A draws it.
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(mDatas.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView made for the same view type, so a reused holder
        // already has this delegate's layout.
        int layoutId = mDelegates.get(getItemViewType(position)).getItemViewLayoutId();
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    protected void convert(ViewHolder holder, T item, int position) {
        mDelegates.get(getItemViewType(position)).convert(holder, item, position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }
}
