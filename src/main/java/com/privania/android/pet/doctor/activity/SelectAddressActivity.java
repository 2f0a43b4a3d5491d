/*
 * Lets the user pick a province, then a city, then a district, each level on its own pager page.
 * The pager starts with only the province page. setCityListData and setDistrictData record the
 * chosen indices, rebuild the whole fragment list with a new adapter one level deeper, and move to
 * the new page. getAddress combines the stored province and city indices with a district index
 * through AddressHelper. Back navigation steps one page toward the start before the screen closes.
 */
package com.privania.android.pet.doctor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.FragmentViewPagerAdapter;
import com.privania.android.pet.doctor.address.AddressHelper;
import com.privania.android.pet.doctor.fragments.AreaFragment;
import com.privania.android.pet.doctor.fragments.CityFragment;
import com.privania.android.pet.doctor.fragments.ProviceFragment;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.Utils;

import java.util.ArrayList;

public class SelectAddressActivity extends TitleBarActivity {

    /**
     * Set in initData and null before then, so the list and address methods must not run earlier.
     */
    public  AddressHelper               addressHelper;

    private ArrayList<String>           privinceList;
    private ArrayList<String>           cityList;
    private ArrayList<String>           districtList;
    private ArrayList<Fragment>         fragments;
    private FragmentViewPagerAdapter    adatper;

    /**
     * The last indices passed to the setters; getAddress reads provinceIndex and cityIndex, so
     * setDistrictData must have run for the current selection.
     */
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    private String address;

    @Bind(R.id.vp_address)
    ViewPager             viewPager;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_select_address);
        // Binding right after setContentView means viewPager is ready when initData calls
        // initViewPager.
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        initTitle();
    }

    @Override
    protected void initData() {
        addressHelper = new AddressHelper(this);

        initViewPager();
    }

    private void initTitle() {
        setTitleBarBackgroundColor(getResources().getColor(R.color.white));
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_login_back);
        setTitleLeft(imageView);
        TextView middleView = new TextView(this);
        middleView.setText("选择地址");
        setTitleMiddle(middleView);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        privinceList = addressHelper.getProvinceDatas();
        fragments.add(ProviceFragment.newInstance(privinceList));
        adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adatper);
        // The pager starts with only the province page.
        viewPager.setCurrentItem(0);
    }

    /**
     * 设置城市数据
     * @param provinceIndex
     */
    public void setCityListData(int provinceIndex) {
        this.provinceIndex = provinceIndex;
        // The list is rebuilt from scratch, so choosing another province also drops any district
        // page left from an earlier choice.
        fragments.clear();
        cityList = addressHelper.getCityDatas(provinceIndex);
        // The province page is recreated from the same privinceList each time.
        fragments.add(ProviceFragment.newInstance(privinceList));
        fragments.add(CityFragment.newInstance(cityList, provinceIndex));
        adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adatper);
        viewPager.setCurrentItem(1);
    }

    /**
     * 设置区域数据
     * @param provinceIndex
     * @param cityIndex
     */
    public void setDistrictData(int provinceIndex, int cityIndex) {
        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        fragments.clear();
        fragments.add(ProviceFragment.newInstance(privinceList));
        // cityList comes from the last setCityListData call, so that call must come first;
        // otherwise cityList is still null.
        fragments.add(CityFragment.newInstance(cityList, provinceIndex));
        districtList = addressHelper.getDistrictDatas(provinceIndex, cityIndex);
        fragments.add(AreaFragment.newInstance(districtList));
        adatper = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adatper);
        // Three pages now exist, and index 2 is the district page.
        viewPager.setCurrentItem(2);
    }

    /**
     * For example, after setCityListData(3) and setDistrictData(3, 5), getAddress(2) asks
     * AddressHelper for province 3, city 5 and district 2.
     */
    public String getAddress(int districtIndex) {
        return addressHelper.getAddress(provinceIndex, cityIndex, districtIndex);
    }

    @Override
    public void onBackPressed() {
        // Going back only moves the pager from page 2 to 1 to 0 and then finishes; later pages
        // stay in the adapter.
        if (viewPager.getCurrentItem() == 0) {
            finish();
        } else if (viewPager.getCurrentItem() == 1) {
           viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClickLeft() {
        // The title bar's left view reuses the back logic, behind a double-click guard.
        if (!Utils.isFastDoubleClick()) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is handed to the application object on every resume, not only on first
        // start.
        PetApplication.getInstance().addActivity(this);
    }

}
