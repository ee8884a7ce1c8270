/*
 * Stand-in for the exam server that the examination package talks to (part of the backend
 * stand-in, see Backend): a ZeroMQ REP peer on 127.0.0.1 speaking what WsCore/WsCall send
 * (UTF-16LE frames, the device id last; five reply frames, the last one DES-encrypted JSON with the
 * key the client handed over RSA-encrypted after TS_Connect), every TS_* command of
 * examination.call, ReadyProxy, AnswerProxy and SubmitPaperData, keeping the answers and state it
 * is sent in the "exam" data. File storage is an Apache FtpServer (FTP) or the Backend's files/
 * path (OBS, path-style bucket "files"), chosen by the "storage" entry of the data as GetSysConfig
 * chooses on the client.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class ExamApi {

    private static final String LOGIN_EXIT = "该账号已经在其他机器登录";
    private static final Charset UTF16 = Charset.forName("UTF-16LE");

    public static void register(final Backend b) {
        // OBS: HEAD/PUT of the bucket itself; objects go through the Backend's files/ path
        b.http("files", (params, body) -> "");
    }

    /** The exam server's address ("tcp://127.0.0.1:PORT"), what NetServerAddr hands to ReadyActivity. */
    public static String zmqAddress(Backend b) {
        return b.state("exam-zmq", () -> new ExamServer(b)).address();
    }

    /** A student's record for one exam in the "exam" data, made on first use. */
    public static JsonObject student(Backend b, String userId, String examId) {
        JsonObject students = b.data("exam").getAsJsonObject("students");
        synchronized (students) {
            String key = userId + "@" + examId;
            if (!students.has(key)) {
                JsonObject record = new JsonObject();
                record.addProperty("stuTestTimes", 0);
                record.add("process", new JsonArray());
                students.add(key, record);
            }
            return students.getAsJsonObject(key);
        }
    }

    private static Ftp ftp(Backend b) {
        return b.state("exam-ftp", () -> new Ftp(b.data("exam").getAsJsonObject("ftp")));
    }

    /** The ZeroMQ REP side: one thread answering one request at a time. */
    static class ExamServer implements AutoCloseable {
        private final Backend mBackend;
        private final ZContext mContext = new ZContext();
        private final ZMQ.Socket mSocket;
        private final String mAddress;
        private final KeyPair mKeyPair;
        private final Map<String, String> mKeys = new ConcurrentHashMap<>();
        private volatile boolean mRunning = true;
        private final Thread mThread;

        ExamServer(Backend backend) {
            mBackend = backend;
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                mKeyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            mSocket = mContext.createSocket(SocketType.REP);
            mSocket.setReceiveTimeOut(200);
            int port = mSocket.bindToRandomPort("tcp://127.0.0.1");
            mAddress = "tcp://127.0.0.1:" + port;
            mThread = new Thread(this::loop, "exam-zmq");
            mThread.setDaemon(true);
            mThread.start();
        }

        String address() {
            return mAddress;
        }

        private void loop() {
            while (mRunning) {
                ZMsg request;
                try {
                    request = ZMsg.recvMsg(mSocket);
                } catch (Exception e) {
                    break;
                }
                if (request == null) {
                    continue;
                }
                String[] frames = new String[request.size()];
                int i = 0;
                for (ZFrame frame : request) {
                    frames[i++] = new String(frame.getData(), UTF16);
                }
                String[] reply;
                try {
                    reply = answer(frames);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = new String[]{frames.length > 0 ? frames[0] : "", "", "", "", ""};
                }
                ZMsg response = new ZMsg();
                for (String frame : reply) {
                    response.add(new ZFrame(frame.getBytes(UTF16)));
                }
                response.send(mSocket);
            }
        }

        /** frames: command, secret, user id, exam id, data, device id */
        private String[] answer(String[] f) throws Exception {
            String cmd = f[0];
            String userId = f[2];
            String examId = f[3];
            String data = f[4];
            String device = f[f.length - 1];
            JsonObject exam = mBackend.data("exam");
            JsonObject record = student(mBackend, userId, examId);
            if ("TS_Connect".equals(cmd)) {
                JsonObject user = JsonParser.parseString(data).getAsJsonObject();
                synchronized (record) {
                    record.addProperty("device", device);
                    record.addProperty("connected", true);
                    record.add("user", user);
                }
                JsonObject result = new JsonObject();
                result.addProperty("Code", 0);
                result.addProperty("Msg", "连接成功");
                return new String[]{cmd, publicKeyXml(), userId, examId, result.toString()};
            }
            String key = key(f[1]);
            String plain = data.isEmpty() ? "" : DataSecretUtil.desDecrypt(data, key);
            Object out;
            synchronized (record) {
                out = command(cmd, exam, record, userId, examId, plain, device);
                log(record, cmd);
            }
            String json = out instanceof String ? (String) out : out.toString();
            return new String[]{cmd, "", userId, examId, DataSecretUtil.desEncrypt(json, key)};
        }

        private Object command(String cmd, JsonObject exam, JsonObject record, String userId,
                               String examId, String plain, String device) throws Exception {
            JsonObject examData = exam.getAsJsonObject("exams").getAsJsonObject(examId);
            boolean otherDevice = record.has("device") && !device.equals(record.get("device").getAsString());
            switch (cmd) {
                case "TS_ServerTime":
                    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                case "TS_SysConfig":
                    return sysConfig(exam).toString();
                case "TS_FLike": {
                    JsonObject photos = JsonParser.parseString(plain).getAsJsonObject();
                    boolean both = !photos.get("sSource").getAsString().isEmpty()
                            && !photos.get("sDes").getAsString().isEmpty();
                    return both ? exam.get("similarity").getAsString() : "0";
                }
                case "TS_TestNet":
                    return result(0, "", null);
                case "TS_DisCon":
                    record.addProperty("connected", false);
                    return result(0, "", null);
                default:
                    break;
            }
            if (examData == null) {
                return result(1, "考试不存在", null);
            }
            if (otherDevice) {
                return result(1, LOGIN_EXIT, null);
            }
            switch (cmd) {
                case "TS_TestInfo": {
                    JsonObject info = examData.getAsJsonObject("ExamInfo").deepCopy();
                    info.add("stuTestTimes", record.get("stuTestTimes"));
                    return result(0, "", info);
                }
                case "TS_DownPaperM": {
                    int times = Integer.parseInt(plain.trim());
                    int canTestTimes = examData.getAsJsonObject("ExamInfo").get("CanTestTimes").getAsInt();
                    if (times > canTestTimes) {
                        return result(1, "超过考试次数", null);
                    }
                    String paperId = examData.get("PaperID").getAsString();
                    preparePaper(examId, paperId, userId, times, examData.get("Paper").getAsString());
                    return result(0, "", paperId);
                }
                case "TS_StartTest": {
                    JsonObject test = JsonParser.parseString(plain).getAsJsonObject();
                    record.add("test", test);
                    record.addProperty("stuTestTimes", test.getAsJsonObject("examInfo").get("stuTestTimes").getAsInt());
                    return result(0, "", null);
                }
                case "TS_ResumeTest": {
                    if (!record.has("test")) {
                        return result(1, "没有进行中的考试", null);
                    }
                    // The attempt's paper stays where the client downloads it from.
                    JsonObject test = record.getAsJsonObject("test");
                    preparePaper(examId, test.get("sPaperID").getAsString(), userId,
                            test.getAsJsonObject("examInfo").get("stuTestTimes").getAsInt(),
                            examData.get("Paper").getAsString());
                    return result(0, "", test);
                }
                case "TS_SaveState":
                    record.add("test", JsonParser.parseString(plain));
                    return result(0, "", null);
                case "TS_Submit":
                    record.add("submitted", JsonParser.parseString(plain));
                    record.remove("test");
                    return result(0, "", null);
                case "TS_ReadData":
                    record.add("mark", JsonParser.parseString(plain));
                    return result(0, "", null);
                case "TS_AnsPoint":
                    record.add("answerTime", JsonParser.parseString(plain));
                    return result(0, "", null);
                case "TS_ProcessData":
                    record.getAsJsonArray("process").add(JsonParser.parseString(plain));
                    return result(0, "", null);
                default:
                    return result(1, "未知命令 " + cmd, null);
            }
        }

        /** The personal paper of one attempt, put where FTP and OBS clients look for it. */
        private void preparePaper(String examId, String paperId, String userId, int times,
                                  String template) throws Exception {
            byte[] paper = Files.readAllBytes(new File(new File(Backend.DATA, "files"), template).toPath());
            String path = "Papers/" + examId + "/" + paperId + "/paper-" + userId + "-" + times + ".xml";
            mBackend.files().put(path, paper);
            Ftp ftp = ftp(mBackend);
            File file = new File(new File(ftp.home, ftp.virtualPath), path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), paper);
        }

        private JsonArray sysConfig(JsonObject exam) {
            JsonArray list = new JsonArray();
            boolean obs = "obs".equals(exam.get("storage").getAsString());
            Ftp ftp = ftp(mBackend);
            JsonObject storage = new JsonObject();
            storage.addProperty("sServerName", "FtpServer");
            if (obs) {
                // ObsFileTransfer.init(endPoint, bucket, ak, sk)
                storage.addProperty("sServerIP", mBackend.base().replaceAll("/$", ""));
                storage.addProperty("sServerPort", "files");
                storage.addProperty("sServerType", 1);
            } else {
                storage.addProperty("sServerIP", "127.0.0.1");
                storage.addProperty("sServerPort", String.valueOf(ftp.port));
                storage.addProperty("sServerPath", ftp.virtualPath);
                storage.addProperty("sServerType", 0);
            }
            storage.addProperty("sUserName", secret(ftp.user));
            storage.addProperty("sPassword", secret(ftp.password));
            list.add(storage);
            JsonObject fileServer = new JsonObject();
            fileServer.addProperty("sServerName", "FileServer");
            fileServer.addProperty("sServerIP", mBackend.base());
            list.add(fileServer);
            JsonObject mark = new JsonObject();
            mark.addProperty("sServerName", "MarkSysVersion");
            mark.addProperty("sServerType", exam.get("markSysVersion").getAsInt());
            list.add(mark);
            return list;
        }

        private static String secret(String text) {
            return Base64DecoderUtil.encode(EncryptUtil.EncryptCode("", text), "UTF-8");
        }

        private static JsonObject result(int code, String msg, Object data) {
            JsonObject result = new JsonObject();
            result.addProperty("Code", code);
            result.addProperty("Msg", msg);
            if (data instanceof JsonElement) {
                result.add("Data", (JsonElement) data);
            } else if (data != null) {
                result.addProperty("Data", data.toString());
            }
            return result;
        }

        private static void log(JsonObject record, String cmd) {
            if (!record.has("commands")) {
                record.add("commands", new JsonArray());
            }
            record.getAsJsonArray("commands").add(cmd);
        }

        /** The DES key (key + IV) the client sent RSA-encrypted as its secret. */
        private String key(String secret) throws Exception {
            String known = mKeys.get(secret);
            if (known != null) {
                return known;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKeyPair.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(secret));
            JsonObject des = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            String key = des.get("key").getAsString() + des.get("IV").getAsString();
            mKeys.put(secret, key);
            return key;
        }

        private String publicKeyXml() {
            RSAPublicKey key = (RSAPublicKey) mKeyPair.getPublic();
            return "<RSAKeyValue><Modulus>" + unsigned(key.getModulus()) + "</Modulus><Exponent>"
                    + unsigned(key.getPublicExponent()) + "</Exponent></RSAKeyValue>";
        }

        private static String unsigned(BigInteger value) {
            byte[] bytes = value.toByteArray();
            if (bytes.length > 1 && bytes[0] == 0) {
                byte[] trimmed = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
                bytes = trimmed;
            }
            return Base64.getEncoder().encodeToString(bytes);
        }

        @Override
        public void close() {
            mRunning = false;
            try {
                mThread.join(2000);
            } catch (InterruptedException ignored) {
            }
            mContext.close();
        }
    }

    /** Apache FtpServer on 127.0.0.1 with one user whose root is a temporary folder. */
    static class Ftp implements AutoCloseable {
        final File home;
        final String virtualPath;
        final String user;
        final String password;
        final int port;
        private final FtpServer mServer;

        Ftp(JsonObject config) {
            virtualPath = config.get("virtualPath").getAsString();
            user = config.get("user").getAsString();
            password = config.get("password").getAsString();
            try {
                home = Files.createTempDirectory("exam-ftp").toFile();
                new File(home, virtualPath).mkdirs();
                FtpServerFactory serverFactory = new FtpServerFactory();
                ListenerFactory listenerFactory = new ListenerFactory();
                listenerFactory.setServerAddress("127.0.0.1");
                listenerFactory.setPort(0);
                serverFactory.addListener("default", listenerFactory.createListener());
                BaseUser account = new BaseUser();
                account.setName(user);
                account.setPassword(password);
                account.setHomeDirectory(home.getAbsolutePath());
                account.setAuthorities(Collections.singletonList(new WritePermission()));
                org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
                users.save(account);
                serverFactory.setUserManager(users);
                mServer = serverFactory.createServer();
                mServer.start();
                port = serverFactory.getListener("default").getPort();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() {
            mServer.stop();
        }
    }

    /** Names of the files under a folder of the FTP root, for tests. */
    public static List<String> ftpFiles(Backend b, String path) {
        File dir = new File(new File(ftp(b).home, ftp(b).virtualPath), path);
        String[] names = dir.list();
        return names == null ? Collections.<String>emptyList() : java.util.Arrays.asList(names);
    }
}
