/*
 * Stand-in for the student's calls of the exam-room platform (part of the backend stand-in, see
 * Backend): the exams tab and room booking (api/AiStudent/*, api/AiRoomPlan/GetServerTime), the
 * seat helper, the results and the paper detail (also the teacher's GetTrackStuAnswerInfoV2),
 * answered from data/student.json for the student users of data/base.json. Bookings,
 * cancellations and seat helpers are kept in that data, so later calls reflect them.
 * Live refresh: a ZeroMQ PUB socket on 127.0.0.1 (its address is the MQAddr that the filter data
 * hands out) publishes "student\<UserID> Refresh" when a result is marked (see mark) and
 * "student\<UserID> SeatOk,<ExamID>" when a seat helper books a seat that came free.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.zeromq.ZMQ;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zenreren.stub.backend.Backend.byKey;
import static com.zenreren.stub.backend.Backend.str;

public class StudentApi {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** The PUB socket of the live refresh, bound to a free port of 127.0.0.1. */
    public static class Publisher implements AutoCloseable {
        private final ZMQ.Context mContext = ZMQ.context(1);
        private final ZMQ.Socket mSocket = mContext.socket(ZMQ.PUB);
        private final String mAddress;

        Publisher() {
            mSocket.setLinger(0);
            mAddress = "tcp://127.0.0.1:" + mSocket.bindToRandomPort("tcp://127.0.0.1");
        }

        public String address() {
            return mAddress;
        }

        public synchronized void send(String text) {
            mSocket.send(text);
        }

        @Override
        public synchronized void close() {
            mSocket.close();
            mContext.term();
        }
    }

    public static void register(final Backend b) {
        final Publisher pub = b.state("MQPub", Publisher::new);
        b.state("MQAddr", pub::address);
        final JsonObject d = b.data("student");
        resolveDays(d);

        b.http("api/AiRoomPlan/GetServerTime", (p, body) -> Backend.ok(LocalDateTime.now().format(TIME)));

        on(b, d, "api/AiStudent/GetAStudentOrderInfo", (user, p, body) -> {
            String userId = user.get("UserID").getAsString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("Exams")) {
                JsonObject info = testBaseInfo(d, userId, e.getAsJsonObject());
                String find = p.getOrDefault("FindContent", "");
                String state = p.getOrDefault("OrderState", "");
                boolean booked = info.has("StuOrderIn");
                if (!empty(p.get("SubjectID")) && !p.get("SubjectID").equals(str(info, "SubjectID"))
                        || !empty(p.get("TestState")) && !p.get("TestState").equals(str(info, "ExamState"))
                        || !empty(p.get("ExamID")) && !p.get("ExamID").equals(str(info, "ExamId"))
                        || !empty(find) && !str(info, "ExamName").contains(find)
                        // order states of the filter data: 0 booked, 1 cancelled (not booked)
                        || "0".equals(state) && !booked || "1".equals(state) && booked) {
                    continue;
                }
                list.add(info);
            }
            JsonObject res = page(list, p, "LstTBI");
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/CancelOrderRoom", (user, p, body) -> {
            JsonArray bookings = d.getAsJsonArray("Bookings");
            for (int i = 0; i < bookings.size(); i++) {
                JsonObject o = bookings.get(i).getAsJsonObject();
                if (str(o, "OrderId").equals(p.get("OrderId")) && str(o, "UserID").equals(str(user, "UserID"))) {
                    bookings.remove(i);
                    findSeats(b, d);
                    return Backend.ok(new JsonObject());
                }
            }
            return Backend.fail("8201", "预约不存在或已取消");
        });

        on(b, d, "api/AiStudent/OrderRoom", (user, p, body) -> {
            String error = book(d, str(user, "UserID"), p.get("ExamID"), p.get("RoomPlanId"));
            if (error != null) {
                return Backend.fail("8201", error);
            }
            return Backend.ok(order(d, bookingOf(d, str(user, "UserID"), p.get("ExamID")), false));
        });

        on(b, d, "api/AiStudent/FindStudentOrderFulter", (user, p, body) -> {
            JsonObject booking = bookingOf(d, str(user, "UserID"), p.get("ExamID"));
            if (booking == null) {
                return Backend.fail("8201", "未找到预约");
            }
            return Backend.ok(order(d, booking, true));
        });

        on(b, d, "api/AiStudent/GetAvailableOrderInfo", (user, p, body) -> {
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamID"));
            if (exam == null) {
                return Backend.fail("8201", "考试不存在");
            }
            LocalDate day = LocalDate.parse(p.get("CurDate"), DAY);
            JsonArray lstOT = new JsonArray();
            JsonArray lstRoom = new JsonArray();
            int free = 0;
            int plans = 0;
            boolean inRange = inRange(exam, day);
            for (JsonObject slot : slots(d, exam)) {
                JsonObject ot = new JsonObject();
                ot.addProperty("OpenTimeIndex", str(slot, "Index"));
                ot.addProperty("IsOrder", false);
                ot.addProperty("BeginTime", str(slot, "BeginTime"));
                ot.addProperty("EndTime", str(slot, "EndTime"));
                ot.addProperty("OriginIndex", str(slot, "Index"));
                lstOT.add(ot);
            }
            for (JsonElement roomId : exam.getAsJsonArray("Rooms")) {
                JsonObject room = byKey(d.getAsJsonArray("Rooms"), "RoomID", roomId.getAsString());
                JsonObject r = new JsonObject();
                r.addProperty("ExamRoomName", str(room, "ExamRoomName"));
                r.addProperty("RoomAddress", str(room, "RoomAddress"));
                r.addProperty("RoomID", str(room, "RoomID"));
                r.addProperty("NormalSeats", room.get("NormalSeats").getAsInt());
                JsonArray lstOTO = new JsonArray();
                for (JsonObject slot : inRange ? slots(d, exam) : new ArrayList<JsonObject>()) {
                    String planId = planId(str(room, "RoomID"), day, str(slot, "Index"));
                    int booked = booked(d, planId);
                    JsonObject o = new JsonObject();
                    o.addProperty("RoomPlanId", planId);
                    o.addProperty("OpenDate", day.format(DAY));
                    o.addProperty("TimeIndex", Integer.parseInt(str(slot, "Index")));
                    o.addProperty("OpenTimeIndex", Integer.parseInt(str(slot, "Index")));
                    o.addProperty("NormalSeats", room.get("NormalSeats").getAsInt());
                    o.addProperty("BookedSeats", booked);
                    o.add("LstOTest", new JsonArray());
                    lstOTO.add(o);
                    plans++;
                    free += Math.max(0, room.get("NormalSeats").getAsInt() - booked);
                }
                r.add("LstOTO", lstOTO);
                lstRoom.add(r);
            }
            JsonObject res = new JsonObject();
            res.add("LstOT", lstOT);
            res.add("LstRoom", lstRoom);
            res.addProperty("CurDateTime", LocalDateTime.now().format(TIME));
            res.addProperty("IsFull", plans > 0 && free == 0 ? 1 : 0);
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/GetOpenTimeIndex", (user, p, body) -> {
            JsonArray res = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("OpenTimes")) {
                JsonObject t = new JsonObject();
                t.addProperty("Key", str(e.getAsJsonObject(), "Index"));
                t.addProperty("Value", str(e.getAsJsonObject(), "BeginTime") + "~" + str(e.getAsJsonObject(), "EndTime"));
                res.add(t);
            }
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/GetBestOrderInfo", (user, p, body) -> {
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamId"));
            if (exam == null) {
                return Backend.fail("8201", "考试不存在");
            }
            JsonArray res = new JsonArray();
            for (JsonObject o : openPlans(d, exam, null, "00:00", "23:59")) {
                if (res.size() < 3) {
                    res.add(o);
                }
            }
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/GetMoreOrderInfo", (user, p, body) -> {
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamId"));
            if (exam == null) {
                return Backend.fail("8201", "考试不存在");
            }
            JsonArray res = new JsonArray();
            for (JsonObject o : openPlans(d, exam, LocalDate.parse(p.get("SearchDate"), DAY),
                    p.get("StartTime"), p.get("EndTime"))) {
                res.add(o);
            }
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/CheckExamTimeConflict", (user, p, body) -> {
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamTaskID"));
            // Not allowed while another booked exam of the student starts within this exam's length.
            long nearest = -1;
            for (JsonElement e : d.getAsJsonArray("Bookings")) {
                JsonObject o = e.getAsJsonObject();
                long wait = Duration.between(LocalDateTime.now(), begin(d, str(o, "RoomPlanId"))).getSeconds();
                if (str(o, "UserID").equals(str(user, "UserID")) && !str(o, "ExamId").equals(p.get("ExamTaskID"))
                        && wait >= 0 && (nearest < 0 || wait < nearest)) {
                    nearest = wait;
                }
            }
            boolean allow = exam == null || nearest < 0 || nearest > exam.get("ExamDuration").getAsLong() * 60;
            JsonObject res = new JsonObject();
            res.addProperty("AllowState", allow ? 1 : 0);
            res.addProperty("LatelyExamTime", Math.max(nearest, 0));
            res.add("ExamList", new JsonArray());
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/GetSeatHelpInfo", (user, p, body) -> {
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamID"));
            if (exam == null) {
                return Backend.fail("8201", "考试不存在");
            }
            JsonObject helper = helperOf(d, str(user, "UserID"), str(exam, "ExamId"));
            JsonObject res = new JsonObject();
            LocalDateTime start = LocalDate.parse(str(exam, "ExamStartDate"), DAY).atStartOfDay();
            start = start.isBefore(LocalDateTime.now()) ? LocalDateTime.now() : start;
            List<JsonObject> slots = slots(d, exam);
            String end = str(exam, "ExamEndDate") + " " + str(slots.get(slots.size() - 1), "EndTime");
            res.addProperty("Phone", helper != null ? str(helper, "Phone") : "");
            res.addProperty("StartTime", helper != null ? str(helper, "StartTime") : start.format(MINUTE));
            res.addProperty("EndTime", helper != null ? str(helper, "EndTime") : end);
            res.addProperty("IsRefreshSeat", helper != null ? 1 : 0);
            res.addProperty("SeatHelpID", helper != null ? str(helper, "SeatHelpID") : "");
            JsonArray rooms = new JsonArray();
            for (JsonElement roomId : exam.getAsJsonArray("Rooms")) {
                JsonObject room = byKey(d.getAsJsonArray("Rooms"), "RoomID", roomId.getAsString());
                int free = 0;
                for (JsonObject plan : openPlans(d, exam, null, "00:00", "23:59")) {
                    if (str(plan, "RoomPlanId").startsWith(str(room, "RoomID") + "-")) {
                        free += plan.get("AvailableSeat").getAsInt();
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("RoomID", str(room, "RoomID"));
                r.addProperty("IsSelect", helper == null || helper.getAsJsonArray("Rooms").contains(roomId));
                r.addProperty("RoomName", str(room, "ExamRoomName"));
                r.addProperty("RoomAddress", str(room, "RoomAddress"));
                r.addProperty("TotalSeat", room.get("NormalSeats").getAsInt());
                r.addProperty("CanOrderSeat", free);
                rooms.add(r);
            }
            res.add("Rooms", rooms);
            return Backend.ok(res);
        });

        on(b, d, "api/AiStudent/OpenSeatHelp", (user, p, body) -> {
            String userId = str(user, "UserID");
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", p.get("ExamID"));
            if (exam == null) {
                return Backend.fail("8201", "考试不存在");
            }
            JsonArray rooms = new JsonArray();
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("Rooms", "[]")).getAsJsonArray()) {
                if (e.getAsJsonObject().has("IsSelect") && e.getAsJsonObject().get("IsSelect").getAsBoolean()) {
                    rooms.add(str(e.getAsJsonObject(), "RoomID"));
                }
            }
            if (rooms.size() == 0) {
                return Backend.fail("8201", "请选定考室");
            }
            if (!LocalDateTime.parse(p.get("StartTime"), MINUTE).isBefore(LocalDateTime.parse(p.get("EndTime"), MINUTE))) {
                return Backend.fail("8201", "请正确选择起止时间");
            }
            if (bookingOf(d, userId, str(exam, "ExamId")) != null) {
                return Backend.fail("8201", "该考试已预约");
            }
            JsonArray helps = d.getAsJsonArray("SeatHelps");
            JsonObject old = helperOf(d, userId, str(exam, "ExamId"));
            if (old != null) {
                helps.remove(old);
            }
            JsonObject helper = new JsonObject();
            helper.addProperty("SeatHelpID", "SH" + nextId(d));
            helper.addProperty("UserID", userId);
            helper.addProperty("ExamId", str(exam, "ExamId"));
            helper.add("Rooms", rooms);
            helper.addProperty("StartTime", p.get("StartTime"));
            helper.addProperty("EndTime", p.get("EndTime"));
            helper.addProperty("Phone", p.getOrDefault("Phone", ""));
            helps.add(helper);
            JsonObject res = new JsonObject();
            res.addProperty("SeatHelpID", str(helper, "SeatHelpID"));
            String reply = Backend.ok(res);
            findSeats(b, d);
            return reply;
        });

        on(b, d, "api/AiStudent/CloseSeatHelp", (user, p, body) -> {
            JsonObject helper = helperOf(d, str(user, "UserID"), p.get("ExamID"));
            if (helper == null) {
                return Backend.fail("8201", "刷座助手未开启");
            }
            d.getAsJsonArray("SeatHelps").remove(helper);
            return Backend.ok(new JsonObject());
        });

        on(b, d, "api/AiStudent/GetStuAllScore", (user, p, body) -> {
            List<JsonObject> list = new ArrayList<>();
            String from = p.getOrDefault("StartTime", "-1");
            String to = p.getOrDefault("EndTime", "-1");
            for (JsonElement e : d.getAsJsonArray("Scores")) {
                JsonObject s = e.getAsJsonObject();
                String find = p.getOrDefault("FindContent", "");
                String date = str(s.getAsJsonArray("LstScore").get(0).getAsJsonObject(), "ExamDate");
                if (!str(s, "UserID").equals(str(user, "UserID"))
                        || !empty(p.get("SubjectID")) && !p.get("SubjectID").equals(str(s, "SubjectID"))
                        || !empty(p.get("TestState")) && !p.get("TestState").equals(str(s, "ExamState"))
                        || !empty(find) && !str(s, "ExamName").contains(find)
                        || !"-1".equals(from) && !empty(from) && date.compareTo(from) < 0
                        || !"-1".equals(to) && !empty(to) && date.compareTo(to) > 0) {
                    continue;
                }
                list.add(s.deepCopy());
            }
            return Backend.ok(page(list, p, "lstAllScore"));
        });

        on(b, d, "api/AiStudent/GetStuPaperInfoV2", (user, p, body) -> {
            for (JsonElement e : d.getAsJsonArray("MarkRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "UserID").equals(str(user, "UserID")) && str(r, "PaperId").equals(p.get("PaperId"))) {
                    return Backend.ok(paperData(b, d, r));
                }
            }
            return Backend.fail("8201", "未找到答卷");
        });

        on(b, d, "api/AiTeacher/GetTrackStuAnswerInfoV2", (user, p, body) -> {
            JsonObject r = byKey(d.getAsJsonArray("MarkRecords"), "RecordId", p.get("RecordId"));
            if (r == null) {
                return Backend.fail("8201", "未找到答卷");
            }
            return Backend.ok(paperData(b, d, r));
        });
    }

    /** Registers a call; calls answer one at a time, as they read and change the same data. */
    private static void on(Backend b, JsonObject d, String path, Backend.UserApi api) {
        b.signedIn(path, (user, p, body) -> {
            synchronized (d) {
                return api.answer(user, p, body);
            }
        });
    }

    /**
     * Takes marks into a student's answer record of an exam (keys "question-point", question N
     * being the N-th of the record) and totals it into the results; the student's app hears
     * "Refresh". UpdateMarkResult calls it when a package is submitted.
     */
    public static void mark(Backend b, String userId, String examId, Map<String, Double> marks) {
        JsonObject d = b.data("student");
        synchronized (d) {
            JsonObject record = ofUser(d.getAsJsonArray("MarkRecords"), userId, examId);
            if (record == null) {
                return;
            }
            double score = 0;
            JsonArray questions = record.getAsJsonArray("QuestionList");
            for (int i = 0; i < questions.size(); i++) {
                for (JsonElement e : questions.get(i).getAsJsonObject().getAsJsonArray("AnswerPointList")) {
                    JsonObject point = e.getAsJsonObject();
                    Double mark = marks.get((i + 1) + "-" + str(point, "AnswerPointIndex"));
                    if (mark != null) {
                        point.addProperty("AnswerPointScore", mark);
                    }
                    score += point.get("AnswerPointScore").getAsDouble();
                }
            }
            record.addProperty("PaperScore", score);
            for (JsonElement e : d.getAsJsonArray("Scores")) {
                JsonObject s = byKey(e.getAsJsonObject().getAsJsonArray("LstScore"), "RecordId", str(record, "RecordId"));
                if (s != null) {
                    s.addProperty("IsMarking", 2);
                    s.addProperty("Score", score);
                    e.getAsJsonObject().addProperty("StuScore", score);
                    e.getAsJsonObject().addProperty("ScoreState", 6);
                }
            }
        }
        publish(b, userId, "Refresh");
    }

    /** Sends text on the student's topic, as "student\<UserID> text". */
    private static void publish(Backend b, String userId, String text) {
        b.state("MQPub", Publisher::new).send("student\\" + userId + " " + text);
    }

    /** Turns the day offsets of the data file into dates. */
    private static void resolveDays(JsonObject d) {
        LocalDate today = LocalDate.now();
        for (JsonElement e : d.getAsJsonArray("Exams")) {
            JsonObject exam = e.getAsJsonObject();
            exam.addProperty("ExamStartDate", today.plusDays(exam.get("Start").getAsInt()).format(DAY));
            exam.addProperty("ExamEndDate", today.plusDays(exam.get("End").getAsInt()).format(DAY));
        }
        for (JsonElement e : d.getAsJsonArray("Bookings")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("RoomPlanId", planId(str(o, "RoomID"), today.plusDays(o.get("Day").getAsInt()), str(o, "OpenTime")));
        }
    }

    private static String planId(String roomId, LocalDate day, String slot) {
        return roomId + "-" + day.format(DAY_ID) + "-" + slot;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int nextId(JsonObject d) {
        int id = d.has("NextId") ? d.get("NextId").getAsInt() : 9100;
        d.addProperty("NextId", id + 1);
        return id;
    }

    /** The open times an exam uses (all of them unless it names some). */
    private static List<JsonObject> slots(JsonObject d, JsonObject exam) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("OpenTimes")) {
            if (!exam.has("OpenTimes") || exam.getAsJsonArray("OpenTimes").contains(e.getAsJsonObject().get("Index"))) {
                res.add(e.getAsJsonObject());
            }
        }
        return res;
    }

    private static boolean inRange(JsonObject exam, LocalDate day) {
        return !day.isBefore(LocalDate.parse(str(exam, "ExamStartDate"), DAY))
                && !day.isAfter(LocalDate.parse(str(exam, "ExamEndDate"), DAY));
    }

    private static int booked(JsonObject d, String planId) {
        String roomId = planId.substring(0, planId.indexOf('-'));
        int count = byKey(d.getAsJsonArray("Rooms"), "RoomID", roomId).get("Booked").getAsInt();
        for (JsonElement e : d.getAsJsonArray("Bookings")) {
            if (str(e.getAsJsonObject(), "RoomPlanId").equals(planId)) {
                count++;
            }
        }
        return count;
    }

    private static LocalDateTime begin(JsonObject d, String planId) {
        String[] parts = planId.split("-");
        JsonObject slot = byKey(d.getAsJsonArray("OpenTimes"), "Index", parts[2]);
        return LocalDate.parse(parts[1], DAY_ID).atTime(LocalTime.parse(str(slot, "BeginTime")));
    }

    private static LocalDateTime end(JsonObject d, String planId) {
        String[] parts = planId.split("-");
        JsonObject slot = byKey(d.getAsJsonArray("OpenTimes"), "Index", parts[2]);
        return LocalDate.parse(parts[1], DAY_ID).atTime(LocalTime.parse(str(slot, "EndTime")));
    }

    /**
     * The plans of an exam that can still be booked (free seats, more than 15 minutes before they
     * open), on one day or on every day of the exam, within the given time of day, earliest first.
     */
    private static List<JsonObject> openPlans(JsonObject d, JsonObject exam, LocalDate only, String from, String to) {
        List<JsonObject> res = new ArrayList<>();
        LocalDate day = LocalDate.parse(str(exam, "ExamStartDate"), DAY);
        LocalDate last = LocalDate.parse(str(exam, "ExamEndDate"), DAY);
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            if (only != null && !only.equals(day)) {
                continue;
            }
            for (JsonObject slot : slots(d, exam)) {
                if (str(slot, "BeginTime").compareTo(from) < 0 || str(slot, "EndTime").compareTo(to) > 0) {
                    continue;
                }
                for (JsonElement roomId : exam.getAsJsonArray("Rooms")) {
                    JsonObject room = byKey(d.getAsJsonArray("Rooms"), "RoomID", roomId.getAsString());
                    String planId = planId(str(room, "RoomID"), day, str(slot, "Index"));
                    int free = room.get("NormalSeats").getAsInt() - booked(d, planId);
                    if (free <= 0 || !begin(d, planId).minusMinutes(15).isAfter(LocalDateTime.now())) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("TestDay", day.format(DAY));
                    o.addProperty("TestBeginTime", str(slot, "BeginTime"));
                    o.addProperty("TestEndTime", str(slot, "EndTime"));
                    o.addProperty("RoomPlanId", planId);
                    o.addProperty("RoomAddress", str(room, "RoomAddress"));
                    o.addProperty("RoomName", str(room, "ExamRoomName"));
                    o.addProperty("RoomSeatNum", room.get("NormalSeats").getAsInt());
                    o.addProperty("AvailableSeat", free);
                    res.add(o);
                }
            }
        }
        return res;
    }

    private static JsonObject bookingOf(JsonObject d, String userId, String examId) {
        return ofUser(d.getAsJsonArray("Bookings"), userId, examId);
    }

    private static JsonObject helperOf(JsonObject d, String userId, String examId) {
        return ofUser(d.getAsJsonArray("SeatHelps"), userId, examId);
    }

    /** The entry of the list that belongs to the user and the exam, or null. */
    private static JsonObject ofUser(JsonArray list, String userId, String examId) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "UserID").equals(userId) && str(o, "ExamId").equals(examId)) {
                return o;
            }
        }
        return null;
    }

    /** Books a plan for the user; returns the reason when it is refused. */
    private static String book(JsonObject d, String userId, String examId, String planId) {
        JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", examId);
        String[] parts = planId == null ? new String[0] : planId.split("-");
        if (exam == null || !exam.get("Bookable").getAsBoolean()) {
            return "该考试不能预约";
        }
        if (parts.length != 3 || !exam.getAsJsonArray("Rooms").contains(new JsonPrimitive(parts[0]))
                || byKey(d.getAsJsonArray("OpenTimes"), "Index", parts[2]) == null
                || !inRange(exam, LocalDate.parse(parts[1], DAY_ID))) {
            return "考试场次不存在";
        }
        if (bookingOf(d, userId, examId) != null) {
            return "该考试已预约";
        }
        int seats = byKey(d.getAsJsonArray("Rooms"), "RoomID", parts[0]).get("NormalSeats").getAsInt();
        if (booked(d, planId) >= seats) {
            return "没有可用机位了";
        }
        if (!begin(d, planId).minusMinutes(15).isAfter(LocalDateTime.now())) {
            return "考室开放前15分钟不能预约";
        }
        for (JsonElement e : d.getAsJsonArray("Bookings")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "UserID").equals(userId) && begin(d, str(o, "RoomPlanId")).isBefore(end(d, planId))
                    && begin(d, planId).isBefore(end(d, str(o, "RoomPlanId")))) {
                return "与已预约的考试时间冲突";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", nextId(d));
        o.addProperty("UserID", userId);
        o.addProperty("ExamId", examId);
        o.addProperty("RoomPlanId", planId);
        d.getAsJsonArray("Bookings").add(o);
        JsonObject helper = helperOf(d, userId, examId);
        if (helper != null) {
            d.getAsJsonArray("SeatHelps").remove(helper);
        }
        return null;
    }

    /** Running seat helpers book a seat that came free, and tell their student. */
    private static void findSeats(Backend b, JsonObject d) {
        for (JsonElement e : d.getAsJsonArray("SeatHelps").deepCopy()) {
            JsonObject helper = e.getAsJsonObject();
            JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", str(helper, "ExamId"));
            LocalDateTime from = LocalDateTime.parse(str(helper, "StartTime"), MINUTE);
            LocalDateTime to = LocalDateTime.parse(str(helper, "EndTime"), MINUTE);
            for (JsonObject plan : openPlans(d, exam, null, "00:00", "23:59")) {
                String planId = str(plan, "RoomPlanId");
                if (helper.getAsJsonArray("Rooms").contains(new JsonPrimitive(planId.split("-")[0]))
                        && !begin(d, planId).isBefore(from) && !end(d, planId).isAfter(to)
                        && book(d, str(helper, "UserID"), str(helper, "ExamId"), planId) == null) {
                    publish(b, str(helper, "UserID"), "SeatOk," + str(helper, "ExamId"));
                    break;
                }
            }
        }
    }

    /** The booking as OrderOk (or, with more, as OrderFulter). */
    private static JsonObject order(JsonObject d, JsonObject booking, boolean more) {
        String planId = str(booking, "RoomPlanId");
        JsonObject room = byKey(d.getAsJsonArray("Rooms"), "RoomID", planId.split("-")[0]);
        JsonObject exam = byKey(d.getAsJsonArray("Exams"), "ExamId", str(booking, "ExamId"));
        JsonObject res = new JsonObject();
        res.addProperty("ExamRoomName", str(room, "ExamRoomName"));
        res.addProperty("RoomAddress", str(room, "RoomAddress"));
        res.addProperty("RoomID", str(room, "RoomID"));
        res.addProperty("OpenDate", begin(d, planId).format(DAY));
        res.addProperty("OpenBeginTime", begin(d, planId).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        res.addProperty("OpenEndTime", end(d, planId).toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        JsonObject test = new JsonObject();
        for (String key : new String[]{"ExamId", "ExamName", "ExamType", "SubjectName", "ExamDuration"}) {
            test.add(key, exam.get(key));
        }
        if (more) {
            for (String key : new String[]{"CreaterName", "ExamStartDate", "ExamEndDate"}) {
                test.add(key, exam.get(key));
            }
        }
        JsonArray tests = new JsonArray();
        tests.add(test);
        res.add("LstOTest", tests);
        return res;
    }

    /** One exam of the exams tab as the student sees it (TestBaseInfo). */
    private static JsonObject testBaseInfo(JsonObject d, String userId, JsonObject exam) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"ExamId", "ExamName", "ExamType", "SubjectID", "SubjectName",
                "ExamDuration", "PassScore", "MaxExamTimes", "ExamStartDate", "ExamEndDate",
                "ExamState", "CreaterId", "CreaterName", "OutsideRoomBtn"}) {
            info.add(key, exam.get(key));
        }
        info.addProperty("StudentState", 0);
        info.addProperty("ExamedTimes", exam.has("ExamedTimes") ? exam.get("ExamedTimes").getAsInt() : 0);
        info.addProperty("IsPass", exam.has("IsPass") && exam.get("IsPass").getAsBoolean());
        info.addProperty("IsCheat", false);
        info.addProperty("ShowScore", 1);
        info.addProperty("EndTime", LocalDate.parse(str(exam, "ExamEndDate"), DAY).format(DateTimeFormatter.ofPattern("MM-dd")) + " 23:59");
        JsonObject booking = bookingOf(d, userId, str(exam, "ExamId"));
        JsonObject helper = helperOf(d, userId, str(exam, "ExamId"));
        info.addProperty("SeatHelpID", helper != null ? str(helper, "SeatHelpID") : "");
        if (booking != null) {
            String planId = str(booking, "RoomPlanId");
            JsonObject room = byKey(d.getAsJsonArray("Rooms"), "RoomID", planId.split("-")[0]);
            JsonObject in = new JsonObject();
            in.add("OrderId", booking.get("OrderId"));
            in.addProperty("RoomPlanId", planId);
            in.addProperty("ExamRoomName", str(room, "ExamRoomName"));
            in.addProperty("RoomAddress", str(room, "RoomAddress"));
            in.addProperty("OrderDate", begin(d, planId).format(DAY));
            in.addProperty("ExamStartTime", begin(d, planId).format(TIME));
            in.addProperty("ExamEndTime", end(d, planId).format(TIME));
            info.add("StuOrderIn", in);
            info.addProperty("OperateCode", 1);
        } else if (helper != null) {
            info.addProperty("OperateCode", 5);
        } else {
            info.addProperty("OperateCode", exam.get("Bookable").getAsBoolean() ? 0 : -1);
        }
        return info;
    }

    /** One page (PageSize, CurPage from 1) of the list, with the total. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> p, String key) {
        int size = Integer.parseInt(p.getOrDefault("PageSize", "10"));
        int cur = Integer.parseInt(p.getOrDefault("CurPage", "1"));
        JsonArray items = new JsonArray();
        for (int i = (cur - 1) * size; i >= 0 && i < list.size() && i < cur * size; i++) {
            items.add(list.get(i));
        }
        JsonObject res = new JsonObject();
        res.addProperty("TotalNum", list.size());
        res.addProperty("CurPage", cur);
        res.addProperty("PageSize", size);
        res.add(key, items);
        return res;
    }

    /** A marked paper: where the paper is, the student's marked answers and the paper's facts. */
    private static JsonObject paperData(Backend b, JsonObject d, JsonObject record) {
        JsonObject paper = byKey(d.getAsJsonArray("Papers"), "PaperId", str(record, "PaperId"));
        JsonObject entry = ofUser(d.getAsJsonArray("Scores"), str(record, "UserID"), str(record, "ExamId"));
        JsonObject score = entry == null ? null : byKey(entry.getAsJsonArray("LstScore"), "PaperId", str(record, "PaperId"));
        JsonObject res = new JsonObject();
        res.addProperty("PaperAddress", b.base() + "files/" + str(paper, "File"));
        JsonObject mark = new JsonObject();
        for (String key : new String[]{"OrderNum", "PaperId", "PaperScore", "QuestionList"}) {
            mark.add(key, record.get(key));
        }
        res.add("StuMarkRecord", mark);
        JsonObject test = new JsonObject();
        for (String key : new String[]{"PaperId", "PaperName", "TotalScore", "ExamDuration"}) {
            test.add(key, paper.get(key));
        }
        test.addProperty("IsCheat", score != null && score.get("IsCheat").getAsBoolean());
        test.addProperty("IsPass", score != null && score.get("IsPass").getAsBoolean());
        res.add("TestInfo", test);
        return res;
    }
}
