/*
 * Edits one personal-data field, chosen by the toolbar title that arrives in the arguments
 * together with the field's current value. setType picks the editor. Sex and the two disability
 * fields load a single-choice list from a dictionary through the presenter, birthday shows a date
 * picker, and any other title shows a text box, numeric for height and weight. The first edit
 * inflates a confirm button into the toolbar stub, and its click handler sends the title and the
 * new value to the presenter. When saveUpdateSuccess is called, the new value goes to the
 * registered callback and the screen closes.
 */
package cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.personaldata.changedata.bean.ItemSelected;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChangeDataFragment extends MvpBaseFragment<IChangeDataFragmentView, ChangeDataFragmentPresenter> implements IChangeDataFragmentView, View.OnClickListener, DatePicker.OnDateChangedListener {

    private TextView tvTitle;
    private ImageView ivBack;

    // 枚举值所对应的字典表ID
    private static final String DICT_ID_SEX = "dict029";
    private static final String DICT_ID_DISABILITY_CATEGORIES = "dict031";
    private static final String DICT_ID_DISABILITY_DEGREE = "dict032";

    // 完成
    private TextView tvComplete;
    /**
     * Placeholder for the confirm button; showComplete inflates it once.
     */
    private ViewStub stub;

    // 是否是第一次编辑
    private boolean isFirstEdit = true;
    /**
     * Set once a list entry is chosen, either by a tap or by matching the passed-in value. It
     * decides what saveUpdateSuccess reports and whether back hides the keyboard.
     */
    private boolean isItemSelected = false;

    /**
     * Must be set before a save succeeds, because saveUpdateSuccess calls it without a null check.
     */
    private ChangeDataCallBack changeDataCallBack;

    // 选择的生日
    private String date;

    // 传递的值
    private String changeDataInfo;
    // 可编辑文本框
    private EditText etChangeData;
    // 单项选择列表
    private RecyclerView rvChangeData;
    private CommonAdapter<ItemSelected> adapter;
    /**
     * Holds the chosen list entry's int and text. The adapter's parameter has the same name, which
     * is why the adapter writes to it through ChangeDataFragment.this.
     */
    private ItemSelected itemSelected = new ItemSelected();

    // 修改生日时的时间选择框
    private DatePicker dpChangeData;
    /**
     * Set on the first date change by the user; calling DatePicker.init does not set it. It makes
     * saveUpdateSuccess report the date string.
     */
    private boolean isDateSelected = false;

    public void setChangeDataCallBack(ChangeDataCallBack changeDataCallBack) {
        this.changeDataCallBack = changeDataCallBack;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_data;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        tvTitle = rootView.findViewById(R.id.tv_toolbar_user_title);
        // The title and the current value both come from arguments keyed by string resources, so
        // the arguments must not be null.
        tvTitle.setText(getArguments().getString(getString(R.string.change_data_title)));

        ivBack = rootView.findViewById(R.id.iv_toolbar_user_back);
        ivBack.setOnClickListener(this);

        stub = rootView.findViewById(R.id.stub_toolbar_user);

        changeDataInfo = getArguments().getString(getString(R.string.change_data_info));

        //文本框
        etChangeData = rootView.findViewById(R.id.et_change_data);

        // 单项选择列表
        rvChangeData = rootView.findViewById(R.id.rv_change_data);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
        // Draws a custom divider between the list rows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_item_decoration_change_data));
        rvChangeData.addItemDecoration(dividerItemDecoration);
        rvChangeData.setLayoutManager(new LinearLayoutManager(getContext()));
        // 日期选择
        dpChangeData = rootView.findViewById(R.id.dp_change_data);

        // Runs last, after every view has been found, because setType uses the list, the picker
        // and the text box.
        setType(tvTitle.getText().toString());
    }

    @Override
    protected ChangeDataFragmentPresenter createPresenter() {
        return new ChangeDataFragmentPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_user_back:
                // 如果没有选择item或日期，则手动隐藏键盘
                if (!isItemSelected && !isDateSelected) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // Closes the screen without saving.
                pop();
                break;
            default:
                break;
        }
    }

    /**
     * 判断修改的是什么，调用不同的方法
     *
     * @param type 工具栏标题
     */
    private void setType(String type) {
        /* 判断修改的类别，然后从服务器获取选择信息 */
        if (type.equals(getString(R.string.personal_data_title_sex))) {
            // 修改性别信息，从服务器获取参数信息
            getPresenter().getSelectItem(DICT_ID_SEX);
        } else if (type.equals(getString(R.string.personal_data_title_disability_categories))) {
            // 修改残疾类别信息，从服务器获取参数信息
            getPresenter().getSelectItem(DICT_ID_DISABILITY_CATEGORIES);
        } else if (type.equals(getString(R.string.personal_data_title_disability_degree))) {
            // 修改残疾等级信息，从服务器获取参数信息
            getPresenter().getSelectItem(DICT_ID_DISABILITY_DEGREE);
        } else if (type.equals(getString(R.string.personal_data_title_birthday))) {
            // 操作时间的选择
            // 隐藏列表
            // 显示时间选择框
            rvChangeData.setVisibility(View.GONE);
            // The list's choices never load on the birthday path, so only the picker is visible.
            dpChangeData.setVisibility(View.VISIBLE);

            // 当传来的是空
            if (changeDataInfo == null) {
                // 默认显示2000年1月1日
                dpChangeData.init(2000, 0, 1, this);
            } else {
                // Parses yyyy-MM-dd, then reads the year, month and day back out through three
                // separate formats. For example, 1990-05-20 gives init(1990, 4, 20), because
                // DatePicker counts months from 0.
                try {
                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday = dfs.parse(changeDataInfo);

                    SimpleDateFormat year = new SimpleDateFormat("yyyy");
                    String strYear = year.format(birthday);
                    int iYear = Integer.parseInt(strYear);

                    SimpleDateFormat month = new SimpleDateFormat("MM");
                    String strMonth = month.format(birthday);
                    int iMonth = Integer.parseInt(strMonth);

                    SimpleDateFormat day = new SimpleDateFormat("dd");
                    String strDay = day.format(birthday);
                    int iDay = Integer.parseInt(strDay);
                    dpChangeData.init(iYear, iMonth - 1, iDay, this);
                } catch (ParseException ignored) {
                    // A value that fails to parse falls back to 1 January 2000, the same default
                    // used for a null value.
                    dpChangeData.init(2000, 0, 1, this);
                }
            }
        } else {
            // 隐藏列表
            // 显示文本框
            rvChangeData.setVisibility(View.GONE);
            // Text editor path for every title not matched above.
            etChangeData.setVisibility(View.VISIBLE);

            // 身高或体重
            if (type.equals(getString(R.string.personal_data_title_height))) {
                // 身高
                etChangeData.setHint("单位为'厘米（CM）'");
                // Only height and weight force numeric input; other titles keep the layout's input
                // type.
                etChangeData.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (type.equals(getString(R.string.personal_data_title_weight))) {
                // 体重
                etChangeData.setHint("单位为'公斤（KG）'");
                etChangeData.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // The current value is filled in before the watcher is added, so this setText does not
            // show the confirm button.
            etChangeData.setText(changeDataInfo);
            etChangeData.addTextChangedListener(textWatcher);
        }
    }

    /**
     * 当成功获取下拉列表返回value时调用，初始化适配器
     *
     * @param itemSelecteds 下拉列表返回的value
     */
    @Override
    public void initSelectList(List<ItemSelected> itemSelecteds) {
        // Inflates the confirm button but keeps it invisible until the user taps an entry.
        // INVISIBLE still reserves its space in the toolbar.
        showComplete();
        tvComplete.setVisibility(View.INVISIBLE);
        // Saves the fragment-level selection, which is either the last tapped entry or the
        // preselected one.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新 key value
                getPresenter().saveUpdate(tvTitle.getText().toString(), itemSelected.getSelectedValue(), itemSelected.getSelectedInt());
            }
        });
        adapter = new CommonAdapter<ItemSelected>(getContext(), R.layout.item_change_data, itemSelecteds) {

            // Tracks the row currently marked, so that a tap can unmark it.
            ViewHolder lastSelectedItemViewHolder;

            @Override
            protected void convert(final ViewHolder holder, final ItemSelected itemSelected, final int position) {

                // A null current value becomes empty text, so the equals check below cannot throw.
                if (changeDataInfo == null) {
                    changeDataInfo = "";
                }

                holder.setText(R.id.tv_item_change_data, itemSelected.getSelectedValue());
                // The row whose text equals the current value is marked and copied into the
                // selection, but the confirm button stays hidden.
                if (changeDataInfo.equals(itemSelected.getSelectedValue())) {
                    holder.setVisible(R.id.iv_item_change_data_selected, true);
                    holder.setTextColor(R.id.tv_item_change_data, getResources().getColor(R.color.text_black_color));
                    this.lastSelectedItemViewHolder = holder;

                    ChangeDataFragment.this.itemSelected.setSelectedInt(itemSelected.getSelectedInt());
                    ChangeDataFragment.this.itemSelected.setSelectedValue(itemSelected.getSelectedValue());
                    ChangeDataFragment.this.isItemSelected = true;
                }

                // 设置 item 选中事件
                holder.setOnClickListener(R.id.rl_item_change_data, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a previously marked row, that row is greyed out and the tapped row
                        // becomes the marked one.
                        if (lastSelectedItemViewHolder != null) {
                            lastSelectedItemViewHolder.setVisible(R.id.iv_item_change_data_selected, false);
                            lastSelectedItemViewHolder.setTextColor(R.id.tv_item_change_data, getResources().getColor(R.color.textGrey));

                            holder.setVisible(R.id.iv_item_change_data_selected, true);
                            holder.setTextColor(R.id.tv_item_change_data, getResources().getColor(R.color.text_black_color));

                            ChangeDataFragment.this.itemSelected.setSelectedInt(itemSelected.getSelectedInt());
                            ChangeDataFragment.this.itemSelected.setSelectedValue(itemSelected.getSelectedValue());
                            ChangeDataFragment.this.isItemSelected = true;

                            // 显示完成选项
                            tvComplete.setVisibility(View.VISIBLE);

                            lastSelectedItemViewHolder = holder;
                        } else {
                            holder.setVisible(R.id.iv_item_change_data_selected, true);
                            holder.setTextColor(R.id.tv_item_change_data, getResources().getColor(R.color.text_black_color));

                            ChangeDataFragment.this.itemSelected.setSelectedInt(itemSelected.getSelectedInt());
                            ChangeDataFragment.this.itemSelected.setSelectedValue(itemSelected.getSelectedValue());
                            ChangeDataFragment.this.isItemSelected = true;

                            // 显示完成选项
                            tvComplete.setVisibility(View.VISIBLE);

                            lastSelectedItemViewHolder = holder;
                        }
                    }
                });

            }
        };
        // Rows are bound and matched against the current value only when the adapter is set here.
        rvChangeData.setAdapter(adapter);
    }


    // 日期选择状态改变时的日期返回
    @Override
    public void onDateChanged(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        Log.d("onDateChanged", String.valueOf(year));
        Log.d("onDateChanged", String.valueOf(monthOfYear + 1));
        Log.d("onDateChanged", String.valueOf(dayOfMonth));
        // Each date change makes the confirm button available and replaces its handler with one
        // that captures this date.
        showComplete();

        // 设置确定已经选择时间
        isDateSelected = true;

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months start at 0, so 1 is added. The parts are not zero-padded: year
                // 1990, month index 4 and day 5 give 1990-5-5.
                date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                getPresenter().saveUpdate(tvTitle.getText().toString(), year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, 0);
            }
        });
    }


    @Override
    public void saveUpdateSuccess() {
        // A list choice wins over a date, and a date wins over the text box. The text case reads
        // the box as it is now.
        if (isItemSelected) {
            changeDataCallBack.onChangeDataListener(tvTitle.getText().toString(), itemSelected.getSelectedValue());
        } else if (isDateSelected) {
            changeDataCallBack.onChangeDataListener(tvTitle.getText().toString(), date);
        } else {
            changeDataCallBack.onChangeDataListener(tvTitle.getText().toString(), etChangeData.getText().toString());
        }
        // Closes the screen once the callback has the new value.
        pop();
    }

    /**
     * 设置文本框内容改变
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each text edit makes the button available and installs a fresh handler.
            showComplete();

            tvComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击完成后，软键盘自动隐藏
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        // Hides the keyboard before saving, since a successful save closes the
                        // screen.
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Reads the box when the button is clicked, so the latest text is the one
                    // saved.
                    getPresenter().saveUpdate(tvTitle.getText().toString(), etChangeData.getText().toString(), 0);
                }
            });
        }
    };

    private void showComplete() {
        // 显示复合控件
        // 只在第一次修改时载入
        if (isFirstEdit) {
            // A ViewStub can be inflated only once, so isFirstEdit guards this step. tvComplete
            // stays null until it runs.
            View view = stub.inflate();
            tvComplete = view.findViewById(R.id.tv_viewstub_toolbar_user);
            tvComplete.setText("确定");
            isFirstEdit = false;
        }
    }

    public static ChangeDataFragment newInstance() {
        return new ChangeDataFragment();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {
        // Shows messages passed from the presenter as short toasts.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by whoever opens this screen, to receive the edited field's title and its new
     * value.
     */
    public interface ChangeDataCallBack {
        void onChangeDataListener(String title, String info);
    }
}
