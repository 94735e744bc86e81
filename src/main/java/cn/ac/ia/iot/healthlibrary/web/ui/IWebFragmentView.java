/*
 * View callbacks the web fragment presenter invokes after collection changes and user-info lookups
 * finish.
 */
package cn.ac.ia.iot.healthlibrary.web.ui;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;

public interface IWebFragmentView extends BaseView {
    void deleteCollectionSuccess();

    void addCollectionSuccess(String saveid);

    void initUserHeadImg(String headImg);
}
