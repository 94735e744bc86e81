package cn.ac.ia.iot.healthlibrary.commorecyclerview.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type of a row is the index of the first registered delegate that accepts it.
 */
public class ItemViewDelegateManager<T> {
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public void addDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches the item at position " + position);
    }

    public int getItemViewLayoutId(int viewType) {
        return delegates.get(viewType).getItemViewLayoutId();
    }

    /** The row goes to the delegate its holder was created for. */
    public void convert(ViewHolder holder, T item, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, item, position);
    }
}
