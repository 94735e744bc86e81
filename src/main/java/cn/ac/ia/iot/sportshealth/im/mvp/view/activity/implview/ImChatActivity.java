/*
 * One-to-one chat screen built on JMessage. It reads the target user and app key from the intent,
 * opens or creates the single conversation, and shows its messages through a ChatMessageAdapter.
 * Sending creates a text message, adds it to the list at once and updates its state when the send
 * callback returns. Incoming online and offline messages are added only when they belong to the
 * current target. initOnCreate sets the setup order, onResume marks the conversation as entered,
 * and onDestroy leaves it and releases listeners and references.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.im.list.ChatMessageAdapter;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.activity.BaseImActivity;
import cn.ac.ia.iot.sportshealth.im.mvp.presenter.ImChatActivityPresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.baseview.IImChatActivityView;
import cn.ac.ia.iot.sportshealth.util.InputLeakFixUtil;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * 会话窗口界面的 View 实现类。
 */
public class ImChatActivity extends BaseImActivity<IImChatActivityView, ImChatActivityPresenter> implements IImChatActivityView, ChatMessageAdapter.ReviewMessageCallback, View.OnLayoutChangeListener {

    private static final String TAG = "ImChatActivity";

    private LinearLayout chatLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ImageView imgEmoji;
    private ImageView imgMedia;
    private ImageView imgVoice2Input;
    private ImageView imgSend;
    private EditText sendEditText;

    /**
     * Null until initData runs, or when creation fails; while it stays null, the send button
     * re-runs initData.
     */
    private Conversation mConversation;
    private Toolbar toolbar;
    private TextWatcher sendTextWatcher;
    private boolean singleChat = true;

    private String targetUserId;
    private String targetAppKey;
    private String targetUserName;

    private String fromUserName;
    private String fromUserID;

    ChatMessageAdapter messageAdapter;

    @Override
    protected ImChatActivityPresenter createPresenter() {
        return new ImChatActivityPresenter();
    }

    /**
     * Order matters: views must exist before initData sets the toolbar title, intent data must be
     * read before initData looks up the conversation, and initData creates the adapter that the
     * later steps use.
     */
    @Override
    protected void initOnCreate() {
        /* 初始化控件 */
        findView();

        /* 获取传递的intent参数 */
        getIntentData();

        /* 设置点击事件 */
        setClickListener();

        /* 初始化聊天窗口数据 */
        initData();

        /* 初始化消息列表 */
        initMessageList();

        /* 初始化消息刷新回复 */
        initRefreshLayout();
    }

