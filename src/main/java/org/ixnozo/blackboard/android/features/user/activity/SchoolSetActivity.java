/*
 * Lets the user pick a school from a map of nearby schools, a paged name search or a province/city
 * picker, then returns it to the caller or saves it to the profile. On creation it asks for
 * location permission; when granted, initMap turns on the device location, whose fix is
 * reverse-geocoded to fill the province and city. Each finished camera move stores the map centre
 * in lastLocation and loads nearby schools, while typing runs a name search paged by pageIndex
 * through the pull-to-refresh layout. The district picker is filled from AMap district searches
 * whose results are cached by adcode. districtName and the text of tvDistrict feed every name
 * search, and the action extra decides what submitSchool does with the chosen name.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastUtils;
import com.common.module.view.dialog.CommonDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.SchoolSearchFacade;
import com.ixravel.logic.http.request.user.UpdateProfileRequest;
import com.ixravel.logic.http.response.map.SchoolInfoResponse;
import com.ixravel.logic.model.User;
import com.quadanix.permission.PermissionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.DistrictExpandableAdapter;
import org.ixnozo.blackboard.android.features.classroom.adapter.SchoolPoiAdapter;
import org.ixnozo.blackboard.android.utils.LogUtils;

/**
 * The activity is its own listener for map camera and location events, district search, reverse
 * geocoding and view clicks, so all those callbacks land in the methods below.
 */
