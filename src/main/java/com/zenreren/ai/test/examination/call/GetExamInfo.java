/*
 * Fetches the exam information for the session. The fifth reply part is DES-decrypted and parsed
 * into the private Result wrapper, and on code 0 its ExamInfo goes to mCallback on the UI thread.
 * A non-zero code goes to an optional ILoginException listener when one is set and the server sent
 * a message; otherwise it becomes a plain failure.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.ExamInfo;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

public class GetExamInfo extends WS<String[], ExamInfo, String> {
	/**
	 * Optional, and null unless setLoginException is called. When it is set, login errors bypass
	 * mCallback.
	 */
	private ILoginException mLoginException;

	public GetExamInfo(){
	}

	public void setLoginException(ILoginException loginException){
		this.mLoginException = loginException;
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
		Result result = JsonUtil.parseJson(plainResult, Result.class);
		int code = result.getCode();
		if (code == 0) {
			final ExamInfo examInfo = result.getData();
			Global.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mCallback == null || mCallback.isCancel()) {
						return;
					}
					mCallback.onSuccess(examInfo, null);
				}
			});
		} else {
			final String msg = result.getMsg();
			// With both a listener and a message, exactly one listener method runs. onLoginExit
			// handles the message about a login from another machine, onAccountLoss handles the
			// message about expiry after long inactivity, and onOtherSituation receives the raw
			// text for anything else. The method then returns, so mCallback is not called, and
			// these posts skip the cancel check.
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
			// Reached only when there is no listener or no message. The failure text carries the
			// code but not the server message.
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

	/**
	 * Typed envelope, so Data is parsed straight into ExamInfo.
	 */
	private static class Result {
		private int Code;
		private String Msg;
		private ExamInfo Data;

		public int getCode() {
			return Code;
		}

		public void setCode(int code) {
			Code = code;
		}

		public String getMsg() {
			return Msg;
		}

		public void setMsg(String msg) {
			Msg = msg;
		}

		public ExamInfo getData() {
			return Data;
		}

		public void setData(ExamInfo data) {
			Data = data;
		}

		@Override
		public String toString() {
			return "Result{" +
					"Code=" + Code +
					", Msg='" + Msg + '\'' +
					", Data=" + Data +
					'}';
		}
	}
}
