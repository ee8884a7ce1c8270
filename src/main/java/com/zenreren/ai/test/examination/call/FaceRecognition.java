package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.dao.ws.WsParamCallback;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

/**
 * Sends a face-recognition request with a 60-second timeout. It returns the server's similarity
 * score as a double, decrypted from the fifth part of the reply with the session DES key.
 */
public class FaceRecognition extends WS<String[], Double, String> {
	@Override
	public void request(final String address, final String[] paramArray) {
		WsCall.getInstance().call(address, paramArray, 60 * 1000, new WsParamCallback() {
			@Override
			public boolean isParamFromLocal(int index) {
				// Only parameter index 4 answers true to isParamFromLocal; the other four are not
				// flagged.
				return index == 4;
			}
		}, this);
	}

	@Override
	public void onCallSuccess(final String[] resultList) {
		if (resultList.length != 5) {
			onCallFail("data length error");
			return;
		}
		// The plain text must be a number. Otherwise Double.parseDouble throws
		// NumberFormatException, which escapes before any callback is posted.
		double like = Double.parseDouble(DataSecretUtil.desDecrypt(resultList[4], DataCache.sDES_secret));
		Global.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null || mCallback.isCancel()) {
					return;
				}
				mCallback.onSuccess(like, null);
			}
		});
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
