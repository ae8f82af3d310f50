package com.misalin.teabuddy;

import android.app.Application;
import android.graphics.Bitmap;

import com.misalin.teabuddy.ai.AlphaTea;
import com.misalin.teabuddy.base.ActivityStackManager;
import com.misalin.teabuddy.ble.DeviceType;
import com.misalin.teabuddy.ble.MyDevice;
import com.misalin.teabuddy.object.HealthQAModel;
import com.misalin.teabuddy.object.HealthQASubmitModel;
import com.misalin.teabuddy.service.MainService;
import com.misalin.teabuddy.utils.AppStateMonitor;
import com.misalin.teabuddy.utils.MConfig;
import com.misalin.teabuddy.utils.MySharedPreferences;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.PaofaCountdownHelper;
import com.misalin.teabuddy.utils.httputil.MyHttpUtil;
import com.hyphenate.chat.ChatClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.vise.log.ViseLog;
import com.zlw.main.recorderlib.RecordManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds what the screens and the service share (the device, the voice
 * assistant, the bound service, the share SDK entry points and some app-wide state). Everything
 * that talks to an outside SDK is set up in delayInit, only after the privacy policy is agreed.
 */
public class App extends Application {

    public static final String WX_APP_ID = "wx0000000000000000";
    private static final String QQ_APP_ID = "0000000000";
    private static final String WEIBO_APP_KEY = "0000000000";
    private static final String KEFU_APP_KEY = "teabuddy#kefu";
    private static final String KEFU_TENANT_ID = "0";

    private static App instance;

    public MyDevice bleDevice;
    /**
     * Null until delayInit has run.
     */
    public AlphaTea alphaTea;
    /**
     * Set by MainActivity once the service is bound.
     */
    public MainService mainService;
    public IWXAPI api;
    public Tencent mTencent;
    public IWeiboShareAPI mWeiboShareAPI;
    public PaofaCountdownHelper paofaCountdownHelper;

    public List<HealthQAModel> healthQAModelList;
    public HealthQASubmitModel[] healthQASubmitModelList;
    public boolean inHealthQA;

    public boolean homeVisible;
    public boolean isNewUser;
    public Bitmap guideBgImage;
    public boolean AI_Actived;
    public boolean needReSearchDevice;
    public boolean inLoginActicity;

    /**
     * Lines of addLog, kept while MConfig.TEST_LOG is on (for the log screen).
     */
    public final List<String> logList = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActivityStackManager.getInstance().init(this);
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(this);
        MyHttpUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppStateMonitor.getInstance(this).init();

        bleDevice = new MyDevice(this, mySharedPreferences.getuserDeviceMac());
        paofaCountdownHelper = new PaofaCountdownHelper(this);

        // On the first launch NewLaunchActivity calls delayInit once the user agrees.
        if (mySharedPreferences.getPrivacyAgreed()) {
            delayInit();
        }
    }

    /**
     * Sets up the share, customer-service and recording SDKs and the voice assistant.
     */
    public void delayInit() {
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);

        mTencent = Tencent.createInstance(QQ_APP_ID, this);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();

        ChatClient.getInstance().init(this, new ChatClient.Options().setAppkey(KEFU_APP_KEY).setTenantId(KEFU_TENANT_ID));

        RecordManager.getInstance().init(this, false);

        alphaTea = new AlphaTea(this);
    }

    /**
     * The connected device's type; without one, the type of the last device by its id prefix
     * (CA cup, DA/FA/HA the three teapots, EA Nova, GA SpaceWalk), which the preferences keep
     * after an unbinding and set to CA at login. Null when neither is known.
     */
    public DeviceType getCurrentDeviceType() {
        DeviceType type = bleDevice.getDeviceType();
        if (type != null) {
            return type;
        }
        String lastDeviceType = MySharedPreferences.getInstance(this).getLastDeviceType();
        if (!MyUtils.isValidString(lastDeviceType)) {
            return null;
        }
        for (DeviceType deviceType : DeviceType.values()) {
            if (lastDeviceType.toUpperCase().startsWith(deviceType.getName())) {
                return deviceType;
            }
        }
        return null;
    }

    /**
     * True when none of the app's activities is started.
     */
    public boolean isRunInBackground() {
        boolean background = ActivityStackManager.getInstance().isBackground();
        ViseLog.e("isRunInBackground:" + background);
        return background;
    }

    /**
     * Keeps a time-stamped line for the log screen while MConfig.TEST_LOG is on.
     */
    public void addLog(String log) {
        if (!MConfig.TEST_LOG) {
            return;
        }
        synchronized (logList) {
            logList.add(MyUtils.formatTimeYMDHMS(System.currentTimeMillis()) + " " + log);
        }
    }
}
