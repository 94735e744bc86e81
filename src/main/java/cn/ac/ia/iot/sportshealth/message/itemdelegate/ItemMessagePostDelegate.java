/*
 * Renders the user's own posts in the multi-type message list. isForViewType claims any
 * MessagePostInfo whatever its position, getItemViewLayoutId names the row layout, and convert
 * writes the post text into that row's text view.
 */
package cn.ac.ia.iot.sportshealth.message.itemdelegate;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ItemViewDelegate;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.message.bean.MessageInfo;
import cn.ac.ia.iot.sportshealth.message.bean.MessagePostInfo;

public class ItemMessagePostDelegate implements ItemViewDelegate<MessageInfo> {

    @Override
    public boolean isForViewType(MessageInfo item, int position) {
        return (item instanceof MessagePostInfo);
    }

    @Override
    public void convert(ViewHolder holder, MessageInfo messageInfo, int position) {
        // The cast assumes a MessagePostInfo, the only type isForViewType accepts for this
        // delegate.
        holder.setText(R.id.tv_item_message_post, ((MessagePostInfo) messageInfo).getStrPostInfo());
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_message_post;
    }
}
