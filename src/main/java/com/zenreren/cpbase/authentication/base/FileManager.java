/*
 * A singleton that keeps the stored login and profile data in step with a JSON file handled by
 * FileUtil. The file holds two objects: authenInfo with credentials, token and ids, and basicInfo
 * with the profile fields. read() copies them into this object's credential fields and into
 * CurrentUser's static fields, write() serialises the same values back, and clearMemory blanks
 * them. setFileName must be called before any read or write has an effect, because it is what
 * creates the FileUtil.
 */
package com.zenreren.cpbase.authentication.base;

import android.util.Log;

import com.zenreren.cpbase.authentication.utils.FileUtil;
import com.zenreren.cpbase.authentication.utils.LogUtil;

import org.json.JSONObject;

public class FileManager {

    /**
     * Key names in the stored JSON; read and write use the same constants, so a saved field loads
     * back under the key it was written with.
     */
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String NAME_THIRD = "name";
    public static final String SET_INFO = "setInfo";
    public static final String OPENID = "openId";

    public static final String DEVICEID = "deviceId";

    public static final String USER_ID = "UserID";
    public static final String USER_NAME = "UserName";
    public static final String GENDER = "Gender";
    public static final String GRADE_ID = "GradeID";
    public static final String GRADE_NAME = "GradeName";

    public static final String GlobalGrade = "GlobalGrade";
    public static final String GROUP_ID = "GroupID";
    public static final String GROUP_NAME = "GroupName";
    public static final String SUBJECT_IDS = "SubjectIDs";
    public static final String SUBJECT_NAMES = "SubjectNames";

    public static final String USER_TYPE = "UserType";
    public static final String USER_CLASS = "UserClass";
    public static final String PHOTOPATH = "PhotoPath";
    public static final String PRE_LOGIN_TIME = "PreLoginTime";
    public static final String PRE_LOGIN_IP = "PreLoginIP";

    public static final String SHORT_NAME = "ShortName";
    public static final String SIGN = "Sign";
    public static final String SCHOOL_ID = "SchoolID";
    public static final String SCHOOL_NAME = "SchoolName";
    public static final String UPDATE_TIME = "UpdateTime";

    public static final String LOGIN_INFO = "LoginInfo";
    public static final String StudyLevel = "StudyLevel";

    public static final String LOCKERSTATE = "LockerState";
    private String account = "";
    private String password = "";
    private String loginThird = "";
    private String setInfo = "";
    private String openId = "";
    private String deviceId = "";
    /**
     * Result of the last read(): 1 loaded, -1 empty file, 0 unreadable or reset after an error;
     * getInstence re-reads while it is not 1.
     */
    private int read = 0;
    private String fileName = "";
    private String address;
    private static FileManager fm;
    /**
     * Null until setFileName, and read, write and resetFile each check it before touching the
     * file.
     */
    private FileUtil fileUtil;
    private final String AUTHRN_INFO = "authenInfo";
    private final String BASIC_INFO = "basicInfo";

    private FileManager() {
        // Runs before setFileName can have been called on this instance, so fileUtil is still null
        // and the state starts at 0.
        read = read();
    }

