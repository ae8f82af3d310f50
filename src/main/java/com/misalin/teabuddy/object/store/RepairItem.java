/*
 * Serializable pair of a name and a float price.
 */
package com.misalin.teabuddy.object.store;

import java.io.Serializable;

public class RepairItem implements Serializable {
    public String name;
    public float price;
}
