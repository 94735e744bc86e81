/*
 * Shows the user's contacts in a RecyclerView with pull-to-refresh, opens a chat screen when a row
 * is tapped, and marks contacts that have new IM messages. initView builds the adapter, wires the
 * list and the refresh gesture, and registers for JMessage events; initData asks the presenter for
 * contacts. The presenter answers through reloadData, which stores the list, fills the adapter or
 * shows the empty state, and stops the refresh spinner. Incoming message events walk the stored
 * list and flag matching contacts, and the receiver is unregistered in onDestroy.
 */
package cn.ac.ia.iot.sportshealth.contract;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleCommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.LoadMoreAbleMultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.contract.bean.Contact;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.implview.ImChatActivity;
import cn.ac.ia.iot.sportshealth.im.widget.ConversationItemDecoration;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.EvaluateInstructorFragment;
import cn.ac.ia.iot.sportshealth.util.status.Eyes;
import cn.ac.ia.iot.sportshealth.widget.ListEmptyHolder;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContractFragment
        extends MvpBaseFragment<IContractFragmentView,
        ContractFragmentPresenter> implements IContractFragmentView {
    @BindView(R.id.srl_contracts)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.contract_recycle_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_user_evaluate)
    Button mBtnEvaluate;
    LoadMoreAbleCommonAdapter<Contact> multiItemTypeAdapter;
    /**
     * Gets its view when the adapter creates the empty view; refreshData and reloadData then
     * switch it between loading and empty states.
     */
    ListEmptyHolder mListEmptyHolder = new ListEmptyHolder();
    /**
     * Starts empty, so message events that arrive before the first load flag nothing; reloadData
     * replaces it with the presenter's list.
     */
    List<Contact> contactList = new ArrayList<>();

    public static ContractFragment newInstance() {
        return new ContractFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contract;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Makes onEventMainThread and onEvent receive JMessage events; this registration must be
        // matched by the unregister call in onDestroy.
        JMessageClient.registerEventReceiver(this);


        // Must run before initContractList, which installs this adapter on the RecyclerView.
        multiItemTypeAdapter = generateAdapter();
        multiItemTypeAdapter.enableLoadMore(false); // 暂时直接禁用 再触发加载更多


        mBtnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) getParentFragment()).start(EvaluateInstructorFragment.newInstance());
            }
        });


        initContractList();

        generateRefreshLayout();
    }

    @Override
    protected void initData() {
        // The request runs asynchronously, and its result comes back later through reloadData.
        String userId = SharedPreferencesUtils.getInstance(getContext()).getUserId();
        getPresenter().getContract(userId);
    }


    private void generateRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }


    /**
     * Builds the adapter with empty, end and footer layouts and disables preloading; tapping the
     * empty view reloads the list.
     */
    private LoadMoreAbleCommonAdapter generateAdapter() {

        return new LoadMoreAbleCommonAdapter<Contact>(getContext(),
                new ArrayList<>(),
                R.layout.item_contact_list) {
            @Override
            protected void convert(ViewHolder holder, final Contact itemContact, int position) {
                holder.setText(R.id.contact_user_name, itemContact.getUsername());
                // Shows the new-message marker only for contacts flagged by onEventMainThread.
                holder.setVisible(R.id.contact_new_message,
                        itemContact.isHaveMessage());

                holder.setOnClickListener(R.id.contact_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ImChatActivity.class);
                        // The chat screen is given the contact's user id and name together with an
                        // IM app key.
                        intent.putExtra("TARGET_ID", itemContact.getUserId());
                        intent.putExtra("TARGET_APP_KEY", "YOUR_JPUSH_APP_KEY");
                        intent.putExtra("TARGET_USER_NAME", itemContact.getUsername());
                        startActivity(intent);
                    }
                });

            }
        }
                .setEmpty(R.layout.item_empty)
                .setEnd(R.layout.item_end)
                .setFoot(R.layout.item_foot)
                .setPreLoadMoreAble(false)
                .setOnEmptyViewCreateListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewCreateListener() {
                    @Override
                    public void onCreate(View view) {
                        // 设置空数据初始化
                        mListEmptyHolder.setEmpty(view);
                    }
                })
                .setOnEmptyViewClickListener(new LoadMoreAbleMultiItemTypeAdapter.OnEmptyViewClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshData();
                    }
                })
                .init(recyclerView);
    }

    /**
     * Used by both pull-to-refresh and the empty-view tap: it shows the loading state, clears the
     * old rows, then requests the contacts again.
     */
    public void refreshData() {
        mListEmptyHolder.setState(ListEmptyHolder.STATE_LOADING);
        multiItemTypeAdapter.removeAll();
        initData();
    }


    private void initContractList() {
        // reloadData sets the layout manager and adapter again whenever contacts arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ConversationItemDecoration itemDecoration = new ConversationItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(multiItemTypeAdapter);
    }


    /**
     * 接收消息事件，如果事件在会话列表里，则更新列表项
     */
    public void onEventMainThread(MessageEvent event) {
        // The message target is cast to UserInfo; every contact whose user id equals its IM user
        // name gets the flag.
        UserInfo userInfo = (UserInfo) event.getMessage().getTargetInfo();
        for (Contact contact : contactList) {
            if (contact.getUserId().equals(userInfo.getUserName())) {
                contact.setHaveMessage(true);
            }
        }
        // Rebinds every row because the loop does not track which rows changed.
        multiItemTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 接收离线消息事件，仅打印日志
     */
    public void onEvent(OfflineMessageEvent event) {
        Logger.e(event.toString());
    }


    @Override
    protected ContractFragmentPresenter createPresenter() {
        return new ContractFragmentPresenter();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showToast(String msg) {
    }

    @Override
    public void reloadData(List<Contact> contacts) {
        // Stops the spinner only when this load was started by a pull; the null check skips it
        // when the views are not bound.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {

            mRefreshLayout.setRefreshing(false);
        }


        contactList = contacts;
        // With no contacts the adapter is left as it is (refreshData has already emptied it), the
        // empty text is shown and the evaluate button is hidden.
        if (contacts.size() == 0) {

            mListEmptyHolder.setStateAndText(ListEmptyHolder.STATE_EMPTY,
                    R.string.bind_no_political_instructor_yet);
            mBtnEvaluate.setVisibility(View.GONE);
        } else {
            mBtnEvaluate.setVisibility(View.VISIBLE);
            // Clears and refills the adapter so that reloading does not add the contacts a second
            // time.
            multiItemTypeAdapter.removeAll();
            multiItemTypeAdapter.add(contacts);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(multiItemTypeAdapter);
        }
        //加载完成也要告知Adapter
        multiItemTypeAdapter.onLoaded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so events stop reaching this fragment once it
        // is destroyed.
        JMessageClient.unRegisterEventReceiver(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every hidden change, in both directions, and reapplies a translucent light-grey
        // status bar.
        Eyes.translucentStatusBar(getActivity(), true);
        Eyes.setColorStatusBar(getActivity(), true, Color.LTGRAY);
    }
}
