/*
 * Builds the screen for evaluating the user's instructor, where typed text and a chosen level are
 * collected and submitted through the presenter. initView wires the views, inflates the submit
 * button from a ViewStub and starts two independent presenter requests: one for the current
 * instructor and one for the level list. A text watcher keeps evaluateContent in step with the
 * EditText, and the spinner listener keeps evaluateLevel in step with the chosen row. The submit
 * click checks both fields before handing them to the presenter. The presenter's callbacks fill
 * the info line, lock input when there is no instructor, fill the spinner, and show a success
 * dialog that pops the fragment.
 */
package cn.ac.ia.iot.sportshealth.usercenter.evaluate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.EvaluateLevel;
import cn.ac.ia.iot.sportshealth.usercenter.evaluate.bean.InstructorInfo;

import java.util.List;

public class EvaluateInstructorFragment extends MvpBaseFragment<IEvaluateInstructorFragmentView, EvaluateInstructorFragmentPresenter>
        implements IEvaluateInstructorFragmentView, View.OnClickListener {
    /**
     * Row height in pixels for each spinner entry, applied through AbsListView.LayoutParams in
     * convert.
     */
    private static final int ITEM_HEIGHT = 150;
    private ImageView ivBack;
    private TextView tvTitle;
    private ViewStub stub;
    private TextView tvComplete;
    /**
     * Copy of the EditText text, refreshed by textWatcher after every edit; it stays null until
     * the first edit, and the submit check treats null like empty.
     */
    private String evaluateContent;
    /**
     * Key of the selected spinner row; it is null before any selection is reported and holds
     * KEY_PLEASE_CHOOSE while the prompt row is chosen.
     */
    private String evaluateLevel;
    private CommonAdapter<EvaluateLevel> levelAdapter;
    /**
     * Same list the adapter shows, prompt included at index 0, so spinner positions index straight
     * into it.
     */
    private List<EvaluateLevel> mLevelList;
    private Spinner spinnerEvaluate;
    private TextView tvInfo;
    private EditText etEvaluateContent;
    private ScrollView scrollView;
    /**
     * Key given to the prompt row inserted at position 0 of the level list, so a submit with that
     * row still selected is refused.
     */
    private static final String KEY_PLEASE_CHOOSE = "404";

    public static EvaluateInstructorFragment newInstance() {
        return new EvaluateInstructorFragment();
    }


    @Override
    protected EvaluateInstructorFragmentPresenter createPresenter() {
        return new EvaluateInstructorFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_evaluate_instructor;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvTitle = (TextView) view.findViewById(R.id.tv_toolbar_user_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_toolbar_user_back);
        stub = (ViewStub) view.findViewById(R.id.stub_toolbar_user);
        // A ViewStub can be inflated only once; the submit button exists only in the inflated
        // layout, so initView must run once per view.
        tvComplete = (TextView) stub.inflate().findViewById(R.id.tv_viewstub_toolbar_user);
        tvComplete.setText("提交评价");
        tvComplete.setOnClickListener(this);

        tvTitle.setText("评价指导员");
        ivBack.setOnClickListener(this);

        tvInfo = (TextView) view.findViewById(R.id.tv_evaluate_instructor_info);
        etEvaluateContent = (EditText) view.findViewById(R.id.et_evaluate_instructor_text_content);
        etEvaluateContent.addTextChangedListener(textWatcher);
        scrollView = (ScrollView) view.findViewById(R.id.sv_evaluate_instructor);
        spinnerEvaluate = (Spinner) view.findViewById(R.id.spinner_evaluate_instructor);

        // Being offline only shows a toast, and both requests below are still started; their
        // answers may arrive in either order.
        if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
            showToast("未联网，请检查网络");
        }
//显示当前我的指导员
        getPresenter().getInstructorInfo();
//获取评价指导员等级
        getPresenter().getEvaluateLevel();

    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back pops the fragment. Submit checks the content first, then the level, and only then calls
     * the presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_user_back:
                pop();
                break;
            case R.id.tv_viewstub_toolbar_user:
                // An untouched field (null) or an emptied one ("") shows a toast and stops the
                // submit.
                if (evaluateContent == null || evaluateContent.isEmpty()) {
                    showToast("请输入您的评价");
                    return;
                }
                if (!NetworkUtils.getInstance().isNetworkAvailable(getContext())) {
                    showToast("未联网，请检查网络");
                }
                // With no level picked, or with the prompt row still selected, the spinner gets an
                // accent border and the phone vibrates for 200 ms instead of submitting.
                if (evaluateLevel == null || evaluateLevel == KEY_PLEASE_CHOOSE) {
                    spinnerEvaluate.setBackground(getResources().getDrawable(R.drawable.border_color_accent));
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    return;

                }
                // The presenter still refuses this when no instructor has been loaded.
                getPresenter().addEvaluateInstructor(evaluateContent, evaluateLevel);


            default:
                break;
        }

    }

    @Override
    public void initInstructorInfo(InstructorInfo instructorInfo) {
        tvInfo.setText("您的指导员是:  " + instructorInfo.getTrueName());
    }

    @Override
    public void initEmptyInstructorInfo(String emptyInstructorInfo) {
        // Called when the instructor response can't be parsed; it hides the submit button and
        // makes the text field unfocusable, so no evaluation can be entered.
        tvInfo.setText("您尚未绑定指导员");
        tvComplete.setVisibility(View.GONE);
        etEvaluateContent.setFocusable(false);
        etEvaluateContent.setHint("请先绑定指导员再进行相应评价");
    }

    /**
     * 初始化评价指导员的spinner
     */
    @Override
    public void initSpinnerEvaluateLevel(List<EvaluateLevel> evaluateLevels) {
        // Mutates the caller's list, which must therefore allow add. For example, 3 server levels
        // become 4 rows and position 2 maps to the second server level; an empty list gives a
        // spinner holding only the prompt.
        evaluateLevels.add(0, new EvaluateLevel(KEY_PLEASE_CHOOSE, "请选择"));
        levelAdapter = new CommonAdapter<EvaluateLevel>(getContext(), R.layout.item_common_checked_textview, evaluateLevels) {

            @Override
            protected void convert(ViewHolder holder, EvaluateLevel evaluateLevel, int position) {

                holder.setText(R.id.tv_item_common_checked_textview, evaluateLevel.getLevelValue());
                // Every row gets MATCH_PARENT width and a fixed ITEM_HEIGHT, replacing the layout
                // params the item layout came with.
                final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ITEM_HEIGHT);

                final CheckedTextView textView = (CheckedTextView) holder.getView(R.id.tv_item_common_checked_textview);
                textView.setLayoutParams(params);


            }
        };

        mLevelList = evaluateLevels;


        spinnerEvaluate.setAdapter(levelAdapter);

        spinnerEvaluate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                evaluateLevel = mLevelList.get(position).getLevelKey();
                // Picking any row, the prompt included, clears the accent border left by a refused
                // submit.
                spinnerEvaluate.setBackground(getResources().getDrawable(R.color.white));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void addEvaluateInstructorSuccess() {

        // The dialog's only button pops the fragment, which ends the screen after a successful
        // evaluation.
        new AlertDialog.Builder(getContext()).setMessage("评价成功！").setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pop();
            }
        }).show();

    }

    /**
     * Assigned at construction, before initView runs, so initView can register it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the EditText rather than s; both hold the same text at this point.
            evaluateContent = etEvaluateContent.getText().toString();
        }
    };
}
