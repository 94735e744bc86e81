/*
 * Empty view contract that extends the library's MVP IView and declares no methods of its own.
 */
package cn.ac.ia.iot.sportshealth.home.commonknowledge;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;

public interface IHealthCommonKnowledgeView extends IView {
}
