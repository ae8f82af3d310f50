/*
 * Subclass of the JPush JCommonService that adds no behaviour of its own.
 */
package com.misalin.teabuddy.service;

import cn.jpush.android.service.JCommonService;

public class JPService extends JCommonService {
}
