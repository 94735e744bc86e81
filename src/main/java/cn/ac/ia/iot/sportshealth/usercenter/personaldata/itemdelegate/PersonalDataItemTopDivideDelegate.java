/*
 * Supplies the top spacer row of the personal-data list: it matches PersonalDataItemTopDivide
 * items by type and inflates a fixed layout with nothing bound.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemTopDivide;

public class PersonalDataItemTopDivideDelegate implements ItemViewDelegate<PersonalDataItem> {


    @Override
    public boolean isForViewType(PersonalDataItem item, int position) {
        return item instanceof PersonalDataItemTopDivide;
    }

    @Override
    public void convert(ViewHolder holder, PersonalDataItem item, final int position) {

    }

    @Override
    public int getItemViewLayoutId() {
        // Layout id the adapter inflates for every matched item; convert has no per-item state to
        // apply.
        return R.layout.item_personal_data_top_divide;
    }

}
