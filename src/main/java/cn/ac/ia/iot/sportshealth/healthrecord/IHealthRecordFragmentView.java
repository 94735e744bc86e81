/*
 * Callbacks the record presenter uses to fill, extend, end or fail the fitness record list, plus
 * refreshData, which restarts loading from page 1.
 */
package cn.ac.ia.iot.sportshealth.healthrecord;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordItem;

import java.util.List;

public interface IHealthRecordFragmentView extends BaseView {
    /**
     * 显示
     * @param list 健身记录列表
     */
    void initHealthRecord(List<HealthRecordItem> list);

    /**
     *
     * @param list 增加的健身记录
     */
    void addHealthRecord(List<HealthRecordItem> list);

    /**
     * 获取健身记录失败后的提示
     */
    void onInitHealRecordError(String msg);

    /**
     * 没有更多的健身记录
     */
    void onNoMoreData();
    /**
     * 刷新健身记录
     */
    void refreshData();
}
