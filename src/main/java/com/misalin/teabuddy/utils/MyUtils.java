/*
 * Unrelated static helpers: text checks and time parsing, locale and installed-app checks, MAC and
 * mobile-number formats, bitmap and file bytes, md5 check codes for the backend, deep list copy
 * and a few system queries. The only shared state is lastClickTime, which isFastClick() reads and
 * moves for every caller in the process. getUploadCode and getCDKParam both go through the private
 * md5 helper, and getCDKParam also reads the stored user id.
 */
package com.misalin.teabuddy.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;

import com.misalin.teabuddy.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small static helpers used all over the app.
 */
public class MyUtils {

    /**
     * The same pattern is used by formatTimeToLong and formatTimeYMDHMS, so a formatted value
     * parses back to the same second in the device's default time zone.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Two taps closer than this are one tap.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * Null, empty and blank text are not valid.
     */
    public static boolean isValidString(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isChineseLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language is compared, so zh with any region counts as Chinese.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * "" when the package has no version name.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * True when this tap comes less than MIN_CLICK_DELAY_TIME after the last accepted one; only
     * accepted taps move the reference time.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: a tap is accepted at 1000 ms. A tap at 1300 ms is fast (300 < 500) and the
        // reference stays at 1000. A tap at 1600 ms is 600 ms after 1000, so it is accepted and
        // becomes the new reference. A zero reference lets the very first tap through.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; text that does not parse gives 0.
     */
    public static long formatTimeToLong(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe.
            // parse(String) reads from the start of the text and may ignore anything after a full
            // match.
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatTimeYMDHMS(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(time));
    }

    public static boolean isWebchatAvaliable(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq") || isAppInstalled(context, "com.tencent.tim");
    }

    public static boolean isWeiboClientAvailable(Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns "\\uXXXX" escapes into their characters; other text is kept as it is.
     */
    public static String decodeUnicode(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement stops a decoded $ or backslash from being read by appendReplacement
            // as a group reference or escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * The backend's form of a MAC ("aabbccddeeff") in the Bluetooth form ("AA:BB:CC:DD:EE:FF");
     * a MAC that already has separators is only upper-cased.
     */
    public static String macStringToUpper(String mac) {
        if (mac == null) {
            return null;
        }
        String upper = mac.toUpperCase(Locale.US);
        if (upper.matches("[0-9A-F]{12}")) {
            // Each pair of characters gets a colon unless it ends the string, so six pairs gain
            // five colons and no trailing one.
            return upper.replaceAll("(..)(?!$)", "$1:");
        }
        return upper;
    }

    public static boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here. getBitmapByte below gives
        // JPEG bytes at quality 100 instead.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Big-tea methods carry their flag in the top bit of the temperature byte.
     */
    public static int getWdWithBigTea(int wd, boolean bigTea) {
        if (bigTea) {
            // Example: wd 90 (0x5A) becomes 0xDA, which is 218. A wd that already has 0x80 set
            // comes back unchanged either way.
            return wd | 0x80;
        }
        return wd;
    }

    /**
     * Upload check code: md5 of the time in seconds followed by the user id, in lower-case hex.
     */
    public static String getUploadCode(long currentTimeMillis, String userid) {
        // The leading empty string makes + join text instead of adding numbers. For example,
        // 1234567 ms gives "1234" followed by the user id.
        return md5("" + currentTimeMillis / 1000 + userid);
    }

    /**
     * Query part for the invite page: user id, time in seconds and md5(key + userid + time).
     */
    public static String getCDKParam(String key) {
        String userid = MySharedPreferences.getInstance(App.getInstance()).getuserId();
        String time = "" + System.currentTimeMillis() / 1000;
        // The same time string goes into both the query and the hash, so the receiver can rebuild
        // the code. The key itself is only hashed, never sent.
        return "userid=" + userid + "&time=" + time + "&code=" + md5(key + userid + time);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0-255, so each byte becomes exactly two hex
                // digits (-1 gives ff). The 16 MD5 bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing MD5 or UTF-8 provider, gives an empty code.
            return "";
        }
    }

    /**
     * Deep copy through serialization; the items must be Serializable. Null when the copy fails.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> depCopy(List<T> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            // Wrapping src in an ArrayList makes the serialized object, and so the copy, an
            // ArrayList whatever List type src is. An item that is not Serializable throws
            // NotSerializableException, which is an IOException, so the method returns null.
            out.writeObject(new ArrayList<>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            List<T> dest = (List<T>) in.readObject();
            in.close();
            return dest;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // Looks up the framework's own bool resource by name. An id of 0 means the platform does
        // not define it, and that counts as no navigation bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return rs.getBoolean(id);
        }
        return false;
    }

    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    public static boolean isValidMobileNum(String mobile) {
        // The whole string must match, so a leading +86 or a space makes it invalid.
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    public static void goToMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The flag is needed when context is not an Activity. If no app handles market links, the
        // exception is caught and nothing opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named like the package, the app's main process, is checked, and the
            // first match decides.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Brings this app's task to the front.
     */
    public static void setTopApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks != null && !tasks.isEmpty()) {
            // getAppTasks lists only this app's tasks, and the first one is brought forward.
            tasks.get(0).moveToFront();
        }
    }

    /**
     * Reads a whole file; an empty array when it cannot be read.
     */
    public static byte[] getBytes(String filePath) {
        File file = new File(filePath);
        // try-with-resources closes both streams. A missing file throws FileNotFoundException,
        // which is an IOException, so it also returns an empty array.
        try (InputStream in = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
