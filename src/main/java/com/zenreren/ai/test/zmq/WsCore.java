/*
 * Client for a ZeroMQ request/reply service. Each request runs as a task on Global.submit, opens a
 * new REQ socket on the shared context, and sends the parameters plus this device's id as one
 * multipart message. Progress is reported through IWsCall on that background thread: onConnect
 * first, then onResponse only if the connect succeeded. The socket is closed when the task
 * finishes. release ends the shared context on another task; once it has run, requests return at
 * once without any callback.
 */
package com.zenreren.ai.test.zmq;

import android.content.Context;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NetworkState;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

public class WsCore {
    /**
     * Every outgoing frame is encoded and every reply frame decoded with this charset.
     */
    public static final String CHARSET_NAME = "UTF-16LE";
    /**
     * Milliseconds; used whenever the caller passes a timeout of zero or less.
     */
    private static final int TIME_OUT = 20000;// 超时时间
    private ZMQ.Context mContext;
    private String mDeviceId;
    private Context mCtx;

    public WsCore(Context ctx, String deviceId) {
        mCtx = ctx;
        mDeviceId = deviceId;
        mContext = ZMQ.context(1);
    }

    /**
     * Passes 0, so the 20-second default applies.
     */
    public void request(String addr, String[] param, IWsCall call) {
        requestWithCharset(addr, param, 0, call);
    }

    public void requestWithCharset(final String addr, final String[] param, final int timeOut,
                                            final IWsCall call) {
        // A null context means release has already run; the request is dropped silently.
        if (mContext == null) {
            return;
        }
        Global.submit(new Runnable() {
            @Override
            public void run() {
                ZMQ.Socket socket;
                // Status 0 means success and 1 means failure, both here and in onResponse.
                if (!NetworkState.hasNetwork(mCtx)) {
                    if (call != null)
                        call.onConnect(1, "network error");// 无网络
                } else {
                    socket = createSocket(CHARSET_NAME, timeOut <= 0 ? TIME_OUT : timeOut); // 默认超时时间20秒
                    if (socket.connect(addr)) {// 连接成功
                        if (call != null)
                            call.onConnect(0, "");
                        // The device id becomes the last frame: {"a","b"} is sent as
                        // {"a","b",deviceId}.
                        String[] param2 = new String[param.length + 1];
                        System.arraycopy(param, 0, param2, 0, param.length);
                        param2[param2.length - 1] = mDeviceId;
                        // start runs synchronously on this task, so the disconnect and close below
                        // happen only after the reply, a timeout or an error.
                        new Request(socket, param2, CHARSET_NAME, call).start();
                    } else if (call != null)
                        call.onConnect(1, "connect error");// 连接失败
                    socket.disconnect(addr);
                    socket.close();
                }

            }
        });
    }

    private ZMQ.Socket createSocket(String charsetName, int timeOut) {
        ZMQ.Socket socket = mContext.socket(ZMQ.REQ);
        // Linger 0 makes close and context termination discard undelivered messages instead of
        // waiting for them.
        socket.setLinger(0);
        socket.setSendTimeOut(timeOut);
        socket.setReceiveTimeOut(timeOut);
        return socket;
    }

    public void release() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    try {
                        mContext.term();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mContext = null;
                }
            }
        });
    }

    public interface IWsCall {
        void onConnect(int statusCode, String msg);

        void onResponse(int statusCode, String[] resultArr, String msg);

        /**
         * When this returns true for index i, parameter i is treated as a file path, and the
         * file's text is sent instead. It is also asked about the index of the appended device id.
         */
        boolean isParamFromLocal(int index);
    }

    private static class Request {
        private String[] param;
        private String charsetName;
        private ZMQ.Socket socket;
        private IWsCall call;

        public Request(ZMQ.Socket socket, String[] param, String charsetName, IWsCall call) {
            this.socket = socket;
            this.param = param;
            this.charsetName = charsetName;
            this.call = call;
        }

        public void start() {
            try {
                ZMsg req = new ZMsg();
                String str;
                byte[] bytes;
                int i = 0;
                for (String s : param) {
                    // A null parameter is sent as an empty frame.
                    str = s == null ? "" : s;
                    if (this.call.isParamFromLocal(i))
                        str = getContent(str);
                    bytes = str.getBytes(charsetName);
                    req.add(new ZFrame(bytes));
                    i++;
                }
                // send returns false when the message cannot go out, for example after the send
                // timeout.
                boolean b = req.send(socket);
                if (!b) {// 请求发送失败
                    if (call != null)
                        call.onResponse(1, null, "request error");
                    return;
                }
                // 发送成功，等待接收数据
                ZMsg msg = ZMsg.recvMsg(socket);
                if (msg == null) {
                    if (call != null)
                        call.onResponse(1, null, "request timeout");
                    return;
                }
                int size = msg.size();
                // An empty reply still counts as success, with a null result array.
                if (size == 0) {
                    if (call != null)
                        call.onResponse(0, null, "");
                } else {
                    String[] rs = new String[size];
                    int index = 0;
                    // Frames are decoded in order, so rs[k] is the k-th reply frame.
                    for (ZFrame frame : msg) {
                        bytes = frame.getData();
                        str = new String(bytes, charsetName);
                        rs[index] = str;
                        index++;
                    }
                    if (call != null)
                        call.onResponse(0, rs, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (call != null)
                    call.onResponse(1, null, "io exception");
            }
        }

        /**
         * Reads the file as text in the platform charset and appends "\n" after every line, so a
         * file with lines a and b yields "a\nb\n". On an I/O error it returns whatever was read,
         * possibly an empty string, and that text is still sent.
         */
        private String getContent(String str) {
            String line;
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            try {
                reader = new BufferedReader(new FileReader(str));
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }
    }
}
