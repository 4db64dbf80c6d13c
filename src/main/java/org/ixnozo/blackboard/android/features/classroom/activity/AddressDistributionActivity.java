/*
 * Shows on a map where the members passed in by the launching screen live, groups them by area,
 * and offers route planning to any of them. After location permission is granted, initMap sets up
 * the map and onForeground fills in the title, the empty state and the grid. The first good
 * location fix then starts one asynchronous POI search per member address. Each onPoiSearched
 * answer is counted, and when the count reaches the member count, onBackground places markers,
 * finds the nearest and farthest address and groups results by adCode, after which
 * updateResultText shows the totals. Marker info windows and the nearest and farthest labels lead
 * to camera moves or to an external map app.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.skin.SkinResources;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.OcrTransferPacket;
import com.ixravel.logic.model.Contact;
import com.ixravel.logic.model.UnregisterUser;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.AddressDistributionAdapter;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileAction.FileExplorerActivity;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.ui.dialog.helper.DialogHelper;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;

/**
 * Acts as its own listener for clicks, info windows, location changes and POI searches, so every
 * callback reads and writes the same instance fields below.
 */
public class AddressDistributionActivity extends BaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMyLocationChangeListener,
        PoiSearch.OnPoiSearchListener {

    private static final String TAG = "AddressDistributionActivity";

    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.tv_location_result)
    TextView tvLocationResult;
    @BindView(R.id.gv_distribution)
    GridView gvDistribution;
    @BindView(R.id.tv_farthest_name)
    TextView tvFarthestName;
    @BindView(R.id.tv_farthest_distance)
    TextView tvFarthestDistance;
    @BindView(R.id.tv_nearest_name)
    TextView tvNearestName;
    @BindView(R.id.tv_nearest_distance)
    TextView tvNearestDistance;
    @BindView(R.id.rl_result)
    RelativeLayout rlResult;
    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.blank_fill_view)
    BlankFillView blankFillView;

    /**
     * Null until permission is granted and initMap runs; the camera-moving methods rely on it
     * being set.
     */
    private AMap aMap;
    private UiSettings uiSettings;

    private AddressDistributionAdapter adapter;

    private final int blueStrokeColor = Color.argb(180, 3, 145, 255);
    /**
     * Low-alpha fill for the accuracy circle drawn around the current position in
     * applyLocationStyle.
     */
    private final int fillColor = Color.argb(20, 0, 145, 255);

    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    private DialogHelper loadingDialog;

    /**
     * Overwritten on every good fix; onBackground measures all distances from whatever value it
     * holds when the last search answers.
     */
    private LatLonPoint myLocation;       // 当前位置经纬度

    /**
     * Package names checked by isAppInstalled to decide which navigation entries the bottom dialog
     * offers; the first is also set as the explicit target of its route intent.
     */
    private final String amapPackage = "com.autonavi.minimap";
    private final String baiduPackage = "com.baidu.BaiduMap";
    private final String tencentPackage = "com.tencent.map";

    /**
     * Read from the launching intent in onForeground; its size is the number of search answers
     * onPoiSearched waits for.
     */
    private List<UnregisterUser> unregisterUsers;
    /**
     * Members whose address has no entry in poiByAddress, filled in updateResultText and passed as
     * an extra to LocationFailedListActivity.
     */
    private ArrayList<UnregisterUser> locationFailedUsers = new ArrayList<UnregisterUser>();
    /**
     * Maps each searched address string, the query keyword, to its first POI hit; members sharing
     * an address share one entry and therefore one marker.
     */
    private Map<String, PoiItem> poiByAddress = new HashMap<>();

    /**
     * Together with successCount, counts search answers; their sum reaching the member count
     * triggers onBackground.
     */
    private int failureCount = 0;  //定位失败人数
    private int successCount = 0;  //定位成功人数

    private String farthestAddress;   //离我最远的同学的位置
    private String nearestAddress;     //离我最近的同学的位置
    /**
     * -1 means not yet set, so the first compared distance always wins; values are metres, shown
     * later divided by 1000 as km.
     */
    private float farthestDistance = -1f;   //离我最远的距离
    private float nearestDistance = -1f;    //离我最近的距离
    private LatLng farthestLatLng;       //离我最远的同学的LatLng
    private LatLng nearestLatLng;         //离我最近的同学的LatLng

    /**
     * Area code to group of POIs; the same map instance is handed to the adapter at construction
     * and in reload, so the grid reads these groups.
     */
    private Map<String, AddressGroup> groupsByAdCode = new HashMap<String, AddressGroup>();
    /**
     * Keeps the repeating location callback from starting the address searches more than once.
     */
    private boolean firstLocate = true;  //第一次进入本页面，地图定位
    /**
     * Limits the go-to-settings dialog to the first failed fix.
     */
    private boolean locationFailedTipShown = false;

    /**
     * Launches the screen; the extra keys must match the ones onForeground and the upload flow
     * read back.
     */
    public static void start(Activity fragment, ArrayList<UnregisterUser> users, String classroomId) {
        Intent intent = new Intent(fragment, AddressDistributionActivity.class);
        intent.putExtra("unregisterUsers", users);
        intent.putExtra("classroomId", classroomId);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_distribution);

        this.loadingDialog = new DialogHelper(this);
        this.dispatchDelegateEvent();
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        // Map setup and screen content happen only in onGranted; on denial only a toast is shown
        // and neither initMap nor onForeground runs.
        PermissionsUtil.requestWithTip(this,
                new PermissionCallback() {
                    @Override
                    public void onGranted(String[] granted) {
                        initMap();
                        AddressDistributionActivity.this.onForeground();
                    }

                    @Override
                    public void onDenied(String[] denied) {
                        ToastUtils.show(R.string.permission_location_tips);
                    }
                }, true, null, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own teardown, matching the lifecycle
        // forwarding in onResume, onPause and onSaveInstanceState.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initMap() {
        // The guard makes repeated calls harmless; listeners and the location style are registered
        // only on the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);       //不显示缩放按钮
            uiSettings.setRotateGesturesEnabled(false);       //不允许地图旋转
            aMap.setOnMyLocationChangeListener(this);
            uiSettings.setMyLocationButtonEnabled(true);  // 显示默认的定位按钮
            aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT); // 设置高德地图logo的位置在右下角
            aMap.setOnInfoWindowClickListener(AddressDistributionActivity.this);
            aMap.setInfoWindowAdapter(AddressDistributionActivity.this);
            applyLocationStyle();
        }
    }

    private void applyLocationStyle() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置默认定位图标
        locationStyle.strokeWidth(0);//定位圈边框宽度
        locationStyle.radiusFillColor(fillColor);//定位圈填充颜色
        // Location updates repeat every 3000 ms, so onMyLocationChange fires again and again; the
        // firstLocate and locationFailedTipShown flags keep its one-shot work from repeating.
        locationStyle.interval(3000);
        locationStyle.myLocationType(0);
        aMap.setMyLocationStyle(locationStyle);
    }

    /**
     * Fills the fixed parts of the screen and chooses between the result panel and the empty view;
     * with no members only the upload prompt is shown, and because onMyLocationChange checks the
     * same list, no searches start.
     */
    private void onForeground() {
        this.titleView.setTitleText(R.string.member_address_distribution);
        this.titleView.showBackBtn()
                .setBackBtnOnClick(v -> finish());
        // The empty view's button offers two ways to add members, importing a spreadsheet file or
        // the screenshot-recognition screen; both use the classroom id from the launching intent.
        blankFillView.setImageResource(R.drawable.ic_blank_member).setContentText(getString(R.string.no_address_book_result)).setButtonText(getString(R.string.upload_address_book)).setBlankFillViewClickListener(view -> {
            String classroomId = getIntent().getStringExtra("classroomId");
            BottomDialogService.getInstance().createDialog(AddressDistributionActivity.this).addItem(R.string.invite_from_excel, bottomDialog -> {
                bottomDialog.dismiss();
                //excel导入
                FileActionConfig config = new FileActionConfig.Builder().setMode(4).build();
                FileActionManager fileActionManager = new FileActionManager(config, 1);
                fileActionManager.register();
                // Runs once a file is picked: the file screens are closed first, then the bytes
                // are read; a null read shows an error toast and uploads nothing.
                fileActionManager.setFileChosenListener((action, describer, data) -> {
                    fileActionManager.finishAll();
                    byte[] buffer = BlackboardFileUtils.getInstance().readBytes(data);
                    if (buffer == null) {
                        ToastUtils.show(R.string.common_abnormal_data);
                        return;
                    }
                    // The upload runs with a loading dialog; on success this screen closes and the
                    // returned rows open the import editor.
                    this.addDisposable(ClassroomFacade.getInstance().uploadExcel(buffer).withCallback(new LoadingDialogCallback()).subscribe(new ValueListener.ValueListenerBase<OcrTransferPacket.ResponseData>() {
                        @Override
                        public void onValue(OcrTransferPacket.ResponseData data) {
                            this.handleResponse(data);
                        }

                        void handleResponse(OcrTransferPacket.ResponseData data) {
                            AddressDistributionActivity.this.finish();
                            // The list comes back untyped and is copied into an ArrayList of
                            // Contact for the editor's launcher.
                            List contacts = data.getOcrTableItemList();
                            ClassImportEditActivity.start(AddressDistributionActivity.this, classroomId, new ArrayList<Contact>(contacts));
                        }
                    }));
                });
                FileExplorerActivity.Companion.start(this, fileActionManager.getId(), 16);
            }, null).addItem(R.string.invite_import_contact, bottomDialog -> {
                //邀请报名截屏识别
                ClassOCRActivity.launch(this, classroomId);
                bottomDialog.dismiss();
            }, null).addItem(R.string.dialog_cancel, BottomDialog::dismiss, null).setCancelable(true).show(this.getSupportFragmentManager(), "inviteDialog");
        });

        adapter = new AddressDistributionAdapter(this, groupsByAdCode);
        gvDistribution.setAdapter(adapter);
        gvDistribution.setOnItemClickListener(new AddressDistributionItemClickListener(this));
        // Unchecked cast; start stored this extra as an ArrayList of UnregisterUser.
        unregisterUsers = (List<UnregisterUser>) getIntent().getSerializableExtra("unregisterUsers");
        if (unregisterUsers == null || unregisterUsers.isEmpty()) {
            rlResult.setVisibility(View.GONE);
            blankFillView.setVisibility(View.VISIBLE);
        } else {
            rlResult.setVisibility(View.VISIBLE);
            blankFillView.setVisibility(View.GONE);
        }
    }

    /**
     * Frames the camera around every POI in the tapped grid group with 150 px padding; a missing
     * or empty group leaves the camera unchanged. Takes item-click arguments, with position
     * indexing the adapter.
     */
    final void moveToGroup(AdapterView<?> parent, View view, int position, long id) {
        //从下向上放大到当前项地图位置
        LatLngBounds.Builder newBuilder = new LatLngBounds.Builder();
        AddressGroup group = adapter.getDistribution(position);
        if (group == null || group.getItems() == null || group.getItems().isEmpty()) {
            return;
        }
        for (PoiItem poi : group.getItems()) {
            newBuilder.include(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newBuilder.build(), 150));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState
        // (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            Bundle bundle = location.getExtras();
            // A fix counts as good when it has no extras or its errorCode is 0; Bundle.getInt
            // returns 0 for a missing key, so extras without errorCode also count as good.
            if (bundle == null || bundle.getInt("errorCode") == 0) {
                String log = "onMyLocationChange Successful Positioning， lat: " + location.getLatitude() + " lon: " + location.getLongitude();
                LogUtils.errorWithTag(TAG, log);
                myLocation = new LatLonPoint(location.getLatitude(), location.getLongitude());
                // Each good fix recentres the camera at zoom 18 on the current position.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18f));
                // Searches start only on the first good fix and only when there are members; later
                // fixes just update myLocation.
                if (unregisterUsers != null && !unregisterUsers.isEmpty() && firstLocate) {
                    firstLocate = false;
                    finishLoadMore();
                }
            } else {
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                int locationType = bundle.getInt("locationType");
                String message = getString(R.string.positioning_failure_info, errorCode, errorInfo, locationType);
                LogUtils.errorWithTag(TAG, message);
                if (unregisterUsers != null && !unregisterUsers.isEmpty() && !locationFailedTipShown) {
                    // Shows the settings dialog only on the first failed fix.
                    locationFailedTipShown = true;
                    finishRefresh();
                }
            }
        } else {
            LogUtils.errorWithTag(TAG, getString(R.string.positioning_failed));
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errCode) {
        loadingDialog.showDialog(null, false);
        // 1000 为搜索成功
        if (errCode == 1000) {
            // An empty result still counts as an answer, so an address that finds nothing is
            // recorded as a failure instead of holding up completion.
            if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
                failureCount++;
                String keyword = poiResult != null ? poiResult.getQuery().getQueryString() : "";
                LogUtils.errorWithTag(TAG, getString(R.string.address_search_failed, keyword));
            } else {
                // Only the first POI is kept, stored under the query text, which is the member's
                // address.
                PoiItem poiItem = poiResult.getPois().get(0);
                String keyword = poiResult.getQuery().getQueryString();
                poiByAddress.put(keyword, poiItem);
                successCount++;
            }
        } else {
            failureCount++;
            String keyword = poiResult != null ? poiResult.getQuery().getQueryString() : "";
            LogUtils.errorWithTag(TAG, getString(R.string.address_search_no_results, keyword));
        }
        // With 5 members, 3 hits and 2 misses, the fifth answer makes 3 + 2 equal 5 and
        // onBackground runs; members with the same address each search and each count.
        if (unregisterUsers.size() == (successCount + failureCount)) {
            onBackground();
        }
    }

    /**
     * Turns the collected POIs into markers and statistics in one pass over poiByAddress: for each
     * address it builds a marker, counts the members living there, updates nearest and farthest,
     * and merges into the adCode group.
     */
    private void onBackground() {
        Iterator<Map.Entry<String, PoiItem>> iterator = poiByAddress.entrySet().iterator();
        List<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
        // Distances use myLocation as it stands now, which later fixes may have moved since the
        // searches started.
        LatLng mylocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        while (iterator.hasNext()) {
            Map.Entry<String, PoiItem> next = iterator.next();
            String address = next.getKey();
            PoiItem poiItem = next.getValue();
            MarkerOptions markerOption = new MarkerOptions();
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude());
            markerOption.position(latLng);
            StringBuilder students = new StringBuilder();
            int count = 0;
            // Collects the names of all members whose address equals this key, comma-separated:
            // users A and B at the same address give the title "A, B" and count 2.
            for (UnregisterUser user : unregisterUsers) {
                if (address.equals(user.getAddress())) {
                    if ("".equals(students.toString())) {
                        students.append(user.getName());
                    } else {
                        students.append(", ");
                        students.append(user.getName());
                    }
                    count++;
                }
            }
            markerOption.title(students.toString()).snippet(address);
            markerOption.draggable(false); //此marker不可拖动
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_location_marker)));
            markerOption.setFlat(true);//设置marker平贴地图效果
            markerOptions.add(markerOption);
            // Distances of 1200, 300 and 5000 m leave farthest at 5000 and nearest at 300. The
            // strict comparisons keep the first of equal distances in HashMap iteration order,
            // which is not fixed.
            float distance = AMapUtils.calculateLineDistance(latLng, mylocation);
            if (farthestDistance == -1f || farthestDistance < distance) {
                farthestDistance = distance;
                farthestAddress = address;
                farthestLatLng = latLng;
            }

            if (nearestDistance == -1f || nearestDistance > distance) {
                nearestDistance = distance;
                nearestAddress = address;
                nearestLatLng = latLng;
            }

            // Addresses that resolve to the same adCode share a group: the POI is appended and the
            // member count added, so addresses with 2 and 1 members give a group of 2 POIs and
            // count 3.
            if (groupsByAdCode.containsKey(poiItem.getAdCode())) {
                groupsByAdCode.get(poiItem.getAdCode()).getItems().add(poiItem);
                groupsByAdCode.get(poiItem.getAdCode()).setCount(count + groupsByAdCode.get(poiItem.getAdCode()).getCount());
            } else {
                AddressGroup adAddrGroup = new AddressGroup(new ArrayList<PoiItem>(), count);
                adAddrGroup.getItems().add(poiItem);
                groupsByAdCode.put(poiItem.getAdCode(), adAddrGroup);
            }
        }
        aMap.addMarkers(markerOptions, true);
        updateResultText();
    }

    /**
     * Renders the totals, builds the failed-member list, refreshes the grid and fills the nearest
     * and farthest labels, then dismisses the loading dialog.
     */
    private void updateResultText() {

        tvLocationResult.setText(new SpanUtils()
                .append(getString(R.string.altogether))
                .append(unregisterUsers.size() + "").setTypeface(AndroidUtilities.getNumberTypeFace()).setFontSize(20, true)
                .appendLine().append(getString(R.string.number_of_failures))
                .append(failureCount + "").setTypeface(AndroidUtilities.getNumberTypeFace()).setForegroundColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color)).setFontSize(20, true)
                .appendLine().append(getString(R.string.people))
                .create());
        // A member counts as failed when their address is not a key of poiByAddress; this list
        // feeds openLocationFailedList.
        for (UnregisterUser user : unregisterUsers) {
            if (!poiByAddress.containsKey(user.getAddress())) {
                locationFailedUsers.add(user);
            }
        }
        // Tapping the summary leads to the failed-member list through this listener.
        tvLocationResult.setOnClickListener(new AddressDistributionClickListener(this));
        if (adapter != null) {
            adapter.reload(groupsByAdCode, failureCount);
        }
        // Finds a member living at each of the farthest and nearest addresses; if several share
        // one, the last in the list wins. Names longer than 6 characters are cut, so "ABCDEFGH"
        // shows as "ABCDEF…", and 5000 m shows as "5.00km".
        for (UnregisterUser user : unregisterUsers) {
            if (farthestAddress != null && farthestAddress.equals(user.getAddress())) {
                tvFarthestName.setText(user.getName().length() > 6 ? user.getName().substring(0, 6) + "…" : user.getName());
                tvFarthestDistance.setText(String.format("%.2fkm", farthestDistance / 1000));
                // Click listeners are set only here, right after the matching LatLng was stored,
                // so onClick moves only to a computed point.
                tvFarthestName.setOnClickListener(this);
                tvFarthestDistance.setOnClickListener(this);
            }
            if (nearestAddress != null && nearestAddress.equals(user.getAddress())) {
                tvNearestName.setText(user.getName().length() > 6 ? user.getName().substring(0, 6) + "…" : user.getName());
                tvNearestDistance.setText(String.format("%.2fkm", nearestDistance / 1000));
                tvNearestName.setOnClickListener(this);
                tvNearestDistance.setOnClickListener(this);
            }
        }
        loadingDialog.dismiss();
    }

    /**
     * Does nothing while the list is empty, which includes the time before the searches finish.
     */
    final void openLocationFailedList(View view) {
        if (locationFailedUsers == null || locationFailedUsers.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, LocationFailedListActivity.class);
        intent.putExtra("locationFailedMember", locationFailedUsers);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        // Both the name label and the distance label of a row move the camera to the same point.
        switch (v.getId()) {
            case R.id.tv_farthest_name:
            case R.id.tv_farthest_distance:
                moveToLatLng(farthestLatLng);
                break;
            case R.id.tv_nearest_name:
            case R.id.tv_nearest_distance:
                moveToLatLng(nearestLatLng);
                break;
            default:
                break;
        }
    }

    /**
     * A bounds built from one point frames that point with 150 px padding.
     */
    private void moveToLatLng(LatLng latLng) {
        LatLngBounds.Builder newBuilder = new LatLngBounds.Builder();
        newBuilder.include(latLng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newBuilder.build(), 150));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        fillInfoWindow(marker, infoContents);
        return infoContents;
    }

    /**
     * The title holds the comma-joined member names and the snippet holds the address, both set in
     * onBackground; the badge opens navigation for this marker.
     */
    private void fillInfoWindow(Marker marker, View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(marker.getTitle());

        TextView snippet = (TextView) view.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());

        ImageView imageView = (ImageView) view.findViewById(R.id.badge);
        imageView.setOnClickListener(new AddressDistributionMarkerClickListener(this, marker));
    }

    /**
     * The destination name is the marker's snippet, which is the address string.
     */
    final void navigateFromMarker(Marker marker, View view) {
        LatLng latLng = marker.getOptions().getPosition();
        String title = marker.getOptions().getSnippet();
        showNavigationDialog(latLng, title);
    }

    /**
     * Offers one entry for each map app found by isAppInstalled, in fixed order; the cancel entry
     * and the dialog appear only if at least one was found, otherwise a toast and a log line
     * report the failure.
     */
    private void showNavigationDialog(LatLng latLng, String title) {
        BottomDialog.Builder dialog = BottomDialogService.getInstance().createDialog(this);
        int count = 0;
        if (isAppInstalled(amapPackage)) {
            dialog.addItem(R.string.navi_map, bottomDialog -> {
                navigateToAmap(latLng, title);
                bottomDialog.dismiss();
            }, null);
            count++;
        }
        if (isAppInstalled(baiduPackage)) {
            dialog.addItem(R.string.baidu_map, bottomDialog -> {
                navigateToBaidu(latLng, title);
                bottomDialog.dismiss();
            }, null);
            count++;
        }
        if (isAppInstalled(tencentPackage)) {
            dialog.addItem(R.string.tencent_map, bottomDialog -> {
                navigateToTencent(latLng, title);
                bottomDialog.dismiss();
            }, null);
            count++;
        }
        if (count > 0) {
            dialog.addItem(R.string.dialog_cancel, BottomDialog::dismiss, null).show(this.getSupportFragmentManager(), "mapDialog");
        } else {
            ToastUtils.show(R.string.map_navigation_fail_tips);
            LogUtils.errorWithTag(TAG, getString(R.string.map_navigation_fail_tips));
        }
    }

    /**
     * Builds a route-plan URI with the marker's coordinates and name as destination and a fixed
     * start label, and pins the intent to that app's package.
     */
    private void navigateToAmap(LatLng latLng, String title) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setPackage(amapPackage);
        // The title is encoded before it is put into the URI; the Chinese literal is not.
        i.setData(Uri.parse("androidamap" + "://route/plan/" + "?sourceApplication=" + "blackboard" + "&" + "sname=我的位置&" + "dlat=" + latLng.latitude + "&" + "dlon=" + latLng.longitude + "&" + "dname=" + Uri.encode(title) + "&" + "dev=" + 0 + "&" + "t=" + 1));
        startActivity(i);
    }

    /**
     * Destination name and coordinates go into one destination parameter, with the name encoded
     * first.
     */
    private void navigateToBaidu(LatLng latLng, String title) {
        Intent i = new Intent();
        i.setData(Uri.parse("baidumap://map/direction?destination=name:"
                + Uri.encode(title) + "|latlng:" + latLng.latitude + "," + latLng.longitude
                + "&mode=transit&sy=0&index=0&target=1"));
        startActivity(i);
    }

    /**
     * Route-plan URI with a fixed start label, the encoded destination name and the coordinates in
     * tocoord.
     */
    private void navigateToTencent(LatLng latLng, String title) {
        Intent i = new Intent();
        i.setData(Uri.parse("qqmap://map/routeplan?type=bus" + "&from=我的位置&to=" + Uri.encode(title)
                + "&tocoord=" + latLng.latitude + "," + latLng.longitude));
        startActivity(i);
    }

    /**
     * Treats an app as installed when a directory named after its package exists under the data
     * path.
     */
    private boolean isAppInstalled(String uri) {
        return (new File("/data/data/" + uri)).exists();
    }

    /**
     * Single-POI lookups are not used here; only onPoiSearched handles results.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Posts one asynchronous search per member, with the member's address as keyword, one result
     * per page and the first page, each reporting back to onPoiSearched. The poiQuery and
     * poiSearch fields are overwritten each loop and end up holding only the last member's.
     */
    private void finishLoadMore() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (UnregisterUser user : unregisterUsers) {
                    poiQuery = new PoiSearch.Query(user.getAddress(), "", "100000");
                    poiQuery.setPageSize(1);// 设置每页最多返回多少条poiitem
                    poiQuery.setPageNum(0);//设置查询页码
                    poiSearch = new PoiSearch(AddressDistributionActivity.this, poiQuery);
                    poiSearch.setOnPoiSearchListener(AddressDistributionActivity.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });
    }

    /**
     * Tells the user the fix failed and offers to open this app's settings page; runs at most once
     * per screen because of locationFailedTipShown.
     */
    private void finishRefresh() {

        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(AddressDistributionActivity.this)
                .setTitle(R.string.tips_title))
                .setMessage(R.string.location_failed_1)
                .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                .addButton(R.string.go_to_setting, dialog -> {
                    PermissionsUtil.openAppSettings(AddressDistributionActivity.this);
                    dialog.dismiss();
                }, null)
                .show(getSupportFragmentManager(), "tipsDialog");
    }

    /**
     * Groups the POIs sharing one adCode; count is the number of members whose addresses landed in
     * it, which can exceed the number of POIs when members share an address.
     */
    public static class AddressGroup {

        private List<PoiItem> items;
        private int count;

        public AddressGroup(List<PoiItem> items, int count) {
            this.items = items;
            this.count = count;
        }

        public List<PoiItem> getItems() {
            return items;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