public class SchoolSetActivity extends BaseActivity implements AMap.OnCameraChangeListener,
        AMap.OnMyLocationChangeListener, DistrictSearch.OnDistrictSearchListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {

    private final String tag = SchoolSetActivity.class.getSimpleName();

    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.clear_img)
    ImageView ivClear;
    @BindView(R.id.tv_input)
    TextView inputBtn;
    @BindView(R.id.lv_poi_search_result)
    ListView lvPoiSearchResult;
    @BindView(R.id.iv_district)
    ImageView ivDistrict;
    @BindView(R.id.tv_district)
    TextView tvDistrict;
    @BindView(R.id.ll_district)
    LinearLayout llDistrict;
    @BindView(R.id.lv_around_search_result)
    ListView lvAroundSearchResult;
    @BindView(R.id.fl_map)
    FrameLayout flMap;
    @BindView(R.id.ll_no_result)
    LinearLayout llNoResult;
    @BindView(R.id.tx_reset_location)
    TextView txResetLoc;
    @BindView(R.id.tv_left_hold)
    TextView tvLeftHold;

    @BindView(R.id.tx_location_city)
    TextView txLocCity;
    @BindView(R.id.tx_location_deny)
    TextView txLocDeny;
    @BindView(R.id.tx_location_fail)
    TextView txLocFail;

    @BindView(R.id.elv_district)
    ExpandableListView elvDistrict;

    @BindView(R.id.ll_expand_view)
    LinearLayout llExpandView;

    @BindView(R.id.tv_manual_input)
    TextView tvManualInput;

    @BindView(R.id.tx_cancel)
    TextView txCancel;

    @BindView(R.id.ic_back)
    ImageView ivBack;

    @BindView(R.id.titlebar)
    RelativeLayout titleView;
    @BindView(R.id.srl_content)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.et_content)
    EditText etContent;
    private GeocodeSearch geocodeSearch;
    /**
     * Set both by a successful location fix and by every finished camera move, so after a pan it
     * holds the map centre rather than the device position; the nearby search is skipped while it
     * is null.
     */
    private LatLonPoint lastLocation;
    private AMap map;
    private SchoolPoiAdapter aroundAdapter;
    private SchoolPoiAdapter poiAdapter;
    /**
     * Values passed to showResultState; only stateEmpty and stateResults are compared there.
     */
    final private int stateEmpty = 0;
    final private int stateResults = 1;
    final private int stateNoResult = 2;
    /**
     * Alpha 20 out of 255, so the accuracy circle is a faint fill.
     */
    private final int locationRadiusColor = Color.argb(20, 0, 145, 255);
    private List<SchoolInfoResponse> poiResults = new ArrayList();
    private List<SchoolInfoResponse> aroundResults = new ArrayList<>();
    private List<DistrictItem> districts = new ArrayList();
    /**
     * Keyed by the expandable list's group position (selectedGroupIndex), not by adcode, so it
     * must line up with the order of districts.
     */
    private Map<Integer, List<DistrictItem>> subDistrictsByProvince = new HashMap<>();
    /**
     * Starts at "country" and is set to "province" by onGroupClick; showDistricts uses it to
     * decide whether results replace the province list or fill one group's children.
     */
    private String districtLevel = "country";
    private DistrictItem selectedDistrict = null;
    /**
     * Maps each adcode seen in any district search to that item's sub-districts, letting
     * onGroupClick skip a network search for a province already loaded.
     */
    private Map<String, List<DistrictItem>> districtCache = new HashMap<>();
    /**
     * Lets only the first successful district search pick selectedDistrict, so later country
     * searches do not overwrite a province the user chose.
     */
    private boolean subDistrictsLoaded = false;
    private DistrictExpandableAdapter districtAdapter;
    private String districtName;
    /**
     * Group position of the last clicked province; -1 until a group is clicked.
     */
    private int selectedGroupIndex = -1;
    /**
     * Read from the "extra_action" extra in onCreate; submitSchool ignores any value it does not
     * list.
     */
    private String action = "";
    /**
     * Non-null only after showLocationFailedDialog ran, which onResume reads as a return from that
     * dialog or the settings page.
     */
    private CommonDialog.Builder locationFailedDialog;
    /**
     * One-based page of the name search; reset to 1 by onBackground and raised by load-more.
     */
    private int pageIndex = 1;

    /**
     * Uses request code 0, so the caller still gets onActivityResult with that code.
     */
    public static void start(Activity activity, String action) {
        startForResult(activity, action, 0);
    }

    /**
     * Puts the action under "extra_action", which onCreate reads without a null check, so callers
     * should come through these two methods.
     */
    public static void startForResult(Activity activity, String action, int reqCode) {
        Intent intent = new Intent(activity, SchoolSetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", action);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_set);

        dispatchDelegateEvent();

        // The AMap MapView must receive every lifecycle call, starting with onCreate and the saved
        // state; onResume, onPause, onSaveInstanceState and onDestroy below forward the rest.
        mapView.onCreate(savedInstanceState);

        action = getIntent().getExtras().getString("extra_action");

        // Permission requests and listener setup run on every creation, including when the
        // activity is rebuilt from saved state.
        requestLocationPermission();
        onForeground();

    }

    private void requestLocationPermission() {
        // The result arrives in LocationPermissionCallback: onGranted starts the map through
        // finishRefresh, onDenied shows the denied state through showEmpty2.
        PermissionsUtil.requestWithTip(this, new LocationPermissionCallback(), false, null, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * The null check makes setup run once; the reset-location click clears map to force a second
     * run, which turns on my-location again and creates a fresh GeocodeSearch.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            map.setOnMyLocationChangeListener(this);
            map.setOnCameraChangeListener(this);
            uiSettings.setMyLocationButtonEnabled(true);
            // Enabling my-location starts the fixes delivered to onMyLocationChange.
            map.setMyLocationEnabled(true);
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
            // Created here because onMyLocationChange and its reverse geocode depend on it, so
            // initMap must run before any fix arrives.
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
            applyLocationStyle();
        }
    }

    private void applyLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(locationRadiusColor);
        myLocationStyle.myLocationType(0);
        map.setMyLocationStyle(myLocationStyle);
    }

    private void onForeground() {
        ivClear.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        inputBtn.setOnClickListener(this);

        llDistrict.setOnClickListener(this);
        tvManualInput.setOnClickListener(this);
        txResetLoc.setOnClickListener(this);
        txCancel.setOnClickListener(this);

        aroundAdapter = new SchoolPoiAdapter(this, aroundResults);
        lvAroundSearchResult.setAdapter(aroundAdapter);

        poiAdapter = new SchoolPoiAdapter(this, poiResults);
        lvPoiSearchResult.setAdapter(poiAdapter);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Concatenating with an empty string turns the Editable into a String, giving ""
                // for an empty field.
                String sTm = "" + SchoolSetActivity.this.etContent.getText();
                if ("".equals(sTm)) {
                    SchoolSetActivity.this.ivClear.setVisibility(View.GONE);
                    // Clearing the field shows the map again, hides the search list and empties
                    // the previous name results.
                    SchoolSetActivity.this.showResultState(stateEmpty);
                    SchoolSetActivity.this.poiResults.clear();
                    SchoolSetActivity.this.poiAdapter.notifyDataSetChanged();
                } else {
                    // Every edit resets to page 1 and starts a new name search; there is no delay
                    // between keystrokes.
                    SchoolSetActivity.this.ivClear.setVisibility(View.VISIBLE);
                    onBackground();
                    loadSchools(false);
                }
            }
        });

        districtAdapter = new DistrictExpandableAdapter(this, districts, subDistrictsByProvince);
        elvDistrict.setAdapter(districtAdapter);
        elvDistrict.setGroupIndicator(null);
        elvDistrict.setOnGroupClickListener(new SchoolSetGroupClickListener(this));
        elvDistrict.setOnChildClickListener(new SchoolSetChildClickListener(this));
        // Keep only one province expanded at a time
        elvDistrict.setOnGroupExpandListener(groupPosition -> {
            // Collapses every other group, then setSelection scrolls the list to the expanded one.
            for (int gid = 0; gid < districts.size(); gid++) {
                if (groupPosition != gid) {
                    elvDistrict.collapseGroup(gid);

                }
            }
            elvDistrict.setSelection(groupPosition);
        });
        lvAroundSearchResult.setOnItemClickListener(new SchoolSetItemClickListener(this));
        lvPoiSearchResult.setOnItemClickListener(new SchoolSetItemSelectListener(this));
        finishLoadMore();
    }

    /**
     * Returns true for a municipality so the click is consumed and the group does not expand,
     * since the province itself is the final choice; otherwise it returns false so the list
     * expands while children load from the cache or from searchSubDistricts.
     */
    final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        selectedGroupIndex = groupPosition;
        DistrictItem thisDistrict = districts.get(groupPosition);
        districtLevel = "province";
        if (thisDistrict != null) {
            selectedDistrict = thisDistrict;
            districtName = selectedDistrict.getName();
            if (DistrictExpandableAdapter.isMunicipality(selectedDistrict.getAdcode())) {
                tvDistrict.setText(selectedDistrict.getName());
                txLocCity.setText((selectedDistrict.getName()));
                // performClick goes through onClick's ll_district case, which hides the panel
                // because it is open.
                llDistrict.performClick();
                LatLng latLng = new LatLng(selectedDistrict.getCenter().getLatitude(), selectedDistrict.getCenter().getLongitude());
                // Moving the camera ends in onCameraChangeFinish, which reloads nearby schools
                // around the district centre.
                map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
                return true;

            }

            List<DistrictItem> cachedSd = districtCache.get(selectedDistrict.getAdcode());
            if (cachedSd != null) {
                showDistricts(cachedSd);
            } else {
                searchSubDistricts(selectedDistrict);
            }
        }
        return false;
    }

    final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only the selected district and labels change here; districtName keeps the province name
        // from onGroupClick, so a later name search sends the province plus this child's name.
        selectedDistrict = subDistrictsByProvince.get(groupPosition).get(childPosition);

        tvDistrict.setText(selectedDistrict.getName());
        txLocCity.setText(selectedDistrict.getName());
        llDistrict.performClick();
        LatLng latLng = new LatLng(selectedDistrict.getCenter().getLatitude(), selectedDistrict.getCenter().getLongitude());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 0, 0)));
        return false;
    }

    final void onAroundItemClick(AdapterView<?> parent, View view, int position, long id) {
        submitSchool(action, aroundResults.get(position).getSchoolName());
    }

    final void onPoiItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of poiResults are ignored.
        if (position < poiResults.size()) {
            submitSchool(action, poiResults.get(position).getSchoolName());
        }
    }

    private void onBackground() {
        pageIndex = 1;
    }

    private void finishRefresh2() {
        // Returns early when the layout is not bound, so stopping the spinners is harmless in that
        // case.
        if (smartRefreshLayout == null) {
            return;
        }
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    private void finishLoadMore() {
        // Pull-to-refresh restarts at page 1; load-more raises pageIndex before loading, and
        // showSchools appends that page.
        smartRefreshLayout.setOnRefreshListener(layout -> {
            onBackground();
            loadSchools(false);

        });
        smartRefreshLayout.setOnLoadMoreListener(layout -> {
            pageIndex += 1;
            loadSchools(false);
        });
    }

    private void loadSchools(boolean isAroundSearch) {
        if (isAroundSearch) {
            // Longitude is passed before latitude to the nearby search.
            if (lastLocation != null) {
                addDisposable(SchoolSearchFacade.getInstance().searchSchoolsNearby(lastLocation.getLongitude(), lastLocation.getLatitude())
                        .subscribe(new ValueListener.ValueListenerBase<List<SchoolInfoResponse>>() {
                            @Override
                            public void onValue(List<SchoolInfoResponse> schoolInfoResponses) {
                                showSchools(schoolInfoResponses, true);
                            }
                        }));
            }
        } else {
            // The query uses the trimmed text, the province in districtName and the city shown in
            // tvDistrict.
            String input = etContent.getText().toString().trim();
            addDisposable(SchoolSearchFacade.getInstance().searchSchoolsByName(districtName, tvDistrict.getText().toString(),
                    input, pageIndex).subscribe(new ValueListener.ValueListenerBase<List<SchoolInfoResponse>>() {
                @Override
                public void onValue(List<SchoolInfoResponse> schoolInfoResponses) {
                    finishRefresh2();

                    // An empty page turns load-more off so the user cannot page past the last
                    // result; a non-empty page turns it back on.
                    if (!schoolInfoResponses.isEmpty()) {
                        smartRefreshLayout.setEnableLoadMore(true);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(false);
                    }

                    showSchools(schoolInfoResponses, false);
                }

                @Override
                public void onError(Throwable error) {
                    // On failure the spinners are stopped so the layout does not stay in a loading
                    // state.
                    super.onError(error);
                    finishRefresh2();
                }
            }));
        }
    }

    private void showSchools(List<SchoolInfoResponse> schoolInfoResponses, boolean isAroundSearch) {
        // Nearby results replace the list only when non-empty; an empty answer shows a toast and
        // keeps the previous list.
        if (isAroundSearch) {
            if (!schoolInfoResponses.isEmpty()) {
                aroundResults.clear();
                aroundResults.addAll(schoolInfoResponses);
                aroundAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show(R.string.map_search_null);
            }
        } else {
            if (!schoolInfoResponses.isEmpty()) {
                // Page 1 replaces the list and later pages append: pages of 10 and 10 give 20
                // rows; an empty page 3 leaves those 20 and the current state unchanged.
                if (pageIndex == 1) {
                    poiResults.clear();
                }
                poiResults.addAll(schoolInfoResponses);
                poiAdapter.notifyDataSetChanged();
                showResultState(stateResults);
            } else if (pageIndex == 1) {
                showResultState(stateNoResult);
            }
        }
    }

    private class LocationPermissionCallback implements com.quadanix.permission.PermissionCallback {
        @Override
        public void onGranted(String[] permissions) {
            finishRefresh();
        }

        @Override
        public void onDenied(String[] permissions) {
            showEmpty2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // Returning from the settings page opened by the location dialog
        if (PermissionsUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // A non-null dialog means the user came back from it, possibly from the settings page;
            // with permission now granted the map starts, otherwise permission is asked again.
            if (locationFailedDialog != null) {
                finishRefresh();
            }
        } else {
            if (locationFailedDialog != null) {
                requestLocationPermission();
            }
        }
        // Dismissing and clearing the dialog makes the check above run once per showing.
        if (locationFailedDialog != null) {
            locationFailedDialog.dismiss();
            locationFailedDialog = null;
        }
    }

    private void finishRefresh() {
        // Hides the denied, city and failure labels until a fix or reverse geocode sets them
        // again.
        txLocDeny.setVisibility(View.GONE);
        txLocCity.setVisibility(View.GONE);
        txLocFail.setVisibility(View.GONE);

        txResetLoc.setText("\u91cd\u65b0\u5b9a\u4f4d");
        initMap();
    }

    private void showEmpty2() {
        // Sets the reset button to the label that onClick compares, so the next tap opens the
        // settings dialog instead of locating again.
        ToastUtils.show(R.string.permission_location_tips);
        txLocDeny.setVisibility(View.VISIBLE);
        txLocCity.setVisibility(View.GONE);
        txLocFail.setVisibility(View.GONE);
        txResetLoc.setText("\u5f00\u542f");
        tvDistrict.setText("\u5168\u56fd");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void setLocationStatus(boolean status) {
        // Shows either the city label or the failure label, never both.
        txLocCity.setVisibility(status ? View.VISIBLE : View.GONE);
        txLocFail.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMyLocationChange(Location location) {
        txResetLoc.setText("\u91cd\u65b0\u5b9a\u4f4d");
        if (location != null) {
            Bundle bundle = location.getExtras();
            // A non-zero error code in the extras means the location fix failed
            if (bundle != null && bundle.getInt(MyLocationStyle.ERROR_CODE) != 0) {
                int errorCode = bundle.getInt(MyLocationStyle.ERROR_CODE);
                String errorInfo = bundle.getString(MyLocationStyle.ERROR_INFO);
                int locationType = bundle.getInt(MyLocationStyle.LOCATION_TYPE);
                setLocationStatus(false);
            } else {
                LogUtils.errorWithTag(tag, "onMyLocationChange \u5b9a\u4f4d\u6210\u529f\uff0c lat: " +
                        location.getLatitude() + " lon: " + location.getLongitude());
                lastLocation = new LatLonPoint(location.getLatitude(), location.getLongitude());
                // Reverse-geocodes within a 200 metre radius, treating the point as AMap
                // coordinates; the answer arrives in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(lastLocation, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            }
        } else {
            setLocationStatus(false);
        }


        // Runs on every location callback, success or failure, and queries the country keyword;
        // results arrive in onDistrictSearched.
        DistrictSearch districtSearch = new DistrictSearch(this);
        districtSearch.setOnDistrictSearchListener(this);

        DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
        districtSearchQuery.setKeywords(getString(R.string.china));
        districtSearch.setQuery(districtSearchQuery);
        districtSearch.searchDistrictAsyn();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only a success code with a formatted address counts as located; every other case shows
        // the failure label.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                setLocationStatus(true);
                // The province becomes districtName and the city goes into both labels, giving the
                // name search its default area.
                districtName = regeocodeAddress.getProvince();
                tvDistrict.setText(regeocodeAddress.getCity());
                txLocCity.setText(regeocodeAddress.getCity());

                LogUtils.debugWithTag(tag, regeocodeAddress.getProvince() + " " + regeocodeAddress.getCity()
                        + " " + regeocodeAddress.getDistrict());
                // Animating to zoom 15 ends in onCameraChangeFinish, which loads schools near this
                // position.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15));

            } else {
                setLocationStatus(false);
                LogUtils.errorWithTag(tag, "\u5b9a\u4f4d\u5931\u8d25\uff0c\u9006\u5730\u7406\u7f16\u7801\u65e0\u7ed3\u679c");
            }
        } else {
            setLocationStatus(false);
            LogUtils.errorWithTag(tag, "\u5b9a\u4f4d\u5931\u8d25\uff0c\u9006\u5730\u7406\u7f16\u7801\u9519\u8bef");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Runs after every camera move, including moveCamera and animateCamera calls from this
        // class, so each one triggers a nearby search around the new centre.
        LatLng latLng = position.target;
        lastLocation = new LatLonPoint(latLng.latitude, latLng.longitude);
        loadSchools(true);
    }

    @Override
    public void onClick(View v) {
        // Every click is passed to EventDispatcher before it is handled.
        EventDispatcher.onViewClick(v);
        if (v.getId() == R.id.ic_back) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.tv_input:
                // The empty check uses the untrimmed text, while the name search trims its query.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(R.string.school_name_empty);
                } else {
                    submitSchool(action, etContent.getText().toString());
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.clear_img:
                etContent.setText("");
                break;
            case 2131297127:
                etContent.setText("");
                break;
            case R.id.ll_district:
                // The district row toggles the picker panel; the same path closes it after a
                // district is chosen.
                if (llExpandView.getVisibility() == View.GONE) {
                    showExpandPanel();
                } else {
                    hideExpandPanel();
                }
                break;
            case R.id.tx_cancel:
                hideExpandPanel();
                break;
            case R.id.tx_reset_location:
                // A match with the label set by showEmpty2 means permission was denied, so the
                // settings dialog opens; otherwise the map is set up again to get a new fix.
                if (txResetLoc.getText().equals("\u5f00\u542f")) {
                    showLocationFailedDialog();
                    txResetLoc.setContentDescription(getString(R.string.manually_enter_the_school_20072_2));
                } else {
                    txResetLoc.setContentDescription(getString(R.string.open_permission_20072_6));
                    txResetLoc.setText("\u6b63\u5728\u5b9a\u4f4d\u4e2d...");
                    map = null;
                    initMap();
                }
                break;
            default:
                break;
        }
    }

    private void showExpandPanel() {
        // While the panel is open the cancel button replaces the submit button and the back icon.
        llExpandView.setVisibility(View.VISIBLE);
        txCancel.setVisibility(View.VISIBLE);
        inputBtn.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
    }

    private void hideExpandPanel() {
        llExpandView.setVisibility(View.GONE);
        txCancel.setVisibility(View.GONE);
        inputBtn.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
    }

    // stateEmpty shows the map with nearby schools, stateResults the name search list
    private void showResultState(int state) {
        // With stateNoResult none of the three views is shown; llNoResult is not changed here.
        flMap.setVisibility(state == stateEmpty ? View.VISIBLE : View.GONE);
        lvAroundSearchResult.setVisibility(state == stateEmpty ? View.VISIBLE : View.GONE);
        smartRefreshLayout.setVisibility(state == stateResults ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDistrictSearched(DistrictResult result) {
        // Handles both the country search and each province search; on a null result or an error
        // code, results stay null and showDistricts changes nothing.
        List<DistrictItem> results = null;
        if (result != null) {
            if (result.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
                List<DistrictItem> items = result.getDistrict();
                if (!subDistrictsLoaded) {
                    subDistrictsLoaded = true;
                    // The first successful search is the country query, so its first item becomes
                    // selectedDistrict and its sub-districts become the province list.
                    selectedDistrict = items.get(0);
                }
                for (int i = 0; i < items.size(); i++) {
                    DistrictItem item = items.get(i);
                    districtCache.put(item.getAdcode(), item.getSubDistrict());
                }
                // Takes the sub-districts of selectedDistrict from the cache just filled: the
                // provinces for the country, or the cities of a clicked province.
                results = districtCache.get(selectedDistrict.getAdcode());

            } else {
                ToastUtils.show(R.string.network_unavailable);
                LogUtils.errorWithTag(tag, "DistrictSearch failed:" + result.getAMapException().getErrorCode());
            }

        }
        showDistricts(results);
    }

    private void showDistricts(List<DistrictItem> districtResults) {
        List<String> names = new ArrayList<>();
        if ((districtResults != null) && (!districtResults.isEmpty())) {
            for (int i = 0; i < districtResults.size(); i++) {
                names.add(districtResults.get(i).getName());
            }
            // At "country" level the results become the group list; at "province" level they are
            // stored as the children of selectedGroupIndex.
            if (districtLevel.equalsIgnoreCase("country")) {
                districts.clear();
                districts.addAll(districtResults);
                districtAdapter.notifyDataSetChanged();
            }


            if (districtLevel.equalsIgnoreCase("province")) {
                subDistrictsByProvince.put(selectedGroupIndex, districtResults);
                districtAdapter.notifyDataSetChanged();

            }


        }
    }

    /**
     * Searches by the district's name, not its adcode; the answer arrives in onDistrictSearched,
     * which fills the cache and the clicked group's children.
     */
    private void searchSubDistricts(DistrictItem item) {
        DistrictSearch districtSearch = new DistrictSearch(this);
        districtSearch.setOnDistrictSearchListener(this);

        DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
        districtSearchQuery.setKeywords(item.getName());
        districtSearch.setQuery(districtSearchQuery);
        districtSearch.searchDistrictAsyn();
    }

    /**
     * Returns the chosen school to the caller or saves it to the user's profile, depending on the action.
     *
     * @param action
     * @param school
     */
    private void submitSchool(String action, String school) {
        switch (action) {
            case "ACTION_CREATE_CLASSROOM":
            case "ACTION_UPDATE_CLASS_INFO":
                // The two classroom actions hand the name back as "extra_school" with a fixed
                // result code and close at once.
                Intent intent = new Intent();
                intent.putExtra("extra_school", school);
                setResult(4376, intent);
                finish();
                break;
            case "ACTION_UPDATE_PERSONAL_INFO":
                UpdateProfileRequest request = new UpdateProfileRequest();
                request.setSchool(school);
                StatService.onEvent(this, "btn_me_select_school", getResources().getString(R.string.btn_me_select_school));
                // The activity closes only when the update returns a user; then the school is
                // cached in Myself, saved, announced on the event bus and confirmed by a toast. A
                // null user leaves the screen open.
                addDisposable(ClassroomUserFacade.getInstance().updateProfile(request).subscribe(new ValueListener.ValueListenerBase<User>() {
                    @Override
                    public void onValue(User user) {
                        if (user != null) {
                            Myself.get().setSchool(user.getSchool());
                            Myself.get().save();
                            RxBusUtils.postEvent("action.user.profile.updated", Integer.valueOf(0));
                            ToastUtils.show(R.string.common_update_success);
                            finish();
                        }
                    }
                }));
                break;

            default:
                break;
        }
    }

    private void showLocationFailedDialog() {
        // The builder is created once and reused; onResume dismisses it and clears the field after
        // the user returns.
        if (locationFailedDialog == null) {
            locationFailedDialog = ((CommonDialog.CommonDialogBuilder) (CommonDialogService.getInstance().createDialog(SchoolSetActivity.this))
                    .setTitle(R.string.tips_title)).setMessage(R.string.location_failed)
                    .addButton(getString(R.string.dialog_cancel), CommonDialog::dismiss, null)
                    .addButton(getString(R.string.go_to_setting), dialog -> PermissionsUtil.openAppSettings(this), null);
        }
        locationFailedDialog.show(getSupportFragmentManager(), "LocationFailedDialog");
    }

}
