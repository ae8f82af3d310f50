/*
 * Stores the app's user, device and settings values in one private SharedPreferences file named
 * ConfigPref, through one lazily built shared instance. Callers first call getInstance, which
 * records the application context; the nested holder class then builds the instance on its first
 * access, and the constructor opens the file and one Editor that every setter reuses. Each getter
 * reads one key and returns a fixed default when the key was never written. Each setter stages one
 * value and commits at once. reset blanks the keys tied to the logged-in user and device in a
 * single commit, and leaves the app-wide settings in place.
 */
package com.misalin.teabuddy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装:用Singleton控制单例，提供了所有可能读写的get/set方法
 * 
 */
public class MySharedPreferences {
	/**
	 * Name of the backing file; changing it points every getter at a different, empty file, so
	 * every value would read back as its default.
	 */
	private final String PREFERENCE_NAME = "ConfigPref";
	
    /**
     * Static and overwritten on every getInstance call, but the constructor reads it only once,
     * when the holder first loads, so later contexts are stored without changing the preferences
     * already opened.
     */
    private static Context mContext;
	private SharedPreferences preferences;
	/**
	 * One Editor is shared by all setters, so values staged by one call are written by whichever
	 * commit runs next, even when that commit comes from another setter.
	 */
	private SharedPreferences.Editor editor;


	/**
	 * Reachable only through the holder; it reads mContext, so getInstance must have assigned it
	 * before the holder is touched. Mode 0 is Context.MODE_PRIVATE, which keeps the file readable
	 * by this app only.
	 */
	private MySharedPreferences() {
		preferences =mContext.getSharedPreferences(PREFERENCE_NAME, 0);
		editor = preferences.edit();
	}

	public static MySharedPreferences getInstance(Context context) {
		// Keeping the application context rather than the caller's context stops the long-lived
		// static field from holding on to an Activity or other short-lived component.
		mContext = context.getApplicationContext();
		return MySharedPreferencesHold.INSTANCE;
	}

	//读取时候用
	private Object readResolve() {
		// Hands back the holder's instance instead of this object; passing mContext back to
		// getInstance stores the same context again and changes nothing.
		return getInstance(mContext);
	}

	/**
	 * Holder idiom: the JVM initialises this nested class, and so runs the constructor, once and
	 * only on first use of INSTANCE, which makes the creation lazy and thread-safe without
	 * locking.
	 */
	private static class MySharedPreferencesHold {
		static final MySharedPreferences INSTANCE = new MySharedPreferences();
	}

	/**
	 * Every setter in this class follows this pattern: put one value on the shared editor, then
	 * commit, which writes to disk synchronously on the calling thread before returning; the
	 * boolean that reports success is ignored.
	 */
	public void saveUserPhonenum(String userPhonenum) {
		editor.putString("userPhonenum", userPhonenum);
		editor.commit();
	}

	public String getUserPhonenum() {
		// Returns an empty string when the key was never saved or after reset blanked it, so
		// callers cannot tell those two cases apart.
		return preferences.getString("userPhonenum", "");
	}
	
	public String getUnionId() {
		return preferences.getString("userUnion", "");
	}

	public void saveUnionId(String userUnion) {
		editor.putString("userUnion", userUnion);
		editor.commit();
	}

	public String getuserId() {
		return preferences.getString("userId", "");
	}
	
	public void saveuserId(String userid) {
		
		editor.putString("userId", userid);
		editor.commit();
	}

	public String getAllowDevice() {
		return preferences.getString("AllowDevice", "");
	}
	
	public void saveAllowDevice(String AllowDevice) {
		
		editor.putString("AllowDevice", AllowDevice);
		editor.commit();
	}
	
	public void saveAIHello(String AIHello) {
		editor.putString("AIHello", AIHello);
		editor.commit();
	}
	
	public String getAIHello() {
		return preferences.getString("AIHello", "");
	}

	/**
	 * Returns exactly what savePasswdMD5 stored; no hashing or encoding happens in this class.
	 */
	public String getPasswdMD5() {
		return preferences.getString("userPassword", "");
	}

	public void savePasswdMD5(String password) {
		editor.putString("userPassword", password);
		editor.commit();
	}
	public String getServerURL() {
		return preferences.getString("ServerURL", "");
	}
	
	public void saveServerURL(String url) {
		editor.putString("ServerURL", url);
		editor.commit();
	}
	
	public String getShareURL() {
		return preferences.getString("ShareURL", "");
	}
	
