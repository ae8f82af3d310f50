/*
 * Colour entry with no fields; the goods detail screen lists three of them.
 */
package com.misalin.teabuddy.object.store;

public class GoodColor {
}
