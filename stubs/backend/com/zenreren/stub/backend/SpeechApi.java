/*
 * Stand-in for the SingSound cloud's auth server (part of the backend stand-in, see Backend): the
 * warrant id that XsEvaluateContext fetches before speech recognition, handed to any request that
 * carries the fields of one. The app posts to http://trial.cloud.ssapi.cn:8080/auth/authorize;
 * Backend.start() points the JVM's http proxy (http.proxyHost / http.proxyPort) at this server to
 * reach it.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonObject;

import java.util.UUID;

public class SpeechApi {
    /** The fields of a warrant request. */
    private static final String[] FIELDS = {"appid", "timestamp", "user_id", "request_sign"};

    public static void register(final Backend b) {
        b.http("auth/authorize", (params, body) -> {
            JsonObject reply = new JsonObject();
            for (String field : FIELDS) {
                if (!params.containsKey(field)) {
                    reply.addProperty("code", 40001);
                    reply.addProperty("message", "missing " + field);
                    return reply.toString();
                }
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
}
