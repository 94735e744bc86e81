/*
 * Binds a list of Equipments to recycler rows. convert sets each row's name and loads its image
 * through GlideApp, and onViewRecycled clears that image request before the row is reused.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.selectequipment.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.bean.Equipments;

import java.util.List;

public class EquipmentAdapter extends CommonAdapter<Equipments> {

    public EquipmentAdapter(Context context, int layoutId, List<Equipments> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Equipments equipments, int position) {
        holder.setText(R.id.tv_equipment_name,equipments.getEquipmentName());
        GlideApp.with(mContext).load(equipments.getEquipmentImgId()).into((ImageView) holder.getView(R.id.img_equipment));
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clearing the pending load keeps a slow image from an earlier item from landing in a row
        // that now shows a different item.
        GlideApp.with(mContext).clear((ImageView) holder.getView(R.id.img_equipment));
        super.onViewRecycled(holder);
    }
}
