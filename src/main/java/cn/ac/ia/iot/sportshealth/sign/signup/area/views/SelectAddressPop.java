/*
 * Bottom-sheet dialog for picking a province, city and county in three steps, with a tab per level
 * above one content area that shows the matching list. Each pick stores the choice, clears the
 * choices below it, loads the next level's list and moves to its tab, while tapping a tab only
 * switches lists. A county pick hands all three choices to the SelectAddresFinish listener and
 * closes the dialog. A previous choice given to setAddress is preselected when the view is built.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area.views;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.AddressCallBack;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.TabOnClickListener;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.CityFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.CountyFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.ProvinceFragment;

/**
 * 省市县三级选择弹窗：每级一个标签，选完县后回调 finish 并关闭。
 */
public class SelectAddressPop extends DialogFragment implements AddressCallBack, TabOnClickListener {
    /**
     * Shown on a tab whose level has no choice yet.
     */
    private static final String UNSELECTED = "请选择";

    private SelectAddresFinish selectAddresFinish;
    private Province province;
    private City city;
    private County county;
    private ProvinceFragment provinceFragment;
    private CityFragment cityFragment;
    private CountyFragment countyFragment;
    /**
     * Index 0 is the province tab, 1 the city tab and 2 the county tab, matching the positions
     * showTab takes.
     */
    private TextView[] tabs = new TextView[3];
    private FrameLayout content;

    public interface SelectAddresFinish {
        void finish(Province province, City city, County county);
    }

    public void setSelectAddresFinish(SelectAddresFinish selectAddresFinish) {
        this.selectAddresFinish = selectAddresFinish;
    }

    /**
     * Preselects the previous choice; any argument may be null.
     */
    public void setAddress(Province province, City city, County county) {
        this.province = province;
        this.city = city;
        this.county = county;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog sets its content view, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout tabBar = new LinearLayout(getActivity());
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i] = new TextView(getActivity());
            tabs[i].setPadding(30, 30, 30, 30);
            // Each listener captures its own final copy of the index, so a tap on the second tab
            // reports position 1.
            tabs[i].setOnClickListener(v -> onClick(v, position));
            tabBar.addView(tabs[i]);
        }
        root.addView(tabBar);
        content = new FrameLayout(getActivity());
        // Height 0 with weight 1 lets the list area take all the height left under the tab bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        provinceFragment = new ProvinceFragment(getActivity(), this);
        cityFragment = new CityFragment(getActivity(), this);
        countyFragment = new CountyFragment(getActivity(), this);
        // The starting tab is the deepest level whose parent is known; e.g. a saved province and
        // city without a county load the city and county lists, mark the city, and open tab 2.
        int position = 0;
        if (province != null) {
            provinceFragment.setCode(String.valueOf(province.getProvinceId()));
            cityFragment.initData(String.valueOf(province.getProvinceId()));
            position = 1;
            if (city != null) {
                cityFragment.setCode(String.valueOf(city.getCityId()));
                countyFragment.initData(String.valueOf(city.getCityId()));
                position = 2;
                if (county != null) {
                    countyFragment.setCode(String.valueOf(county.getCountyId()));
                }
            }
        }
        showTab(position);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Half the screen height, e.g. 960 pixels on a display 1920 pixels tall, anchored to the
        // bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
    }

    private void showTab(int position) {
        tabs[0].setText(province != null ? province.getProvinceName() : UNSELECTED);
        tabs[1].setText(city != null ? city.getCityName() : UNSELECTED);
        tabs[2].setText(county != null ? county.getCountyName() : UNSELECTED);
        // A tab appears only once the level above it has a choice, so the county tab stays hidden
        // until a city is picked.
        tabs[1].setVisibility(province != null ? View.VISIBLE : View.GONE);
        tabs[2].setVisibility(city != null ? View.VISIBLE : View.GONE);
        content.removeAllViews();
        content.addView(position == 0 ? provinceFragment.getListview()
                : position == 1 ? cityFragment.getListview() : countyFragment.getListview());
    }

    @Override
    public void onClick(View view, int position) {
        // Switching tabs keeps every choice; only picking an item changes them.
        showTab(position);
    }

    @Override
    public void selectProvince(Province province) {
        this.province = province;
        // The lower choices belonged to the old province, so they are cleared and the city list
        // loses its highlight before the new cities load.
        city = null;
        county = null;
        cityFragment.setCode(null);
        cityFragment.initData(String.valueOf(province.getProvinceId()));
        showTab(1);
    }

    @Override
    public void selectCity(City city) {
        this.city = city;
        county = null;
        countyFragment.setCode(null);
        countyFragment.initData(String.valueOf(city.getCityId()));
        showTab(2);
    }

    @Override
    public void selectDistrict(County county) {
        this.county = county;
        // Without a listener, the choice is still stored and the dialog still closes.
        if (selectAddresFinish != null) {
            selectAddresFinish.finish(province, city, county);
        }
        dismiss();
    }
}
