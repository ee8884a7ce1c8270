/*
 * Queries the server clock. The no-argument request takes the exam ID from DataCache.sOutSideTest.
 * The one-argument form builds the five-part parameter array and sends it to
 * DataCache.sZmqAddress. The fifth part of the reply is decrypted into a time string.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

import java.util.Date;

public class GetServerTime extends WS<String[], String, String> {

	public GetServerTime() {
	}

	public void request(){
		request(DataCache.sOutSideTest.getExamInfo().getExamID());
	}

	public void request(String examId){
		// The slots go in this order: operation name, session secret from CreateConnect, user ID,
		// exam ID, then a DES-encrypted empty body.
		final String[] paramArray = {
				"TS_ServerTime",
				DataCache.sSecret,
				Constant.sUserID,
				examId,
				DataSecretUtil.desEncrypt("", DataCache.sDES_secret)
		};
		request(DataCache.sZmqAddress, paramArray);
	}

	@Override
	public void request(final String address, final String[] paramArray) {
		WsCall.getInstance().call(address, paramArray, this);
	}

	@Override
	public void onCallSuccess(final String[] resultList) {
		if (resultList.length != 5) {
			onCallFail("data length error");
			return;
		}
		String plainResult = DataSecretUtil.desDecrypt(resultList[4], DataCache.sDES_secret);
		if (plainResult != null) {
			// Parsing and then reformatting with the same pattern normalizes the server text. Both
			// the string and the Date go to onSuccess.
			final Date serverDate = Util.parseDate(plainResult, "yyyy/MM/dd HH:mm:ss");
			final String serverTimeStr = Util.formatDate(serverDate, "yyyy/MM/dd HH:mm:ss");
			Global.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCallback == null || mCallback.isCancel()) {
						return;
					}
					mCallback.onSuccess(serverTimeStr, serverDate);
				}
			});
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
