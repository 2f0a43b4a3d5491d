/*
 * Shows hospitals from a paged server search, filtered by the province, city and district picked
 * in a drop-down window. The three region rows open ChoiseHosptalConditionWindow at their level.
 * The pick comes back as a HosptalConditions event to onEventMainThread, which updates the labels
 * and filters and calls refresh for page 1. Reaching the last row calls onLastItemVisible and
 * loadmore for the next page. Both requests share the inherited responseHandler, whose results
 * reach handleHosptals or the failure handler, and the inherited flags isLoadDoneData and
 * isLoadMore keep one request in flight and decide whether a result replaces or extends the list.
 */
package com.privania.android.pet.doctor.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.AdapterBase;
import com.privania.android.pet.doctor.adapters.ViewHolderHelper;
import com.privania.android.pet.doctor.address.AddressHelper;
import com.privania.android.pet.doctor.entities.Hospital;
import com.privania.android.pet.doctor.entities.HosptalConditions;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;
import com.privania.android.pet.doctor.views.ChoiseHosptalConditionWindow;

import java.lang.reflect.Type;
import java.util.List;

public class SelectHospitalActivity extends TitleBarActivity implements PullToRefreshBase.OnLastItemVisibleListener,
    AdapterView.OnItemClickListener {

  @Bind(R.id.lv_hospital) PullToRefreshListView pullToRefreshListView;
  @Bind(R.id.layout_condition) LinearLayout layoutCondition;
  @Bind(R.id.tv_provice) TextView tvProvince;
  @Bind(R.id.tv_city) TextView tvCity;
  @Bind(R.id.tv_area) TextView tvArea;
  /**
   * Holds the Hospital rows; handleHosptals replaces them for page 1 and appends to them for later
   * pages.
   */
  private AdapterBase<Hospital> adapter;
  /**
   * Set once a later page comes back empty; from then on, reaching the end only shows a toast
   * until refresh clears it.
   */
  private boolean isNoreMoreData = false;
  /**
   * Page size passed to both refresh and loadmore requests.
   */
  private int limit = 10;
  /**
   * Never changed here, so every request sends an empty keyword and filters only by region.
   */
  private String keyword = "";
  private String city = "";
  private String district = "";
  /**
   * The region filters start empty, so the first load from initData asks with no region set.
   */
  private String province = "";

  /**
   * Created on the first click and then reused, so getProvinceIndex and getCityIndex carry the
   * last pick from one opening to the next.
   */
  ChoiseHosptalConditionWindow window;

  @OnClick(R.id.layout_provice)
  public void clickProvince() {
    if (window == null) {
      window = new ChoiseHosptalConditionWindow(this);
    }
    // Opens at province level, positioned by the window's remembered indices, and drops down below
    // the condition bar.
    window.showByType(ChoiseHosptalConditionWindow.TYPE_PROVINCE, window.getProvinceIndex(), window.getCityIndex());
    window.showAsDropDown(layoutCondition, 0, 0);
  }

  @OnClick(R.id.layout_city)
  public void clickCity() {
    if (window == null) {
      window = new ChoiseHosptalConditionWindow(this);
    }
    window.showByType(ChoiseHosptalConditionWindow.TYPE_CITY, window.getProvinceIndex(), 0);
    window.showAsDropDown(layoutCondition, 0, 0);
  }

  @OnClick(R.id.layout_area)
  public void clickArea() {
    if (window == null) {
      window = new ChoiseHosptalConditionWindow(this);
    }
    window.showByType(ChoiseHosptalConditionWindow.TYPE_AREA, window.getProvinceIndex(), window.getCityIndex());
    window.showAsDropDown(layoutCondition, 0, 0);
  }

  @Override protected void setActivityContentView() {
    setContentView(R.layout.activity_select_hospital);
    ButterKnife.bind(this);
  }

  @Override protected void initViews() {
    setBothTitleBar("选择医院", "确定");
  }

  /**
   * Type 0 is a province pick, 1 a city pick and 2 an area pick. A new province resets the city
   * and area labels to its first city and that city's first district, and a new city the area
   * label to its first district, so the labels stay consistent. The request's province, city and
   * district are the labels' picks. Any pick then reloads page 1.
   */
  public void onEventMainThread(HosptalConditions hosptalConditions) {
    if (hosptalConditions.getType() == ChoiseHosptalConditionWindow.TYPE_PROVINCE) {
      // Doing the assignment inside setText keeps the label and the request filter equal.
      tvProvince.setText(province = hosptalConditions.getConidtions());
      AddressHelper addressHelper = new AddressHelper(this);
      tvCity.setText(city = addressHelper.getCityDatas(hosptalConditions.getProvinceIndex()).get(0));
      tvArea.setText(district = addressHelper.getDistrictDatas(hosptalConditions.getProvinceIndex(), 0).get(0));
    } else if (hosptalConditions.getType() == ChoiseHosptalConditionWindow.TYPE_CITY) {
      tvCity.setText(city = hosptalConditions.getConidtions());
      // The province and city indices here are read from the window, not from the event.
      tvArea.setText(district = new AddressHelper(this)
          .getDistrictDatas(window.getProvinceIndex(), window.getCityIndex()).get(0));
    } else if (hosptalConditions.getType() == ChoiseHosptalConditionWindow.TYPE_AREA) {
      tvArea.setText(district = hosptalConditions.getConidtions());
    }

    refresh();
  }


  private void refresh() {
    ProgressDialogUtils.getInstance().show(this, getString(R.string.tip_requesting));
    // isLoadDoneData allows only one request at a time. Clearing isLoadMore makes the result
    // replace the list instead of being appended; paging starts again after page 1.
    if (isLoadDoneData) {
      isLoadDoneData = false;
      isLoadMore = false;
      // page becomes 1 so the next loadmore asks for page 2.
      page = 1;
      isNoreMoreData = false;

      // Page 1 is passed as a literal, and "nearest" goes out as the sort value here and in
      // loadmore.
      HttpRequestHelper.getInstance()
          .getHospitalSearchList(this, keyword, city, district, province, "nearest", limit, 1,
              responseHandler);
    }
  }

  @Override protected void initData() {
    // covert fills each item_hospital row with the hospital's name and location address, and
    // getAdapterHelper supplies the holder for that same layout.
    adapter = new AdapterBase<Hospital>(this, new int[] { R.layout.item_hospital }) {
      @Override protected void covert(ViewHolderHelper helper, Hospital item) {
        helper.setText(R.id.tv_hospital_name, item.getName())
            .setText(R.id.tv_hospital_location, item.getLocation_address());
      }

      @Override
      protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        return ViewHolderHelper.get(SelectHospitalActivity.this, convertView,
            parent, R.layout.item_hospital, position);
      }
    };

    pullToRefreshListView.setAdapter(adapter);

    pullToRefreshListView.setOnItemClickListener(this);

    pullToRefreshListView.setOnLastItemVisibleListener(this);

    // Inflated without a parent and attached to the list only while a further page is loading.
    footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, null);

    refresh();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  /**
   * Stays 0 until refresh sets it to 1.
   */
  private int page;

  /**
   * While a request is in flight, isLoadDoneData is false and this does nothing, so repeated
   * triggers during loading send no extra requests.
   */
  @Override public void onLastItemVisible() {
    if (isNoreMoreData) {
      ToastUtils.showShort(this, "没有更多数据");
    } else if (isLoadDoneData) {
      isLoadDoneData = false;
      isLoadMore = true;
      loadmore();
    }
  }

  /**
   * The footer added here is removed in handleHosptals when the page arrives, or when it fails.
   */
  private void loadmore() {
    // Example: after page 1, page becomes 2 before the request; if that request fails, page drops
    // back to 1 and the next scroll asks for page 2 again.
    page++;
    pullToRefreshListView.getRefreshableView().addFooterView(footerView);
    HttpRequestHelper.getInstance()
        .getHospitalSearchList(SelectHospitalActivity.this, keyword, city, district, province, "nearest", limit,
            page, responseHandler);
  }

  /**
   * Failure re-enables loading so the next refresh or scroll can send a new request; a failed
   * page loses its footer and is asked for again.
   */
  @Override protected void handleOnFailureResponseData(int code, String response) {
    ProgressDialogUtils.getInstance().dismiss();
    if (isLoadMore) {
      pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
      page--;
    }
    isLoadDoneData = true;
  }

  @Override protected void handleOnSuccessResponseData(int code, String response) {
    // Dismisses the progress dialog from refresh before the body is parsed, whether or not parsing
    // succeeds.
    ProgressDialogUtils.getInstance().dismiss();
    handleHosptals(response);
  }

  private void handleHosptals(String response) {
    try {
      Gson gson = new Gson();
      // TypeToken keeps the List<Hospital> element type, which erasure would drop, so Gson builds
      // Hospital objects.
      Type type = new TypeToken<List<Hospital>>() {
      }.getType();
      // The body must be a JSON array of hospitals. An empty body gives a null list, whose size
      // call throws, and that exception is caught below.
      List<Hospital> hospitalList = gson.fromJson(response, type);

      if (isLoadMore) {
        pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        // An empty later page marks the end of the results; a non-empty one is appended after the
        // rows already shown.
        if (hospitalList.size() == 0) {
          isNoreMoreData = true;
          ToastUtils.showShort(SelectHospitalActivity.this, "没有更多数据");
        } else {
          isNoreMoreData = false;
          adapter.addData(hospitalList);
        }
      } else {
        // A page-1 result replaces the whole list.
        adapter.getAllData().clear();
        adapter.setData(hospitalList);
      }
      // Re-enabled after the flags and list are updated, so the next scroll or refresh can send a
      // request.
      isLoadDoneData = true;
      LogUtils.logd("hositalList", hospitalList.toString());
    } catch (Exception e) {
      // A parse failure is handled like a failed request: the footer is removed and the page
      // number rolled back.
      if (isLoadMore) {
        pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        page--;
      }
      isLoadDoneData = true;
      e.printStackTrace();
    }
  }
}
