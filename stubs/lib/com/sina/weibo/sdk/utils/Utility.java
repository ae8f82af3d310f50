// Stand-in for the old Weibo share SDK's Utility (Weibo sharing not served): GUIDs for shared objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
