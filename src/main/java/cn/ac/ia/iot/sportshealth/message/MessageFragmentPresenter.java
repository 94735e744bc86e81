/*
 * Keeps the message list in memory and fills it with sample data: ten posts followed by ten
 * replies. Sending appends one post and asks the view to redraw. Refreshing clears the list and
 * fills it again, handing it to the view once more.
 */
package cn.ac.ia.iot.sportshealth.message;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.sportshealth.message.bean.MessageGetInfo;
import cn.ac.ia.iot.sportshealth.message.bean.MessageInfo;
import cn.ac.ia.iot.sportshealth.message.bean.MessagePostInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageFragmentPresenter extends BasePresenter<IMessageFragmentView> {

    /**
     * One list for the presenter's lifetime; it is cleared in place and never replaced, and this
     * same instance goes to the view.
     */
    private List<MessageInfo> messageInfoList = new ArrayList<>();

    /**
     * Appends 20 items without clearing first, so calling it twice without refreshData leaves 40.
     */
    public void getMessageInfo() {
        for (int i = 0; i < 10; i++) {
            MessagePostInfo messagePostInfo = new MessagePostInfo();
            messagePostInfo.setStrPostInfo("用户留言" + i);
            messageInfoList.add(messagePostInfo);
        }
        for (int i = 0; i < 10; i++) {
            MessageGetInfo messageGetInfo = new MessageGetInfo();
            messageGetInfo.setStrGetInfo("指导员回复" + i);
            messageInfoList.add(messageGetInfo);
        }
        getView().initMessageInfo(messageInfoList);
    }

    public void refreshData() {
        messageInfoList.clear();
        getMessageInfo();
    }

    /**
     * The new post goes at the end, so the view's scroll to the last position lands on it.
     */
    public void updateMessageInfo(String postInfo) {
        MessagePostInfo messagePostInfo = new MessagePostInfo();
        messagePostInfo.setStrPostInfo(postInfo);
        messageInfoList.add(messagePostInfo);
        getView().updateMessageInfo();
    }
}
