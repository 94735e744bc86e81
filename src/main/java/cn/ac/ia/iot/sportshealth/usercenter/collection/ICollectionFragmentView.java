/*
 * Callback the collection presenter uses to give the fragment the complete parsed list after each
 * load.
 */
package cn.ac.ia.iot.sportshealth.usercenter.collection;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.usercenter.collection.bean.Collection;

import java.util.List;

public interface ICollectionFragmentView extends BaseView {
    void initCollection(List<Collection> collections);
}
