/*
 * Owns one ListView of a province's cities together with its adapter and presenter. initData
 * empties the list and asks CityPresenter to load the cities. When loading ends, the presenter
 * calls showCity, which refills the same list object the adapter wraps. A tap records the city's
 * id in code, reports the city to the AddressCallBack and redraws, so the chosen row gets the
 * accent color and the check image.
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
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.AddressCallBack;
import cn.ac.ia.iot.sportshealth.sign.signup.area.contract.CityContract;
import cn.ac.ia.iot.sportshealth.sign.signup.area.presenter.CityPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android Fragment; it builds a ListView of the cities of one province.
 */
public class CityFragment implements AdapterView.OnItemClickListener, CityContract.View {
    private AddressCallBack callBack;
    private List<City> cities = new ArrayList<>();
    private ListView listview;
    private AddressAdapter adapter;
    private Context context;
    /**
     * Id of the selected city as a string, or null for none; each row compares its own id against
     * it while drawing.
     */
    private String code;
    private CityContract.Presenter presenter;

    public CityFragment(Context context, AddressCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the owner adds the list to its own container later.
        listview = (ListView) inflater.inflate(R.layout.select_address_pop_listview, null);
        presenter = new CityPresenter(this);
        adapter = new AddressAdapter(cities);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * Loads the cities of the province with this id.
     */
    public void initData(String provinceCode) {
        cities.clear();
        // Notifying right after clearing removes the previous province's cities from the screen
        // while the new ones load.
        adapter.notifyDataSetChanged();
        presenter.initCityData(provinceCode);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ListView getListview() {
        return listview;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's id becomes the selection before the owner is told, and the redraw
        // afterwards moves the highlight; e.g. tapping the city with id 12 sets code to "12" and
        // marks only that row.
        code = String.valueOf(cities.get(position).getCityId());
        if (callBack != null) {
            callBack.selectCity(cities.get(position));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCity(List<City> list) {
        // Replaces the contents rather than the list object, because the adapter holds a reference
        // to this very list.
        cities.clear();
        cities.addAll(list);
        adapter.notifyDataSetChanged();
    }

    class AddressAdapter extends BaseAdapter {
        private List<City> list;

        private AddressAdapter(List<City> list) {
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
            // A fresh row is inflated on every call, so an unselected row never keeps the accent
            // color or visible check of a row drawn earlier.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_listiew_item_textview, null);
            TextView name = (TextView) convertView.findViewById(R.id.tvTextName);
            ImageView select = (ImageView) convertView.findViewById(R.id.ivSelect);
            name.setText(list.get(position).getCityName());
            // Comparing as strings with code on the right means a null code matches no row.
            if (String.valueOf(list.get(position).getCityId()).equals(code)) {
                name.setTextColor(context.getResources().getColor(R.color.colorAccent));
                select.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
