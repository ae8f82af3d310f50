/*
 * One question with its id, its text, a step number and its list of HealthAnswerModel options.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class HealthQAModel implements Serializable {

    public int qid;
    public String question_txt;
    public int step;
    public List<HealthAnswerModel> answer;

}
