/*
 * Owns one ListView of a city's counties together with its adapter and presenter. initData empties
 * the list and asks CountyPresenter to load the counties. When loading ends, the presenter calls
 * showCounty, which refills the same list the adapter wraps. A tap stores the county's id in code,
 * passes the county to AddressCallBack.selectDistrict and redraws, so the chosen row is shown in
 * the accent color with the check image.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.AddressCallBack;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.CountyContract;
import cn.ac.ia.iot.sportshealth.sign.signup.area.presenter.CountyPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android Fragment; it builds a ListView of the counties of one city.
 */
public class CountyFragment implements AdapterView.OnItemClickListener, CountyContract.View {
    private AddressCallBack callBack;
    private List<County> counties = new ArrayList<>();
    private ListView listview;
    private AddressAdapter adapter;
    private Context context;
    /**
     * Selected county id as a string, or null when nothing is chosen; rows are matched against it
     * while drawing.
     */
    private String code;
    private CountyContract.Presenter presenter;

    public CountyFragment(Context context, AddressCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since the owner places the list into its own layout afterwards.
        listview = (ListView) inflater.inflate(R.layout.select_address_pop_listview, null);
        presenter = new CountyPresenter(this);
        adapter = new AddressAdapter(counties);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * Loads the counties of the city with this id.
     */
    public void initData(String cityCode) {
        counties.clear();
        // Redrawing the emptied list right away hides the counties of the previous city while the
        // new ones load.
        adapter.notifyDataSetChanged();
        presenter.initCountyData(cityCode);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ListView getListview() {
        return listview;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The selection is recorded before the owner hears of it, and the redraw then moves the
        // highlight; e.g. a tap on the county with id 305 sets code to "305".
        code = String.valueOf(counties.get(position).getCountyId());
        if (callBack != null) {
            callBack.selectDistrict(counties.get(position));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCounty(List<County> list) {
        // The contents are swapped in place, because the adapter keeps a reference to this same
        // list object.
        counties.clear();
        counties.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class AddressAdapter extends BaseAdapter {
        private List<County> list;

        private AddressAdapter(List<County> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Every call inflates a new row, so a row that is not selected can never carry over
            // the highlight of a row drawn before it.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_listiew_item_textview, null);
            TextView name = (TextView) convertView.findViewById(R.id.tvTextName);
            ImageView select = (ImageView) convertView.findViewById(R.id.ivSelect);
            name.setText(list.get(position).getCountyName());
            // With code on the right of equals, a null code matches no row.
            if (String.valueOf(list.get(position).getCountyId()).equals(code)) {
                name.setTextColor(context.getResources().getColor(R.color.colorAccent));
                select.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
