/*
 * Shows the details of one health record in a single screen. initView reads the record item from
 * the fragment arguments, puts its equipment name in the toolbar title, finds the views, and then
 * asks the presenter to load the details for that item. The presenter answers through initDetails,
 * which binds the returned rows to the RecyclerView and shows the description text below them. The
 * load is started only after every view that initDetails touches has been looked up.
 */
package cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.commorecyclerview.CommonAdapter;
import cn.ac.ia.iot.healthlibrary.commorecyclerview.base.ViewHolder;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.healthrecord.HealthRecordDetails.bean.HealthRecordDetailsItem;
import cn.ac.ia.iot.sportshealth.healthrecord.bean.HealthRecordContentItem;

import com.google.gson.Gson;

import java.util.List;

public class HealthRecordDetailsFragment extends MvpBaseFragment<IHealthRecordDetailsFragmentView, HealthRecordDetailsFragmentPresenter> implements IHealthRecordDetailsFragmentView {

    private static final String RECORD_DATA_INFO = "record_data_info";

    private static final String TAG = "HealthRecordDetailsFrag";

    /**
     * Record passed in through the arguments; its equipment name becomes the title, and the whole
     * item goes to the presenter.
     */
    private HealthRecordContentItem item;
    private TextView tvTitle;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private CommonAdapter<HealthRecordDetailsItem> adapter;
    private TextView tvDescribe;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Reads the Serializable argument under the key held by the record_data_info string
        // resource and casts it to the record type.
        item = (HealthRecordContentItem) getArguments().getSerializable(getString(R.string.record_data_info));
        tvTitle = (TextView) rootView.findViewById(R.id.tv_toolbar_user_title);
        tvTitle.setText(item.getEquipmentName());
        ivBack = (ImageView) rootView.findViewById(R.id.iv_toolbar_user_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow calls the base fragment's pop().
                pop();
            }
        });
        tvDescribe = (TextView) rootView.findViewById(R.id.tv_describe);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_health_record_details);
        // This is the last step, so tvDescribe and recyclerView are already set when the presenter
        // calls back.
        getPresenter().getDetailsInfo(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_health_record_details;
    }

    public static HealthRecordDetailsFragment newInstance() {
        return new HealthRecordDetailsFragment();
    }

    /**
     * 传递数据
     */
    public static HealthRecordDetailsFragment newInstance(HealthRecordContentItem itemInfo) {
        // Putting the record in the arguments Bundle keeps it available when the fragment is
        // re-created.
        Bundle args = new Bundle();
        HealthRecordDetailsFragment fragment = new HealthRecordDetailsFragment();
        args.putSerializable(RECORD_DATA_INFO, itemInfo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected HealthRecordDetailsFragmentPresenter createPresenter() {
        return new HealthRecordDetailsFragmentPresenter();

    }

    @Override
    public void initDetails(List<HealthRecordDetailsItem> detailsList, String describe) {
        Log.e(TAG, "detail list : " + new Gson().toJson(detailsList));
        // A new adapter is built around the list on each call. convert fills the title, value and
        // unit text of one row from the item at that position.
        adapter = new CommonAdapter<HealthRecordDetailsItem>(getContext(), R.layout.item_health_record_details, detailsList) {
            @Override
            protected void convert(ViewHolder holder, HealthRecordDetailsItem item, int position) {
                holder.setText(R.id.tv_item_health_record_details_title, item.getRecordDetailsTitle());
                holder.setText(R.id.tv_item_health_record_details_info, item.getRecordDetailsInfo());
                holder.setText(R.id.tv_item_health_record_details_unit, item.getRecordDetailsUnit());
            }
        };
        // The linear layout manager stacks the rows in one vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The presenter passes an empty string when the record has no feedback body, which leaves
        // this text blank.
        tvDescribe.setText(describe);
    }

    /**
     * The loading hooks are empty, so nothing is shown while the request runs.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {
        // The presenter uses this short toast for server messages and errors.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
