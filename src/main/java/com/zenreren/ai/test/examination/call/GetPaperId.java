/*
 * Asks the server for a paper ID with a 60-second timeout and no parameter callback, then
 * DES-decrypts and parses the fifth reply part as a JReturn. Accepted codes pass the data string
 * and the code itself to mCallback on the UI thread. Other codes follow the same
 * listener-or-failure path as GetExamInfo.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.JReturn;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

public class GetPaperId extends WS<String[], String, String> {
	private ILoginException mLoginException;

	public GetPaperId(){
	}

	public void setLoginException(ILoginException loginException){
		this.mLoginException = loginException;
	}

	@Override
	public void request(final String address, final String[] paramArray) {
		WsCall.getInstance().call(address, paramArray, 60 * 1000, null, this);
	}

	@Override
	public void onCallSuccess(String[] resultList) {
		if (resultList.length != 5) {
			onCallFail("data length error");
			return;
		}
		String plainResult = DataSecretUtil.desDecrypt(resultList[4], DataCache.sDES_secret);
		JReturn result = JsonUtil.parseJson(plainResult, JReturn.class);
		final int code = result.getCode();
		// Codes 0 and 10 through 13 all count as success. The code is passed as the second
		// argument so the caller can tell them apart; for example, code 12 arrives as
		// onSuccess(paperId, 12).
		if (code == 0 || code == 10 || code == 11 || code == 12 || code == 13) {
			final String paperId = result.getData();
			Global.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCallback == null || mCallback.isCancel()) {
						return;
					}
					mCallback.onSuccess(paperId, code);
				}
			});
		} else {
			final String msg = result.getMsg();
			// Login-related messages go only to the listener, and then the method returns. Without
			// a listener or a message, the failure text carries only the code.
			if(mLoginException != null && msg != null){
				if(msg.equals("该账号已经在其他机器登录")){
					Global.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoginException.onLoginExit();
						}
					});
				}else if(msg.equals("该账号太长时间未活动，已经失效")){
					Global.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoginException.onAccountLoss();
						}
					});
				}else{
					Global.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoginException.onOtherSituation(msg);
						}
					});
				}
				return;
			}
			onCallFail("error code: " + code);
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