	public void saveShareURL(String url) {
		editor.putString("ShareURL", url);
		editor.commit();
	}
	
	public String getOpenid() {
		return preferences.getString("Openid", "");
	}
	
	public void saveOpenid(String openid) {
		editor.putString("Openid", openid);
		editor.commit();
	}
	
	public boolean getHasShowSuggestionStatement(){
		// Defaults to false, so a fresh install reports that the statement has not been shown yet.
		return preferences.getBoolean("HasShowSuggestionStatement", false);
	}
	public void saveHasShowSuggestionStatement(boolean value) {
		editor.putBoolean("HasShowSuggestionStatement", value);
		editor.commit();
	}
	
	public boolean getHasShowFavDialog(){
		// Unlike the other "has shown" flags this one defaults to true, so it reads as already
		// shown until false is saved.
		return preferences.getBoolean("HasShowFavDialog", true);
	}
	public void saveHasShowFavDialog(boolean value) {
		editor.putBoolean("HasShowFavDialog", value);
		editor.commit();
	}
	
	public boolean getNeedShowAIHelloSetting(){
		return preferences.getBoolean("NeedShowAIHelloSetting", true);
	}
	public void saveNeedShowAIHelloSetting(boolean value) {
		editor.putBoolean("NeedShowAIHelloSetting", value);
		editor.commit();
	}

	public boolean getNeedShowUpdateDialog(){
		return preferences.getBoolean("NeedShowUpdateDialog", true);
	}
	public void saveNeedShowUpdateDialog(boolean value) {
		editor.putBoolean("NeedShowUpdateDialog", value);
		editor.commit();
	}
	public String getSuggestionAnswer_1() {
		// Nine numbered answer slots are stored under separate keys, SuggestionAnswer_1 to
		// SuggestionAnswer_9; reset blanks all nine together.
		return preferences.getString("SuggestionAnswer_1", "");
	}
	
