/*
 * Binds read-only text rows. PersonalDataItemUnchangeableText items get their title and info
 * written into the same item_personal_data_text layout the editable text delegate uses. The edit
 * icon is hidden and no click handler is set.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemUnchangeableText;

public class PersonalDataItemUnchageableTextDelegate implements ItemViewDelegate<PersonalDataItem> {


    @Override
    public boolean isForViewType(PersonalDataItem item, int position) {
        return item instanceof PersonalDataItemUnchangeableText;
    }

    @Override
    public void convert(ViewHolder holder, PersonalDataItem item, final int position) {
        PersonalDataItemUnchangeableText textItem = (PersonalDataItemUnchangeableText) item;
        holder.setText(R.id.tv_personal_data_item_text,
                textItem.getTitle());
        holder.setText(R.id.et_personal_data_item_text,
                textItem.getInfo());
        // The shared layout contains the edit icon, so it is hidden explicitly on every bind.
        holder.setVisible(R.id.iv_personal_data_text_edit,  false);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_personal_data_text;
    }

}
