/*
 * Stand-in for the platform's base calls (part of the backend stand-in, see Backend): the
 * sub-system address look-up over SOAP and the filter data of the main screen.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonObject;

public class BaseApi {

    public static void register(final Backend b) {
        // Every sub-system (751 the exam room, J00 marking) lives on this same server.
        b.soap("WS_G_GetSubSystemServerInfoForAllSubject", params -> {
            String sysId = params.containsKey("sysID") ? params.get("sysID") : "";
            return "<SubSystemServerInfo><SysID>" + Backend.escape(sysId) + "</SysID><WsSvrAddr>"
                    + b.base() + "</WsSvrAddr></SubSystemServerInfo>";
        });
        b.signedIn("api/AiStudent/GetExamSearchData", (user, params, body) -> {
            JsonObject screen = b.data("base").getAsJsonObject("StuScreen").deepCopy();
            JsonObject addr = screen.getAsJsonObject("ServerAddr");
            addr.addProperty("MQAddr", b.state("MQAddr", () -> ""));
            // the exam server the student connects to when starting an exam
            addr.addProperty("NetServerAddr", ExamApi.zmqAddress(b));
            return Backend.ok(screen);
        });
        b.signedIn("api/AiTeacher/GetMainFilterCondition", (user, params, body) -> {
            JsonObject screen = b.data("base").getAsJsonObject("TeaScreen").deepCopy();
            screen.getAsJsonObject("ServerAddr").addProperty("MQAddr", b.state("MQAddr", () -> ""));
            return Backend.ok(screen);
        });
    }
}
