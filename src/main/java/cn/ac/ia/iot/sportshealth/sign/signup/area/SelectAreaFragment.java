/*
 * Runs the area step of sign-up by swapping a province list, then a city list, then a county list
 * into one FrameLayout as each choice comes back through AddressCallBack. Picking a county reads
 * the registration details saved in shared preferences and sends the register request with the
 * county id. The reply is parsed as JSON, and its result chooses between the success page and a
 * toast.
 */
package cn.ac.ia.iot.sportshealth.sign.signup.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.network.retrofit.RetrofitCreator;
import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;
import cn.ac.ia.iot.healthlibrary.util.SharedPreferencesUtils;
import cn.ac.ia.iot.sportshealth.sign.SignService;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.City;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.County;
import cn.ac.ia.iot.sportshealth.sign.signup.area.bean.Province;
import cn.ac.ia.iot.sportshealth.sign.signup.area.callback.AddressCallBack;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.CityFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.CountyFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.area.fragment.ProvinceFragment;
import cn.ac.ia.iot.sportshealth.sign.signup.signupsuccess.SignUpSuccessFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 区域选择页：依次选择省、市、县，然后用保存的注册信息注册。
 */
public class SelectAreaFragment extends BaseFragment implements AddressCallBack {
    private FrameLayout content;
    private CityFragment cityFragment;
    private CountyFragment countyFragment;

    public static SelectAreaFragment newInstance() {
        return new SelectAreaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(getContext());
        // The city and county helpers are made once per view and reused, so every pick clears and
        // reloads their lists instead of building new ones.
        cityFragment = new CityFragment(getContext(), this);
        countyFragment = new CountyFragment(getContext(), this);
        show(new ProvinceFragment(getContext(), this).getListview());
        return content;
    }

    private void show(ListView listView) {
        // Clearing first keeps one list on screen and lets an earlier list be added again, because
        // addView throws IllegalStateException for a view that still has a parent.
        content.removeAllViews();
        content.addView(listView);
    }

    @Override
    public void selectProvince(Province province) {
        cityFragment.initData(String.valueOf(province.getProvinceId()));
        show(cityFragment.getListview());
    }

    @Override
    public void selectCity(City city) {
        countyFragment.initData(String.valueOf(city.getCityId()));
        show(countyFragment.getListview());
    }

    @Override
    public void selectDistrict(County county) {
        // These values were saved by earlier sign-up steps; a missing key yields null, which the
        // casts pass on to register unchanged.
        HashMap<String, Object> info = SharedPreferencesUtils.getInstance(getContext()).getRegisterInfo();
        // subscribeOn puts the request and the JSON parsing in map on the io scheduler, observeOn
        // brings the result back to the main thread for the toast or navigation, and
        // bindToLifecycle ends the stream with the fragment.
        RetrofitCreator.create(SignService.class)
                .register((String) info.get("userName"), (String) info.get("password"), (String) info.get("tel"),
                        String.valueOf(county.getCountyId()), (String) info.get("smsCode"))
                .map(body -> new JSONObject(body.string()))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // Only result 1 counts as success; a reply without result makes getInt throw,
                    // which RxJava routes to the error consumer, so the user sees the 注册失败: toast.
                    if (json.getInt("result") == 1) {
                        start(SignUpSuccessFragment.newInstance(), SINGLETASK);
                    } else {
                        Toast.makeText(getContext(), json.optString("msg", "注册失败"), Toast.LENGTH_SHORT).show();
                    }
                }, e -> Toast.makeText(getContext(), "注册失败:" + e.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
