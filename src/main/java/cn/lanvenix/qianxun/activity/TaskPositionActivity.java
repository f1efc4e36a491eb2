/*
 * Lets the user choose where a task happens on an AMap map and returns that choice to the calling
 * activity. At startup it requests the device location and arms a 10-second timeout. A fix moves
 * the camera, puts a marker on that point and searches for nearby places on a worker thread, whose
 * results fill the list. The user can then tap the map, pick a listed place, or type a custom
 * name. returnPosition packs the name, mPeoplePosition and mTaskPotition into a TaskHappenPosition
 * and finishes with RESULT_OK. The handler, the location callback, the timeout runnable and the
 * search threads share the GeoPoint fields, isTimeout and result.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.TaskPositionAdapter;
import cn.lanvenix.qianxun.domain.LocationDesc;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.LocationUtil;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;

public class TaskPositionActivity extends FragmentActivity implements View.OnClickListener, AMap.OnMapClickListener {
    private Button bt_sureLocation;
    private EditText et_customerLocation;
    private TextView tv_sure, tv_title, tv_back;
    private ListView listView;
    /**
     * mPeoplePosition holds the location fix, or the tapped point once the timeout has passed.
     * mTaskPotition holds the last point the camera moved to. mMapPoint holds the last map tap.
     */
    private GeoPoint mPeoplePosition, mTaskPotition, mMapPoint;
    private MyDialogG myDialog;
    private static final String TAG = "TaskPositionActivity";
    private static final int FIRST_LOCATION = 256;
    private static final int SEARCHRESULT = 257;
    private static final int TIMEOUT = 10000; // 10秒的超时
    /**
     * Set only by the timeout runnable. It lets returnPosition accept a tapped point instead of a
     * location fix.
     */
    private boolean isTimeout = false;
    /**
     * Written by the search thread under the activity lock and read on the main thread when
     * SEARCHRESULT arrives.
     */
    private PoiPagedResult result;
    private Long startLocateTime, endLocateTime;
    private ImageView iv_background;
    private AMap mAMap;
    /**
     * The most recently started search thread, which search() replaces.
     */
    private Thread thread;
    /**
     * Built when the activity is constructed on the main thread, so every message and posted
     * runnable runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRST_LOCATION:
                    LocationDesc locationDesc = (LocationDesc) msg.obj;
                    // Zoom 19 shows the street around the fix. moveAndAddMaker also starts a
                    // search, which replaces the one the callback has already started.
                    moveAndAddMaker(locationDesc.getCurrentLocation(), 19);
                    mPeoplePosition = locationDesc.getCurrentLocation();
                    break;
                case SEARCHRESULT:
                    if (result != null) {
                        TaskPositionAdapter positionAdapter = new TaskPositionAdapter(result, TaskPositionActivity.this);
                        listView.setAdapter(positionAdapter);
                    }
                    closeMyDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the views are looked up. findViewById assigns mAMap, which
        // setListener and the listener below need, and it also starts locating.
        super.onCreate(savedInstanceState);
        // 布局加载
        loadViewLayout();
        // 寻找子控件
        findViewById();
        // 设置监听事件
        setListener();
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Hides the placeholder image once the map has finished loading.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_background.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 视角到当前的位置的方法
     *
     * @param geoPoint
     * @param zoom
     */
    protected void moveAndAddMaker(GeoPoint geoPoint, float zoom) {
        // GeoPoint stores degrees times one million, so a latitudeE6 of 39908000 becomes 39.908.
        // The bearing is fixed at 70 and the tilt at 0.
        CameraPosition build = new CameraPosition.Builder()
                .target(new LatLng(geoPoint.getLatitudeE6() / 1E06, geoPoint.getLongitudeE6() / 1E06))
                .zoom(zoom).bearing(70).tilt(0).build();
        // Clearing first leaves only the newest marker on the map.
        mAMap.clear();
        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(build));
        // 添加标签
        mAMap.addMarker(new MarkerOptions().
                position(new LatLng(geoPoint.getLatitudeE6() / 1E06, geoPoint.getLongitudeE6() / 1E06)).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.location_me)));
        // Every camera move makes that point the task point and refreshes the nearby places for
        // it.
        mTaskPotition = geoPoint;
        search(geoPoint);
    }

    private void showMyDialog() {
        if (myDialog == null) {
            myDialog = new MyDialogG(this);
        }
        myDialog.show();
    }

    private void closeMyDialog() {
        if (myDialog != null & myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * 初始化的方法
     */
    private void initOrigin() {
        if (NetUtil.hasNetwork(this)) {
            showMyDialog();
            // startLocateTime records when this location request began.
            startLocateTime = System.currentTimeMillis();
            LocationUtil.Loc(TaskPositionActivity.this, new LocationUtil.LocationCallBack() {
                @Override
                public void locationCallBack(LocationDesc locationDesc) {
                    if (!isFinishing()) {
                        Message message = handler.obtainMessage();
                        message.what = FIRST_LOCATION;
                        message.obj = locationDesc;
                        // The nearby-places search starts from the callback thread, before the
                        // main thread has moved the camera.
                        search(locationDesc.getCurrentLocation());
                        handler.sendMessage(message);
                    }
                }
            });
            // Fires TIMEOUT ms (10 s) after this call. If no fix has set mPeoplePosition by then,
            // location is switched off and isTimeout lets a tapped point stand in. Each call of
            // initOrigin queues its own timeout runnable.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    closeMyDialog();
                    if (mPeoplePosition == null) {
                        LogUtil.i(TAG, "定位超时");
                        Toast.makeText(getApplicationContext(),
                                "请求定位超时,请在地图上点击选择任务位置",
                                Toast.LENGTH_LONG).show();
                        isTimeout = true;
                        LocationUtil.disableMyLocation();
                    }
                }
            }, SystemClock.uptimeMillis() + TIMEOUT);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    /**
     * 将自定义的位置返回的方法
     */
    private void returnDIYPosition() {
        // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
        String customerLocation = et_customerLocation.getText().toString()
                .trim();
        if (TextUtils.isEmpty(customerLocation)) {
            Toast.makeText(getApplicationContext(), "请您输入一个自定义地点", Toast.LENGTH_LONG)
                    .show();
        } else {
            returnPosition(mPeoplePosition, customerLocation);
        }

    }

    /**
     * 返回定位位置的方法
     *
     * @param geoPoint
     * @param customerLocation
     */
    private void returnPosition(GeoPoint geoPoint, String customerLocation) {
        // The result is built from the fields, not from the geoPoint argument. With a fix, it
        // returns at once. Without one, before the timeout it asks the user to wait. After the
        // timeout it needs a map tap, which then becomes the people point.
        if (mPeoplePosition == null) {
            if (!isTimeout) {
                Toast.makeText(getApplicationContext(), "请等待定位的初始化`", Toast.LENGTH_SHORT)
                        .show();
                LogUtil.i(TAG, "地图还没有获取到经纬度信息,就要返回,没门!!");
                return;
            } else {
                if (mMapPoint == null) {
                    Toast.makeText(getApplicationContext(), "请主动在地图上选择你要发布任务的位置",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mPeoplePosition = mMapPoint;
                }
            }
        }
        // The object goes into the Intent as the "taskHappenPosition" extra.
        TaskHappenPosition taskhappenPosition = new TaskHappenPosition();
        taskhappenPosition.setPositionDes(customerLocation);
        taskhappenPosition.setPeoplePoint(mPeoplePosition);
        taskhappenPosition.setTaskPoint(mTaskPotition);
        Intent intent = new Intent();
        intent.putExtra("taskHappenPosition", taskhappenPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void findViewById() {
        et_customerLocation = (EditText) findViewById(R.id.et_customerLocation);
        bt_sureLocation = (Button) findViewById(R.id.bt_sureLocation);
        listView = (ListView) findViewById(R.id.lv_position);
        mAMap = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bmapView)).getMap();
        // Map type 0 is passed straight to setMapType.
        mAMap.setMapType(0);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        tv_sure = (TextView) findViewById(R.id.tv_next);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_cancle);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        // Location and the title setup run here, so they start during onCreate once the views are
        // found.
        initOrigin();
        initTopShow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void loadViewLayout() {
        setContentView(R.layout.company_map1);
    }

    protected void setListener() {
        mAMap.setOnMapClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast requires each item the list's adapter returns to be a String, which is
                // then used as the place description.
                String customerLocation = (String) listView
                        .getItemAtPosition(position);
                returnPosition(mTaskPotition, customerLocation);
            }
        });
        bt_sureLocation.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    /**
     * 检索
     *
     * @param geoPoint
     */
    private synchronized void search(final GeoPoint geoPoint) {
        // Without a network no thread starts and the current list stays as it is.
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this, "当前网络不可用", Toast.LENGTH_LONG)
                    .show();
        } else {
            showMyDialog();
            // Only the latest search thread is kept: an older one that is still searching drops
            // its places when it ends. result is shared with the UI thread, which reads it on
            // SEARCHRESULT.
            if (thread != null) {
                thread.interrupt();
            }
            thread = null;
            thread = new Thread() {
                @Override
                public void run() {
                    PoiSearch poiSearch = new PoiSearch(TaskPositionActivity.this,
                            new PoiSearch.Query("", "汽车销售|住宿服务|汽车销售|汽车维修|汽车服务|汽车销售|" +
                                    "汽车维修|摩托车服务|道路附属设施|生活服务|科教文化服务|" +
                                    "公司企业|金融保险服务|餐饮服务|生活服务|公共设施|医疗保健服务|" +
                                    "摩托车服务|政府机构及社会团体|地名地址信息|公共设施|交通设施服务|" +
                                    "商务住宅|道路附属设施|购物服务|体育休闲服务|风景名胜|"));
                    // Converts the E6 integers back to degrees, as in moveAndAddMaker.
                    LatLonPoint latLonPoint = new LatLonPoint(
                            geoPoint.getLatitudeE6() / 1E06,
                            geoPoint.getLongitudeE6() / 1E06);
                    // Searches within a 200 m radius of the point and takes one page of at most 40
                    // places.
                    PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, 200);
                    poiSearch.setBound(searchBound);
                    poiSearch.setPageSize(40);
                    try {
                        PoiPagedResult pagedResult = poiSearch.searchPOI();
                        // search() holds the same lock while it replaces thread, so a search that a
                        // newer one replaced ends here: its places are for another point.
                        synchronized (TaskPositionActivity.this) {
                            if (thread != this) {
                                return;
                            }
                            result = pagedResult;
                        }
                        // The message is sent with no pages too: the list then empties instead of
                        // showing the places of the point before, and the dialog closes.
                        handler.sendEmptyMessage(SEARCHRESULT);
                    } catch (AMapException e) {
                        // The toast and the dialog go to the main thread, and this thread ends.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "搜索失败", Toast.LENGTH_LONG).show();
                                closeMyDialog();
                            }
                        });
                    }
                }
            };
            thread.start();
        }
    }

    protected void initTopShow() {
        tv_sure.setVisibility(View.VISIBLE);
        // A missing or empty "title" extra falls back to the default title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("单击选择位置");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_next starts locating again, while tv_cancle closes the screen without setting a
            // result.
            case R.id.bt_sureLocation:
                returnDIYPosition();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_next:
                initOrigin();
                break;
            default:
                break;
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Degrees are scaled to millionths and cut to int, so 39.9081237 becomes 39908123.
        mMapPoint = new GeoPoint((int) (latLng.latitude * 1E6),
                (int) (latLng.longitude * 1E6));
        // A tap sets both the task point and mMapPoint, and keeps the current zoom while moving
        // there.
        mTaskPotition = mMapPoint;
        moveAndAddMaker(mMapPoint, mAMap.getCameraPosition().zoom);
    }


}
