/*
 * Wraps one server reply made of a code, a message and an encoded payload, and interprets the
 * code. isRight returns true only for code 8200, and for 8502 it also posts the registered
 * token-loss callback to the UI thread. getData Base64-decodes the payload and then decrypts it
 * with the caller's key.
 */
package com.zenreren.ai.test.base.bean;

import com.zenreren.ai.test.base.base.OnTokenLoseCallback;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;

public class WsData {

    private String Code;
    private String Msg;
    private String Data;

    /**
     * One static slot shared by all instances; the last call to setOnTokenLoseCallback wins.
     */
    private static OnTokenLoseCallback sOnTokenLoseCallback;

    public static void setOnTokenLoseCallback(OnTokenLoseCallback onTokenLoseCallback) {
        sOnTokenLoseCallback = onTokenLoseCallback;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getData(String key) {
        String base64 = Base64DecoderUtil.decode(Data,"UTF-8");
        return EncryptUtil.DecryptCode(key,base64);
    }

    public void setData(String data) {
        Data = data;
    }

    public boolean isRight() {
        // Constant-first equals keeps a null Code from throwing; a null Code falls to the final
        // branch and yields false.
        if ("8502".equals(Code)) {
            if (sOnTokenLoseCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sOnTokenLoseCallback.onTokenLose();
                    }
                });
            }
            return false;
        } else if("8200".equals(Code)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        return "WsData{" +
                "Code='" + Code + '\'' +
                ", Msg='" + Msg + '\'' +
                ", Data='" + Data + '\'' +
                '}';
    }
}