	public void saveSuggestionAnswer_1(String answer) {
		editor.putString("SuggestionAnswer_1", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_2() {
		return preferences.getString("SuggestionAnswer_2", "");
	}
	
	public void saveSuggestionAnswer_2(String answer) {
		editor.putString("SuggestionAnswer_2", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_3() {
		return preferences.getString("SuggestionAnswer_3", "");
	}
	
	public void saveSuggestionAnswer_3(String answer) {
		editor.putString("SuggestionAnswer_3", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_4() {
		return preferences.getString("SuggestionAnswer_4", "");
	}
	
	public void saveSuggestionAnswer_4(String answer) {
		editor.putString("SuggestionAnswer_4", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_5() {
		return preferences.getString("SuggestionAnswer_5", "");
	}
	
	public void saveSuggestionAnswer_5(String answer) {
		editor.putString("SuggestionAnswer_5", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_6() {
		return preferences.getString("SuggestionAnswer_6", "");
	}
	
	public void saveSuggestionAnswer_6(String answer) {
		editor.putString("SuggestionAnswer_6", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_7() {
		return preferences.getString("SuggestionAnswer_7", "");
	}
	
	public void saveSuggestionAnswer_7(String answer) {
		editor.putString("SuggestionAnswer_7", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_8() {
		return preferences.getString("SuggestionAnswer_8", "");
	}
	
	public void saveSuggestionAnswer_8(String answer) {
		editor.putString("SuggestionAnswer_8", answer);
		editor.commit();
	}
	
	public String getSuggestionAnswer_9() {
		return preferences.getString("SuggestionAnswer_9", "");
	}
	
	public void saveSuggestionAnswer_9(String answer) {
		editor.putString("SuggestionAnswer_9", answer);
		editor.commit();
	}
	
	public String getuserDeviceMac() {
		return preferences.getString("userDeviceMac", "");
	}

	public void saveuserDeviceMac(String mac) {
		// Stores the result of MyUtils.macStringToUpper(mac) rather than mac itself, so
		// getuserDeviceMac returns that form and not the caller's original string.
		editor.putString("userDeviceMac", MyUtils.macStringToUpper(mac));
		editor.commit();
	}

	public void saveuserDeviceId(String deviceid) {
		// The id is staged before its length is checked, so a null id throws at length() after
		// this put; the staged value is then written by the next commit from any other setter.
		editor.putString("userDeviceId", deviceid);
		// 记录最后一个连接的设备
		if (deviceid.length() > 2) {
			// Only ids longer than two characters update the type; for example "ab12" stores "AB",
			// while "ab" leaves the previous LastDeviceType unchanged.
			editor.putString("LastDeviceType", deviceid.substring(0, 2)
					.toUpperCase());
		}

		// One commit writes both the id and the derived type together.
		editor.commit();
	}

	public void saveLastDeviceTypeToDefault() {
		// Writes the same value that reset uses for this key, so both paths leave LastDeviceType
		// in an identical state.
		editor.putString("LastDeviceType", "CA");
		editor.commit();
	}

	public String getLastDeviceType() {
		// Empty until saveuserDeviceId, saveLastDeviceTypeToDefault or reset writes it; after any
		// of the last two it reads "CA".
		return preferences.getString("LastDeviceType", "");
	}

	public String getuserDeviceId() {
		return preferences.getString("userDeviceId", "");
	}

	public String getuserName() {
		return preferences.getString("userName", "");
	}

	public void saveuserName(String userName) {
		editor.putString("userName", userName);
		editor.commit();
	}

	public String getArea0_id() {
		return preferences.getString("area0_id", "");
	}

	public void saveArea0_id(String systemArea0_id) {
		editor.putString("area0_id", systemArea0_id);
		editor.commit();
	}

	public String getArea1_id() {
		return preferences.getString("area1_id", "");
	}

	public void saveArea1_id(String systemArea1_id) {
		editor.putString("area1_id", systemArea1_id);
		editor.commit();
	}

	public String getArea2_id() {
		return preferences.getString("area2_id", "");
	}

	public void saveArea2_id(String systemArea2_id) {
		editor.putString("area2_id", systemArea2_id);
		editor.commit();
	}

	public String getArea3_id() {
		return preferences.getString("area3_id", "");
	}

	public void saveArea3_id(String systemArea3_id) {
		editor.putString("area3_id", systemArea3_id);
		editor.commit();
	}

	public String getBirthday() {
		return preferences.getString("Birthday", "");
	}

	public void saveBirthday(String userBirthday) {
		editor.putString("Birthday", userBirthday);
		editor.commit();
	}

	public String getTea_age() {
		return preferences.getString("tea_age", "");
	}

	public void saveTea_age(String userTea_age) {
		editor.putString("tea_age", userTea_age);
		editor.commit();
	}

	public int getTotalcups_30() {
		return preferences.getInt("totalcups_30", 0);
	}

	public void saveTotalcups_30(int totalcups_30) {
		editor.putInt("totalcups_30", totalcups_30);
		editor.commit();
	}

	public int getToday() {
		return preferences.getInt("today", 0);
	}

	public void saveToday(int today) {
		editor.putInt("today", today);
		editor.commit();
	}

	public int getWeek() {
		return preferences.getInt("week", 0);
	}

	public void saveWeek(int week) {
		editor.putInt("week", week);
		editor.commit();
	}

	public int getMonth() {
		return preferences.getInt("Month", 0);
	}

	public void saveMonth(int month) {
		editor.putInt("Month", month);
		editor.commit();
	}

	public String getGender() {
		// Defaults to the string "0" rather than an empty string, as do province, city and
		// ArtGrade, so callers must treat "0" as the unset value.
		return preferences.getString("Gender", "0");
	}

	public void saveGender(String sex) {
		editor.putString("Gender", sex);
		editor.commit();
	}

	public String getProvince() {
		return preferences.getString("province", "0");
	}

	public void saveProvince(String province) {
		editor.putString("province", province);
		editor.commit();
	}

	public String getCity() {
		return preferences.getString("city", "0");
	}

	public void saveCity(String city) {
		editor.putString("city", city);
		editor.commit();
	}

	public void saveLoginType(int type) {
		editor.putInt("LoginType", type);
		editor.commit();
	}

	public int getLoginType() {
		// Returns 0 when no login type was ever saved; reset does not touch this key, so the last
		// saved type survives logout.
		return preferences.getInt("LoginType", 0);
	}
	
	public boolean getAIActived() {
		return preferences.getBoolean("AIActived", false);
	}
	
	//语音播报
	public void saveAIActived(boolean AIActived){
		editor.putBoolean("AIActived", AIActived);
		editor.commit();
	}
	
	public boolean getAIFuncON(){
		return preferences.getBoolean("AIFuncON", true);
	}
	
	public void saveAIFuncON(boolean AIFuncON){
		editor.putBoolean("AIFuncON", AIFuncON);
		editor.commit();
	}
	// 消息推送
	public boolean getNewsPush() {
		return preferences.getBoolean("NewsPush", true);
	}

	public void saveNewsPush(boolean newsPush) {
		editor.putBoolean("NewsPush", newsPush);
		editor.commit();
	}
	
	public boolean getAPPNeedUpate(){
		return preferences.getBoolean("APPNeedUpate", false);
	}
	
	public void saveAPPNeedUpate(boolean value){
		editor.putBoolean("APPNeedUpate", value);
		editor.commit();
	}

	public String getPushClientId() {
		return preferences.getString("getuiClientId", "");
	}

	public void savePushClientId(String value) {
		editor.putString("getuiClientId", value);
		editor.commit();
	}

	public String getPayUrl() {
		return preferences.getString("payUrl", "");
	}

	public void savePayUrl(String value) {
		editor.putString("payUrl", value);
		editor.commit();
	}

	public String getHeadImageURL() {
		return preferences.getString("HeadImageURL", "");
	}

	public void saveHeadImageURL(String value) {
		editor.putString("HeadImageURL", value);
		editor.commit();
	}
	
	public int getUnreadNewsCount(){
		// Kept under the key "sedentaryInterval", and reset writes 0 to that same key, so the
		// count reads 0 after reset.
		return preferences.getInt("sedentaryInterval", 0);
	}
	
	public void saveUnreadNewsCount(int count){
		editor.putInt("sedentaryInterval", count);
		editor.commit();
	}
	//阅读设备管理的顶部灰色帮助文字后就不显示了
	public boolean getDeviceManagerTipHasShown() {
		return preferences.getBoolean("DeviceManagerTipHasShown", false);
	}

	public void saveDeviceManagerTipHasShown(boolean value) {
		editor.putBoolean("DeviceManagerTipHasShown", value);
		editor.commit();
	}
	
	//切换设备的提示是否显示，如果已经显示，就不再显示
	public boolean getDeviceSwapTipHasShown() {
		return preferences.getBoolean("DeviceSwapTipHasShown", false);
	}

	public void saveDeviceSwapTipHasShown(boolean value) {
		editor.putBoolean("DeviceSwapTipHasShown", value);
		editor.commit();
	}
	
	//语音控制一次性消息设置
	public boolean getVoiceTip() {
		return preferences.getBoolean("VoiceTip", true);
	}

	public void saveVoiceTip(boolean value) {
		editor.putBoolean("VoiceTip", value);
		editor.commit();
	}
	
	//学习模式一次性消息设置
	public boolean getHasShownLearningModeTip() {
		return preferences.getBoolean("HasShownLearningModeTip", false);
	}

	public void saveHasShownLearningModeTip(boolean value) {
		editor.putBoolean("HasShownLearningModeTip", value);
		editor.commit();
	}
	
	public long getShakeTime(){
		// Timestamps stored as long read back as 0 until first saved, which a caller comparing
		// against the current time sees as the oldest possible value.
		return preferences.getLong("ShakeTime", 0);
	}
	public void saveShakeTime(long currentTime) {
		editor.putLong("ShakeTime", currentTime);
		editor.commit();
	}
	
	public boolean getVoiceIsCN() {
		return preferences.getBoolean("VoiceIsCN", true);
	}

	public void saveVoiceIsCN(boolean value) {
		editor.putBoolean("VoiceIsCN", value);
		editor.commit();
	}
	
	public boolean getVoiceLanguageInit() {
		return preferences.getBoolean("VoiceLanguageInit", false);
	}

	public void saveVoiceLanguageInit(boolean value) {
		editor.putBoolean("VoiceLanguageInit", value);
		editor.commit();
	}
	
	public String getBaiduAccessToken(){
		return preferences.getString("BaiduAccessToken", "");
	}
	public void saveBaiduAccessToken(String value) {
		editor.putString("BaiduAccessToken", value);
		editor.commit();
	}
	public long getBaiduAccessTokenExpiresDate(){
		// Returns 0 when no expiry was saved; reset leaves both the token and this value in place.
		return preferences.getLong("BaiduAccessTokenExpiresDate",0);
	}
	public void saveBaiduAccessTokenExpiresDate(long value) {
		editor.putLong("BaiduAccessTokenExpiresDate", value);
		editor.commit();
	}
		
	public boolean getAIIsBaidu(){
		return preferences.getBoolean("AIIsBaidu", false);
	}
	public void saveAIIsBaidu(boolean value){
		editor.putBoolean("AIIsBaidu", value);
		editor.commit();
	}
	
	public boolean getNeedAITip(){
		return preferences.getBoolean("NeedAITip", true);
	}
	
	public void saveNeedAITip(boolean value){
		editor.putBoolean("NeedAITip", value);
		editor.commit();
	}
	
	public boolean getFirstBindDevice(){
		return preferences.getBoolean("FirstBindDevice", true);
	}
	public void saveFirstBindDevice(boolean value){
		editor.putBoolean("FirstBindDevice", value);
		editor.commit();
	}	
	
	public String getArtGrade() {
		return preferences.getString("ArtGrade", "0");
	}

	public void saveArtGrade(String grade) {
		editor.putString("ArtGrade", grade);
		editor.commit();
	}
	
	public boolean getHealthQAStarted(){
		return preferences.getBoolean("HealthQAStarted", false);
	}
	public void saveHealthQAStarted(boolean value){
		editor.putBoolean("HealthQAStarted", value);
		editor.commit();
	}
	//得到饮水模式开始喝水的时间
	public long getDrinkingTime() {
		return preferences.getLong("DrinkingTime", 0);
	}
	public void saveDrinkingTime(long drinkingTime) {
		editor.putLong("DrinkingTime", drinkingTime);
		editor.commit();
	}

	public boolean getNewGuideShown(){
		return preferences.getBoolean("NewGuideShown", false);
	}

	public void saveNewGuideShown(boolean value) {
		editor.putBoolean("NewGuideShown", value);
		editor.commit();
	}

	public boolean getPrivacyAgreed(){
		return preferences.getBoolean("PrivacyAgreed", false);
	}

	public void savePrivacyAgreed(boolean value) {
		editor.putBoolean("PrivacyAgreed", value);
		editor.commit();
	}
	//寄语的麦克风权限请求时间
	public void saveRecordPermissionRequestTime(long currentTime){
		editor.putLong("RecordPermissionRequestTime", currentTime);
		editor.commit();
	}
	public long getRecordPermissionRequestTime(){
		return preferences.getLong("RecordPermissionRequestTime", 0);
	}
	//饮水的电话权限请求时间
	public void savePhoneStatePermissionRequestTime(long currentTime){
		editor.putLong("PhoneStatePermissionRequestTime", currentTime);
		editor.commit();
	}
	public long getPhoneStatePermissionRequestTime(){
		return preferences.getLong("PhoneStatePermissionRequestTime", 0);
	}

	/**
	 * 清空部分不需要带入重新登录的设置
	 */
	 public void reset() {
		// All puts below are staged on the shared editor and written by one commit at the end, so
		// the file never holds a half-reset state. Keys are overwritten with blanks or defaults
		// rather than removed, and any key not listed here, such as ServerURL, PrivacyAgreed or
		// the tip flags, keeps its value.
		editor.putBoolean("AIActived", false);
		editor.putString("Openid", "");
		editor.putInt("sedentaryInterval", 0);
		// likeListJson is blanked here although no method in this class reads or writes it.
		editor.putString("likeListJson", "");
		editor.putString("HeadImageURL", "");
		editor.putString("userName", "");
		editor.putString("userDeviceId", "");
		//蓝牙mac重置为空了，所以不会自动连接成功
		editor.putString("userDeviceMac", "");
		editor.putString("userDeviceMac", "");
		// Sets the last device type back to "CA", matching saveLastDeviceTypeToDefault, instead of
		// blanking it like the other device keys.
		editor.putString("LastDeviceType", "CA");
		// Clearing this flag together with the nine answers below means getHealthQAStarted reads
		// false and every answer reads empty after reset.
		editor.putBoolean("HealthQAStarted", false);
		editor.putString("SuggestionAnswer_9", "");
		editor.putString("SuggestionAnswer_8", "");
		editor.putString("SuggestionAnswer_7", "");
		editor.putString("SuggestionAnswer_6", "");
		editor.putString("SuggestionAnswer_5", "");
		editor.putString("SuggestionAnswer_4", "");
		editor.putString("SuggestionAnswer_3", "");
		editor.putString("SuggestionAnswer_2", "");
		editor.putString("SuggestionAnswer_1", "");
		// The identity keys are blanked last, and they become visible on disk only with the single
		// commit that ends this method.
		editor.putString("userPassword", "");
		editor.putString("userId", "");
		editor.putString("userUnion", "");
		editor.putString("userPhonenum", "");
		 editor.putString("getuiClientId", "");
		 
		// 保存新设定
		editor.commit();
	}
}
