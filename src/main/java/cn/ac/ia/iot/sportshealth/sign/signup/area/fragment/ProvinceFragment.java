/*
 * Shows provinces in a ListView and reports which one the user taps. The constructor inflates the
 * list, asks a ProvincePresenter for province data, and binds an adapter that holds the same
 * provinces list object. showProvince refills that shared list in place when data arrives. A tap
 * stores the tapped province id as the selected code, hands the province to the AddressCallBack,
 * and redraws so getView highlights the row whose id matches that code.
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
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.AddressCallBack;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.ProvinceContract;
import cn.ac.ia.iot.sportshealth.sign.signup.area.presenter.ProvincePresenter;

import java.util.ArrayList;
import java.util.List;

public class ProvinceFragment implements AdapterView.OnItemClickListener, ProvinceContract.View {
    private AddressCallBack callBack;
    private List<Province> provinces = new ArrayList<>();
    private ListView listview;
    private AddressAdapter adapter;
    private Context context;
    /**
     * Province id of the selected row as a string, compared against each row's id in getView; null
     * means no row is highlighted.
     */
    private String code;
    private ProvinceContract.Presenter presenter;

    public ProvinceFragment(Context context, AddressCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        LayoutInflater inflater = LayoutInflater.from(context);
        listview = (ListView) inflater.inflate(R.layout.select_address_pop_listview, null);
        // The presenter is given this object as its view, so loaded data comes back through
        // showProvince.
        presenter = new ProvincePresenter(this);
        presenter.initProvinceData();
        adapter = new AddressAdapter(provinces);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * Only stores the code; getView reads it at the next redraw, and nothing here triggers one.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The inflated ListView is this class's only view; callers place it in their own layout.
     */
    public ListView getListview() {
        return listview;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Keeping the id as a string lets getView compare it with String.valueOf of each row's id.
        code = String.valueOf(provinces.get(position).getProvinceId());
        //回调点击的地区
        if (callBack != null) {
            callBack.selectProvince(provinces.get(position));
        }
        // The redraw moves the highlight: tapping a province with id 11 sets code to "11", and
        // only the row with that id gets the accent colour and tick.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void showProvince(List<Province> list) {
        // Clears and refills the list in place rather than replacing it, because the adapter holds
        // this same list object and would not see a new one.
        provinces.clear();
        provinces.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class AddressAdapter extends BaseAdapter {
        private List<Province> list;

        private AddressAdapter(List<Province> list) {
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
            // A fresh row is inflated on every call instead of reusing convertView, so each row
            // starts unhighlighted and only the matching row is marked below.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_listiew_item_textview, null);
            TextView name = (TextView) convertView.findViewById(R.id.tvTextName);
            ImageView select = (ImageView) convertView.findViewById(R.id.ivSelect);
            name.setText(list.get(position).getProvinceName());
            if (String.valueOf(list.get(position).getProvinceId()).equals(code)) {
                name.setTextColor(context.getResources().getColor(R.color.colorAccent));
                select.setVisibility(View.VISIBLE);

            }
            return convertView;
        }
    }
}
