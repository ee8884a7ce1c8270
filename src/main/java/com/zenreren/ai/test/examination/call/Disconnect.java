/*
 * Ends the server session. The fifth part of the reply is DES-decrypted with the session key from
 * DataCache, parsed as a JReturn, and reported to mCallback on the UI thread.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.JReturn;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

public class Disconnect extends WS<String[], Void, String> {
	@Override
	public void request(final String address, final String[] paramArray) {
		WsCall.getInstance().call(address, paramArray, this);
	}

	@Override
	public void onCallSuccess(final String[] resultList) {
		// A reply without exactly five parts is treated as a failure before decryption is tried.
		if (resultList.length != 5) {
			onCallFail("data length error");
			return;
		}
		String plainResult = DataSecretUtil.desDecrypt(resultList[4], DataCache.sDES_secret);
		JReturn result = JsonUtil.parseJson(plainResult, JReturn.class);
		int code = result.getCode();
		// Code 0 yields onSuccess with no payload. Any other code becomes a failure message that
		// joins the code and the server text; for example, code 3 with message m gives "error
		// code: 3m".
		if (code == 0) {
			Global.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCallback == null || mCallback.isCancel()) {
						return;
					}
					mCallback.onSuccess(null, null);
				}
			});
		} else {
			onCallFail("error code: " + code + "" + result.getMsg());
		}
	}

	@Override
	public void onCallFail(final String message) {
		Global.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null || mCallback.isCancel()) {
					return;
				}
				mCallback.onFailure(message);
			}
		});
	}
}
