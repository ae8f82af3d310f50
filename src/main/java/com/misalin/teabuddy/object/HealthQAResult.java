/*
 * Result record with an id, a message string and an int score.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;

public class HealthQAResult implements Serializable {

    public int id;
    public String health_msg;
    public int score;
}
