/*
 * Turns a tap on the health record header into a request for the current user's weekly assessment
 * report and, on success, opens the report in a web page. The click sends
 * HealthAssessmentReportService.getHealthRecord on an IO thread and handles the reply on the main
 * thread. On success it posts a WebArticleInfo describing the report to EventBus and pushes a
 * WebFragmentImpl onto the parent fragment. setParentFragment must be called before the header is
 * tapped, because navigation goes through that fragment.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.itemdelegate;

import android.view.View;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.network.retrofit.NetException;
import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.UIUtils;
import cn.ac.ia.iot.healthlibrary.web.bean.WebArticleInfo;
import cn.ac.ia.iot.healthlibrary.web.ui.WebFragmentImpl;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordHeaderItem;
import cn.ac.ia.iot.sportshealth.util.BaseNetObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ItemHealthRecordHeaderDelegate implements ItemViewDelegate<Object> {

    private BaseFragment mParentFragment = null ;

    public BaseFragment getParentFragment() {
        return mParentFragment;
    }

    public void setParentFragment(BaseFragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    @Override
    public boolean isForViewType(Object item, int position) {

        if (item instanceof HealthRecordHeaderItem) return true;
        return false;
    }

    @Override
    public void convert(final ViewHolder holder, Object item, int position) {

        // Each tap starts a new request; nothing caches the report ID between taps.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The reply is observed on the main thread because both result paths show a Toast
                // and the success path also starts a fragment.
                RetrofitCreator.create(HealthAssessmentReportService.class)
                        .getHealthRecord()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseNetObserver<String>() {

                            @Override
                            protected void onSuccess(String reportId) {

                                WebArticleInfo webArticleInfo = new WebArticleInfo();
                                webArticleInfo.setTitle(UIUtils.getString(v.getContext(),R.string.health_assessment_report));
                                webArticleInfo.setShare_page_type("ItemHealthRecordHeaderDelegate");
                                webArticleInfo.setShare_title("这是我一周的运动成果，请查看！");
                                webArticleInfo.setShare_imagePath("");
                                webArticleInfo.setShare_content("行行体健运动健康评估报告");
                                webArticleInfo.setArticleId(reportId);
                                webArticleInfo.setSupportCollect(false);
                                // Posted as a sticky event so that a subscriber registering after
                                // this call still receives it. The post comes before the null
                                // check, so it also happens when no report ID is returned.
                                EventBus.getDefault().postSticky(webArticleInfo);

                                // A null ID is treated as no sport record: a Toast is shown and no
                                // page opens.
                                if(reportId==null){
                                    Toast.makeText(v.getContext(),R.string.empty_sport_record,Toast.LENGTH_SHORT).show();
                                    return ;
                                }

                                // For report ID 42, the page URL is the base_url string followed
                                // by app/index.html#/weekly?weeklyId=42.
                                WebFragmentImpl webFragment = WebFragmentImpl.newInstance(UIUtils.getString(v.getContext(), R.string.base_url) + "app/index.html#/weekly?weeklyId="+reportId);
                                mParentFragment.start(webFragment, BaseFragment.SINGLETASK);
                            }

                            @Override
                            protected void onFail(NetException e) {
                                // The server message is shown first, and then the default handling
                                // in BaseNetObserver runs.
                                Toast.makeText(v.getContext(),e.getMsg(),Toast.LENGTH_SHORT).show();
                                super.onFail(e);
                            }

                        });
            }
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_health_record_header;
    }
}
