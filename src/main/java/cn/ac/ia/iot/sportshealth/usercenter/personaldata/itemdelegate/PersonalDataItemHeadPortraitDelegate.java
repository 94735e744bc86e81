/*
 * Renders the head-portrait row of the personal-data list. isForViewType claims only
 * PersonalDataItemHeadPortrait items, and convert loads that item's image URL into the row's
 * circular image view through Glide.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.glide.GlideApp;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.widgets.CircleImageView;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItemHeadPortrait;

public class PersonalDataItemHeadPortraitDelegate implements ItemViewDelegate<PersonalDataItem> {


    /**
     * Passed to GlideApp.with so the image request is tied to this fragment's lifecycle rather
     * than to the view.
     */
    private BaseFragment fragment;

    public PersonalDataItemHeadPortraitDelegate(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isForViewType(PersonalDataItem item, int position) {
        return item instanceof PersonalDataItemHeadPortrait;
    }

    @Override
    public void convert(ViewHolder holder, PersonalDataItem item, final int position) {

        PersonalDataItemHeadPortrait portraitItem = (PersonalDataItemHeadPortrait) item;

        // The same drawable serves as the placeholder while loading and as the fallback on error,
        // so a failed or absent URL still shows the default portrait; centerCrop fills the circle.
        GlideApp.with(fragment).load(portraitItem.getHeadImgUrl())
                .placeholder(R.drawable.bg_head_portrait)
                .error(R.drawable.bg_head_portrait)
                .centerCrop()
                .into((CircleImageView) holder.getView(R.id.civ_personal_data_head_portrait));

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_personal_data_head_portrait;
    }

}
