/*
 * Opens a session with the server. It reads an RSA public key from the reply, creates a fresh DES
 * key, and publishes the DES key and its RSA-encrypted form through DataCache for later calls.
 * Disconnect, FaceRecognition and the Get* calls decrypt with DataCache.sDES_secret, and
 * GetServerTime sends DataCache.sSecret, so this call must succeed before any of them. Results
 * reach mCallback on the UI thread as (isOk, msg).
 */
package com.zenreren.ai.test.examination.call;

import android.util.Xml;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.JReturn;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateConnect extends WS<String[], Boolean, String> {
	public String mRSA_modulus;
	public String mRSA_exponent;

	@Override
	public void request(final String address, final String[] paramArray) {
		WsCall.getInstance().call(address, paramArray, this);
	}

	@Override
	public void onCallSuccess(final String[] resultList) {
		// The reply must have exactly five parts: index 1 carries the key XML and index 4 carries
		// the JSON status.
		if (resultList.length != 5) {
			onCallFail("data length error");
			return;
		}
		if (!parse(resultList[1])) {
			onCallFail("parse public key error");
			return;
		}
		DataCache.sDES_secret = DataSecretUtil.generateDesSecret(); // 生成DES密钥
		String desSecret = DataSecretUtil.formatDesSecret(DataCache.sDES_secret);
		DataCache.sSecret = DataSecretUtil.rsaPublicEncrypt(mRSA_modulus, mRSA_exponent, desSecret);
		// Unlike the other calls, this status is read as plain JSON and is not DES-decrypted,
		// because the DES key is only created here on the client.
		final JReturn result = JsonUtil.parseJson(resultList[4], JReturn.class);
		final int code = result.getCode();
		final String msg = result.getMsg();
		// Only code 0 counts as success. A non-zero code still goes to onSuccess, with isOk false
		// and the server message, and not to onFailure.
		final boolean isOk = (code == 0);
		Global.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null || mCallback.isCancel()) {
					return;
				}
				mCallback.onSuccess(isOk, msg);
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

	private boolean parse(final String xml) {
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes());
			parser.setInput(is, "UTF-8");
			// Visits every start tag. A later Modulus or Exponent tag overwrites an earlier one.
			// The method returns true once the document ends, whether or not both tags appeared.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("Modulus".equalsIgnoreCase(name)) {
					mRSA_modulus = parser.nextText();
				} else if ("Exponent".equalsIgnoreCase(name)) {
					mRSA_exponent = parser.nextText();
				}
			}
			return true;
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
