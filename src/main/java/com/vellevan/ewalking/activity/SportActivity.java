/*
 * Shows today's step count, walking time, distance and calories on a pie view, taking the figures
 * either from the phone step-counter service or from a Bluetooth band. The static deviceType (id 0
 * for phone, 1 for band) picks the source; it is saved under "device_type" and read back in
 * onResume. In band mode, dataCallback stores records through StepDataManager or
 * DurationRecordManager, and a disconnect after a sync starts an upload. In phone mode,
 * StepCounterService is bound and started, and it calls back into stepCountIncrease and
 * onTimeIncrease. Commands such as start, stop and manual upload arrive as RECEIVER_RESET_DATA
 * broadcasts. onCreate may also pull the step count from the server after a first login and checks
 * for a newer app version.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lifesense.ble.DeviceConnectState;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.ReceiveDataCallback;
import com.lifesense.ble.bean.BloodPressureData;
import com.lifesense.ble.bean.HeightData;
import com.lifesense.ble.bean.PedometerData;
import com.lifesense.ble.bean.WeightData_A2;
import com.lifesense.ble.bean.WeightData_A3;
import com.lifesense.ble.bean.WeightUserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.PreferencesManager;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.lifesense.BleDevice;
import com.vellevan.ewalking.lifesense.DeviceListActivity;
import com.vellevan.ewalking.lifesense.Pedometer;
import com.vellevan.ewalking.model.net.SyncConfigRequest;
import com.vellevan.ewalking.model.net.SyncConfigResponse;
import com.vellevan.ewalking.model.net.UploadDeviceStepRequest;
import com.vellevan.ewalking.model.net.UploadDeviceStepResponse;
import com.vellevan.ewalking.model.net.VersionSettingRequest;
import com.vellevan.ewalking.model.net.VersionSettingResponse;
import com.vellevan.ewalking.pw.DeviceTypePW;
import com.vellevan.ewalking.service.StepCounterService;
import com.vellevan.ewalking.share.ShareManager;
import com.vellevan.ewalking.util.DistanceUtil;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.util.StepDataManager;
import com.vellevan.ewalking.util.StepDataManagerUtil;
import com.vellevan.ewalking.widget.PieView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import totem.util.Device;
import totem.util.Engine;
import totem.util.FileUtil;
import totem.util.InstallAppTask;
import totem.util.LogUtil;
import totem.util.VersionUtil;

/**
 * Hosts two step sources behind one screen; nearly every display method reads totals from the
 * StepDataManager singleton, with index 0 for the phone and 1 for the band, rather than keeping
 * counts in fields.
 */
