/*
 * The users of the backend stand-in (see Backend): the school's teachers (type 1) and students
 * (type 2) from data/base.json, and the tokens handed out at sign-in.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Users {

    /** The user with this id, or null. */
    public static JsonObject byId(Backend b, String userId) {
        for (JsonElement user : b.data("base").getAsJsonArray("Users")) {
            if (user.getAsJsonObject().get("UserID").getAsString().equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user a token was handed to, or null when the token is unknown or lost. */
    public static JsonObject byToken(Backend b, String token) {
        JsonObject tokens = b.data("base").getAsJsonObject("Tokens");
        return token != null && tokens.has(token) ? byId(b, tokens.get(token).getAsString()) : null;
    }

    public static boolean known(Backend b, String token) {
        return byToken(b, token) != null;
    }

    /** Hands out a token for the user (kept until dropped). */
    public static String signIn(Backend b, String userId) {
        String token = "T" + Long.toHexString(System.nanoTime()) + userId;
        b.data("base").getAsJsonObject("Tokens").addProperty(token, userId);
        return token;
    }

    /** Loses a token, as when the user signs in elsewhere. */
    public static void drop(Backend b, String token) {
        b.data("base").getAsJsonObject("Tokens").remove(token);
    }
}
