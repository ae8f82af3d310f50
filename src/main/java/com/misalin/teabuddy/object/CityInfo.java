/*
 * Minimal pair of id and name strings with no behaviour of its own.
 */
package com.misalin.teabuddy.object;

public class CityInfo {
    public String id;
    public String name;
}
