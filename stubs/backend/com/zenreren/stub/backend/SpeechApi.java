/*
 * Stand-in for the SingSound cloud's auth server (part of the backend stand-in, see Backend): the
 * warrant id that XsEvaluateContext fetches before speech recognition. The app posts to
 * http://trial.cloud.ssapi.cn:8080/auth/authorize; a run points the JVM's http proxy
 * (http.proxyHost / http.proxyPort) at this server to reach it.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

public class SpeechApi {
    /** The app key and its secret known to the auth server. */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static void register(final Backend b) {
        b.http("auth/authorize", (params, body) -> {
            JsonObject reply = new JsonObject();
            if (!APP_KEY.equals(params.get("appid")) || !sign(params).equalsIgnoreCase(params.get("request_sign"))) {
                reply.addProperty("code", 40001);
                reply.addProperty("message", "sign error");
                return reply.toString();
            }
            long available = Long.parseLong(params.getOrDefault("warrant_available", "7200"));
            JsonObject data = new JsonObject();
            data.addProperty("warrant_id", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("expire_at", System.currentTimeMillis() / 1000 + available);
            reply.addProperty("code", 0);
            reply.addProperty("message", "success");
            reply.add("data", data);
            return reply.toString();
        });
    }

    private static String sign(Map<String, String> params) throws Exception {
        String text = "app_secret=" + SECRET_KEY + "&appid=" + params.get("appid") + "&timestamp="
                + params.get("timestamp") + "&user_client_ip=" + params.get("user_client_ip")
                + "&user_id=" + params.get("user_id");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
