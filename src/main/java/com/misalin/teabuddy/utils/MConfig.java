package com.misalin.teabuddy.utils;

/**
 * App-wide switches and constants. The backend addresses come from the system property
 * "teabuddy.server" (default http://127.0.0.1:8080), so a run or a test can point the app at the
 * local stand-in backend.
 */
public class MConfig {

    private static final String BASE = baseAddress();

    private static String baseAddress() {
        String base = System.getProperty("teabuddy.server", "http://127.0.0.1:8080");
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    //服务器
    public static final boolean TEST_Server = false;
    /**
     * LaunchActivity asks this address for the current server host and then overwrites server.
     */
    public static final String InitServerIP = BASE + "/appadmin/server.php?type=get_server_ip";
    public static String server = BASE + "/appadmin/server2.php";
    public static final String test_server = BASE + "/appadmin/server2.php";
    public static final String test_server_2 = BASE + "/appadmin/server.php";

    //分享链接, the voice index is appended
    public static final String share_url_release = BASE + "/appadmin/share.php?id=";
    public static final String share_url_testserver = BASE + "/appadmin/share.php?id=";
    public static String share_url = share_url_release;

    //固件升级
    public static final boolean TEST_OAD = false;
    public static final String TEST_OAD_URL = BASE + "/appadmin/oad/test.bin";
    public static final String OAD_Bin_Path = "oad";
    public static final String OAD_Bin_Name = "oad.bin";

    //测试开关
    public static boolean TEST_LOG = false;
    public static final boolean TEST_MAC = false;
    public static final String MAC_TEST = "";
    /**
     * 0 keeps the stored device id; 1, 2 and 3 prefix it with CA, DA and EA.
     */
    public static final int TEST_CUP_TYPE = 0;
    public static final boolean FakeArtGrade = false;

    //功能开关
    public static final boolean SHOW_STORE = true;
    public static final boolean ENABLE_KICK = true;
    public static final boolean AUTO_ReLogin = true;
    public static final boolean NewLearningMode = true;
    public static final boolean NeedHealthQATTS = true;
    public static final boolean RingDeviceAutoOverTime = true;
    public static final boolean Read_Battery_Loop = false;
    /**
     * False: volume intents are handled in the app, not by the server's after-response.
     */
    public static final boolean VolumeHandleTPP = false;
    public static final int VolumeStep = 10;

    //学习模式
    public static final boolean Learning_HMS = true;
    public static final boolean Learning_Fake_Brew = false;
    public static final boolean Learning_Temperature = true;
    public static final int Learning_MinPaochaCount = 3;
    public static final int PaoCount_TMasterPro = 10;
    public static final int PaoCount_Other = 8;

    //评分满分
    public static final int MaxScore = 100;

    //固件版本
    public static final float LearningModeVersion_Teapot = 5.0f;
    public static final float TwiceXichaVersion_Teapot = 5.3f;
    public static final float BigTeaVersion_Teapot = 5.5f;
    public static final float LightEffectVersion_Teapot = 5.6f;
    public static final float TwiceXichaVersion_Nova = 1.1f;

    //旧的自定义茶名
    public static final String OLD_DIY_TEANAME = "自定义茶";
    public static final String OLD_DIY_TEANAME_2 = "我的茶";

    //摇一摇
    public static int ShakeCount = 3;
    public static final long ShakeDisconnectDuration = 30 * 1000;

    /**
     * Progress dialogs stay invisible for this many ms, so short requests show nothing.
     */
    public static final int DIALOG_DELAT_VISABLE_DURATION = 500;

    //语音唤醒
    public static final String Baidu_appId = "";
    public static final String Baidu_appKey = "";
    public static final String Baidu_secretKey = "";
}