public class SportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAGN = "SportActivity";
    private final String TAG = "EWalking";
    /**
     * Assigned only in onServiceConnected, so it stays null until the binding started by
     * bindService completes.
     */
    private StepCounterService stepCounterService;
    /**
     * Both request codes get the same handling in onActivityResult: the right button switches to
     * "history" once the user is logged in.
     */
    private final int REQUEST_CODE_UPLOAD = 0;
    private final int REQUEST_CODE_HISTORY = 1;

    // 设备管理器
    List<BleDevice> deviceList;
    /**
     * Created lazily in initPedometerDevices. stopDataReceiveService sets it back to null, so the
     * next initPedometerDevices builds and initializes a fresh manager.
     */
    private LsBleManager bleManager;
    /**
     * False when initialization fails, when the phone lacks Bluetooth Low Energy, or when
     * Bluetooth is off; the bind-device button retries initPedometerDevices while this is false.
     */
    private boolean bleInitSuccess = false;
    Pedometer todayPedometer;
    HashMap<String, Pedometer> pedometerMap = new HashMap<String, Pedometer>();

    private PieView pieView;
    /**
     * Set by startCounting and stopCounting, and taken from the service on connect; onBackPressed
     * asks whether to keep counting only while this is true.
     */
    public boolean isSteping = false;

    /**
     * Set before the bind call rather than on connection, so startMobileStepCounter binds at most
     * once and onDestroy unbinds only what was bound.
     */
    private boolean serviceBinded = false;
    private TextView tvdate;
    private TextView tvuser_id;

    private TextView tvTitle;
    private TextView tvPrompt;
    private TextView tvStepTime;
    private TextView tvStepFule;
    private TextView tvStepDistance;
    private NumberFormat calorieFormat;
    private File filetemp;

    /**
     * Static, so the current source survives this activity being recreated; showDeviceTypeTitle
     * and selectedDeviceTypeTitle are the only writers shown, and they use index 1 for the band
     * and index 0 otherwise.
     */
    public static DeviceTypePW.DeviceType deviceType = DeviceTypePW.deviceTypes[0];

    private ImageButton bindDeviceButton;
    private ImageButton UploadButton;
    /**
     * When true, a successful upload raises the stored upload count and resets the upload delay,
     * while a failure pushes the delay back by 300000 ms; both outcomes clear the flag.
     */
    private boolean isUploadSendAuto = false;
    /**
     * Preference key holding the time the user chose to update later; checkVersion skips its
     * request for 72 hours after that, and a value of 0 lets the next check run.
     */
    public static final String Check_Version_DELAY_TIME = "check_verison_delay_time";

    /**
     * Action of the command broadcast that this activity sends to itself (manual upload) and
     * receives through uploadDataReceiver; the "flag" extra selects the command.
     */
    public static final String RECEIVER_RESET_DATA = "com.vellevan.ewalking.activity.SportActivity."
            + "RECEIVER_RESET_DATA";
    public static final int totalUploadDuration = 19200000;// 单位毫秒

    /**
     * Formats the last-use time stored per band device id when pedometer data arrives.
     */
    private final SimpleDateFormat dateFormatfull = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Set in onCreate so other code can reach the live screen. onDestroy clears it unless
     * clearInstanceWhenDestroy was false, and then sets that flag back to true, so skipping the
     * clear lasts for one destroy only.
     */
    public static SportActivity instance = null;
    public static boolean clearInstanceWhenDestroy = true;

    // 设备同步数据提示框是否显示
    Handler bluetoothSyncDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showLoading(R.string.sync_data_loading);
                    break;
                case 2:
                    hideLoading();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);

        // onResume sets the right-button label again, so coming back after logging in shows
        // "history" instead of "login".
        nvShowLeftButton(false);
        nvShowRightButton(true);
        nvSetRightButtonText(Constants.hasLogin() ? R.string.history
                : R.string.login);

        // No grouping and at most two fraction digits, so 1234.567 calories show as "1234.57".
        calorieFormat = NumberFormat.getInstance();
        calorieFormat.setGroupingUsed(false);
        calorieFormat.setMaximumFractionDigits(2);

        initViews();

        instance = this;
        // Must stay paired with the unregisterReceiver call in onDestroy; registering a second
        // time without unregistering would deliver each command twice.
        registerReceiver(uploadDataReceiver, new IntentFilter(
                RECEIVER_RESET_DATA));

        // Clearing the flag after the call makes the server sync run only on the first screen
        // after login.
        if (Constants.LogicControl.FIRST_LOGIN_IN) {
            syncUserData();
            Constants.LogicControl.FIRST_LOGIN_IN = false;
        }

        checkVersion();
    }

    /**
     * Must run before any display method, because they all write into the views looked up here; it
     * also fills the user id and the stored step date right away.
     */
    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.title_textView);
        findViewById(R.id.layout_device_type).setOnClickListener(this);

        bindDeviceButton = (ImageButton) findViewById(R.id.bind_devices);
        bindDeviceButton.setOnClickListener(this);
        UploadButton = (ImageButton) findViewById(R.id.upload);
        UploadButton.setOnClickListener(this);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        tvStepTime = (TextView) findViewById(R.id.tv_step_time);
        tvStepFule = (TextView) findViewById(R.id.tv_step_fule);
        tvStepDistance = (TextView) findViewById(R.id.tv_step_distance);

        pieView = (PieView) findViewById(R.id.pieView);
        tvuser_id = (TextView) findViewById(R.id.user_ID);
        tvdate = (TextView) findViewById(R.id.viewSportDate);

        tvuser_id.setText("");
        showUser_ID();
        setDate2PieView(App.getPreferenceManager().getStepDate(""));
        nvGetRightButton().setOnClickListener(this);

    }

    /**
     * An empty Constants.uid, meaning no login, leaves the label blank instead of showing the
     * prefix alone.
     */
    public void showUser_ID() {
        if (!TextUtils.isEmpty(Constants.uid)) {
            tvuser_id.setText(getString(R.string.user_ID)
                    + Constants.uid);
        } else {
            tvuser_id.setText("");
        }
    }

    /**
     * Phone-mode entry point. It redraws the target prompt and figures from stored phone totals
     * each time, but binds and schedules startCounting only on the first call, because
     * serviceBinded stays true until onDestroy.
     */
    public void startMobileStepCounter() {
        int currentSteps = StepDataManager.getInstance()
                .getTodayTotalStepNumber(0);
        showUserTarget(currentSteps);
        showMobileData();

        boolean useMobileStepCounter = Preferences.getPreferences(this)
                .getBoolean("useMobileStepCounter", true);// 默认使用手机计步器
        // When the "useMobileStepCounter" preference is false, the screen shows stored phone
        // totals but never binds or starts the service.
        if (useMobileStepCounter) {
            if (!serviceBinded) {
                bindService();
                // 延迟1秒，等待服务绑定后再开始计步
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCounting();
                    }
                }, 1000);
            }

        }

    }

    /**
     * Gives today's "yyyy-MM-dd" prefix to compare with the date string on band records.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Sends today's band record to today's totals and every other record to history. The date must
     * be longer than 10 characters and start with "yyyy-MM-dd"; a bare 10-character date goes to
     * the history branch even when it is today. Null data or a null date is ignored.
     */
    private void solvePedometerdata(PedometerData pData) {
        if (pData != null && pData.getDate() != null) {
            // 得到今天的日期
            String date = pData.getDate();
            String dataToday = format.format(new Date());

            // 处理今天的数据
            if (date.length() > 10
                    && date.substring(0, 10).equals(dataToday)) {
                StepDataManager.getInstance()
                        .AddDurationTodayByLifeSense(pData);
            } else {
                // 处理历史 数据
                DurationRecordManager.getInstance()
                        .AddDurationHistoryByLifeSense(
                                App.getCurrentApp(), pData);
            }
        }
    }

    /**
     * Setting the field to null makes the next initPedometerDevices create and initialize a new
     * manager rather than reuse this one.
     */
    private void stopDataReceiveService() {
        if (bleManager != null) {
            bleManager.stopDataReceiveService();
            bleManager = null;
        }
    }

    /**
     * Band-mode setup. It reads deviceList, so showBleDeviceStatus must have run first (onResume
     * does this). Only the most recently listed device is registered with the receive service. If
     * Bluetooth is off, or no device is listed, the receive service is stopped and the manager
     * dropped.
     */
    private void initPedometerDevices() {
        if (bleManager == null) {
            bleManager = LsBleManager.newInstance();
            bleInitSuccess = bleManager
                    .initialize(getApplicationContext());
            // On failure the manager is kept, so a later call skips initialize. bleInitSuccess
            // then stays false, which ends in stopDataReceiveService, and the call after that
            // starts over with a new manager.
            if (!bleInitSuccess) {
                bindDeviceButton.setVisibility(View.INVISIBLE);
                return;
            }
        }
        if (!bleManager.isSupportLowEnergy()) {
            showToast("智能手环需要蓝牙4.0和Android4.3");
            bindDeviceButton.setVisibility(View.INVISIBLE);
            bleInitSuccess = false;
        } else {
            if (!bleManager.isOpenBluetooth()) {
                bleInitSuccess = false;
                showToast("请打开蓝牙");
            }

            // The prompt uses band totals (index 1), unlike startMobileStepCounter, which uses
            // index 0.
            int currentSteps = StepDataManager.getInstance()
                    .getTodayTotalStepNumber(1);
            showUserTarget(currentSteps);

            if (bleInitSuccess && deviceList.size() > 0) {
                // Stops any running receive session before registering the device, so the service
                // restarts watching only the chosen band.
                bleManager.stopDataReceiveService();
                BleDevice device = deviceList.get(deviceList.size() - 1);
                bleManager.addMeasureDevice(device.getLsDeviceInfo());
                boolean flag = bleManager
                        .startDataReceiveService(dataCallback);
                // A failed start is only logged; the user sees no message and bleInitSuccess stays
                // true.
                if (!flag) {
                    LogUtil.w(TAG, "智能手环读取数据错误");
                }
            } else {
                stopDataReceiveService();
            }
        }

    }

    /**
     * When this screen sits inside a parent activity, the binding is made on the parent's context;
     * unbindService makes the same choice, so both ends use the same context.
     */
    private void bindService() {
        serviceBinded = true;
        if (getParent() != null) {
            getParent().bindService(new Intent(getParent(),
                    StepCounterService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            bindService(new Intent(this, StepCounterService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void gotoHistory() {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    /**
     * Fills deviceList, which initPedometerDevices depends on, and swaps the bind icon depending
     * on whether any device is saved.
     */
    private void showBleDeviceStatus() {
        deviceList = DeviceListActivity.getDeviceList(this);
        if (deviceList.size() > 0) {
            bindDeviceButton.setImageResource(R.drawable.bind_1);
        } else {
            bindDeviceButton.setImageResource(R.drawable.bind_0);
        }
    }

    /**
     * Any stored value other than 1, including unknown ones, falls back to the phone type.
     */
    private void showDeviceTypeTitle(int type) {
        if (type == 1) {
            deviceType = DeviceTypePW.deviceTypes[1];
        } else {
            deviceType = DeviceTypePW.deviceTypes[0];
        }
        setTitle(deviceType);
    }

    /**
     * True once at least one pedometer record has arrived since the last successful connection. A
     * disconnect while it is true triggers one upload and hides the loading view; the upload
     * clears it, and so does a new connection.
     */
    boolean endSyncDevice = false;
    private ReceiveDataCallback dataCallback = new ReceiveDataCallback() {

        @Override
        public void onConnectStateChange(DeviceConnectState connectState) {
            if (connectState == DeviceConnectState.CONNECTED_SUCCESS) {
                LogUtil.ww("ReceiveDataCallback", "连接成功");

                endSyncDevice = false;

            }
            if (connectState == DeviceConnectState.CONNECTED_FAILED) {
                LogUtil.ww("ReceiveDataCallback", "连接失败");

            }

            if (connectState == DeviceConnectState.DISCONNECTED) {
                LogUtil.ww("ReceiveDataCallback", "连接关闭");
                // The band library calls from its own thread; the upload shows toasts and shares.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Uploads only when data was actually received in this session, so
                        // connects and disconnects with no records send nothing.
                        if (endSyncDevice) {
                            LogUtil.ww("ReceiveDataCallback", "设备上传数据");
                            // isAuto 0 takes the manual path in uploadDeviceStepAutomatic: it
                            // builds the share text and toasts on success.
                            uploadDeviceStepAutomatic(App.getCurrentApp(),
                                    deviceType.getId(),
                                    0);

                            endSyncDevice = false;

                            // Hides the loading view that the first record of this sync showed
                            // with what 1.
                            Message message = new Message();
                            message.what = 2;
                            bluetoothSyncDataHandler.sendMessage(message);
                        }
                    }
                });
            }
        }

        /**
         * 功能说明：计步器数据同步
         */

        @Override
        public void onReceivePedometerData(final PedometerData pData) {
            // Moves to the UI thread because the work below touches views, the handler and
            // endSyncDevice, which the disconnect handler also reads there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (pData != null) {
                        LogUtil.i(TAG,
                                (pData.toString() + "===" + pData
                                        .getWalkSteps()));
                        // 显示同步提示框

                        if (!endSyncDevice) {
                            Message message = new Message();
                            message.what = 1;
                            bluetoothSyncDataHandler.sendMessage(message);
                        }
                        LogUtil.dd("ReceiveDataCallback", "[计步器数据同步]  date = "
                                + pData.getDate()
                                + ";walkSteps ="
                                + pData.getWalkSteps());

                        // 储存最后一次使用的时间
                        String lastUseTime = dateFormatfull
                                .format(new Date());
                        // Stores the last-use time as a "yyyy-MM-dd HH:mm" string under the band's
                        // device id.
                        Preferences.getPreferences(SportActivity.this)
                                .putString(pData.getDeviceId(),
                                        lastUseTime);

                        // 封装手环数
                        solvePedometerdata(pData);

                        // 显示界面上数据
                        showPedometerData();

                        // Marks that data arrived, so the next disconnect uploads it.
                        endSyncDevice = true;
                    }
                }
            });

        }

        /**
         * 功能说明：身高数据接收
         */
        @Override
        public void onReceiveHeightData(HeightData hData) {

        }

        /**
         * 功能说明：血压数据接收
         */
        @Override
        public void onReceiveBloodPressureData(BloodPressureData bpData) {

        }

        /**
         * 功能说明：用户信息接收
         */
        @Override
        public void onReceiveUserInfo(WeightUserInfo proUserInfo) {

        }

        /**
         * 功能说明：体重数据接收(A2协议)
         */
        @Override
        public void onReceiveWeightDta_A2(WeightData_A2 wData_A2) {

        }

        /**
         * 功能说明：体重数据接收（A3协议）
         */
        @Override
        public void onReceiveWeightData_A3(WeightData_A3 wData) {

        }

    };

    /**
     * Runs on every return to the screen, for example after binding a band in DeviceListActivity
     * or after login. The stored type overwrites the static deviceType before the matching source
     * is started.
     */
    @Override
    public void onResume() {
        super.onResume();
        showBleDeviceStatus();
        nvSetRightButtonText(Constants.hasLogin() ? R.string.history
                : R.string.login);
        int type = Preferences.getPreferences(getApplicationContext())
                .getInt("device_type", 0);// 从preference中读取设备类型
        showDeviceTypeTitle(type);
        if (deviceType.getId() == 1) {
            initPedometerDevices();
            showPedometerData();
        } else {
            startMobileStepCounter();
        }

    }

    /**
     * The target defaults to 6000 steps; logged-in users get their saved target, with 6000 again
     * as the fallback, and the pie's maximum is set to it.
     */
    private void showUserTarget(int currentSteps) {
        int targetSteps = 6000;
        if (Constants.hasLogin()) {
            targetSteps = UserSettings.getInstance().getTargetSteps(6000);
        }
        pieView.setMaxValue(targetSteps);
        showPromptView(targetSteps, currentSteps);
    }

    /**
     * For target 6000 and current 4500, the prompt shows 6000 and the remaining 1500 steps.
     * Reaching or passing the target hides the prompt with no animation. While the prompt
     * animates, the date, user id and bind button are hidden, and they are shown again when it
     * ends.
     */
    private void showPromptView(int targetSteps, int currentSteps) {
        if (currentSteps < targetSteps) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(getString(R.string.sport_prompt, targetSteps,
                    (targetSteps - currentSteps)));
            // 隐藏日期
            tvdate.setVisibility(View.INVISIBLE);
            Animation animInOut = AnimationUtils.loadAnimation(this,
                    R.anim.prompt_in_out);
            animInOut
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            tvdate.setVisibility(View.INVISIBLE);
                            tvuser_id.setVisibility(View.INVISIBLE);// 让提示框出现的时候该隐藏的隐藏
                            bindDeviceButton.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            tvdate.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvPrompt.setVisibility(View.INVISIBLE);
                            tvdate.setVisibility(View.VISIBLE);
                            tvuser_id.setVisibility(View.VISIBLE);// 让提示框消失的时候该出现的出现
                            bindDeviceButton.setVisibility(View.VISIBLE);
                        }
                    });
            tvPrompt.startAnimation(animInOut);
        } else {
            tvPrompt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes seconds: 125 shows as 2 minutes 5 seconds.
     */
    private void setStepTime2View(long stepTime) {
        long minutes = stepTime / 60;
        long seconds = stepTime % 60;
        tvStepTime.setText(getString(R.string.sport_n_time, minutes,
                seconds));
    }

    /**
     * 消耗卡路里
     */
    private void showCalories(double calorie) {
        tvStepFule.setText(getString(R.string.sport_n_fule,
                calorieFormat.format(calorie)));
    }

    /**
     * Calories are Constants.calorie per step multiplied by the step count, then formatted to at
     * most two decimals.
     */
    private void setStepFule2View(int currentStep) {
        double calorie = Constants.calorie * currentStep;

        tvStepFule.setText(getString(R.string.sport_n_fule,
                calorieFormat.format(calorie)));
    }

    /**
     * Distance is in meters: below 1000 it is shown with the meter string, and from 1000 up
     * DistanceUtil.getMileStr formats it.
     */
    private void setStepDistance(double distance) {
        if (distance < 1000) {
            tvStepDistance.setText(getString(
                    R.string.sport_n_distance_meter, DistanceUtil
                            .getDistanceStr(distance)));
        } else {
            tvStepDistance.setText(getString(
                    R.string.sport_n_distance_mile, DistanceUtil
                            .getMileStr(distance)));
        }
    }

    private void setStepDistance2View(int currentStep) {
        // With a step size of 0.5, 3000 steps give 1500, which takes the second branch of
        // setStepDistance.
        double distance = currentStep * Constants.stepSize;
        LogUtil.d("distance = " + distance + "m");
        setStepDistance(distance);
    }

    @Override
    protected void onDestroy() {
        // 设备停止监听服务
        LsBleManager.newInstance().stopDataReceiveService();
        // Only clears the static reference when allowed, then re-arms the default so the next
        // destroy clears it.
        if (clearInstanceWhenDestroy) {
            instance = null;
        }
        clearInstanceWhenDestroy = true;
        if (pieView != null) {
            pieView.recycle();
        }
        // Unbinding only when serviceBinded is true keeps this from calling unbind when the
        // service was never bound.
        if (serviceBinded) {
            unbindService();
        }
        if (uploadDataReceiver != null) {
            unregisterReceiver(uploadDataReceiver);
        }
        LogUtil.i("Ewalking", "SportOnDestory");
        super.onDestroy();
    }

    /**
     * Must use the same context choice as bindService, or the unbind would target a connection
     * that context never made.
     */
    private void unbindService() {
        serviceBinded = false;
        if (getParent() != null) {
            getParent().unbindService(serviceConnection);
        } else {
            unbindService(serviceConnection);
        }
    }

    public void senserEvent(float x, float y, float z) {
    }

    /**
     * Ignores its arguments and rereads the phone totals from StepDataManager.
     */
    public void stepCountIncrease(int total, float value) {
        showMobileData();
    }

    /**
     * The time is passed on as seconds to setStepTime2View.
     */
    public void onTimeIncrease(long time) {

        // 如果是手机计步 界面的时间才能够一直显示 没有问题;
        // 如果是手环计步的话，那么显示的这个时间就与手环的时间有冲突，时间会一直往上加，而统计的值还是只从连接的那一刻开始 ，那么
        // 进入软件的时候 时间显示就会有差错;
        if (deviceType.getId() == 0) {
            // 显示步数的界面上将时间更新显示
            setStepTime2View(time);
        }
    }

    private void setStepNumber2PieView(int currentSteps) {
        pieView.setCurrentValue(currentSteps);
        // Forces the pie to redraw with the new value.
        pieView.invalidate();
    }

    private void setDate2PieView(String date) {
        tvdate.setText(date);
    }

    private void setBtnState() {
    }

    /**
     * Stores the service from the local binder and copies its counting state into isSteping, so
     * onBackPressed reflects a service that was already counting before this screen opened.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LogUtil.d("EWalking", "onServiceConnected");
            stepCounterService = ((StepCounterService.LocalBinder) service)
                    .getServer();
            isSteping = stepCounterService.isCounting();
            LogUtil.d("EWalking", "isSteping = " + isSteping);
            if (isSteping) {
                setBtnState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtil.d("EWalking", "onServiceDisconnected");
        }
    };

    /**
     * Sends FLAG_START as a startService command, so the service keeps running apart from the
     * binding. isSteping is set at once, without waiting for the service to confirm.
     */
    public void startCounting() {
        LogUtil.i(TAG, "startCounting");
        showMobileData();
        startService(new Intent(this, StepCounterService.class)
                .putExtra("flag", StepCounterService.FLAG_START));
        isSteping = true;
        setBtnState();
    }

    /**
     * Does nothing unless the phone source is selected, so service callbacks cannot overwrite band
     * figures on screen.
     */
    public void showMobileData() {
        // show today data
        if (deviceType.getId() == 0) {
            PreferencesManager pref = App.getPreferenceManager();

            int currentStep = StepDataManager.getInstance()
                    .getTodayTotalStepNumber(deviceType.getId());
            // Phone walking time comes from preferences, while showPedometerData takes band time
            // from StepDataManager.
            long stepTimeLength = pref.getStepTimeLength(0);

            setStepNumber2PieView(currentStep);
            setStepDistance2View(currentStep);
            setStepFule2View(currentStep);
            setStepTime2View(stepTimeLength);
            setDate2PieView(App.getPreferenceManager().getStepDate(""));

            showUser_ID();
        }

    }


    /**
     * Draws band totals (index 1) with no check of deviceType, so callers must only use it in band
     * mode.
     */
    public void showPedometerData() {
        StepDataManager Manager = StepDataManager.getInstance();

        setStepNumber2PieView(Manager.getTodayTotalStepNumber(1));
        setStepDistance2View(Manager.getTodayTotalStepNumber(1));
        setStepFule2View(Manager.getTodayTotalStepNumber(1));
        setStepTime2View(Manager.getTodayTotalStepTime(1));
        setDate2PieView(App.getPreferenceManager().getStepDate(""));
        showUser_ID();

    }

    /**
     * Sends FLAG_STOP the same way startCounting sends FLAG_START; the binding is kept.
     */
    public void stopCounting() {
        LogUtil.i(TAG, "stopCounting");
        startService(new Intent(this, StepCounterService.class)
                .putExtra("flag", StepCounterService.FLAG_STOP));
        isSteping = false;
        setBtnState();
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver uploadDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            // A missing or empty flag, and "syncUserData", are accepted and ignored.
            if (flag == null || flag.length() == 0
                    || flag.equals("syncUserData")) {
            } else if (flag.equals("startCounting")) {

                startCounting();
            } else if (flag.equals("stopCounting")) {

                stopCounting();
            } else if (flag.equals("nocheating")) {

                // Counting stops before the warning appears. "Change time setting" opens the
                // system date settings and restarts counting at once, without waiting for the user
                // to come back. Cancel leaves counting stopped.
                stopCounting();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SportActivity.this);
                builder.setTitle(R.string.prompt_warning);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(R.string.please_donot_change_systemtime);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.change_time_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent toDate = new Intent(
                                        "android.settings.DATE_SETTINGS");
                                startActivity(toDate);
                                startCounting();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else if (flag.equals("manalUpload")) {
                // Receivers registered this way run on the main thread, so this runs the upload
                // right away; isAuto 0 gives the share text and success toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDeviceStepAutomatic(App.getCurrentApp(),
                                deviceType.getId(),
                                0);
                    }
                });

            }
        }
    };

    private void setTitle(DeviceTypePW.DeviceType deviceType) {
        tvTitle.setText(deviceType.getName());
    }

    /**
     * Dispatches the right navigation button, the device-type picker, binding a band, and manual
     * upload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_right_button:
                if (Constants.hasLogin()) {
                    gotoHistory();
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class),
                            REQUEST_CODE_HISTORY);
                }
                break;
            case R.id.layout_device_type:
                DeviceTypePW.showPW(this, findViewById(R.id.navigation_layout),
                        deviceType, new DeviceTypePW.IListener() {
                            @Override
                            public void onDeviceTypeSelected(DeviceTypePW.DeviceType deviceType) {
                                selectedDeviceTypeTitle(deviceType);
                            }
                        });
                break;
            case R.id.bind_devices:
                // Retries band setup before opening the device list, so a band bound there can be
                // picked up on return.
                if (!bleInitSuccess) {
                    initPedometerDevices();
                }
                Intent i = new Intent(this, DeviceListActivity.class);
                startActivity(i);
                break;
            case R.id.upload:
                // Without a network it only shows a toast. Otherwise the manual upload goes
                // through this activity's own broadcast receiver instead of calling
                // uploadDeviceStepAutomatic directly.
                if (!Device.hasInternet(SportActivity.this)) {
                    showToast(getResources().getString(
                            R.string.loading_server_failure));
                } else {
                    Intent intent = new Intent(
                            SportActivity.RECEIVER_RESET_DATA);
                    intent.putExtra("flag", "manalUpload");
                    sendBroadcast(intent);
                }
            default:
                break;
        }
    }

    /**
     * Switching to the phone stops the band receive service before starting the phone counter. The
     * choice is saved so onResume restores it.
     */
    private void selectedDeviceTypeTitle(DeviceTypePW.DeviceType deviceType) {
        SportActivity.deviceType = deviceType;
        if (deviceType.getId() == 1) {// 手环设备
            initPedometerDevices();
            showPedometerData();
        } else {// 手机设备
            stopDataReceiveService();
            startMobileStepCounter();
        }
        // 将设备类型存储到preference里面
        Preferences.getPreferences(getApplicationContext()).putInt(
                "device_type", deviceType.getId());
        setTitle(deviceType);
    }

    /**
     * 获得今天上午六点的时间戳
     */
    public long getTimeForToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inside a parent activity the parent handles Back. Otherwise, while counting: "yes" finishes
     * and leaves the service counting, "no" stops counting and then finishes, and "cancel" does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            if (isSteping) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.whether_continue_count_step);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finish();
                            }
                        });
                builder.setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                stopCounting();
                                finish();
                            }
                        });
                builder.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Both known request codes only refresh the right-button label; other codes go to the base
        // class.
        switch (requestCode) {
            case REQUEST_CODE_UPLOAD: {
                if (Constants.hasLogin()) {
                    nvSetRightButtonText(R.string.history);

                }

            }
            break;
            case REQUEST_CODE_HISTORY: {
                if (Constants.hasLogin()) {
                    nvSetRightButtonText(R.string.history);

                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Skips the request for 259200000 ms, which is 72 hours, after the user chose to update later.
     * The device_type sent depends on Constants.Config.KEEP_SCREEN_BRIGHT.
     */
    private void checkVersion() {
        long delayTimeUpdate = Preferences.getPreferences(this).getLong(
                Check_Version_DELAY_TIME, 0);
        if (System.currentTimeMillis() - delayTimeUpdate < 259200000L) {

        } else {
            VersionSettingRequest request = new VersionSettingRequest();
            request.setDevice_type(Constants.Config.KEEP_SCREEN_BRIGHT ? "android_notlock"
                    : "android_lock");
            APIManager.checkVersion(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    VersionSettingResponse response = null;
                    // Parse errors are swallowed; a null response or a missing version block ends
                    // the callback with nothing shown.
                    try {
                        response = JSON.parseObject(content,
                                VersionSettingResponse.class);
                    } catch (Exception e) {
                    }
                    if (response != null && response.getVersion() != null) {
                        // The version block is written to the "app_config" file and then read back
                        // and parsed into a Version object, which feeds the dialog.
                        FileUtil.writeFile(getApplication(),
                                "app_config",
                                JSON.toJSONString(response.getVersion()));
                        if (VersionUtil.isNewVersion(response.getVersion()
                                .getLastest_version(), Engine
                                .getVersionName(SportActivity.this))) {
                            final VersionSettingResponse.Version version = JSON.parseObject(
                                    FileUtil.readFile(SportActivity.this,
                                            "app_config"),
                                    VersionSettingResponse.Version.class);

                            // Only enforce_update equal to 1 shows the dialog; any other value
                            // leaves a newer version unannounced here.
                            if (version.getEnforce_update() == 1) {
                                // 弹出更新提示框
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        SportActivity.this);
                                builder.setIcon(android.R.drawable.ic_dialog_info);
                                builder.setTitle(R.string.find_new_version);
                                builder.setMessage(version.getRelease_notes());
                                builder.setCancelable(true);
                                builder.setPositiveButton(
                                        R.string.update_now,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Resetting the delay to 0 means the next launch
                                                // checks again.
                                                Preferences preferences = Preferences
                                                        .getPreferences(SportActivity.this);
                                                preferences.putLong(
                                                        Check_Version_DELAY_TIME,
                                                        0);
                                                new InstallAppTask(
                                                        SportActivity.this,
                                                        getString(R.string.update),
                                                        version.getUpdate_url())
                                                        .execute();
                                            }
                                        });
                                builder.setNegativeButton(
                                        R.string.update_delay,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Saves the current time, which checkVersion
                                                // compares against to hold off the next check for 72
                                                // hours.
                                                Preferences preferences = Preferences
                                                        .getPreferences(SportActivity.this);

                                                preferences
                                                        .putLong(
                                                                Check_Version_DELAY_TIME,
                                                                System.currentTimeMillis());
                                            }
                                        });
                                builder.create().show();

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });
        }
    }

    /**
     * Pulls the server's step count for today. If it is lower than the local phone total, local
     * data is kept. Otherwise the phone step period is rebuilt around the server count, the source
     * is switched to the phone if a band was selected, and the phone figures are redrawn.
     */
    private void syncUserData() {
        SyncConfigRequest request = new SyncConfigRequest();
        request.setUser_id(Constants.uid);
        request.setVcode(App.getPreferenceManager().getVCode(""));
        APIManager.sycnConfig(request, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showSystemProgressDialog(null, getString(R.string.logining));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideSystemProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                LogUtil.dd("SportActivity",
                        "[syncUserData] json data = " + content);
                SyncConfigResponse response;
                try {
                    response = JSON
                            .parseObject(content, SyncConfigResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response == null) {
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    int syncStepNumber = response.getInfo();
                    LogUtil.dd("SportActivity", "[syncUserData] step = "
                            + syncStepNumber);
                    StepDataManager stepDataManager = StepDataManager
                            .getInstance();
                    if (syncStepNumber < stepDataManager
                            .getTodayTotalStepNumber(0)) {
                        LogUtil.dd("SportActivity",
                                "[syncUserData] 本地步数小于缓存步数，不同步  = "
                                        + stepDataManager
                                        .getTodayTotalStepNumber(0));
                    } else {
                        LogUtil.dd("SportActivity",
                                "syncUserData  计步时间初始化前。。。 "
                                        + stepDataManager.getStepDataDetailStr(0));
                        // The second argument is the current time minus 300000 ms, converted to
                        // seconds, so five minutes ago. The third argument is about 1000 ms
                        // divided by 1000, which gives 1 second in practice.
                        stepDataManager.initForNewStepPeriod(0,
                                (System.currentTimeMillis() - 300000) / 1000,
                                (System.currentTimeMillis() - (System
                                        .currentTimeMillis() - 1000)) / 1000, syncStepNumber);

                        LogUtil.dd("SportActivity",
                                "syncUserData  计步时间初始化后。。。 "
                                        + stepDataManager.getStepDataDetailStr(0));
                        LogUtil.dd("SportActivity",
                                "syncUserData  destory。。。 "
                                        + stepDataManager.getStepDataDetailStr(0));
                        if (deviceType.getId() != 0) {
                            DeviceTypePW.DeviceType deviceType = DeviceTypePW.deviceTypes[0];
                            selectedDeviceTypeTitle(deviceType);
                        }
                        showMobileData();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                showToast(R.string.loading_server_failure);
            }
        });

    }

    /**
     * deviceID only picks which total appears in the share text. The upload itself always sends
     * the whole StepDataManager data, saved to file first. isAuto 0 shares and toasts on success.
     * A missing uid stops here with a toast and sends nothing.
     */
    public void uploadDeviceStepAutomatic(Context context, int deviceID,
                                          final int isAuto) {
        if (TextUtils.isEmpty(Constants.uid)) {
            showToast(getString(R.string.you_have_not_login));
        } else {
            if (isAuto == 0) {
                // 1.取时间 2.取步数 3.卡路里;
                Calendar upLoadCalendar = Calendar.getInstance();
                upLoadCalendar.setTimeInMillis(System.currentTimeMillis());
                String shareContent = getString(
                        R.string.platform_share_upload_text,
                        new SimpleDateFormat("MM月dd日")
                                .format(upLoadCalendar.getTime()),
                        StepDataManager.getInstance()
                                .getTodayTotalStepNumber(deviceID)
                                + "",
                        tvStepFule.getText().toString());
                ShareManager.sharePlaform(this, shareContent);
            }
            // Saves to file before the data is serialized for the request.
            StepDataManager.getInstance().saveToFile(true);
            String stepData = StepDataManagerUtil.getStepDataOverAllStr(
                    StepDataManager.getInstance().getStepData(), this);

            UploadDeviceStepRequest request = new UploadDeviceStepRequest();
            request.setDevice_type(Constants.LogicControl.EnumPhoneType.Android.value);
            request.setUser_id(Constants.uid);
            request.setSteps(stepData);
            request.setAuto(isAuto);
            request.setVcode(App.getPreferenceManager().getVCode(""));
            LogUtil.dd("SportActivity",
                    "[uploadDeviceStepAutomatic()] setSteps = " + stepData);
            LogUtil.ww("ReceiveDataCallback",
                    "[uploadDeviceStepAutomatic()] setSteps = " + stepData);
            APIManager.uploadDeviceStep(request, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    UploadDeviceStepResponse response;
                    try {
                        response = JSON.parseObject(content,
                                UploadDeviceStepResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // On success the record files in DurationRecordManager are cleared, using the
                    // static instance as the context.
                    if (response.isSuccess()) {
                        LogUtil.ww("ReceiveDataCallback",
                                "[uploadDeviceStepAutomatic()] 手动上传 数据同步成功");
                        if (isAuto == 0) {
                            showToast("上传成功");
                        }
                        DurationRecordManager.getInstance()
                                .cleareAllRecordFiles(instance);

                        // 如果是自动上传成功 那么 清空按照上传次数做的 记录 并且 上传次数加1;
                        if (isUploadSendAuto) {
                            App.getPreferenceManager()
                                    .setRecordUploadTimes(
                                            App.getPreferenceManager()
                                                    .getRecordUploadTimes(0) + 1);
                            App.getPreferenceManager()
                                    .setAdjustTimeForUpdateDela(0);
                            isUploadSendAuto = false;
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Shows the failure content as a toast whether the upload was manual or
                    // automatic.
                    showToast(content);
                    // 如果是自动上传 那么时间延后5分钟
                    if (isUploadSendAuto) {
                        App.getPreferenceManager().setAdjustTimeForUpdateDela(
                                App.getPreferenceManager()
                                        .getAdjustTimeForUpdateDelay(0)
                                        + 300000);
                        isUploadSendAuto = false;
                    }
                    super.onFailure(error, content);
                }
            });

        }
    }

}
