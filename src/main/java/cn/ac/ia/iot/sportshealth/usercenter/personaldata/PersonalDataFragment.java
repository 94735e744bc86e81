/*
 * Displays the user's profile as a list of mixed row types and lets the user edit some rows or
 * open the password change screen. initView starts the presenter's fetch, and when data arrives
 * initPersonalDataInfo builds a multi-type adapter over the presenter's row list. Tapping an
 * editable row opens ChangeDataFragment with that row's title and value. The edit screen's
 * callback goes to the presenter, which updates the matching row and calls updatePersonalDataInfo
 * so the list redraws.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.MultiItemTypeAdapter;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.bean.PersonalDataItem;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changePassword.ChangePasswordFragment;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.ChangeDataFragment;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate.PersonalDataItemHeadPortraitDelegate;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate.PersonalDataItemInfoDivideDelegate;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate.PersonalDataItemTextDelegate;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate.PersonalDataItemTopDivideDelegate;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.itemdelegate.PersonalDataItemUnchageableTextDelegate;

import java.util.List;

/**
 * Describe: 个人资料界面view层
 */
public class PersonalDataFragment extends MvpBaseFragment<IPersonalDataFragmentView, PersonalDataFragmentPresenter> implements IPersonalDataFragmentView, PersonalDataItemTextDelegate.ClickEditPersonalData, ChangeDataFragment.ChangeDataCallBack, View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack;

    private ViewStub stub;
    private TextView tvChangePassword;

    private RecyclerView recyclerView;
    private MultiItemTypeAdapter<PersonalDataItem> adapter;
    /**
     * Shared by every edit launch: each onClickEdit overwrites the same two keys and attaches this
     * same Bundle object as the new fragment's arguments.
     */
    private Bundle bundle = new Bundle();

    /**
     * Despite its name, this is assigned the loading indicator itself, which is hidden once data
     * arrives.
     */
    private View mEmptyLayout = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_data;
    }

    @Override
    protected PersonalDataFragmentPresenter createPresenter() {
        return new PersonalDataFragmentPresenter();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvTitle = view.findViewById(R.id.tv_toolbar_user_title);
        tvTitle.setText("个人资料");

        ivBack = view.findViewById(R.id.iv_toolbar_user_back);
        ivBack.setOnClickListener(this);

        stub = view.findViewById(R.id.stub_toolbar_user);
        // The password action lives in a ViewStub; inflating it creates the view so the text can
        // be found inside it. A ViewStub inflates only once, so this setup must not run twice on
        // the same view.
        View inflate = stub.inflate();
        tvChangePassword = inflate.findViewById(R.id.tv_viewstub_toolbar_user);
        tvChangePassword.setText("修改密码");
        tvChangePassword.setVisibility(View.VISIBLE);
        tvChangePassword.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rv_user_personal_data);

        mEmptyLayout = view.findViewById(R.id.loading_default);


        // The fetch starts during view setup; the list gets its layout manager and adapter only
        // when the reply comes back.
        getPresenter().getPersonalDataInfo();
    }

    @Override
    public void initPersonalDataInfo(List<PersonalDataItem> personalDataItemList) {
        mEmptyLayout.setVisibility(View.GONE);
        // Each call builds a fresh adapter. The five delegates choose a layout for each row type,
        // and the text delegate reports taps on editable rows back to onClickEdit.
        adapter = new MultiItemTypeAdapter<>(getContext(), personalDataItemList);
        adapter.addItemViewDelegate(new PersonalDataItemTopDivideDelegate());
        adapter.addItemViewDelegate(new PersonalDataItemInfoDivideDelegate());
        adapter.addItemViewDelegate(new PersonalDataItemHeadPortraitDelegate(this));
        adapter.addItemViewDelegate(new PersonalDataItemUnchageableTextDelegate());
        PersonalDataItemTextDelegate personalDataItemTextDelegate = new PersonalDataItemTextDelegate();
        personalDataItemTextDelegate.setClickEditPersonalData(this);
        adapter.addItemViewDelegate(personalDataItemTextDelegate);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickEdit(String title, String info) {
        ChangeDataFragment changeDataFragment = ChangeDataFragment.newInstance();
        changeDataFragment.setChangeDataCallBack(this);
        // The keys are the texts of string resources, so ChangeDataFragment has to look the values
        // up with the same resource strings.
        bundle.putString(getString(R.string.change_data_title),title);
        bundle.putString(getString(R.string.change_data_info),info);
        changeDataFragment.setArguments(bundle);

        start(changeDataFragment);
    }

    @Override
    public void onChangeDataListener(String title, String info) {
        // Edits go through the presenter so that its row list changes before the list redraws.
        getPresenter().updatePersonalDataInfo(title, info);
    }

    @Override
    public void updatePersonalDataInfo() {
        // adapter is set whenever this runs, because an edit can only start from a row of that
        // adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow and the inflated stub text register this listener, so these two ids
        // cover every click it receives.
        switch (view.getId()) {
            case R.id.iv_toolbar_user_back:
                pop();
                break;

            case R.id.tv_viewstub_toolbar_user:
                //修改密码
                start(ChangePasswordFragment.newInstance());
                break;
        }
    }

    public static PersonalDataFragment newInstance() {
        return new PersonalDataFragment();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

}
