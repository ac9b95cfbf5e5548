/*
 * Shows an AMap map in one of two modes picked by the EXTRA_SOURCE extra: previewing a location
 * passed in by coordinates, or picking a location to send back to the caller. The lifecycle hooks
 * build the views, then ask for location permission and branch on the mode, then wire clicks and
 * camera events. Once permission is held, setupMyLocation makes this activity the map's
 * LocationSource, so the map calls activate, which starts a single-fix location client whose
 * result arrives in onLocationChanged. In send mode every camera stop runs a nearby POI search
 * around the screen-pinned marker; the first hit's title becomes poiName, which the send button
 * returns together with the marker's coordinates.
 */
package com.briteren.chaungxinmei.rong;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.LocationPreviewAdapter;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class MLocationPreviewActivity extends BaseActivity implements AMapLocationListener, LocationSource, PoiSearch.OnPoiSearchListener {
    public static final String SOURCE_PREVIEW = "preview";
    public static final String SOURCE_SEND = "send";

    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_POSITION = "position";

    /**
     * Kept from initView so initData and the listeners can read the mode and coordinate extras.
     */
    private Intent intent;
    private TitleBarHolder titleBar;
    private MapView mapView = null;
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Added once with only an icon and no position; in send mode initData pins it to a screen
     * pixel, and its getPosition is what both the POI search and the send result use.
     */
    private Marker locationMarker;
    private MyLocationStyle myLocationStyle;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged drops every fix while it is
     * null, so fixes reach the map only between those two calls.
     */
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    /**
     * Holds the most recently started search; searchNearbyPois compares its own search against
     * this to tell whether a result is still current.
     */
    private PoiSearch poiSearch;

    private RecyclerView poiList;
    private LocationPreviewAdapter poiAdapter;

    private int screenWidth;
    private int screenHeight;
    /**
     * Title of the first POI from the latest search, or null after a search starts and until one
     * returns items; returned under "poi" when sending.
     */
    private String poiName;

    /**
     * The null check on aMap means the marker is only created the first time a map is obtained;
     * the zoom to level 16 is applied on every call.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_location_preview);

        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());

        mapView = (MapView) findViewById(R.id.map_location);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location)));
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        poiList = (RecyclerView) findViewById(R.id.rv_location);
        poiList.setLayoutManager(new LinearLayoutManager(this));
        poiList.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .setColor(getResources().getColor(R.color.grayF0))
                .mainSize(R.dimen.list_divider_1)
                .side(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        poiAdapter = new LocationPreviewAdapter();
        poiList.setAdapter(poiAdapter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_location);

        // Runs before the mode branch; with permission already granted, the my-location setup
        // happens here, otherwise it waits for onRequestPermissionsResult.
        requestLocationPermission();

        if (intent != null) {
            if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_PREVIEW)) {
                // The two numbers are fallbacks used only when the caller did not put the
                // coordinate extras.
                double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 39.906901);
                double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 116.397972);
                String position = intent.getStringExtra(EXTRA_POSITION);
                LatLng latLng = new LatLng(latitude, longitude);

                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                // Preview mode adds a second, separate marker at the given point and opens its
                // info window, with the position extra as the snippet.
                aMap.addMarker(new MarkerOptions().position(latLng).title("位置").snippet(position)).showInfoWindow();
            } else if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_SEND)) {
                titleBar.rightText.setText(R.string.tv_send);
                titleBar.rightText.setVisibility(View.VISIBLE);
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                screenHeight = windowManager.getDefaultDisplay().getHeight();
                // Pins the marker to the screen point at half the width and a quarter of the
                // height, e.g. (540, 480) on a 1080x1920 display, so that as the map moves
                // underneath, the marker's position becomes whatever map point lies under that
                // pixel.
                locationMarker.setPositionByPixels(screenWidth / 2, screenHeight / 4);
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only made visible in send mode. Returns the pinned marker's latitude and longitude under
        // "lat" and "lng", plus poiName, which is null if no search has yet returned items.
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("lat", locationMarker.getPosition().latitude);
                data.putExtra("lng", locationMarker.getPosition().longitude);
                data.putExtra("poi", poiName);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Runs on every layout pass and hides the third child of the map view's first child; it
        // assumes that view hierarchy and would throw if the child is missing or is not a
        // ViewGroup.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewGroup) mapView.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Unlike initData and onLocationChanged, this compares the constant against the extra,
            // so a missing source extra just skips the search. Each finished pan or zoom in send
            // mode starts a new search at the marker's current map point.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (intent != null && SOURCE_SEND.equals(intent.getStringExtra(EXTRA_SOURCE))) {
                    searchNearbyPois(locationMarker.getPosition().latitude, locationMarker.getPosition().longitude);
                }
            }
        });
    }

    /**
     * Request code 0x100 must match the value checked in onRequestPermissionsResult, which then
     * runs setupMyLocation on a grant.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x100);
        } else {
            setupMyLocation();
        }
    }

    /**
     * Reached either directly when permission is already granted or after a grant.
     * setLocationSource must come before setMyLocationEnabled(true), because enabling is what
     * makes the map call activate on the source.
     */
    private void setupMyLocation() {
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScaleControlsEnabled(true);

        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.location_radio));
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Creates the client only if none exists, so repeated activations without a deactivate keep
     * the first client and only swap the listener.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;

        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(createLocationOption());
            locationClient.startLocation();
        }
    }

    /**
     * Configures a single high-accuracy fix that does not prefer GPS, with a 30 000 ms network
     * timeout, address lookup, Wi-Fi scanning and cached locations allowed.
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30 * 1000);
        option.setInterval(3 * 1000);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);
        return option;
    }

    /**
     * Stops and destroys the client, then nulls it so the next activate builds a fresh one.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null && aMapLocation != null) {
            // An error code of 0 is handled as success; any other code is only logged with its
            // code and message.
            if (aMapLocation.getErrorCode() == 0) {
                // Passes the fix to the map's own listener so it can draw the my-location display
                // in the configured style.
                locationChangedListener.onLocationChanged(aMapLocation);

                if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_PREVIEW)) {
                    poiList.setVisibility(View.GONE);
                }else if (intent.getStringExtra(EXTRA_SOURCE).equals(SOURCE_SEND)) {
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Send mode recentres on the fix; the camera move then finishes and triggers a
                    // POI search around the marker's new map point.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    poiList.setVisibility(View.VISIBLE);
                }

                Log.e("TAG", "定位" + "-lat=" + aMapLocation.getLatitude() + ":lng=" + aMapLocation.getLongitude() + ":title=" + aMapLocation.getPoiName());

            } else {
                Log.e("TAG", "定位失败," + aMapLocation.getErrorCode() + ": " +
                        aMapLocation.getErrorInfo());
            }
        }
    }

    private void searchNearbyPois(double latitude, double longitude) {
        // Searches by category only: the keyword and city are empty and the second argument is a
        // '|'-separated list of POI types.
        PoiSearch.Query query = new PoiSearch.Query("", "汽车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");

        query.setPageSize(15);
        // Cleared first so a send made while this search is pending never returns the previous
        // location's title.
        poiName = null;
        final PoiSearch search = new PoiSearch(this, query);
        poiSearch = search;
        // Limits results to 15 within a 5000 m radius of the point. Each call replaces poiSearch,
        // and results from an earlier search are ignored.
        search.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));
        // The listener forwards to the activity's own onPoiSearched only while this search is
        // still the latest one.
        search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                if (search == poiSearch) {
                    MLocationPreviewActivity.this.onPoiSearched(poiResult, resultCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Only result code 1000 is handled; any other code leaves the list and poiName as they
        // are.
        if (resultCode == 1000) {
            ArrayList<PoiItem> datas = poiResult.getPois();
            // An empty result leaves the previous row in the list, while poiName stays null from
            // the search start.
            if (datas.size() > 0) {
                poiName = datas.get(0).getTitle();

                List<String> pois = new ArrayList<>();
                pois.add(poiName);
                // The list always shows at most one row, the first result's title.
                poiAdapter.setNewData(pois);
            }

        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * onResume, onPause, onDestroy and onSaveInstanceState forward to mapView, as MapView requires
     * its host to do.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate may already have destroyed and nulled the client; this covers a client still
        // running when the activity ends.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0x100) {
            // An empty result array, as when the request is interrupted, is treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupMyLocation();
            } else {
                // On denial, a prompt offers to start the intent built by
                // AppUtils.getAppSettingsIntent; dismissing it leaves the map without a
                // my-location layer.
                DialogUtils.showPromptDialog(this, getResources().getString(R.string.prompt_permission_location), null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = com.briteren.chaungxinmei.utils.AppUtils.getAppSettingsIntent(MLocationPreviewActivity.this);
                        startActivity(intent);
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
