/*
 * Loads the server configuration list and applies it. The decrypted reply is parsed as a list of
 * ServerInfo and the credentials are decoded. Matching entries set up the file-transfer client and
 * set flags in DataCache. Success is reported only when exactly two recognized entries were
 * counted.
 */
package com.zenreren.ai.test.examination.call;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.ServerInfo;
import com.zenreren.ai.test.examination.dao.file.FtpFileTransfer;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.obs.ObsFileTransfer;

import java.util.ArrayList;

public class GetSysConfig extends WS<String[], Void, String> {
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
		ArrayList<ServerInfo> configList = JsonUtil.parseJson(plainResult, new TypeToken<ArrayList<ServerInfo>>() {
		});
		String name, userName, pwd;
		int type, count = 0;
		for (ServerInfo info : configList) {
			name = info.getsServerName();
			String ip = info.getsServerIP();
			String port = info.getsServerPort();
			String path = info.getsServerPath();
			userName = info.getsUserName();
			pwd = info.getsPassword();
			type = info.getsServerType();
			// Credentials are Base64-decoded as UTF-8 and then passed through
			// EncryptUtil.DecryptCode. Empty or null values are left as they are.
			if (!TextUtils.isEmpty(userName)) {
				userName = EncryptUtil.DecryptCode("", Base64DecoderUtil.decode(userName, "UTF-8"));
			}
			if (!TextUtils.isEmpty(pwd)) {
				pwd = EncryptUtil.DecryptCode("", Base64DecoderUtil.decode(pwd, "UTF-8"));
			}
			// An FtpServer entry with type 0 selects FTP and calls FtpFileTransfer.init with the
			// path. Any other type selects OBS, sets sSupportObs and calls ObsFileTransfer.init
			// without the path.
			if (TextUtils.equals("FtpServer", name)) {
				if(type == 0){ // ftp
					DataCache.sSupportObs = false;
					FtpFileTransfer.init(ip, port, userName, pwd, path);
				}else{ // obs
					DataCache.sSupportObs = true;
					ObsFileTransfer.init(ip, port, userName, pwd);
				}
				++count;
			} else if (TextUtils.equals("FileServer", name)) {

			} else if (TextUtils.equals("MarkSysVersion", name)) {
				// MarkSysVersion sets sIsNewMark only when its type is 1. FileServer entries are
				// read but change nothing and are not counted.
				DataCache.sIsNewMark = (type == 1);
				++count;
			}
		}
		// The count rises once for each FtpServer or MarkSysVersion entry, so one of each gives 2
		// and success. A list that lacks either entry, or has extra copies, fails with the
		// incomplete-data message, but any init calls and flags already applied stay in effect.
		if (count == 2) {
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
			onCallFail("数据获取不完整");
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
