/*
 * Renders list items that are HealthRecordTitleItem instances as a row showing their date text.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordTitleItem;

public class ItemHealthRecordTitleDelegate implements ItemViewDelegate<Object> {

    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof HealthRecordTitleItem) return true;
        return false;
    }

    /**
     * Shows the day of the records that follow.
     */
    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // The cast relies on isForViewType having matched this item; an item of any other type
        // would throw ClassCastException here.
        holder.setText(R.id.tv_item_health_record_title, ((HealthRecordTitleItem) item).getDate());
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_health_record_title;
    }
}
