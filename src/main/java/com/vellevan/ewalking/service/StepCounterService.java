/*
 * Counts steps from the accelerometer, then passes them through a check that needs ten steps, each
 * within 2 s of the one before, before it credits them to StepDataManager and SportActivity. A
 * flag saved in the "step_service" preferences decides whether onCreate and onStartCommand start
 * or stop counting, and onDestroy asks for a fresh start so counting resumes. A Handler loop runs
 * once a second: it updates the speed, adds a second of walking time while steps are valid, and
 * resets the day's data when MainActivity.checkDate() returns true. Each credited step sends a
 * local broadcast to this service, which uploads the phone's total once it has grown by more than
 * 500. Static fields carry state between the instance set up in onCreate and the static step
 * callback.
 */
package com.vellevan.ewalking.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.PreferencesManager;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.activity.MainActivity;
import com.vellevan.ewalking.activity.SportActivity;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.UploadDeviceStepRequest;
import com.vellevan.ewalking.model.net.UploadDeviceStepResponse;
import com.vellevan.ewalking.pw.DeviceTypePW;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.util.StepDataManager;
import com.vellevan.ewalking.util.StepDataManagerUtil;

import totem.util.LogUtil;

public class StepCounterService extends Service {

    private final String TAG = StepCounterService.class.getSimpleName();
    private static final String TAG_N = StepCounterService.class.getSimpleName();

    /**
     * Returned from onBind so bound clients can reach this instance through
     * LocalBinder.getServer().
     */
    private IBinder binder = new LocalBinder();

    /**
     * Set in onCreate. The static stepCounterCallback uses it for LocalBroadcastManager, and the
     * upload callback uses it to clear record files.
     */
    private static Context mContext = null;

    /**
     * At most one lock is held at a time, because lock() releases the previous one before taking a
     * new one.
     */
    private PowerManager.WakeLock wakeLock;

    private final int MSG_TIMER = 1;

    /**
     * Public and static so other classes can read it. It becomes true only when start() registered
     * the accelerometer listener.
     */
    public static boolean isCounting = false;

    /**
     * Lets the static step callback re-post the validity timeout on this service's handler. It is
     * null after onDestroy, so late callbacks post nothing.
     */
    private static Handler staticHandler;

    public static final int FLAG_NONE = 0;

    public static final int FLAG_START = 1;

    public static final int FLAG_STOP = 2;

    private boolean isServiceLiving = false;

    public static final String BROADCAST_ACTION_AUTO_UPLOAD_STEP = "auto_upload_device_step";

    public static final String BROADCAST_ACTION_CHANGE_LOCK = "change_lock";

    //验证步数
    private static final int VALID_STEP_NUMBER = 10;
    //连续两步间的最大间隔
    private static final int MAX_STEP_INTERVAL = 2000;
    //是否是一次合法的行走过程,包含足够的步数和合理的时间间隔
    private static boolean isValidStep = false;
    //待验证的步数
    private static int stepNumberBeforeValid = 0;
    //验证步数开始的时间
    private static long firstStepTimeInMillSeconds = 0;
    //上一次走步时的时间
    private static long preStepTimeInMillSeconds = 0;
    //step data manager
    private static StepDataManager stepDataManager = StepDataManager.getInstance();
    //当前连续走步的步数
    private static int preContinueNumber = 0;
    //上次自动同步时的步数
    private static int preStepNumber = 0;
    /**
     * Posted 2 s after each step. If it fires, no step came in time and validation begins again.
     */
    private static final int MSG_TIMER_VALIDE_DETECT = 2;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * service, so both messages and the static callback's posts run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_VALIDE_DETECT:

                    // Only validity is cleared here. The next step finds the gap over
                    // MAX_STEP_INTERVAL and restarts the count at one.
                    isValidStep = false;

                    break;

                case MSG_TIMER:

