/*
 * Binds title-and-info text rows of the personal-data list. convert writes the item's title and
 * info into two text views. For items marked changeable it shows an edit icon and installs a row
 * click handler that forwards title and info to the ClickEditPersonalData callback; otherwise it
 * hides the icon.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate;

import android.view.View;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemText;

public class PersonalDataItemTextDelegate implements ItemViewDelegate<PersonalDataItem> {
    /**
     * Set through the setter; it must be set before a changeable row is clicked, since onClick
     * calls it directly.
     */
    private ClickEditPersonalData clickEditPersonalData;

    public void setClickEditPersonalData(ClickEditPersonalData clickEditPersonalData) {
        this.clickEditPersonalData = clickEditPersonalData;
    }

    @Override
    public boolean isForViewType(PersonalDataItem item, int position) {
        return item instanceof PersonalDataItemText;
    }

    @Override
    public void convert(ViewHolder holder, PersonalDataItem dataItem, int position) {
        PersonalDataItemText item = (PersonalDataItemText) dataItem;
        holder.setText(R.id.tv_personal_data_item_text,
                item.getTitle());
        holder.setText(R.id.et_personal_data_item_text,
                item.getInfo());
        // Both branches set the icon visibility, so a reused holder never keeps the icon state of
        // the row it showed before.
        if (item.isChangeable()) {
            holder.setVisible(R.id.iv_personal_data_text_edit, true);
            holder.setOnClickListener(R.id.ll_personal_data_item_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early when ClickProtectUtils reports a repeated click inside the
                    // 1000 ms window, so one tap opens the editor once.
                    if (ClickProtectUtils.isContinuousClicks(1000L)) {
                        return;
                    }
                    clickEditPersonalData.onClickEdit(item.getTitle(), item.getInfo());
                }
            });
        } else {
            holder.setVisible(R.id.iv_personal_data_text_edit, false);
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_personal_data_text;
    }


    public interface ClickEditPersonalData {
        void onClickEdit(String title, String info);
    }
}
