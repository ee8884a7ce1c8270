/*
 * Stand-in for the school exam platform that the app talks to (it can't be had here): one small
 * server on 127.0.0.1 that the tests and the start command run. Its HTTP front answers the SOAP
 * services (Base/WS/*.asmx) and the JSON calls (api/...), each area registering its calls from its
 * own class (see AREAS); the answers come from the data files in stubs/backend/data and reflect
 * what the app sent before. Replies use the envelopes that the app parses, encoded with the
 * project's own classes.
 */
package com.zenreren.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** The classes that register each area's calls, with a static register(Backend). */
    private static final String[] AREAS = {"BaseApi", "ExamApi", "StudentApi",
            "TeacherApi", "RoomApi", "SpeechApi"};
    public static final File DATA = new File("stubs/backend/data");

    /** Answers a JSON call: form, query and JSON-body fields in params, the raw body beside. */
    public interface HttpApi {
        String answer(Map<String, String> params, String body) throws Exception;
    }

    /** Answers a JSON call of a signed-in user: the one its Token was handed to. */
    public interface UserApi {
        String answer(JsonObject user, Map<String, String> params, String body) throws Exception;
    }

    /** Answers a SOAP call: returns the XML that goes inside the method's Result element. */
    public interface SoapApi {
        String answer(Map<String, String> params) throws Exception;
    }

    private static Backend sRunning;
    private final HttpServer mServer;
    private final Map<String, HttpApi> mHttp = new ConcurrentHashMap<>();
    private final Map<String, SoapApi> mSoap = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mData = new ConcurrentHashMap<>();
    private final Map<String, Object> mState = new ConcurrentHashMap<>();
    public static final Gson GSON = new Gson();

    private Backend(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts the server (port from the setting backend.http.port, a free one by default). */
    public static synchronized Backend start() throws Exception {
        if (sRunning != null) {
            sRunning.stop();
        }
        Backend backend = new Backend(Integer.getInteger("backend.http.port", 0));
        for (String area : AREAS) {
            Class.forName(Backend.class.getPackage().getName() + "." + area)
                    .getMethod("register", Backend.class).invoke(null, backend);
        }
        // Calls to outside hosts (the speech service's fixed host name) come here too; calls to
        // 127.0.0.1 skip the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.mServer.getAddress().getPort()));
        sRunning = backend;
        return backend;
    }

    public void stop() {
        mServer.stop(0);
        for (Object state : mState.values()) {
            if (state instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) state).close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The address the app is pointed at, ending with a slash. */
    public String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void http(String path, HttpApi api) {
        mHttp.put(path.toLowerCase(), api);
    }

    /** A call that answers "token lost" unless its Token belongs to a signed-in user. */
    public void signedIn(String path, UserApi api) {
        http(path, (params, body) -> {
            JsonObject user = Users.byToken(this, params.get("Token"));
            return user == null ? lost() : api.answer(user, params, body);
        });
    }

    public void soap(String method, SoapApi api) {
        mSoap.put(method, api);
    }

    /** Files served under files/ (papers, uploads). */
    public Map<String, byte[]> files() {
        return mFiles;
    }

    /** A state object an area keeps between calls, created once. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, java.util.function.Supplier<T> create) {
        return (T) mState.computeIfAbsent(name, k -> create.get());
    }

    /** The data file stubs/backend/data/NAME.json, read once and then kept with its changes. */
    public JsonObject data(String name) {
        return mData.computeIfAbsent(name, k -> {
            try {
                byte[] bytes = Files.readAllBytes(new File(DATA, k + ".json").toPath());
                return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** WsData reply with code 8200 and the data encoded as the app decodes it (key "751"). */
    public static String ok(Object data) {
        return ok(data, "");
    }

    /** The same with a message beside the data. */
    public static String ok(Object data, String msg) {
        String json = data instanceof String ? (String) data : GSON.toJson(data);
        return envelope("8200", msg, Base64DecoderUtil.encode(EncryptUtil.EncryptCode("751", json), "UTF-8"));
    }

    public static String fail(String code, String msg) {
        return envelope(code, msg, "");
    }

    /** The reply to a call whose token is unknown or lost. */
    public static String lost() {
        return fail("8502", "token lost");
    }

    /** A field as text: "" when missing or null, whole numbers without ".0". */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == Math.rint(e.getAsDouble())) {
            return String.valueOf((long) e.getAsDouble());
        }
        return e.getAsString();
    }

    /** The first object of the array whose field key has that value, or null. */
    public static JsonObject byKey(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String envelope(String code, String msg, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("Msg", msg);
        reply.addProperty("Data", data);
        return reply.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = read(exchange.getRequestBody());
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("files/")) {
                String name = path.substring("files/".length());
                String method = exchange.getRequestMethod();
                if ("PUT".equals(method) || "POST".equals(method)) {
                    mFiles.put(name, body);
                    out = new byte[0];
                } else if ("DELETE".equals(method)) {
                    mFiles.remove(name);
                    out = new byte[0];
                } else {
                    out = file(name);
                    type = "application/octet-stream";
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                }
            } else if (path.toLowerCase().endsWith(".asmx")) {
                type = "text/xml; charset=utf-8";
                out = soap(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else {
                HttpApi api = mHttp.get(path.toLowerCase());
                if (api == null) {
                    status = 404;
                    out = ("no call " + path).getBytes(StandardCharsets.UTF_8);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8);
                    Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), text);
                    out = api.answer(params, text).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] file(String name) throws IOException {
        byte[] kept = mFiles.get(name);
        if (kept != null) {
            return kept;
        }
        File shipped = new File(new File(DATA, "files"), name);
        return shipped.isFile() ? Files.readAllBytes(shipped.toPath()) : null;
    }

    private static final Pattern BODY = Pattern.compile(
            "<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[^>]*?(?:/>|>(.*?)</(?:\\w+:)?\\1>)", Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<(?:\\w+:)?(\\w+)[^>]*?(?:/>|>(.*?)</(?:\\w+:)?\\1>)", Pattern.DOTALL);

    private String soap(String request) throws Exception {
        Matcher call = BODY.matcher(request);
        if (!call.find()) {
            return soapFault("no call");
        }
        String method = call.group(1);
        Map<String, String> params = new LinkedHashMap<>();
        if (call.group(2) != null) {
            Matcher param = PARAM.matcher(call.group(2));
            while (param.find()) {
                params.put(param.group(1), param.group(2) == null ? "" : unescape(param.group(2)));
            }
        }
        SoapApi api = mSoap.get(method);
        if (api == null) {
            return soapFault("no method " + method);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response><" + method + "Result>" + api.answer(params)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static String soapFault(String reason) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(reason)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, String> params(String query, String body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        form(query, params);
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
            for (String key : json.keySet()) {
                params.put(key, json.get(key).isJsonPrimitive() ? json.get(key).getAsString()
                        : json.get(key).toString());
            }
        } else {
            form(trimmed, params);
        }
        return params;
    }

    private static void form(String text, Map<String, String> params) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"),
                        URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
