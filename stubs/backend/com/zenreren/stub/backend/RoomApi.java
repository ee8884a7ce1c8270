/*
 * Stand-in for the platform services behind the app's start, sign-in and messages (part of the
 * backend stand-in, see Backend): the user service UserMgr/Login/API/Login.ashx (Login,
 * TokenCheck, GetUserInfo, Logout) over the users of data/base.json; the message steward
 * (sub-systems 200 and 400 over SOAP, PsnMgr/InfoCentre/* device records and its WebSocket
 * address); the steward's WebSocket push server (Java-WebSocket, 127.0.0.1, free port; push()
 * hands a message to a signed-in user as the platform would); and the app update (ApkVersion
 * of both screens points at the package under files/).
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.zenreren.stub.backend.Backend.str;

public class RoomApi {

    /** The update package served under files/ (version 2.0.3, the app is 2.0.2). */
    public static final String APK = "AiApp_TestSys_Android_100_203.apk";

    public static void register(final Backend b) {
        final PushServer push = b.state("RoomPush", PushServer::open);

        b.http("UserMgr/Login/API/Login.ashx", (params, body) -> {
            String method = params.getOrDefault("method", "");
            String token = params.get("token");
            switch (method.toLowerCase()) {
                case "login":
                    return login(b, params.getOrDefault("params", ""));
                case "tokencheck": {
                    JsonObject data = new JsonObject();
                    data.addProperty("result", Users.known(b, token));
                    return reply(0, data);
                }
                case "getuserinfo": {
                    JsonObject user = Users.byToken(b, token);
                    return user == null ? reply(3, null) : reply(0, userInfo(b, user));
                }
                case "logout": {
                    if (token != null) {
                        Users.drop(b, token);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("result", true);
                    return reply(0, data);
                }
                default:
                    return reply(1, null);
            }
        });

        // 消息管家（200）和通知中心（400）都在本服务器上
        b.soap("WS_G_GetSubSystemServerInfo", params -> "<SysID>" + Backend.escape(params.getOrDefault("sysID", ""))
                + "</SysID><WsSvrAddr>" + b.base() + "</WsSvrAddr>");
        b.http("PsnMgr/InfoCentre/GetWebSocketInfo", (params, body) -> result(push.address()));
        b.http("PsnMgr/InfoCentre/AddMobileAccessRecord", (params, body) -> {
            b.data("room").getAsJsonObject("Devices").addProperty(params.get("UserID"), params.get("SessionID"));
            return result(1);
        });
        b.http("PsnMgr/InfoCentre/DeleteMobileAccessRecord", (params, body) -> {
            b.data("room").getAsJsonObject("Devices").remove(params.get("UserID"));
            return result(1);
        });

        for (String screen : new String[]{"StuScreen", "TeaScreen"}) {
            b.data("base").getAsJsonObject(screen).getAsJsonObject("ServerAddr")
                    .addProperty("ApkVersion", b.base() + "files/" + APK);
        }
    }

    /**
     * Hands a message to the user's WebSocket connections as the platform's steward does (code
     * 1004); returns how many connections got it.
     */
    public static int push(Backend b, String userId, String pushType, String content, String androidLink) {
        JsonObject msgData = new JsonObject();
        msgData.addProperty("TotalCount", 1);
        msgData.addProperty("MessageCount", 1);
        msgData.addProperty("MessageContent", content);
        msgData.addProperty("InfoID", "I" + System.nanoTime());
        msgData.addProperty("SysID", "751");
        msgData.addProperty("AndroidLink", androidLink);
        msgData.addProperty("IOSLink", "");
        JsonObject message = new JsonObject();
        message.addProperty("code", 1004);
        message.addProperty("message", "已收到推送");
        message.addProperty("pushtype", pushType);
        message.add("msgdata", msgData);
        return b.state("RoomPush", PushServer::open).send(userId, message.toString());
    }

    /** The users that signed in on the push server (MessageType 1), for tests. */
    public static boolean isConnected(Backend b, String userId) {
        return b.state("RoomPush", PushServer::open).mUsers.containsKey(userId);
    }

    /** Login params: account|password (MD5, hex, reversed)|sysID|machine type|ip|mac|browser. */
    private static String login(Backend b, String params) throws Exception {
        String[] parts = params.split("\\|", -1);
        JsonObject data = new JsonObject();
        JsonObject user = parts.length > 1 ? Users.byId(b, parts[0]) : null;
        if (user != null && encode(user.get("Password").getAsString()).equals(parts[1])) {
            data.addProperty("result", 1);
            data.addProperty("token", Users.signIn(b, parts[0]));
        } else {
            data.addProperty("result", 2);
            data.addProperty("token", "");
        }
        return reply(0, data);
    }

    /** The user's fields as the user service gives them: text URL-encoded. */
    private static JsonObject userInfo(Backend b, JsonObject user) throws Exception {
        String grade = str(user, "Grade");
        JsonObject school = b.data("base").getAsJsonObject("School");
        JsonObject info = new JsonObject();
        info.addProperty("UserID", user.get("UserID").getAsString());
        info.addProperty("UserName", url(str(user, "UserName")));
        info.addProperty("UserType", user.get("UserType").getAsInt());
        info.addProperty("UserClass", user.get("UserType").getAsInt() == 2 ? 2 : 1);
        info.addProperty("Gender", "");
        info.addProperty("GradeID", grade);
        info.addProperty("GradeName", url(grade));
        info.addProperty("GlobalGrade", grade);
        info.addProperty("GroupID", str(user, "Class"));
        info.addProperty("GroupName", url(str(user, "GroupName").isEmpty() ? str(user, "Class") : str(user, "GroupName")));
        info.addProperty("SubjectIDs", "");
        info.addProperty("SubjectNames", "");
        info.addProperty("PhotoPath", url(b.base() + "files/room-header.png"));
        info.addProperty("PreLoginTime", "");
        info.addProperty("PreLoginIP", "");
        info.addProperty("ShortName", "");
        info.addProperty("Sign", "");
        info.addProperty("SchoolID", str(user, "SchoolID"));
        info.addProperty("SchoolName", url(school.get("SchoolName").getAsString()));
        info.addProperty("UpdateTime", "");
        info.addProperty("LoginInfo", "");
        info.addProperty("StudyLevel", "");
        return info;
    }

    private static String url(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static String encode(String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : md5) {
            hex.append(String.format("%02x", x));
        }
        return hex.reverse().toString();
    }

    private static String reply(int error, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.add("data", data);
        return reply.toString();
    }

    private static String result(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("StatusCode", 200);
        reply.addProperty("ErrCode", 0);
        reply.addProperty("Msg", "");
        reply.add("Data", Backend.GSON.toJsonTree(data));
        return reply.toString();
    }

    /**
     * The steward's push server: says 1001 on open; a client's MessageType 1 (connect, with its
     * ClientUserID) is answered 1002, MessageType 2 (heartbeat) 1003.
     */
    static class PushServer extends WebSocketServer implements AutoCloseable {
        final Map<String, WebSocket> mUsers = new ConcurrentHashMap<>();
        private final CountDownLatch mStarted = new CountDownLatch(1);

        PushServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        static PushServer open() {
            PushServer server = new PushServer();
            server.start();
            try {
                if (!server.mStarted.await(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("push server did not start");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return server;
        }

        String address() {
            return "ws://127.0.0.1:" + getPort() + "/";
        }

        int send(String userId, String message) {
            WebSocket conn = mUsers.get(userId);
            if (conn == null || !conn.isOpen()) {
                return 0;
            }
            conn.send(message);
            return 1;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send("{\"code\":1001,\"message\":\"连接成功\"}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            int type = request.has("MessageType") ? request.get("MessageType").getAsInt() : 0;
            if (type == 1 && request.has("ClientUserID")) {
                mUsers.put(request.get("ClientUserID").getAsString(), conn);
                conn.send("{\"code\":1002,\"message\":\"服务器连接成功\"}");
            } else if (type == 2) {
                conn.send("{\"code\":1003,\"message\":\"心跳检测成功\"}");
            } else {
                conn.send("{\"code\":4002,\"message\":\"参数错误\"}");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            mUsers.values().remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }

        @Override
        public void close() throws Exception {
            stop(1000);
        }
    }
}
