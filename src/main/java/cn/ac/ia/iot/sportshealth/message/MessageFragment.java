/*
 * Shows a chat-style list of posted messages and received replies, with an input box, as the view
 * half of an MVP pair with MessageFragmentPresenter. During initView the presenter fills its list
 * and calls back initMessageInfo, which builds the adapter that is then set on the RecyclerView.
 * Sending a message goes through the presenter, which appends it and calls updateMessageInfo to
 * redraw and scroll to the end. A layout listener on rlMessage watches its bottom edge move, hides
 * or shows the parent fragment's bottom bar, and re-docks the input row at the bottom.
 */
package cn.ac.ia.iot.sportshealth.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.message.bean.MessageInfo;
import cn.ac.ia.iot.sportshealth.message.itemdelegate.ItemMessageGetDelegate;
import cn.ac.ia.iot.sportshealth.message.itemdelegate.ItemMessagePostDelegate;
import cn.ac.ia.iot.sportshealth.ui.fragment.main.MainFragment;

import java.util.List;

public class MessageFragment extends MvpBaseFragment<IMessageFragmentView, MessageFragmentPresenter>
        implements IMessageFragmentView, View.OnClickListener, View.OnLayoutChangeListener {

    private EditText etInput;
    private ImageView ivSend;
    private RecyclerView recyclerView;
    private RelativeLayout rlMessage;

    private Toolbar toolbar;
    private LinearLayout llMessageInput;

    private MultiItemTypeAdapter<MessageInfo> adapter;

    private String strInputInfo;
    /**
     * Amount the layout's bottom edge shrank when the input row was last re-docked; it stays 0
     * until then, and a later shrink of exactly this size is not handled again.
     */
    private int inputHeight = 0;
    /**
     * Bottom edge of rlMessage from its first layout, which the third branch of onLayoutChange
     * compares against.
     */
    private int originalBottom;

    @Override
    protected void initView(View view) {
        super.initView(view);
        etInput = (EditText) view.findViewById(R.id.et_message_input);
        ivSend = (ImageView) view.findViewById(R.id.iv_message_send);
        ivSend.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // getMessageInfo calls back initMessageInfo, which creates adapter, so it must run before
        // setAdapter or the list would get a null adapter.
        getPresenter().getMessageInfo();
        recyclerView.setAdapter(adapter);

        rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);
        // Each relayout of rlMessage, including resizes when the keyboard opens or closes, reaches
        // onLayoutChange.
        rlMessage.addOnLayoutChangeListener(this);

        llMessageInput = (LinearLayout) view.findViewById(R.id.ll_message_input);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_message);
    }

    /**
     * Forwards to the presenter, which clears its list and fills it again.
     */
    @Override
    public void refreshData() {
        getPresenter().refreshData();
    }

    /**
     * Builds the adapter over the presenter's list; each delegate claims items by subclass,
     * MessagePostInfo for posts and MessageGetInfo for replies.
     */
    @Override
    public void initMessageInfo(List<MessageInfo> messageInfoList) {
        adapter = new MultiItemTypeAdapter<>(getContext(), messageInfoList);
        adapter.addItemViewDelegate(new ItemMessagePostDelegate());
        adapter.addItemViewDelegate(new ItemMessageGetDelegate());
    }

    /**
     * Called after the presenter appends a message, so the last position is the new one.
     */
    @Override
    public void updateMessageInfo() {
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_message_send:
                strInputInfo = etInput.getText().toString();
                // Only an exactly empty string is ignored; text of spaces alone is still sent.
                if (!"".equals(strInputInfo)) {
                    etInput.setText("");
                    getPresenter().updateMessageInfo(strInputInfo);
                }
                break;
        }
    }

    /**
     * Three cases, checked in order. On the first layout oldBottom is 0, so with bottom 1800
     * originalBottom becomes 1800. A shrink from 1800 to 1000 differs from inputHeight 0, so the
     * bar is hidden and inputHeight becomes 800, and a repeat 800 shrink is skipped. Any layout
     * whose bottom passes 1800 shows the bar again. The parent fragment must be a MainFragment, or
     * the casts throw.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.d("onLayoutChange", "onLayoutChange: bottom" + bottom + "; oldBottom" + oldBottom);
        // True only on the first layout, when oldBottom is 0 and bottom is positive.
        if (oldBottom == 0 && oldBottom < bottom) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            originalBottom = bottom;
        } else if (oldBottom > bottom && oldBottom - bottom != inputHeight) {
            // keyboard shown: hide the bottom bar and keep the input docked at the bottom
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            ((MainFragment) getParentFragment()).hideBottom();
            // New params replace any rules from the layout file, so the row takes the toolbar's
            // height and is pinned to the parent's bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    toolbar.getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llMessageInput.setLayoutParams(params);
            // Remembered so the same shrink is not treated as a new one.
            inputHeight = oldBottom - bottom;
        } else if (bottom > originalBottom) {
            ((MainFragment) getParentFragment()).showBottom();
            // Same docking as in the second branch, applied after the bottom bar is shown again.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    toolbar.getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llMessageInput.setLayoutParams(params);
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected MessageFragmentPresenter createPresenter() {
        return new MessageFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_message;
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }
}
