/*
 * Lets the user search hospitals by keyword within the province, city and district given in the
 * starting intent, page through results by scrolling, and open a dialog for a tapped hospital.
 * search sends page 1 with the typed keyword, and onLastItemVisible and loadmore fetch further
 * pages with the same keyword and filters. Both requests share the inherited responseHandler,
 * whose results reach handleHosptals or the failure handler. The inherited flags isLoadDoneData
 * and isLoadMore decide whether a result replaces or extends the list. The back key and the title
 * bar's left button both close the screen.
 */
package com.privania.android.pet.doctor.activity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.adapters.AdapterBase;
import com.privania.android.pet.doctor.adapters.ViewHolderHelper;
import com.privania.android.pet.doctor.entities.Hospital;
import com.privania.android.pet.doctor.fragments.CancelSelectHospitalFragment;
import com.privania.android.pet.doctor.pull.PullToRefreshBase;
import com.privania.android.pet.doctor.pull.PullToRefreshListView;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.KeyboardUtils;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.ProgressDialogUtils;
import com.privania.android.pet.doctor.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

public class SelectHospitalActivity2 extends TitleBarActivity implements PullToRefreshBase.OnLastItemVisibleListener,
    AdapterView.OnItemClickListener {

  @Bind(R.id.lv_hospital) PullToRefreshListView pullToRefreshListView;
  @Bind(R.id.et_hospital) EditText etHospital;
  /**
   * Rows shown in the list; handleHosptals replaces them for page 1 and appends to them for later
   * pages.
   */
  private AdapterBase<Hospital> adapter;
  private View emptyView;
  /**
   * Starts false; an empty later page sets it, and search clears it.
   */
  private boolean isNoreMoreData;
  /**
   * Page size of 20 passed to search, refresh and loadmore requests.
   */
  private int limit = 20;
  private String keyword = "";
  private String city = "";
  private String district = "";
  /**
   * Region filters. initData replaces them with the intent extras, and an empty page-1 result
   * resets them to empty strings.
   */
  private String province = "";

  /**
   * Sends the trimmed text as page 1 with the current province, city and district; later pages
   * keep this keyword.
   */
  @OnClick(R.id.tv_search) public void search(){
    // Clearing isLoadMore makes the result replace the list, and setting page to 1 means the next
    // loadmore asks for page 2.
    isLoadMore = false; page = 1; isNoreMoreData = false;
    keyword = etHospital.getText().toString().trim();
    // Hides the soft keyboard before the progress dialog appears.
    KeyboardUtils.hideSoftKeyboard(SelectHospitalActivity2.this, etHospital);
    ProgressDialogUtils.getInstance().show(this, "正在搜索...");
    HttpRequestHelper.getInstance()
        .getHospitalSearchList(this, keyword, city, district, province, "nearest", limit, 1,
            responseHandler);
  }

  @Override protected void setActivityContentView() {
    setContentView(R.layout.activity_select_hospital2);
    ButterKnife.bind(this);
  }

  @Override protected void initViews() {
    setBackTitleBar("选择医院", getResources().getColor(R.color.title), R.mipmap.ic_login_back,
        getResources().getColor(R.color.cc_1));

  }

  private void refresh() {
    ProgressDialogUtils.getInstance().show(this, getString(R.string.tip_requesting));
    if (isLoadDoneData) {
      isLoadDoneData = false;
      isLoadMore = false;

      HttpRequestHelper.getInstance()
          .getHospitalSearchList(this, keyword, city, district, province, "nearest", limit, 1,
              responseHandler);
    }
  }

  @Override protected void initData() {
    // getStringExtra gives null for an extra the starting intent lacks, and that null replaces the
    // empty-string default.
    province = getIntent().getStringExtra("province");
    city = getIntent().getStringExtra("city");
    district = getIntent().getStringExtra("district");
    adapter = new AdapterBase<Hospital>(this, new int[] { R.layout.item_hospital }) {
      @Override protected void covert(ViewHolderHelper helper, Hospital item) {
        helper.setText(R.id.tv_hospital_name, item.getName())
            .setText(R.id.tv_hospital_location, item.getLocation_address());
      }

      @Override
      protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        return ViewHolderHelper.get(SelectHospitalActivity2.this, convertView,
            parent, R.layout.item_hospital, position);
      }
    };

    pullToRefreshListView.setAdapter(adapter);

    pullToRefreshListView.setOnItemClickListener(this);

    pullToRefreshListView.setOnLastItemVisibleListener(this);

    // Passed to the list as its empty view. initData sends no request, so the list fills on the
    // first search.
    emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty, null);

    pullToRefreshListView.setEmptyView(emptyView);


    // Footer shown only while a further page is loading.
    footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, null);

  }

  Hospital hospital = null;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // the list's header row shifts positions by one
    hospital = adapter.getAllData().get(position-1);
    if (hospital != null){
      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // The dialog receives the tapped hospital's name, address and id and is shown under the tag
      // cancelSelectHospital.
      final DialogFragment dialogFragment =
          CancelSelectHospitalFragment.newInstance(hospital.getName(), hospital.getLocation_address(),
              hospital.getId());
      dialogFragment.show(getSupportFragmentManager(), "cancelSelectHospital");
      ft.commit();
    }
  }

  /**
   * Starts at 1 and search resets it to 1; loadmore increments it before each request.
   */
  private int page =1;

  /**
   * Does nothing while a request is in flight, because isLoadDoneData stays false until a response
   * is handled.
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

  private void loadmore() {
    // Example: after a search, page goes from 1 to 2 before this request, and the failure handler
    // steps it back to 1.
    page++;
    pullToRefreshListView.getRefreshableView().addFooterView(footerView);
    HttpRequestHelper.getInstance()
        .getHospitalSearchList(SelectHospitalActivity2.this, keyword, city, district, province, "nearest", limit,
            page, responseHandler);
  }

  @Override protected void handleOnFailureResponseData(int code, String response) {
    ProgressDialogUtils.getInstance().dismiss();
    // A failed page loses its footer and is asked for again on the next scroll.
    if (isLoadMore) {
      pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
      page--;
    }
    isLoadDoneData = true;
  }

  @Override protected void handleOnSuccessResponseData(int code, String response) {
    // Dismisses the search or loading dialog before the body is parsed.
    ProgressDialogUtils.getInstance().dismiss();
    handleHosptals(response);
  }

  private void handleHosptals(String response) {
    try {
      Gson gson = new Gson();
      Type type = new TypeToken<List<Hospital>>() {
      }.getType();
      // Gson reads the body as a JSON array of hospitals; a malformed or empty body ends in the
      // catch block.
      List<Hospital> hospitalList = gson.fromJson(response, type);

      if (isLoadMore) {
        pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        // An empty later page sets isNoreMoreData, so further scrolls only show a toast; a
        // non-empty page is appended.
        if (hospitalList.size() == 0) {
          isNoreMoreData = true;
          ToastUtils.showShort(SelectHospitalActivity2.this, "没有更多数据");
        } else {
          isNoreMoreData = false;
          adapter.addData(hospitalList);
        }
      } else {
        adapter.getAllData().clear();
        adapter.setData(hospitalList);
        // Example: the intent gives a province, city and district, and a search finds nothing; all
        // three are cleared, so the next search sends only the keyword.
        if (hospitalList.size() == 0){
          province = "";
          city = "";
          district = "";
        }
      }
      // Re-enabled only after the list is updated, so another scroll can then request the next
      // page.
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

  @Override public void onClickLeft() {
    finish();
  }

  /**
   * Routes the back key to the same close action as the title bar's left button.
   */
  @Override public void onBackPressed() {
    onClickLeft();
  }
}