                    // The speed and duration update runs only while counting. The loop itself
                    // keeps re-posting, so the date check below also runs after stopCount.
                    if (isCounting) {
                        timer();
                        if (isValidStep) {

                            PreferencesManager settings = App.getPreferenceManager();
                            // Stored walking time plus one second. For example, 120 is saved as
                            // 121, and 121 goes to the screen.
                            long durationInSeconds = settings.getStepTimeLength(0) + 1;
                            settings.setStepTimeLength(durationInSeconds);
                            stepDataManager.addASecondToDuration();

                            SportActivity main = SportActivity.instance;
                            if (main != null) {
                                main.onTimeIncrease(durationInSeconds);
                            }
                        }

                    }

                    //定时清空数据
                    if (MainActivity.checkDate()) {

                        LogUtil.dd(TAG_N, "MainActivity.checkDate()  handler loop....");

                        // Clearing the data and preStepNumber means the next 500-step upload
                        // threshold is measured from zero.
                        stepDataManager.setStepData(null);
                        preStepNumber = 0;

                        //换天的时候需要开始新的start时间
                        if (isCounting) {

                            //跨天后，刷新stepPeriodCollector的数据
                            stepDataManager.initForNewStepPeriod(0, System.currentTimeMillis() / 1000, 0, 0);
                        }


                        if (SportActivity.instance != null) {
                            SportActivity.instance.showMobileData();
                        }

                    }

