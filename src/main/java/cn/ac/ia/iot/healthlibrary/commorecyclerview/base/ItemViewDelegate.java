package cn.ac.ia.iot.healthlibrary.commorecyclerview.base;

/**
 *   数据和ItemView
 */
public interface ItemViewDelegate<T> {

    /** R.layout.*/
    int getItemViewLayoutId();

    /** 是否是需要处理的类型 */
    boolean isForViewType(T item, int position);

    /** 处理ItemView的数据 */
    void convert(ViewHolder holder, T t, int position);
}
