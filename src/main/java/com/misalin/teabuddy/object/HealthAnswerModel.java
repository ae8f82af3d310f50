/*
 * One answer option with an id, its text and an int order.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class HealthAnswerModel implements Serializable {

    public int aid;
    public String anwer_txt;
    public int order;
}