    /**
     * Exposes the same code that read() returns.
     */
    public int getReadState() {
        return read;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLoginThird() {
        return loginThird;
    }

    public void setLoginThird(String loginThird) {
        this.loginThird = loginThird;
    }

    public String getSetInfo() {
        return setInfo;
    }

    public void setSetInfo(String setInfo) {
        this.setInfo = setInfo;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名
     *
     * @param fileName 存放个人信息的文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        // A new FileUtil replaces the old one, so later reads and writes go to the new file;
        // values already in memory are not reloaded here.
        fileUtil = new FileUtil(fileName);

    }

    /**
     * 获取FileManager类
     *
     * @return 该类的实例
     */
    public static FileManager getInstence() {
        // Created lazily on first use; each call also re-reads the file unless the last read
        // returned 1, so callers see loaded data once a file name is set.
        if (fm == null) {
            fm = new FileManager();
        }
        fm.judjeReadState();
        return fm;
    }

    /**
     * 判断是否已经读了，没读则调read函数读
     */
    private void judjeReadState() {
        if (read != 1) {
            read();
        }
    }

    /**
     * 读取个人信息
     *
     * @return 1 读取成功
     * -1 为空
     * 0 未设置文件、文件读取失败，或出错后已重置文件
     */
    public int read() {
        // With no file set this returns 0 without changing the read state or any loaded value.
        if (fileUtil == null) {
            return 0;
        }

        try {
            JSONObject jsonObject = fileUtil.readAuthenFile();

            if (jsonObject == null) {
                read = 0;
                return 0;
            }

            // An existing but empty JSON object means nothing was saved yet, reported as -1.
            if (jsonObject.length() == 0) {
                read = -1;
                return -1;
            }

            // 读取授权信息
            JSONObject authenInfo = jsonObject.getJSONObject(AUTHRN_INFO);
            // getString throws when a key is missing, which sends the whole read to the catch
            // block; fields assigned before that point keep their new values.
            account = authenInfo.getString(ACCOUNT);
            password = authenInfo.getString(PASSWORD);
            loginThird = authenInfo.getString(NAME_THIRD);
            setInfo = authenInfo.getString(SET_INFO);
            openId = authenInfo.getString(OPENID);

            deviceId = authenInfo.getString(DEVICEID);

            // User id, short name and token are kept in authenInfo rather than basicInfo, and
            // write() puts them back there.
            CurrentUser.UserID = authenInfo.getString(USER_ID);

            CurrentUser.ShortName = authenInfo.getString(SHORT_NAME);
            CurrentUser.Token = authenInfo.getString(TOKEN);

            // 读取基本信息
            JSONObject basicInfo = jsonObject.getJSONObject(BASIC_INFO);
            CurrentUser.UserName = basicInfo.getString(USER_NAME);
            CurrentUser.Gender = basicInfo.getString(GENDER);

            CurrentUser.GradeID = basicInfo.getString(GRADE_ID);
            CurrentUser.GradeName = basicInfo.getString(GRADE_NAME);

            CurrentUser.GroupID = basicInfo.getString(GROUP_ID);
            CurrentUser.GroupName = basicInfo.getString(GROUP_NAME);

            CurrentUser.SubjectIDs = basicInfo.getString(SUBJECT_IDS);
            CurrentUser.SubjectNames = basicInfo.getString(SUBJECT_NAMES);

            // A missing or non-numeric value throws and ends the read.
            CurrentUser.UserType = basicInfo.getInt(USER_TYPE);
            CurrentUser.UserClass = basicInfo.getInt(USER_CLASS);

            CurrentUser.PhotoPath = basicInfo.getString(PHOTOPATH);
            CurrentUser.PreLoginTime = basicInfo.getString(PRE_LOGIN_TIME);

            CurrentUser.PreLoginIP = basicInfo.getString(PRE_LOGIN_IP);
            CurrentUser.Sign = basicInfo.getString(SIGN);

            CurrentUser.SchoolID = basicInfo.getString(SCHOOL_ID);
            CurrentUser.UpdateTime = basicInfo.getString(UPDATE_TIME);

            CurrentUser.LoginInfo = basicInfo.getString(LOGIN_INFO);

            // Only StudyLevel, SchoolName and GlobalGrade are optional: a missing or JSON-null
            // entry becomes an empty string instead of throwing.
            if (!basicInfo.isNull(StudyLevel)) {
                CurrentUser.StudyLevel = basicInfo.getString(StudyLevel);
            } else {
                Log.e("FileManager", "cause by:");
                CurrentUser.StudyLevel = "";
            }

            if (!basicInfo.isNull(SCHOOL_NAME)) {
                CurrentUser.SchoolName = basicInfo.getString(SCHOOL_NAME);
            } else {
                LogUtil.e("未获取到SchoolName信息，将其置为空");
                CurrentUser.SchoolName = "";
            }

            if (!basicInfo.isNull(GlobalGrade)) {
                CurrentUser.GlobalGrade = basicInfo.getString(GlobalGrade);
            } else {
                LogUtil.e("未获取到GlobalGrade信息，将其置为空");
                CurrentUser.GlobalGrade = "";
            }

            read = 1;
            return read;
        } catch (Exception e) {
            System.out.println("-------read--Exception-------");
            e.printStackTrace();
            // After a parse error the file is reset; if that succeeds the state becomes 0,
            // otherwise the method returns the state left by the previous read.
            if (fileUtil.resetFile()) {
                read = 0;
                return read;
            }
        }

        return read;
    }

    /**
     * 刷新更新文件中个人信息
     *
     * @return 是否写入成功
     */
    public boolean write() {
        // Builds the same two-object layout that read() expects, taking credentials from this
        // object and profile data from CurrentUser.
        JSONObject jsonObject = new JSONObject();
        try {
            // 保存授权信息
            JSONObject authenInfo = new JSONObject();
            authenInfo.put(ACCOUNT, account);
            authenInfo.put(PASSWORD, password);
            authenInfo.put(USER_ID, CurrentUser.UserID);
            authenInfo.put(SHORT_NAME, CurrentUser.ShortName);
            authenInfo.put(TOKEN, CurrentUser.Token);
            authenInfo.put(NAME_THIRD, loginThird);
            authenInfo.put(SET_INFO, setInfo);
            authenInfo.put(OPENID, openId);
            authenInfo.put(DEVICEID, deviceId);

            // 保存基本信息
            JSONObject basicInfo = new JSONObject();
            basicInfo.put(USER_NAME, CurrentUser.UserName);
            basicInfo.put(GENDER, CurrentUser.Gender);

            basicInfo.put(GRADE_ID, CurrentUser.GradeID);
            basicInfo.put(GRADE_NAME, CurrentUser.GradeName);
            basicInfo.put(GlobalGrade, CurrentUser.GlobalGrade);

            basicInfo.put(GROUP_ID, CurrentUser.GroupID);
            basicInfo.put(GROUP_NAME, CurrentUser.GroupName);

            basicInfo.put(SUBJECT_IDS, CurrentUser.SubjectIDs);
            basicInfo.put(SUBJECT_NAMES, CurrentUser.SubjectNames);

            basicInfo.put(USER_TYPE, CurrentUser.UserType);
            basicInfo.put(USER_CLASS, CurrentUser.UserClass);

            basicInfo.put(PHOTOPATH, CurrentUser.PhotoPath);
            basicInfo.put(PRE_LOGIN_TIME, CurrentUser.PreLoginTime);

            basicInfo.put(PRE_LOGIN_IP, CurrentUser.PreLoginIP);
            basicInfo.put(SIGN, CurrentUser.Sign);

            basicInfo.put(SCHOOL_ID, CurrentUser.SchoolID);
            basicInfo.put(SCHOOL_NAME, CurrentUser.SchoolName);

            basicInfo.put(UPDATE_TIME, CurrentUser.UpdateTime);
            basicInfo.put(LOGIN_INFO, CurrentUser.LoginInfo);

            basicInfo.put(StudyLevel, CurrentUser.StudyLevel);

            jsonObject.put(AUTHRN_INFO, authenInfo);
            jsonObject.put(BASIC_INFO, basicInfo);
            // Without a file set, the JSON is built but nothing is written and false is returned.
            if (fileUtil != null) {
                return fileUtil.writeAuthenFile(jsonObject.toString());
            }

        } catch (Exception e) {
            System.out.println("-------write--Exception-------");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 清除内存中的个人信息并写入文件
     *
     * @return 是否写入成功
     */
    public boolean writeExit() {
        // Clearing first means the file is overwritten with the blanked values, so the next read
        // loads an empty token; account is not cleared and stays in the file.
        clearMemory();
        return write();
    }

    /**
     * 重置文件
     *
     * @return 是否重置成功
     */
    public boolean resetFile() {
        // Returns what FileUtil.resetFile reports, or false when no file is set.
        if (fileUtil != null) {
            return fileUtil.resetFile();
        } else {
            return false;
        }
    }

    /**
     * 清除个人信息
     */
    public void clearMemory() {
        // account and CurrentUser.DeviceId are left as they are, and the two int fields get -1
        // rather than 0.
        password = "";
        loginThird = "";
        setInfo = "";
        deviceId = "";
        openId = "";

        CurrentUser.Token = "";
        CurrentUser.UserID = "";
        CurrentUser.UserName = "";
        CurrentUser.Gender = "";

        CurrentUser.GradeID = "";
        CurrentUser.GradeName = "";

        CurrentUser.GroupID = "";
        CurrentUser.GroupName = "";
        CurrentUser.SubjectIDs = "";
        CurrentUser.SubjectNames = "";

        CurrentUser.UserType = -1;
        CurrentUser.UserClass = -1;

        CurrentUser.PhotoPath = "";
        CurrentUser.PreLoginTime = "";

        CurrentUser.PreLoginIP = "";
        CurrentUser.ShortName = "";

        CurrentUser.Sign = "";
        CurrentUser.SchoolID = "";
        CurrentUser.SchoolName = "";

        CurrentUser.UpdateTime = "";
        CurrentUser.LoginInfo = "";

        CurrentUser.GlobalGrade = "";
        CurrentUser.StudyLevel = "";
    }
}
