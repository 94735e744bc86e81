/*
 * A RecyclerView adapter that shows a JMessage Conversation's messages held in mMessages, a list
 * that every mutator edits and then redraws with notifyDataSetChanged. getItemViewType packs each
 * message's content type and direction into one code matching MessageType. createHolder turns that
 * code into a send or receive text holder, and onBindViewHolder fills it. reviewMessages pages
 * older history from the conversation, using the current list size as its offset, so the list must
 * hold exactly the newest messages in order for the next page to line up.
 */
package cn.ac.ia.iot.sportshealth.im.list;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ac.ia.iot.sportshealth.R;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter over one conversation's messages, newest at index 0. addMessage and addMessages put
 * new messages at index 0, while reviewMessages appends older ones to the end.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Page size for reviewMessages: with 36 messages loaded, the next call asks the conversation
     * for 18 starting at offset 36.
     */
    private static final int REVIEW_MESSAGE_COUNT = 18;
    private List<Message> mMessages = new LinkedList<>();
    private Activity mActivity;
    /**
     * May be null, in which case reviewMessages loads nothing and reports false.
     */
    private Conversation mConversation;

    /**
     * Used for every view type, send and receive, and it always looks up the same four ids in
     * whichever layout it wraps.
     */
    public class ViewHolderText extends RecyclerView.ViewHolder {
        private TextView messageState;
        private ImageView avatar;
        private TextView message;
        private TextView time;

        public ViewHolderText(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.im_chat_send_message_content);
            avatar = (ImageView) itemView.findViewById(R.id.im_chat_send_avatar);
            time = (TextView) itemView.findViewById(R.id.im_chat_time_stamp);
            messageState = (TextView) itemView.findViewById(R.id.im_chat_send_state);
        }
    }

    public class ViewHolderAudio extends RecyclerView.ViewHolder {
        public ViewHolderAudio(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderImage extends RecyclerView.ViewHolder {
        public ViewHolderImage(View itemView) {
            super(itemView);
        }
    }

    public ChatMessageAdapter(Activity activity, Conversation conversation) {
        mActivity = activity;
        mConversation = conversation;
    }

    /**
     * Compares server message ids and redraws each matching row at its index, so a changed send
     * status reaches onBindViewHolder.
     */
    public void messageStateChang(Message message, int responseCode) {
        for (Message m : mMessages) {
            if (m.getServerMessageId().equals(message.getServerMessageId())) {
                notifyItemChanged(mMessages.indexOf(m));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The position indexes the newest-first list, so position 0 is the latest message.
        Message message = mMessages.get(position);
        MessageDirect direct = message.getDirect();
        ContentType contentType = message.getContentType();
        // For example, content ordinal 1 with direction ordinal 1 gives 11, the IMAGE_RECEIVE
        // code.
        return wrapperViewType(direct.ordinal(), contentType.ordinal());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = mMessages.get(position);
        // Only text messages get bound; other contents (image, voice, prompt...) keep their empty
        // text holder, and audio and image holders are never filled in.
        if (holder instanceof ViewHolderText && message.getContent() instanceof TextContent) {
            TextContent content = (TextContent) message.getContent();
            ViewHolderText text = (ViewHolderText) holder;
            text.message.setText(content.getText());
            text.time.setText(timeFormat(message.getCreateTime()));
            // A failed send shows the failure label; the switch below leaves that label as it is,
            // because send_fail falls to default.
            if(message.getStatus().equals(MessageStatus.send_fail)) {
                text.messageState.setVisibility(View.VISIBLE);
                text.messageState.setText("发送失败");
            }
            // Statuses other than send_going and send_success keep whatever visibility the
            // recycled state view already had.
            switch (message.getStatus()) {
                case send_going:
                    text.messageState.setVisibility(View.VISIBLE);
                    text.messageState.setText("发送中");
                    break;
                case send_success:
                    text.messageState.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public void retractMessage(Message message){
        List<Message> messages = new LinkedList<>();

    }

    //获得最后一条信息
    public Message getLastMsg() {
        // Returns null on an empty list; otherwise it returns index 0, the newest message.
        if (mMessages.size() == 0) {
            return null;
        }
        return mMessages.get(0);
    }

    public void addMessage(Message message) {
        // Inserting at 0 keeps the newest-first order, and notifyDataSetChanged redraws every row
        // rather than just the new one.
        mMessages.add(0,message);
        notifyDataSetChanged();
    }

    public void addMessages(List<Message> messages) {
        // Reverses the caller's list in place; input [a, b, c] goes in front as [c, b, a], so c,
        // the last item given, sits at index 0.
        Collections.reverse(messages);
        // LinkedList.addAll returns false when the list passed in is empty, so only a non-empty
        // batch that was not added throws here.
        if (!mMessages.addAll(0, messages) && !messages.isEmpty()) {
            throw new RuntimeException(this.getClass().getName() + ": chat message insert failed");
        }
        notifyDataSetChanged();
    }

    public void removeMessage(int pos) {
        // pos must be from 0 to size minus 1, or LinkedList.remove throws
        // IndexOutOfBoundsException.
        mMessages.remove(pos);
        notifyDataSetChanged();
    }

    public void reviewMessages(ReviewMessageCallback callback) {
        if (mConversation != null) {
            // Passing the loaded count as offset skips the messages already shown: with 18 loaded,
            // this fetches messages 18 through 35 counted from the newest.
            List<Message> messages = mConversation.getMessagesFromNewest(mMessages.size(), REVIEW_MESSAGE_COUNT);
            for(Message m: messages) {
                // Appended at the end because they are older than everything already in the list.
                mMessages.add(m);
            }
            notifyDataSetChanged();
            if (callback != null) {
                // Reports true only when at least one older message came back, so false tells the
                // caller the history is used up.
                callback.finish(messages == null || messages.size() == 0? false:true);
            }
        } else {
            if (callback != null) {
                callback.finish(false);
            }
        }
    }

    /**
     * Only TEXT_SEND gets the send layout; every other code, listed or not (LOCATION and
     * EVENTNOTIFICATION reach default), gets the receive text layout.
     */
    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (type) {
            case MessageType.TEXT_SEND:
                View textSend = layoutInflater.inflate(R.layout.item_im_message_send_txt, parent, false);
                return new ViewHolderText(textSend);
            case MessageType.TEXT_RECEIVE:
                View textReceive = layoutInflater.inflate(R.layout.item_im_message_receive_txt, parent, false);
                return new ViewHolderText(textReceive);

            case MessageType.IMAGE_SEND:

            case MessageType.FILE_SEND:

            case MessageType.PROMPT_SEND:

            case MessageType.UNKNOW_SEND:

            case MessageType.VIDEO_SEND:

            case MessageType.VOICE_SEND:

            case MessageType.CUSTOM_SEND:

            case MessageType.IMAGE_RECEIVE:

            case MessageType.FILE_RECEIVE:

            case MessageType.PROMPT_RECEIVE:

            case MessageType.UNKNOW_RECEIVE:

            case MessageType.VIDEO_RECEIVE:

            case MessageType.VOICE_RECEIVE:

            case MessageType.CUSTOM_RECIVE:
            default:
                View textRece = layoutInflater.inflate(R.layout.item_im_message_receive_txt, parent, false);
                return new ViewHolderText(textRece);
        }
    }

    /**
     * Combines content type and direction into one view type (see MessageType).
     */
    private int wrapperViewType(int messageDirect, int contentType) {
        // Direction is the units digit and content the tens, which stays unambiguous while
        // direction ordinals are below 10; content 2 with direction 0 gives 20.
        return contentType * 10 + messageDirect;
    }

    private String timeFormat(long timeStamp) {
        Date date = new Date(timeStamp);
        // The no-argument SimpleDateFormat uses the default pattern for the device's default
        // locale, so the shown text follows the locale, and the stamp is read as epoch
        // milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        return simpleDateFormat.format(date);
    }

    public interface ReviewMessageCallback {
        /**
         * Receives true when reviewMessages added at least one older message and false otherwise,
         * including when there is no conversation.
         */
        void finish(boolean responseData);
    }

    /**
     * Codes equal content ordinal times ten plus direction ordinal, the same formula as
     * wrapperViewType; codes ending in 0 are sends and codes ending in 1 are receives.
     */
    public static class MessageType {
        public static final int TEXT_SEND = 0;
        public static final int TEXT_RECEIVE = 1;
        public static final int IMAGE_SEND = 10;
        public static final int IMAGE_RECEIVE = 11;
        public static final int VOICE_SEND = 20;
        public static final int VOICE_RECEIVE = 21;
        public static final int LOCATION_SEND = 30;
        public static final int LOCATION_RECEIVE = 31;
        public static final int VIDEO_SEND = 40;
        public static final int VIDEO_RECEIVE = 41;
        public static final int EVENTNOTIFICATION_SEND = 50;
        public static final int EVENTNOTIFICATION_RECEIVE = 51;
        public static final int CUSTOM_SEND = 60;
        public static final int CUSTOM_RECIVE = 61;
        public static final int UNKNOW_SEND = 70;
        public static final int UNKNOW_RECEIVE = 71;
        public static final int FILE_SEND = 80;
        public static final int FILE_RECEIVE = 81;
        public static final int PROMPT_SEND = 90;
        public static final int PROMPT_RECEIVE = 91;
    }
}
