/*
 * Binds list items that are HealthRecordContentItem instances to a row showing the equipment
 * picture, the equipment name and the start time. A tap on the row is forwarded to a listener
 * supplied by the owner. The picture is found by looking up the item's equipment ID in Equipments
 * and passing its image ID to Glide as an Integer.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate;

import android.view.View;
import android.widget.ImageView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.Equipments;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordContentItem;

public class ItemHealthRecordContentDelegate implements ItemViewDelegate<Object> {

    /**
     * Stays null until setOnHealthRecordContentClick is called, and the row click handler calls it
     * without a check. It must therefore be set before any row can be tapped.
     */
    private  OnHealthRecordContentClick onHealthRecordContentClick ;

    public void setOnHealthRecordContentClick(OnHealthRecordContentClick onHealthRecordContentClick) {
        this.onHealthRecordContentClick = onHealthRecordContentClick;
    }

    /**
     * 响应健康内容点击事件
     */
    public interface OnHealthRecordContentClick{
        void onClickHealthRecordContent(HealthRecordContentItem healthRecordContentItem);
    }

    @Override
    public boolean isForViewType(Object item, int position) {

        if (item instanceof HealthRecordContentItem) return true;
        return false;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {

        // Declared final so the click listener below can capture it.
        final HealthRecordContentItem healthRecordContentItem = (HealthRecordContentItem) item ;
        final ImageView imageView = holder.getView(R.id.im_equipment_record) ;
        GlideApp.with(imageView)
                .load(Integer.valueOf(Equipments.findEquipmentByEquipmentId(healthRecordContentItem.getEquipmentId()).getEquipmentImgId()))
                .into(imageView) ;
        holder.setText(R.id.tv_item_health_record_content_machine,
                healthRecordContentItem.getEquipmentName());
        holder.setText(R.id.tv_item_health_record_content_time,
                healthRecordContentItem.getBeginTime());

        // The listener is replaced on every bind, so a recycled row view reports the item it
        // currently shows rather than an earlier one.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHealthRecordContentClick.onClickHealthRecordContent(healthRecordContentItem);
            }
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_health_record_content;
    }

}
