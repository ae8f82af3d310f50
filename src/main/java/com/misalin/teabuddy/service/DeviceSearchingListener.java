/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.misalin.teabuddy.service;

public interface DeviceSearchingListener {
}
