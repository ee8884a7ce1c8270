/*
 * Groups string identifiers that the app passes around as event names (the EVENT_ constants) and
 * as target names (the TARGET_ constants) for screens, fragments and managers. The class has only
 * static final String fields and no methods, so it is used purely through its constants. Because
 * the values are plain Strings, a receiver matches them by text, and two constants holding the
 * same text cannot be told apart at runtime.
 */
package com.zenreren.ai.test.base.base;

/**
 * Holds no state; every member is a compile-time constant, so javac inlines the values into the
 * classes that use them, and changing a value requires recompiling those classes.
 */
public class EventList {

    //控制指令

    /**
     * 提交试卷
     */
    public static final String EVENT_submit_paper = "EVENT_submit_paper";
    /**
     * 交卷退出
     */
    public static final String EVENT_finish = "EVENT_finish";
    /**
     * 关闭座位助手
     */
    public static final String EVENT_finish_seat_helper = "EVENT_finish_seat_helper";
    /**
     * 已是否调整座位
     */
    public static final String EVENT_seat_helper_state = "EVENT_seat_helper_state";
    /**
     * 座位正确
     */
    public static final String EVENT_seat_ok = "EVENT_seat_ok";


    //控制指令


    /**
     * 更新倒计时提交方法名
     */
    public static final String EVENT_update_countdown = "EVENT_skip_question";
    /**
     * 跳题
     */
    public static final String EVENT_skip_question = "EVENT_skip_question";
    /**
     * 登录下线
     */
    public static final String EVENT_disconnect_when_login_exit = "EVENT_disconnect_when_login_exit";


    //目标指令
    /**
     * 考试预约界面
     */
    public static final String TARGET_Student_AppointmentActivity = "TARGET_Student_AppointmentActivity";
    /**
     * 预约界面的碎片预约fragment
     */
    public static final String TARGET_Student_AppointmentFragment = "TARGET_Student_AppointmentFragment";
    /**
     * 预约界面的碎片成绩fragment
     */
    public static final String TARGET_Student_ResultFragment = "TARGET_Student_ResultFragment";
    /**
     * 预约界面的碎片订单fragment
     */
    public static final String TARGET_Student_OrderFragment = "TARGET_Student_OrderFragment";
    /**
     * 预约考试界面
     */
    public static final String TARGET_Student_AppointmentIntellectActivity = "TARGET_Student_AppointmentIntellectActivity";
    /**
     * 预约搜索界面
     */
    public static final String TARGET_Student_AppointmentSearchActivity = "TARGET_Student_AppointmentSearchActivity";
    /**
     * 预约会场布局界面
     */
    public static final String TARGET_Student_AppointmentHelperActivity = "TARGET_Student_AppointmentHelperActivity";
    /**
     * 主界面
     */
    public static final String TARGET_app_MainActivity = "TARGET_app_MainActivity";
    /**
     * 考试答题界面
     */
    public static final String TARGET_Examination_AnswerActivity = "TARGET_Examination_AnswerActivity";
    /**
     * 倒计时管理
     */
    public static final String TARGET_Examination_TimerManager = "TARGET_Examination_TimerManager";
    /**
     * 试卷目录实现
     */
    public static final String TARGET_Examination_PaperCatalogActivity = "TARGET_Examination_PaperCatalogActivity";
    /**
     * 成绩主界面
     */
    public static final String TARGET_Teacher_ScoreFragment = "TARGET_Teacher_ScoreFragment";
    /**
     * 考试跟踪主界面
     */
    public static final String TARGET_Teacher_TrackFragment = "TARGET_Teacher_TrackFragment";
    /**
     * These TARGET_ constants follow the same pattern as the ones above: the stored text is
     * identical to the field name, so a received string can be compared with equals against the
     * constant.
     */
    public static final String TARGET_Teacher_TrackSearchActivity = "TARGET_Teacher_TrackSearchActivity";
    public static final String TARGET_Teacher_ResultActivity = "TARGET_Teacher_ResultActivity";
    public static final String TARGET_Teacher_MarkScoreFragment = "TARGET_Teacher_MarkScoreFragment";
    public static final String TARGET_Teacher_MarkSearchActivity = "TARGET_Teacher_MarkSearchActivity";
    public static final String TARGET_Teacher_MarkPackageActivity = "TARGET_Teacher_MarkPackageActivity";
    public static final String TARGET_Teacher_RoomTestingFragment = "TARGET_Teacher_RoomTestingFragment";
}
