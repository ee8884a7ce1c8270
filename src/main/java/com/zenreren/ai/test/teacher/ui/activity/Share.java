/*
 * Static holder for the exam info ResultActivity stores after loading.
 */
package com.zenreren.ai.test.teacher.ui.activity;

import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;

public class Share {
    /**
     * 考试的基本信息
     */
    public static TrackExamAndFilterInfo sTrackInfo;
}
