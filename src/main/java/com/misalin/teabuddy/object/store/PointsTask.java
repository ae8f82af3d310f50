/*
 * Empty class with no fields or methods.
 */
package com.misalin.teabuddy.object.store;

public class PointsTask {
}
