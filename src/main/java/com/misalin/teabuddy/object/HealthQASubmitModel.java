/*
 * One chosen answer, identified by answer id and question id plus the step number.
 */
package com.misalin.teabuddy.object;

public class HealthQASubmitModel {
    public int aid;
    public int qid;
    public int step;
}
