/*
 * A full-width popup holding one list of province, city, district or sort options; tapping an
 * entry posts a HosptalConditions event on the default EventBus and closes the popup. showByType
 * only fills the list and does not display the window, so the caller must show it afterwards.
 * Province and city lists come from AddressHelper. City and district lookups depend on the
 * province and city positions the caller passes in, and tapping a province or city records its
 * position in the matching field.
 */
package com.privania.android.pet.doctor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.ChoiseHosptalConditionAdapter;
import com.privania.android.pet.doctor.address.AddressHelper;
import com.privania.android.pet.doctor.entities.HosptalConditions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出多级选择器，随着level 递增，选择的条件会根据 provinceIndex 和cityIndex过滤
 *
 */
public class ChoiseHosptalConditionWindow extends PopupWindow {
    /**
     * These constants choose the data source in initListAndData and are copied into each posted
     * event so subscribers know which level was picked.
     */
    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_AREA = 2;
    public static final int TYPE_SORT = 3;

    /**
     * One list is shared by the adapter and the click listener. It is cleared and refilled on each
     * showByType, so a click position always indexes the entries of the current type.
     */
    List<String> list = new ArrayList<String>();
    AddressHelper addressHelper;
    private View mMenuView;
    private ListView listView;
    private Context context;
    private int type;
    // 用于记录上次选择的省的position,以便根据省来完成市的搜索！
    private int provinceIndex;
    // 用于记录上次选择的市的position,以便根据市来完成区的搜索
    private int cityIndex;

    public ChoiseHosptalConditionWindow(Activity context) {
        super(context);
        this.context = context;
        addressHelper = new AddressHelper(context);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pupop_hosptal, null);
        listView = (ListView) mMenuView.findViewById(R.id.listview);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.SelectPicPopupAnimation);
        // 设置空背景，使点击外部可关闭窗体
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        // Any touch on this view closes the popup. Returning false lets the touch continue to
        // other handlers.
        mMenuView.findViewById(R.id.view).setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ChoiseHosptalConditionWindow.this.dismiss();
                    return false;
                }
            });
    }

    /**
     * The stored indices are overwritten by the arguments here. A caller that wants the position
     * recorded by an earlier click must read it back through the getter and pass it in again.
     */
    public void showByType(int type, int provinceIndex, int cityIndex) {
        this.type = type;
        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        initListAndData(type, provinceIndex, cityIndex);
    }

    /**
     * cityIndex is used only for districts, and provinceIndex only for cities and districts. An
     * unrecognised type leaves the list empty.
     */
    private void initListAndData(final int type, int provinceIndex, int cityIndex) {
        list.clear();
        if (type == TYPE_PROVINCE) {
            list.addAll(addressHelper.getProvinceDatas());
        } else if (type == TYPE_CITY) {
            list.addAll(addressHelper.getCityDatas(provinceIndex));
        } else if (type == TYPE_AREA) {
            list.addAll(addressHelper.getDistrictDatas(provinceIndex, cityIndex));
        } else if (type == TYPE_SORT) {
            list.add("智能排序");
            list.add("离我最近");
            list.add("评价最好 ");
        }

        ChoiseHosptalConditionAdapter adapter = new ChoiseHosptalConditionAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                HosptalConditions hosptalConditions = new HosptalConditions();
                hosptalConditions.setType(type);
                hosptalConditions.setConidtions(list.get(position));
                // Only a province pick puts its position into the event. A city pick records its
                // position only in the field, and district or sort picks record nothing.
                if (type == TYPE_PROVINCE) {
                    hosptalConditions.setProvinceIndex(position);
                    setProvinceIndex(position);

                } else if (type == TYPE_CITY) {
                    setCityIndex(position);
                }
                // The event is posted before the popup is dismissed, carrying the type and the
                // text of the tapped entry.
                EventBus.getDefault().post(hosptalConditions);
                dismiss();
            }
        });
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public int getProvinceIndex() {
        return provinceIndex;
    }

    public void setProvinceIndex(int provinceIndex) {
        this.provinceIndex = provinceIndex;
    }

}
