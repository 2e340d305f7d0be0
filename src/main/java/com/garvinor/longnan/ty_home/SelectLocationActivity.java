/*
 * Lets the user pick a nearby place and hands it back to the calling screen with result code 12.
 * Once location permission is held, a single location fix stores the coordinates and city. A
 * reverse geocode within 500 m of that point then appends its POIs to the list. The list's first
 * slot is a null placeholder shown as "不显示位置". Picking it returns an empty Intent, while any other
 * row returns its title, the city, and the coordinates as strings. Tapping the search area opens
 * SearchLocationFragment over the list with the current city. doSearchQuery pages a category POI
 * search around the same point and appends each page, and onDestroy releases the location client.
 */
package com.garvinor.longnan.ty_home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.ui.adapter.recyc.CommonAdapter;
import com.garvinor.ui.adapter.recyc.ViewHolder;
import com.garvinor.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SelectLocationActivity extends BaseAutoActivity implements AMapLocationListener,
        PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private RecyclerView mRecyclerView;
    private CommonAdapter<PoiItem> mAdapter;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Starts at -1 because doSearchQuery increments before querying, so the first request asks for
     * page 0, the next for page 1, and so on.
     */
    private int currentPage = -1;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;
    /**
     * Index 0 always holds the null placeholder added in initAdapter. Both search callbacks append
     * after it, so real places start at index 1.
     */
    private List<PoiItem> poiItemList = new ArrayList<>();
    /**
     * Null until the first successful fix. The search fragment and the returned Intent get
     * whatever value is here at that moment.
     */
    private String currentCity;
    private GeocodeSearch geocoderSearch;
    /**
     * Null until a fix arrives. doSearchQuery builds its query but skips the search while this is
     * null.
     */
    private LatLonPoint currentLP;
    private int selectPos = 0;


    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;
    //声明mLocationClient对象
    private AMapLocationClient mLocationClient;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_select_location;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // The list is set up before asking for permission, so the placeholder row is visible while
        // permission and location are pending.
        init();
        methodRequirePermission();
    }

    private void init() {
        setBack();
        setTitle("所在位置");

        View layout_search = findViewById(R.id.layout_search);
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Passes the city from the last fix, which is null if no fix has arrived yet.
                bundle.putString("city", currentCity);
                Fragment searchFragment = Fragment.instantiate(SelectLocationActivity.this, SearchLocationFragment.class.getName(), bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.container, searchFragment).commit();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        initAdapter();//初始化适配.
    }

    private void initAdapter() {
        // The placeholder makes position 0 exist even before any results. convert branches on the
        // position, so this null item is never dereferenced.
        poiItemList.add(null);
        mAdapter = new CommonAdapter<PoiItem>(this, R.layout.item_select_location, poiItemList) {
            @Override
            protected void convert(ViewHolder holder, final PoiItem poiItem, final int position) {
                if (position == 0) {
                    holder.setVisible(R.id.text_center, true);
                    holder.setVisible(R.id.text_title, false);
                    holder.setVisible(R.id.text_content, false);
                    holder.setText(R.id.text_center, "不显示位置");
                } else {
                    holder.setVisible(R.id.text_center, false);
                    holder.setVisible(R.id.text_title, true);
                    holder.setVisible(R.id.text_content, true);

                    holder.setText(R.id.text_title, poiItem.getTitle());
                    holder.setText(R.id.text_content, poiItem.getSnippet());
                }

                holder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whichever row is tapped, a result is set and the screen finishes, so the
                        // click ends the selection.
                        selectPos = position;
                        mAdapter.notifyDataSetChanged();
                        if (position != 0) {
                            // Concatenating with "" turns the doubles into strings. For example,
                            // latitude 24.91 is sent as "24.91", so the receiver must parse the
                            // extras back into numbers.
                            setResult(12, new Intent().putExtra("address", poiItem.getTitle())
                                    .putExtra("city", currentCity)
                                    .putExtra("longitude", poiItem.getLatLonPoint().getLongitude() + "")
                                    .putExtra("latitude", poiItem.getLatLonPoint().getLatitude() + ""));
                        } else {
                            // The same result code with no extras is how "no location" is
                            // reported.
                            setResult(12, new Intent());
                        }
                        finish();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initGeocodeSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(currentLP, 500f, GeocodeSearch.AMAP);
        // Asynchronous; the POIs arrive in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 定位配置
     */
    private void initOption() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationClient.setLocationListener(this);

        //设置定位需要返回地址信息
        mLocationOption.setNeedAddress(true);
        //不优先使用GPS定位
        mLocationOption.setGpsFirst(false);
        //启用定位缓存
        mLocationOption.setLocationCacheEnable(true);
        // Only a single fix is requested below, so this 1000 ms interval has effect only if
        // continuous mode is enabled.
        mLocationOption.setInterval(1000);

        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        // The fix, or the error, arrives in onLocationChanged.
        mLocationClient.startLocation();
    }

    /**
     * 查询
     */
    protected void doSearchQuery() {
        // Incrementing first means repeated calls walk forward through the pages and never repeat
        // one.
        currentPage++;

        // The empty keyword plus category types separated by "|" searches by category only,
        // limited to currentCity, 20 items per page.
        query = new PoiSearch.Query("", "商务住宅|风景名胜|金融保险服务|医疗保健服务|科教文化服务", currentCity);
        query.setPageSize(20);
        query.setPageNum(currentPage);

        if (currentLP != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits the search to a 1000 m circle around the fix, with results sorted by
            // distance.
            poiSearch.setBound(new PoiSearch.SearchBound(currentLP, 1000, true));
            poiSearch.searchPOIAsyn();//开始搜索
        }
    }

    /**
     * 定位回调函数
     *
     * @param aMapLocation 定位后返回的信息
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            //定位成功回调信息，设置相关消息
            if (aMapLocation.getErrorCode() == 0) {
                AppLogger.i(aMapLocation.getAddress());
                currentLP = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                currentCity = aMapLocation.getCity();

                // Runs only after currentLP is assigned, because the reverse geocode query is
                // built from it.
                initGeocodeSearch();
            } else {
                //定位失败
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                showMsg(errText);
            }
        }
    }

    private void methodRequirePermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing(s)
            initOption();
        } else {
            // Do not have permission, request it now
            EasyPermissions.requestPermissions(
                    this, "龙南人需要您开启位置权限", 11, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only this request code starts locating. On denial, nothing starts, so the list keeps
        // just the placeholder.
        if (requestCode == 11) {
            initOption();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // The query field is replaced on each doSearchQuery call, so results from an older
                // query are dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    // Pages are appended, so the list keeps growing after the placeholder and any
                    // geocode POIs.
                    poiItemList.addAll(poiResult.getPois());
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Shown only for a successful code with a missing result. Other codes show
                // nothing.
                showMsg("对不起，没有搜索到相关数据!");
            }
        }
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 搜索poi的结果
            // POIs are taken only when a formatted address exists. Otherwise the user sees the
            // no-data message.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Appended after the placeholder and any rows already present, so rows from
                // earlier results stay.
                poiItemList.addAll(result.getRegeocodeAddress().getPois());
                mAdapter.notifyDataSetChanged();
            } else {
                showMsg("对不起，没有搜索到相关数据!");
            }
        } else {
            showMsg("对不起，没有搜索到相关数据!");
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    protected void onDestroy() {
        // The location client is released with the screen, so neither it nor its listener keeps
        // the finished activity.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

}
