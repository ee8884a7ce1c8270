/*
 * Plain data holder for one server configuration entry, read only through getters; what the
 * address, port and type fields mean depends on the service name.
 */
package com.zenreren.ai.test.examination.bean.exam;

/**
 * 服务器配置项（TS_SysConfig 返回列表的一项）
 */
public class ServerInfo {

    //服务名称：FtpServer、FileServer、MarkSysVersion
    private String sServerName;
    //地址（OBS 时为 endPoint）
    private String sServerIP;
    //端口（OBS 时为桶名）
    private String sServerPort;
    //虚拟目录
    private String sServerPath;
    //用户名（加密）
    private String sUserName;
    //密码（加密）
    private String sPassword;
    //类型：FtpServer 0为FTP，1为OBS；MarkSysVersion 1为新阅卷
    private int sServerType;

    public String getsServerName() {
        return sServerName;
    }

    public String getsServerIP() {
        return sServerIP;
    }

    public String getsServerPort() {
        return sServerPort;
    }

    public String getsServerPath() {
        return sServerPath;
    }

    public String getsUserName() {
        return sUserName;
    }

    public String getsPassword() {
        return sPassword;
    }

    /**
     * Despite the s prefix this is an int; its values are read per service name as listed on the
     * field.
     */
    public int getsServerType() {
        return sServerType;
    }
}
