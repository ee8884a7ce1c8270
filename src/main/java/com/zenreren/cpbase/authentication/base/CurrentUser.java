/*
 * Holds the logged-in user's profile as public static fields that other code reads and assigns
 * directly. FileManager.read fills these fields from the stored JSON, and FileManager.clearMemory
 * blanks them. When the class loads, each field initializer calls a private getter that asks
 * FileManager to read the file while its test field is still empty, then returns whatever the
 * field holds afterwards.
 */
package com.zenreren.cpbase.authentication.base;

import android.text.TextUtils;

/**
 * Not instantiable; all state is static and shared by the whole process.
 */
public class CurrentUser {

    /**
     * Initializers run in declaration order, so Token is loaded first; that read assigns the other
     * fields as well, and each later initializer keeps that value because its getter returns the
     * very field it initializes. If no file name has been set, the read does nothing and the
     * fields keep null, or 0 for the int fields.
     */
    public static String Token = getToken();
    public static String UserID = getUserID();
    public static String UserName = getUserName();
    public static String Gender = getGender();
    public static String GradeID = getGradeID();
    public static String GradeName = getGradeName();
    public static String GlobalGrade = getGlobalGrade();

    public static String GroupID = getGroupID();
    public static String GroupName = getGroupName();
    public static String SubjectIDs = getSubjectIDs();
    public static String SubjectNames = getSubjectNames();

    /**
     * These two are ints, so before any read they hold 0 rather than null; clearMemory sets them
     * to -1.
     */
    public static int UserType = getUserType();
    public static int UserClass = getUserClass();
    public static String PhotoPath = getPhotoPath();
    public static String PreLoginTime = getPreLoginTime();

    public static String PreLoginIP = getPreLoginIP();
    public static String ShortName = getShortName();
    public static String Sign = getSign();
    public static String SchoolID = getSchoolID();
    public static String SchoolName = getSchoolName();

    public static String UpdateTime = getUpdateTime();
    public static String LoginInfo = getLoginInfo();
    public static String StudyLevel = getStudyLevel();
    /**
     * read() stores the saved device id in FileManager's own deviceId, not here, and clearMemory
     * leaves this field alone.
     */
    public static String DeviceId = getDeviceId();

    /**
     * CurrentUser构造函数
     */
    private CurrentUser() {

    }

    /**
     * 获取Token
     *
     * @return CurrentUser类中Token的值
     */
    private static String getToken() {
        // Token is null during class loading, so this triggers the first read; getInstence already
        // reads once when the last read did not return 1, and the explicit read() here reads the
        // file again.
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return Token;
    }

    /**
     * 获取用户的UserID
     *
     * @return CurrentUser类中UserID的值
     */
    private static String getUserID() {
        // Every getter except getSchoolName tests Token rather than its own field, so once a token
        // is loaded no further read happens even if this field is empty.
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return UserID;
    }

    /**
     * 获取用户名
     *
     * @return CurrentUser类中UserName的值
     */
    private static String getUserName() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return UserName;
    }

    /**
     * 获取性别
     *
     * @return CurrentUser类中Gender的值
     */
    private static String getGender() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return Gender;
    }

    /**
     * 获取用户的GradeID
     *
     * @return CurrentUser类中GradeID的值
     */
    private static String getGradeID() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return GradeID;
    }

    /**
     * 获取用户的GradeName
     *
     * @return CurrentUser类中GradeName的值
     */
    private static String getGradeName() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return GradeName;
    }

    /**
     * 获取用户的GlobalGrade
     *
     * @return CurrentUser类中GlobalGrade的值
     */
    private static String getGlobalGrade() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return GlobalGrade;
    }

    /**
     * 获取用户GroupID
     *
     * @return CurrentUser类中的GroupID的值
     */
    private static String getGroupID() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return GroupID;
    }

    /**
     * 获取用户的GroupName
     *
     * @return CurrentUser类中GroupName的值
     */
    private static String getGroupName() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return GroupName;
    }

    /**
     * 获取用户的SubjectIDs
     *
     * @return CurrentUser类中SubjectIDs的值
     */
    private static String getSubjectIDs() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return SubjectIDs;
    }

    /**
     * 获取用户的SubjectNames
     *
     * @return CurrentUser类中SubjectNames的值
     */
    private static String getSubjectNames() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return SubjectNames;
    }

    /**
     * 获取用户的UserType
     *
     * @return CurrentUser类中UserType的值
     */
    private static int getUserType() {
        // Before any read has set it, this returns the int default 0.
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return UserType;
    }

    /**
     * 获取用户的UserClass
     *
     * @return CurrentUser类中的UserClass的值
     */
    private static int getUserClass() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return UserClass;
    }

    /**
     * 获取用户头像存储路径
     *
     * @return CurrentUser类中PhotoPath的值（头像存放路径）
     */
    private static String getPhotoPath() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return PhotoPath;
    }

    /**
     * 获取用户的PreLoginTime
     *
     * @return CurrentUser类中PreLoginTime的值
     */
    private static String getPreLoginTime() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return PreLoginTime;
    }

    /**
     * 获取用户的PreLoginIP
     *
     * @return CurrentUser类中PreLoginIP的值
     */
    private static String getPreLoginIP() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return PreLoginIP;
    }

    /**
     * 获取用户的简称
     *
     * @return CurrentUser类中ShortName的值
     */
    private static String getShortName() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return ShortName;
    }

    /**
     * 获取用户的Sign
     *
     * @return CurrentUser类中Sign的值
     */
    private static String getSign() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return Sign;
    }

    /**
     * 获取用户的SchoolID
     *
     * @return CurrentUser类中SchoolID的值
     */
    private static String getSchoolID() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return SchoolID;
    }

    /**
     * 获取用户的SchoolName
     *
     * @return CurrentUser类中SchoolName的值
     */
    private static String getSchoolName() {
        // Tests SchoolName itself, so a stored profile without a school name, which read() turns
        // into an empty string, makes this initializer trigger another read.
        if (TextUtils.isEmpty(SchoolName)) {
            FileManager.getInstence().read();
        }
        return SchoolName;
    }

    /**
     * 获取用户的UpdateTime
     *
     * @return CurrentUser类中UpdateTime的值
     */
    private static String getUpdateTime() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return UpdateTime;
    }

    /**
     * 获取用户的LoginInfo
     *
     * @return CurrentUser类中LoginInfo的值
     */
    private static String getLoginInfo() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return LoginInfo;
    }

    /**
     * 获取用户的StudyLevel
     *
     * @return CurrentUser类中的StudyLevel的值（学段）
     */
    private static String getStudyLevel() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return StudyLevel;
    }

    /**
     * 获取用户的DeviceId
     *
     * @return CurrentUser类中的DeviceId的值
     */
    private static String getDeviceId() {
        if (TextUtils.isEmpty(Token)) {
            FileManager.getInstence().read();
        }
        return DeviceId;
    }

}
