/*
 * Stores and reads the base platform address. The saved preference wins and the system property is
 * the fallback, and both paths go through format, so callers always get either "" or an address
 * with a scheme and a trailing slash.
 */
package com.zenreren.cpbase.authentication.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 基础平台地址：登录界面中填写后保存在"cpbase_address"配置中；未填写时取系统属性
 * "cpbase.base.address"（部署或运行时指定）。地址以"/"结尾。
 */
public class AddressOperater {

    private static final String NAME = "cpbase_address";
    private static final String KEY = "base_address";
    public static final String PROPERTY = "cpbase.base.address";

    private Context mContext;

    public AddressOperater(Context context) {
        // Keeping the application context avoids holding on to an activity when one is passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return 基础平台地址，没有设置时为""
     */
    public String getBaseAddress() {
        String address = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, null);
        if (TextUtils.isEmpty(address)) {
            address = System.getProperty(PROPERTY, "");
        }
        return format(address);
    }

    public void setBaseAddress(String address) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, format(address));
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getBaseAddress call straight after sees the new value.
        editor.apply();
    }

    /**
     * "127.0.0.1:8080" becomes "http://127.0.0.1:8080/".
     */
    private static String format(String address) {
        if (address == null) {
            return "";
        }
        address = address.trim();
        if (address.isEmpty()) {
            return "";
        }
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        if (!address.endsWith("/")) {
            address = address + "/";
        }
        return address;
    }
}
