/*
 * Sends a request for one exam to the address in DataCache.sZmqAddress, using either the exam held
 * in DataCache.sOutSideTest or an exam ID passed in. The no-argument request looks up that exam
 * ID, the one-argument form builds a five-element parameter array from cached values, and the
 * two-argument form hands the array to the WsCall singleton.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

public class Heartbeat extends WS<String[], Void, String> {
    public void request() {
        // With no exam cached there is no exam ID to send, so the call returns quietly without
        // contacting the server.
        if (DataCache.sOutSideTest == null) {
            return;
        }

        String examID = DataCache.sOutSideTest.getExamInfo().getExamID();
        request(examID);
    }

    public void request(String examID) {
        String p0 = "TS_TestNet";
        String p1 = DataCache.sSecret;
        String p2 = Constant.sUserID;
        String p3 = examID;
        // The fifth slot holds a value produced by DataSecretUtil.desEncrypt with the same cached
        // DES key that the other calls use to decrypt replies.
        String p4 = DataSecretUtil.desEncrypt("", DataCache.sDES_secret);

        // The order of the elements matters, because WsCall receives them as one ordered array.
        String[] params = new String[]{p0, p1, p2, p3, p4};
        request(DataCache.sZmqAddress, params);
    }

    @Override
    public void request(String address, String[] params) {
        // This object is passed as the listener, so its onCallSuccess and onCallFail receive the
        // result.
        WsCall.getInstance().call(address, params, this);
    }

    @Override
    public void onCallSuccess(String[] strings) {

    }

    @Override
    public void onCallFail(String errorMsg) {

    }
}
