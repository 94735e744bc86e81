/*
 * Conversation list screen that gives BaseImActivity only its presenter and its layout resource.
 * initOnCreate and both JMessage event handlers have empty bodies, so received online and offline
 * messages change nothing here.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.activity.BaseImActivity;
import cn.ac.ia.iot.sportshealth.im.mvp.presenter.ImConvActivityPresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.baseview.IImConvActivityView;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;

/**
 * 会话列表界面的 View 实现类。
 */
public class ImConvActivity extends BaseImActivity<IImConvActivityView, ImConvActivityPresenter>
        implements IImConvActivityView {

    @Override
    protected ImConvActivityPresenter createPresenter() {
        return new ImConvActivityPresenter();
    }

    @Override
    protected Object getLayout() {
        return R.layout.activity_conversatons;
    }

    @Override
    protected void initOnCreate() {


    }

    public void onEvent(MessageEvent event) {

    }

    /**
     * Both event types go to methods named onEvent, whereas ImChatActivity handles offline
     * messages in onEventMainThread.
     */
    public void onEvent(OfflineMessageEvent offlineMessageEvent) {

    }
}