    private void setClickListener() {
        /* 聊天界面发送按钮 */
        imgSend.setOnClickListener((view -> {
            // The send button is enabled only while the field is non-empty, through the watcher
            // below.
            String message = sendEditText.getText().toString();
            if (mConversation != null) {
                Message msg = mConversation.createSendTextMessage(message, fromUserName);
                // The callback reports the final send result, and the adapter uses it to update
                // that message's shown state.
                msg.setOnSendCompleteCallback(new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String descMessage) {
                        Logger.e(descMessage);
                        messageAdapter.messageStateChang(msg, responseCode);
                    }
                });
                JMessageClient.sendMessage(msg);
                // The message is added right after sending, before the callback fires, so it shows
                // at once.
                messageAdapter.addMessage(msg);
                // Clearing the field fires onTextChanged with length 0, which disables the send
                // button again.
                sendEditText.setText("");
            } else {
                // With no conversation yet, the click retries the lookup instead of sending, and
                // the typed text stays in the field.
                initData();
            }
        }));

        /* 选择媒体文件 */
        imgMedia.setOnClickListener(view -> {

        });

        /* 选择emoji表情 */
        imgEmoji.setOnClickListener(view -> {

        });

        /* 选择语音或键盘*/
        imgVoice2Input.setOnClickListener(view -> {

        });

        /* 监控是否有数据 */
        sendTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing one character gives length 1 and enables the button; deleting it
                // gives 0 and disables it.
                imgSend.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        sendEditText.addTextChangedListener(sendTextWatcher);

        /* 设置返回键 */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImChatActivity.this.finish();
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setOnRefreshListener(layout -> {
            // Passing this as the callback lets the adapter end the pull-to-refresh through
            // finish(boolean).
            messageAdapter.reviewMessages(this);
        });
    }

    private void initData() {
        // Looks up an existing local conversation first, then tries to create one; the screen
        // shows a notice and closes only if both return null.
        mConversation = JMessageClient.getSingleConversation(targetUserId, targetAppKey);
        if (mConversation == null) {
            mConversation = Conversation.createSingleConversation(targetUserId, targetAppKey);
        }
        if (mConversation == null) {
            Toast.makeText(this, "该用户未开通在线消息功能", Toast.LENGTH_SHORT).show();
            finish();
        }
        messageAdapter = new ChatMessageAdapter(this, mConversation);
        toolbar.setTitle(targetUserName);
    }

    private void initMessageList() {
        if (mConversation != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setStackFromEnd(true);
            // With reverseLayout, adapter position 0 is laid out at the bottom, so the
            // scrollToPosition(0) below moves to the bottom end of the list.
            layoutManager.setReverseLayout(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(messageAdapter);
            // The first load passes no callback, since no pull-to-refresh is running yet.
            messageAdapter.reviewMessages(null);
            recyclerView.scrollToPosition(0);
        }
    }

    private void findView() {
        /* 根布局 */
        chatLayout = findViewById(R.id.activity_chat_layout);
        /* 自定义 Toolbar  */
        toolbar = findViewById(R.id.activity_chat_toolbar);
        /* 下拉刷新布局  */
        refreshLayout = findViewById(R.id.activity_chat_refresh);
        /* 消息列表 */
        recyclerView = findViewById(R.id.activity_chat_message_list);
        /* 输入框   */
        sendEditText = findViewById(R.id.chat_input_txt);
        /* 聊天界面表情控件 */
        imgEmoji = findViewById(R.id.chat_input_emoji);
        /* 聊天界面媒体文件选择控件 */
        imgMedia = findViewById(R.id.chat_input_media);
        /* 切换输入方式 控件 */
        imgVoice2Input = findViewById(R.id.chat_input_class);
        /* 发送按钮 控件 */
        imgSend = findViewById(R.id.chat_send_message);
        // Starts disabled because the input starts empty.
        imgSend.setEnabled(false);

        /* 设置刷新头部 */
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        /* 布局变化监听 */
        chatLayout.addOnLayoutChangeListener(this);
    }

    @Override
    protected Object getLayout() {
        return R.layout.activity_chat;
    }

    public void getIntentData() {
        targetUserId = getIntent().getStringExtra("TARGET_ID");
        targetAppKey = getIntent().getStringExtra("TARGET_APP_KEY");
        targetUserName = getIntent().getStringExtra("TARGET_USER_NAME");
        fromUserName = SharedPreferencesUtils.getInstance(this).getUsername();
        fromUserID = SharedPreferencesUtils.getInstance(this).getUserId();
    }


    /**
     * Unlike the offline handler, this handler wraps its work in runOnUiThread so the adapter is
     * changed on the main thread.
     */
    public void onEvent(MessageEvent event) {
        Message message = event.getMessage();
        Log.e(TAG, "onEvent: " + message.getContent().toJson());

        runOnUiThread(() -> {
            if (message.getTargetType() == ConversationType.single) {
                /* 自己和他人的聊天信息 */
                singleChat = true;
                UserInfo userInfo = (UserInfo) message.getTargetInfo();
                String userName = userInfo.getUserName();
                String appKey = userInfo.getAppKey();
                // A message is shown only if both its target user name and its app key match this
                // screen's target.
                if (targetAppKey.equals(appKey) && targetUserId.equals(userName)) {
                    Message lastMsg = messageAdapter.getLastMsg();
                    // If the newest listed message has the same server id, the list is refreshed
                    // instead of adding a duplicate.
                    if (lastMsg != null && lastMsg.getServerMessageId().equals(message.getServerMessageId())) {
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        messageAdapter.addMessage(message);
                    }
                }
            } else if (message.getTargetType() == ConversationType.group) {
                /* 群聊 */
                singleChat = false;
            }
        });
    }

    public void onEventMainThread(OfflineMessageEvent event) {
        UserInfo userInfo = (UserInfo) event.getConversation().getTargetInfo();
        String userName = userInfo.getUserName();
        String appKey = userInfo.getAppKey();
        // The conversation's target must match this screen; a null or empty offline list adds
        // nothing.
        if (targetAppKey.equals(appKey) && targetUserId.equals(userName)) {
            List<Message> offlineMessageList = event.getOfflineMessageList();
            if (offlineMessageList != null && offlineMessageList.size() > 0) {
                messageAdapter.addMessages(offlineMessageList);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with exitConversation in onDestroy.
        JMessageClient.enterSingleConversation(targetUserId, targetAppKey);
    }

    @Override
    public void finish(boolean success) {
        // Ends the refresh header's animation, passing whether the message load succeeded.
        if (null != refreshLayout) refreshLayout.finishRefresh(success);
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom means the root layout shrank, as when the soft keyboard opens; for
        // example oldBottom 1800 and bottom 1100 scroll back to position 0, while growth is
        // ignored.
        if (oldBottom > bottom) {
            if (messageAdapter != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        JMessageClient.exitConversation();
        refreshLayout.removeAllViews();
        sendEditText.removeTextChangedListener(sendTextWatcher);
        chatLayout.removeOnLayoutChangeListener(this);
        // Listeners and input method references are cleared before the fields are nulled and
        // super.onDestroy runs, so these holders no longer point at the destroyed activity.
        InputLeakFixUtil.fixInputMethodManagerLeak(recyclerView.getContext());
        InputLeakFixUtil.fixInputMethodManagerLeak(this);
        // Detaching the adapter lets the RecyclerView drop its views before the adapter reference
        // is cleared.
        recyclerView.setAdapter(null);
        sendTextWatcher = null;
        messageAdapter = null;
        mConversation = null;
        recyclerView = null;
        super.onDestroy();
    }
}
