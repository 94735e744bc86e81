/*
 * Builds the feedback form: a toolbar with back and history links, a theme spinner filled by the
 * presenter, and a text box whose text is mirrored into a field. initView wires the views and asks
 * the presenter for themes, which come back through initFeedbackSpinner. The submit handler checks
 * the text, the network and the chosen theme before handing the theme key and text to the
 * presenter. On success the presenter calls addFeedbackSuccess, whose dialog pops this screen.
 * mFeedbackContent and mFeedbackTheme hold what submit sends; the text watcher and the spinner
 * listener keep them current.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commonlistview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commonlistview.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.util.NetworkUtils;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.FeedbackHistory.FeedbackHistoryFragment;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.bean.FeedbackTheme;

import java.util.List;

/**
 * 反馈意见Fragment
 */
public class FeedbackFragment extends MvpBaseFragment<IFeedbackFragmentView, FeedbackFragmentPresenter>
        implements IFeedbackFragmentView , View.OnClickListener{

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvFeedbackHistory;
    private ViewStub stub;
    private ScrollView scrollView;

    private Spinner spinnerFeedbackTheme;
    private CommonAdapter<FeedbackTheme> mThemeAdapter;
    private EditText mEtFeedbackContent;
    /**
     * Same list the adapter shows, placeholder included, so a spinner position indexes straight
     * into it.
     */
    private List<FeedbackTheme> mThemeList;
    /**
     * Latest text of the content box; null until the first edit, and submit treats null and empty
     * alike.
     */
    private String mFeedbackContent;
    /**
     * Key of the selected theme: null before the spinner reports a selection, and
     * KEY_PLEASE_CHOOSE while the placeholder is selected.
     */
    private String mFeedbackTheme;

    private Button btnSubmit;

    /**
     * Key of the placeholder entry inserted at position 0 of the theme list; submit treats it as
     * no choice.
     */
    private static final String KEY_PLEASE_CHOOSE = "404";
    /**
     * Height in pixels given to each dropdown row in the adapter's convert.
     */
    private static final int ITEM_HEIGHT = 150;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Copies the whole text after each edit, so submit reads the field instead of the
            // view.
            mFeedbackContent = mEtFeedbackContent.getText().toString();
        }
    };

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    protected FeedbackFragmentPresenter createPresenter() {
        return new FeedbackFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        /*初始化意见反馈ToolBar*/
        tvTitle = view.findViewById(R.id.tv_toolbar_user_title);
        ivBack = view.findViewById(R.id.iv_toolbar_user_back);
        tvTitle.setText("反馈");
        ivBack.setOnClickListener(this);
        stub = view.findViewById(R.id.stub_toolbar_user);
        // inflate replaces the stub with its layout, and the returned view is searched for the
        // history link.
        tvFeedbackHistory = stub.inflate().findViewById(R.id.tv_viewstub_toolbar_user);
        tvFeedbackHistory.setText("反馈历史");
        tvFeedbackHistory.setOnClickListener(this);

        mEtFeedbackContent = view.findViewById(R.id.et_feedback_text_content);
        mEtFeedbackContent.addTextChangedListener(textWatcher);
        scrollView = view.findViewById(R.id.sv_feedback);
        btnSubmit = view.findViewById(R.id.btn_feedback_submit);
        btnSubmit.setOnClickListener(this);

        spinnerFeedbackTheme = view.findViewById(R.id.spinner_feedback_theme);


        //检查网络
        if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
            // Only warns; the theme request below is still sent.
            showToast("未联网，请检查网络");
        }

        //查询反馈主题
        getPresenter().getFeedbackTheme();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_toolbar_user_back://返回键：
                pop();
                break;
            case R.id.tv_viewstub_toolbar_user://反馈历史：
                start(FeedbackHistoryFragment.newInstance());
                break;
            // Checks run in the order text, network, theme, and the first failure stops with a
            // toast; for example, empty text with no network reports only the missing content.
            case R.id.btn_feedback_submit://提交
                //校验当前内容的合法性
                if (mFeedbackContent == null || mFeedbackContent.isEmpty()) {
                    showToast("请输入您的反馈内容");
                    return;
                }
                //检查网络
                if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
                    showToast("未联网，请检查网络");
                    return;
                }
                // A theme is required: this branch sends nothing, and the highlight stays until a
                // spinner selection resets the background.
                if (mFeedbackTheme == null || mFeedbackTheme == KEY_PLEASE_CHOOSE) {
                    //没选择反馈的类型，与边框颜色不搭配的背景
                    spinnerFeedbackTheme.setBackground(getResources().getDrawable(R.drawable.border_color_accent));
                    //手机震动
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    showToast("请您选择反馈的主题");
                } else {
                    //获取反馈内容和主题，开始上传
                    getPresenter().addFeedback(mFeedbackTheme, mFeedbackContent);
                }
                break;
        }
    }


    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts the placeholder at index 0 of the passed list itself, so server themes shift by one,
     * and an empty list from a failed request yields a spinner holding only the placeholder.
     */
    @Override
    public void initFeedbackSpinner(List<FeedbackTheme> data) {
        //为Spinner添加没选择时的提示文字
        data.add(0,new FeedbackTheme(KEY_PLEASE_CHOOSE, "请选择"));
        mThemeAdapter = new CommonAdapter<FeedbackTheme>(getContext(), R.layout.item_common_checked_textview, data) {
            @Override
            protected void convert(ViewHolder holder, FeedbackTheme theme, int position) {
                holder.setText(R.id.tv_item_common_checked_textview, theme.getThemeValue());
                //设置下拉菜单Item的显示高度
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
                ((CheckedTextView) holder.getView(R.id.tv_item_common_checked_textview)).setLayoutParams(params);
            }
        };

        // onItemSelected maps position to key through this list: position 0 gives
        // KEY_PLEASE_CHOOSE, position 1 the first server theme.
        this.mThemeList = data;

        spinnerFeedbackTheme.setAdapter(mThemeAdapter);
        //未选择的样式，采用与边框一致的颜色，如果选择了主题就将样式改为默认
        //为主题选择器添加选中事件
        spinnerFeedbackTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                mFeedbackTheme = mThemeList.get(position).getThemeKey();
                // Any selection, placeholder included, clears the highlight left by a rejected
                // submit.
                spinnerFeedbackTheme.setBackground(getResources().getDrawable(R.color.white));//选择了之后的背景
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void addFeedbackSuccess() {
        // The dialog's one button pops back out of the feedback screen.
        new AlertDialog.Builder(getContext())
                .setMessage("反馈成功！")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        pop();
                    }
                })
                .show();
    }
}