                    // The loop re-posts itself every second. onCreate posts the first message,
                    // startCount removes pending ones before posting so only one chain runs, and
                    // onDestroy removes it.
                    sendEmptyMessageDelayed(MSG_TIMER, 1000);

                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(this, "onBind");

        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("onStartCommand");
        // A sticky restart delivers a null intent. Nothing happens here in that case, because
        // onCreate has already applied the saved flag.
        if (intent != null) {
            // With "resume", the saved flag is applied only when not counting, because startCount
            // would otherwise reset a count that is already running.
            if (intent.getBooleanExtra("resume", false)) {
                if (!isCounting()) {
                    startOrStopBasedOnFlag();
                }
            } else {
                // The flag is saved before it is acted on, so a later restart repeats it. A
                // missing extra is saved as FLAG_NONE, which neither starts nor stops.
                int flag = intent.getIntExtra("flag", FLAG_NONE);
                savedFlag(flag);
                startOrStopBasedOnFlag();
            }
        }
        return START_STICKY;
    }

    private void startOrStopBasedOnFlag() {
        LogUtil.d("startOrStopBasedOnFlag");
        // FLAG_NONE, or any other value, leaves the current state unchanged.
        switch (getSavedFlag()) {
            case FLAG_START:
                startCount();
                break;
            case FLAG_STOP:
                stopCount();
                break;
        }
    }

    private int getSavedFlag() {
        // Reads the same "step_service" file and "flag" key that savedFlag and clearFlag write.
        SharedPreferences sharedPreferences = getSharedPreferences("step_service", MODE_PRIVATE);
        return sharedPreferences.getInt("flag", FLAG_NONE);
    }

    /**
     * commit() writes synchronously, so the flag is stored before startOrStopBasedOnFlag reads it.
     */
    public static void savedFlag(int flag) {
        App.getCurrentApp().getSharedPreferences("step_service", MODE_PRIVATE).
                edit().putInt("flag", flag).commit();

    }

    public static void clearFlag(Context context) {
        context.getSharedPreferences("step_service", MODE_PRIVATE).
                edit().putInt("flag", FLAG_NONE).commit();
    }

    /**
     * Returns the raw detector count since the last start(), which includes steps that never
     * passed validation.
     */
    public int getStepCount() {
        return getCount();
    }

    /**
     * 加锁
     */
    private void lock() {
        // Releasing first keeps repeated calls, such as each screen-off or change_lock broadcast,
        // from stacking locks. The config chooses a screen-bright lock that also wakes the screen,
        // or a CPU-only partial lock.
        unLock();
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if(Constants.Config.KEEP_SCREEN_BRIGHT){

                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        getClass().getCanonicalName());
            }else {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getCanonicalName());
            }
            wakeLock.acquire();
        } catch (Exception e) {
            // A failure to create or acquire the lock is reported only by a toast, and wakeLock
            // may keep the unacquired lock.
            e.printStackTrace();
            Toast.makeText(this, "加锁失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解锁
     */
    private void unLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                // Setting the field to null prevents a second release of the same lock.
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "释放锁失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重新开始计步：显示常驻通知，重置验证状态并启动计时
     */
    private void startCount() {
        LogUtil.d("startCount");
        // Unregisters any previous listener. Because isCounting is then forced to false, the block
        // below always runs and fully restarts counting.
        stop();
        isCounting = false;
        if (!isCounting) {
            showNotification();
            isValidStep = false;
            stepNumberBeforeValid = 0;
            // Both times are set to now, so a first step within 2 s of starting already counts
            // toward validation.
            firstStepTimeInMillSeconds = System.currentTimeMillis();
            preStepTimeInMillSeconds = firstStepTimeInMillSeconds;
            // 60 ms between samples. If there is no sensor or registration fails, isCounting stays
            // false, yet the timer and notification still start.
            isCounting = start(60);
            handler.removeMessages(MSG_TIMER);
            handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
            handler.sendEmptyMessageDelayed(MSG_TIMER_VALIDE_DETECT, MAX_STEP_INTERVAL);
            stepDataManager.clearDataForStepPeriod();
        }
    }

    /**
     * Does nothing when not counting. The one-second loop is not removed, so the date check keeps
     * running.
     */
    private void stopCount() {
        LogUtil.d("stopCount");
        if (isCounting) {
            hideNotification();
            unLock();
            // stop() always returns false.
            isCounting = stop();
            handler.removeMessages(MSG_TIMER_VALIDE_DETECT);
            //clear data
            stepDataManager.clearDataForStepPeriod();
        }
    }

    @Override
    public void onCreate() {
        LogUtil.dd(TAG_N, "onCreate() " + this);
        super.onCreate();
        // mContext and staticHandler are set before receivers register and before the saved flag
        // can start counting, since both are used once steps arrive.
        mContext = this;
        staticHandler = handler;
        registerReceiver(receiverScreenOff, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerLocalBroadcastReceiver();
        handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
        isServiceLiving = true;

        // Applies the saved flag on every creation, including a sticky restart whose start command
        // carries no intent.
        startOrStopBasedOnFlag();

        preStepNumber = 0;

    }

    @Override
    public void onDestroy() {

        //保存数据
        stepDataManager.saveToFile(true);

        preStepNumber = 0;

        isServiceLiving = false;
        LogUtil.dd(TAG_N, "onDestroy");
        // Cleared before stopCount, so no step callback can post to this handler once destruction
        // begins.
        staticHandler = null;
        if (isCounting) {
            stopCount();
        }
        // A lock taken by change_lock while not counting is released here too.
        unLock();
        handler.removeMessages(MSG_TIMER);
        unregisterReceiver(receiverScreenOff);
        unRegisterLocalBroadcastReceiver();
        super.onDestroy();

        //重新启动服务
        startStepCounterByException();
    }

    public void startStepCounterByException() {

        boolean useMobileStepCounter = Preferences.getPreferences(App.getCurrentApp())
                .getBoolean("useMobileStepCounter", true);
        if (useMobileStepCounter) {
            if (!isCounting) {
                App.getCurrentApp().startService(
                        new Intent(App.getCurrentApp(), StepCounterService.class).putExtra("flag", StepCounterService.FLAG_START));
            }
        }
    }

    //加速度计步(代替原生库 libStepCounter): 加速度模长低通后, 高出重力基线的峰值算一步
    //一步的峰值至少高出基线, m/s^2
    private static final float STEP_PEAK_THRESHOLD = 1.2f;
    //一步之后, 回落到基线加此值以下才开始找下一步, m/s^2
    private static final float STEP_RESET_THRESHOLD = 0.4f;
    //两步峰值间的最小间隔, ns
    private static final long MIN_STEP_INTERVAL_NS = 250000000L;
    //去抖低通的时间常数, s
    private static final float SMOOTH_TIME_CONSTANT = 0.05f;
    //重力基线的时间常数, s
    private static final float BASELINE_TIME_CONSTANT = 2.0f;

    private SensorManager sensorManager;
    /**
     * Fallback time step for the filters when sample timestamps are unusable.
     */
    private long samplingPeriodNs;
    private int stepCount;
    /**
     * The count at the previous one-second timer tick, used to derive stepSpeed.
     */
    private int stepCountAtLastTimer;
    private float stepSpeed;
    private float smoothMagnitude;
    private float baselineMagnitude;
    private long lastSampleTimeNs;
    private long lastStepTimeNs;
    private boolean stepArmed;
    private float peakValue;
    private long peakTimeNs;

    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from other sensor types are dropped. An event with a null sensor is
            // processed.
            if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            // The sample time is the event's timestamp (ns); an event without one takes the
            // elapsed-realtime clock.
            long timeNs = event.timestamp > 0 ? event.timestamp : SystemClock.elapsedRealtime() * 1000000L;
            onAccelerometerSample(event.values[0], event.values[1], event.values[2], timeNs);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // The detector follows the baseline of the samples themselves, so accuracy changes
            // need no handling.
        }
    };

    private void onAccelerometerSample(float x, float y, float z, long timeNs) {
        // Every raw sample goes to the screen before filtering, whether or not a step follows.
        sensorEventCallback(x, y, z);

        // The first sample, a sample out of order and a gap over a second use the nominal period.
        long dtNs = timeNs - lastSampleTimeNs;
        if (lastSampleTimeNs < 0 || dtNs <= 0 || dtNs > 1000000000L) {
            dtNs = samplingPeriodNs;
        }
        lastSampleTimeNs = timeNs;
        // Converts the interval to seconds. For example, a 60 ms period gives 0.06.
        float dt = dtNs / 1000000000f;
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // Low-pass filter with gain dt/(tau+dt). At dt 0.06, the smoothed value moves 0.06/0.11,
        // about 55%, toward each sample, while the baseline moves 0.06/2.06, about 3%.
        smoothMagnitude += (magnitude - smoothMagnitude) * dt / (SMOOTH_TIME_CONSTANT + dt);
        baselineMagnitude += (magnitude - baselineMagnitude) * dt / (BASELINE_TIME_CONSTANT + dt);

        // How far the smoothed magnitude sits above the slowly moving gravity baseline.
        float value = smoothMagnitude - baselineMagnitude;
        // While armed, the highest value is tracked. A step is counted on the first falling sample
        // after a peak above 1.2. For example, values 0.3, 0.9, 1.5, 1.3 give a peak of 1.5 at the
        // third sample and a step at the fourth.
        if (stepArmed) {
            if (value > peakValue) {
                peakValue = value;
                peakTimeNs = timeNs;
            } else if (peakValue > STEP_PEAK_THRESHOLD) {
                // Falling after a high enough peak: one step, unless it follows the last step too
                // closely. Either way the next step needs the signal back near the baseline first.
                stepArmed = false;
                // Peaks closer than 250 ms to the last step are dropped, but they still disarm the
                // detector. The initial lastStepTimeNs of -250 ms lets a first peak at any
                // non-negative time count.
                if (peakTimeNs - lastStepTimeNs >= MIN_STEP_INTERVAL_NS) {
                    lastStepTimeNs = peakTimeNs;
                    stepCount++;
                    stepCounterCallback(stepCount, stepSpeed);
                }
            }
        }
        // Near the baseline the search for the next peak starts again.
        if (value < STEP_RESET_THRESHOLD) {
            stepArmed = true;
            peakValue = value;
            peakTimeNs = timeNs;
        }
    }

    /**
     * 开始监听加速度传感器, period 为采样周期(ms); 没有加速度传感器时返回false
     */
    private boolean start(int period) {
        // Resets all detector state, so each start begins with value 0 and an armed detector.
        stop();
        stepCount = 0;
        stepCountAtLastTimer = 0;
        stepSpeed = 0;
        // Both filters start at standard gravity, so a still phone gives value 0 from the first
        // sample.
        smoothMagnitude = SensorManager.GRAVITY_EARTH;
        baselineMagnitude = SensorManager.GRAVITY_EARTH;
        lastSampleTimeNs = -1;
        lastStepTimeNs = -MIN_STEP_INTERVAL_NS;
        stepArmed = true;
        peakValue = 0;
        peakTimeNs = 0;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        // The period is in ms and the API takes µs: 60 becomes 60000. A non-positive period falls
        // back to 20000 µs.
        int samplingPeriodUs = period > 0 ? period * 1000 : 20000;
        samplingPeriodNs = samplingPeriodUs * 1000L;
        // Returns the registration result, which startCount stores in isCounting.
        return sensorManager.registerListener(accelerometerListener, accelerometer, samplingPeriodUs);
    }

    /**
     * 停止监听, 返回false(不再计步)
     */
    private boolean stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(accelerometerListener);
        }
        // Always false, so callers can assign the result straight to isCounting.
        return false;
    }

    /**
     * 每秒一次: 速度为上一秒的步数(步/秒)
     */
    private void timer() {
        // Called once a second while counting, so the difference is steps per second. For example,
        // a count going from 53 to 55 gives 2.
        stepSpeed = stepCount - stepCountAtLastTimer;
        stepCountAtLastTimer = stepCount;
    }

    private int getCount() {
        return stepCount;
    }

    public boolean isCounting() {
        return isCounting;
    }

    private BroadcastReceiver receiverScreenOff = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "receive " + intent.getAction());
            // Screen-off takes a wake lock only while counting. It is released by stopCount,
            // onDestroy, or the next lock().
            if (isCounting) {

                LogUtil.dd(TAG_N, "[onReceive] 关闭屏幕通知，执行lock = " + Constants.Config.KEEP_SCREEN_BRIGHT);
                lock();
            }
        }
    };

    /***
     * 计步回调
     * 判断方法：两步之间时间间隔大于MAX_STEP_INTERVAL的，无效
     */
    public static void stepCounterCallback(int currentStep, float currentSpeed) {
        // Each detected step pushes the 2 s validity timeout back, so isValidStep stays true while
        // steps keep coming.
        if (staticHandler != null) {
            staticHandler.removeMessages(MSG_TIMER_VALIDE_DETECT);
            staticHandler.sendEmptyMessageDelayed(MSG_TIMER_VALIDE_DETECT, MAX_STEP_INTERVAL);
        }

        long curTime = System.currentTimeMillis();
        LogUtil.dd(TAG_N, "stepCounterCallback  isValidStep = " + StepDataManager.getInstance().getTodayTotalStepNumber(0));
        // Two stages. A valid walk credits each step at once, while validation collects steps
        // until there are ten.
        if (isValidStep) {

            // A gap longer than 2 s ends the walk. This step becomes the first of a new
            // validation, and the period data is cleared.
            if (curTime - preStepTimeInMillSeconds > MAX_STEP_INTERVAL) {

                stepNumberBeforeValid = 1;
                firstStepTimeInMillSeconds = curTime;
                //需要重新鉴定步数
                isValidStep = false;
                stepDataManager.clearDataForStepPeriod();

                LogUtil.dd(TAG_N, "stepCounterCallback  两步时间间隔大于2s,标记为计步失效");
            } else {
                int ret = 0;
                // Counts consecutive credited steps, and every 50th passes true to addAStep. The
                // counter is reset to zero during validation.
                preContinueNumber++;
                if (preContinueNumber % 50 == 0) {
                    ret = stepDataManager.addAStep(true);
                } else {
                    ret = stepDataManager.addAStep(false);
                }
                SportActivity main = SportActivity.instance;
                // A non-zero result is reported to SportActivity as "nocheating" when it is 1, and
                // as "fileSystemErro" otherwise. Nothing is sent when the activity instance is
                // null.
                if (ret != 0) {
                    Intent intent = new Intent("com.vellevan.ewalking.activity.SportActivity.RECEIVER_RESET_DATA");
                    if (ret == 1) {
                        intent.putExtra("flag", "nocheating");
                    } else {
                        intent.putExtra("flag", "fileSystemErro");
                    }
                    if (main != null) {
                        main.sendBroadcast(intent);
                    }
                }

                if (main != null) {
                    main.stepCountIncrease(currentStep, currentSpeed);
                }

                // This service's own local receiver picks this up and calls autoUpdateStepDates,
                // so every credited step checks the upload threshold.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BROADCAST_ACTION_AUTO_UPLOAD_STEP));

                LogUtil.dd(TAG_N, "stepCounterCallback  正常计步。。。ret = " + ret + ";main = " + main + ";uid = " + Constants.uid);
                LogUtil.dd(TAG_N, "stepCounterCallback  正常计步。。。currentstep。。。 " + StepDataManager.getInstance().getTodayTotalStepNumber(0));
            }
        } else {
            if (curTime - preStepTimeInMillSeconds > MAX_STEP_INTERVAL) {

                stepNumberBeforeValid = 1;
                firstStepTimeInMillSeconds = curTime;

                LogUtil.dd(TAG_N, "stepCounterCallback  else 两步时间间隔大于2s,标记为计步失效");
            } else {
                preContinueNumber = 0;
                // Counting from 0 after startCount, or from 1 after a reset, ten steps each at
                // most 2 s apart reach VALID_STEP_NUMBER.
                stepNumberBeforeValid++;

                LogUtil.dd(TAG_N, "stepCounterCallback  异常计步(验证中)... " + stepNumberBeforeValid);
                if (stepNumberBeforeValid >= VALID_STEP_NUMBER) {
                    isValidStep = true;
                    // The ten validation steps are credited at once, as a period that began at the
                    // first step's time (in seconds) and lasted until now.
                    stepDataManager.initForNewStepPeriod(0, firstStepTimeInMillSeconds / 1000, (curTime - firstStepTimeInMillSeconds) / 1000, stepNumberBeforeValid);

                    SportActivity main = SportActivity.instance;
                    if (main != null) {

                        //计步
                        main.stepCountIncrease(currentStep, currentSpeed);
                    }

                    //计时
                    long stepTimeLength = (curTime - firstStepTimeInMillSeconds) / 1000;
                    PreferencesManager settings = App.getPreferenceManager();
                    long saved = settings.getStepTimeLength(0);
                    saved += stepTimeLength;
                    settings.setStepTimeLength(saved);
                }
            }
        }
        // Updated on every step, including ones that reset validation, so each gap is measured
        // from the step just before.
        preStepTimeInMillSeconds = curTime;
    }

    /**
     * sensor event回调
     */
    public static void sensorEventCallback(float x, float y, float z) {

        // Raw samples are forwarded only when the sport screen exists.
        SportActivity main = SportActivity.instance;
        if (main != null) {

            main.senserEvent(x, y, z);
        }
    }

    private void showNotification() {
        CharSequence text = getText(R.string.app_name);
        // An ongoing notification that cannot be cleared. Tapping it launches WelcomeActivity. Its
        // id, R.string.app_name, matches the cancel in hideNotification.
        Notification notification = new Notification(com.vellevan.ewalking.R.drawable.ic_launcher,
                null, System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        Intent pedometerIntent = new Intent(Intent.ACTION_MAIN);
        pedometerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pedometerIntent.setClassName(getPackageName(),
                "com.vellevan.ewalking.activity.WelcomeActivity");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                pedometerIntent, 0);

        notification.setLatestEventInfo(this, text,
                getString(R.string.vellevan_is_steping), contentIntent);

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(R.string.app_name, notification);
    }

    public void hideNotification() {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(R.string.app_name);
    }

    public class LocalBinder extends Binder {
        /**
         * Bound clients get this service instance directly.
         */
        public StepCounterService getServer() {
            return StepCounterService.this;
        }
    }

    /**
     * The id of the first entry in DeviceTypePW.deviceTypes, used as the phone's device id when
     * reading today's total.
     */
    final int PhoneDeviceID = DeviceTypePW.deviceTypes[0].getId();

    public void autoUpdateStepDates() {

        // Without a user id there is no upload, and preStepNumber is left unchanged.
        if (TextUtils.isEmpty(Constants.uid)) return;

        int currentStepNumber = StepDataManager.getInstance().getTodayTotalStepNumber(PhoneDeviceID);
        // More than 500 new steps are needed. For example, with preStepNumber 1200, a total of
        // 1701 uploads but 1700 does not. preStepNumber is updated before the request, so a failed
        // upload waits another 500 steps.
        if (currentStepNumber - preStepNumber > 500) {

            StepDataManager.getInstance().saveToFile(true);

            LogUtil.ww("ReceiveDataCallback", "[autoUpdateStepDates() auto] currentStepNumber =  " +
                    currentStepNumber + ";preStepNumber = " + preStepNumber);
            preStepNumber = currentStepNumber;

            // 步数比上次同步多出500步以上时，自动上传运动步数
            UploadDeviceStepRequest uds = new UploadDeviceStepRequest();
            uds.setDevice_type(Constants.LogicControl.EnumPhoneType.Android.value);
            uds.setUser_id(Constants.uid);
            uds.setSteps(StepDataManagerUtil.getStepDataOverAllStr(
                    stepDataManager.getStepData(), StepCounterService.this));

            uds.setAuto(Constants.LogicControl.EnumUploadDeviceStepType.Auto.value);
            uds.setVcode(App.getPreferenceManager().getVCode(""));

            LogUtil.ww("ReceiveDataCallback", "[autoUpdateStepDates() auto] setSteps =  " +
                    StepDataManagerUtil.getStepDataOverAllStr(stepDataManager.getStepData(), StepCounterService.this));

            APIManager.uploadDeviceStep(uds, new AsyncHttpResponseHandler() {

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

                    // A response that fails to parse ends the callback and keeps the record files.
                    // Only a response whose isSuccess() is true deletes them.
                    UploadDeviceStepResponse resp = null;
                    try {
                        resp = JSON.parseObject(content, UploadDeviceStepResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (resp.isSuccess()) {
                        LogUtil.ww("ReceiveDataCallback", "[uploadDeviceStepAutomatic() auto] 自动上传 数据同步成功");

                        //同步成功后，删除所有记录文件
                        DurationRecordManager.getInstance().cleareAllRecordFiles(mContext);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                }
            });
        }
    }

    private LocalBroadcastManager mLocalBroadcastManager = null;
    private BroadcastReceiver mLocalBroadcastReceiver = null;

    private void registerLocalBroadcastReceiver() {

        IntentFilter mIntentFilter = new IntentFilter(BROADCAST_ACTION_CHANGE_LOCK);
        mIntentFilter.addAction(BROADCAST_ACTION_AUTO_UPLOAD_STEP);

        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Takes a lock with the current brightness setting whether or not counting is
                // active. onDestroy's unLock releases it.
                if (intent.getAction().equals(BROADCAST_ACTION_CHANGE_LOCK)) {

                    LogUtil.dd(TAG_N, "[onReceive] 亮屏开关设置 lock = " + Constants.Config.KEEP_SCREEN_BRIGHT);
                    lock();
                }

                if (intent.getAction().equals(BROADCAST_ACTION_AUTO_UPLOAD_STEP)) {

                    autoUpdateStepDates();
                }
            }
        };
        // mContext is set in onCreate before this method is called.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, mIntentFilter);
    }

    private void unRegisterLocalBroadcastReceiver() {
        // Guards against unregistering when registration never ran.
        if (mLocalBroadcastManager != null && mLocalBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }
}
