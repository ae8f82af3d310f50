/*
 * One brew history entry, with tea, brand and method names in base and English variants and a
 * creation time kept as a string.
 */
package com.misalin.teabuddy.object;

public class BrewHistoryInfo {
    public String id;
    public String cz_name;
    public String cz_name_en;
    public String brand;
    public String brand_en;
    public String pf_name;
    public String pf_name_en;
    public String type;
    public String create_time;

    public String comment_status;
}
