/*
 * Stand-in for the teacher's calls of the exam-room platform and of the marking system (part of
 * the backend stand-in, see Backend): exam tracking, results, statistics, paper analysis and
 * publishing (api/AiTeacher/*), and marking (api/AIExam/GetTaskByTeacher, api/MobileMark/*; the
 * marking system is this same server, BaseApi hands it out for sysID "J00"). Answers come from
 * data/teacher.json; pass/fail adjustments, published scores, picked packages and marks are kept
 * in that data, so later calls reflect them. The statistics are computed from the class's scores
 * and from the students' answer records (data/student.json, MarkRecords); a submitted package's
 * marks go to the answer records and results of its task's exam (StudentApi.mark). Teacher
 * screens hear a refresh on the ZeroMQ topic "teacher\<ExamId>\<0|1>" (the PUB socket that
 * StudentApi binds) after an adjustment or a publish.
 */
package com.zenreren.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import static com.zenreren.stub.backend.Backend.byKey;
import static com.zenreren.stub.backend.Backend.str;

public class TeacherApi {
    /** The blank key of the marking calls (see GetPackList, GetPacks, PickPackage, UpdateMarkResult). */
    private static final String MARK_KEY = "";

    public static void register(final Backend b) {
        final JsonObject d = b.data("teacher");

        b.signedIn("api/AiTeacher/GetMainTeaOwnExam", (user, p, body) -> {
            List<JsonObject> list = new ArrayList<>();
            synchronized (d) {
                for (JsonElement e : d.getAsJsonArray("Exams")) {
                    JsonObject exam = e.getAsJsonObject();
                    JsonObject info = exam.getAsJsonObject("Info");
                    if (matches(p.get("SubjectID"), "-1", str(info, "SubjectID"))
                            && matches(p.get("ExamTypeCode"), "-1", str(info, "ExamTypeCode"))
                            && matches(p.get("ExamStatusCode"), "-1", str(info, "ExamState"))
                            && inTime(exam, p.get("Time"))
                            && str(info, "ExamName").contains(p.getOrDefault("FindContent", ""))) {
                        list.add(info.deepCopy());
                    }
                }
            }
            JsonObject res = page(list, p.get("CurPage"), p.get("PageNum"), "LstTestInfo");
            res.addProperty("ConditionCode", 0);
            return Backend.ok(res);
        });

        b.signedIn("api/AiTeacher/GetTrackExamAndFilterInfo", (user, p, body) -> {
            JsonObject exam = exam(d, p.get("ExamId"));
            if (exam == null || !exam.has("Track")) {
                return Backend.fail("8300", "no such exam");
            }
            synchronized (d) {
                return Backend.ok(exam.getAsJsonObject("Track").deepCopy());
            }
        });

        b.signedIn("api/AiTeacher/GetTrackStuTestInfo", (user, p, body) -> {
            JsonObject exam = exam(d, p.get("ExamId"));
            if (exam == null) {
                return Backend.fail("8300", "no such exam");
            }
            String find = p.getOrDefault("FindCondition", "");
            List<JsonObject> list = new ArrayList<>();
            synchronized (d) {
                for (JsonElement e : exam.getAsJsonArray("Students")) {
                    JsonObject s = e.getAsJsonObject();
                    if (str(s, "ClassId").equals(p.get("ClassId"))
                            && matches(p.get("StuStatusCode"), "-1", statusCode(s))
                            && (str(s, "StudentName").contains(find) || str(s, "MaxScore").contains(find))) {
                        list.add(s.deepCopy());
                    }
                }
            }
            sort(list, "1".equals(p.get("SortBy")) ? "StudentID" : "MaxScore", "1".equals(p.get("SortOrder")));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).addProperty("Index", i + 1);
            }
            return Backend.ok(page(list, p.get("CurPage"), p.get("PageNum"), "LstStuTestInfo"));
        });

        b.signedIn("api/AiTeacher/SetScorePass", (user, p, body) -> {
            String json = EncryptUtil.DecryptCode("751", Base64DecoderUtil.decode(p.get("AdjuctData"), "UTF-8"));
            JsonObject adjust = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
            JsonObject exam = adjust == null ? null : exam(d, str(adjust, "ExamID"));
            JsonObject res = new JsonObject();
            synchronized (d) {
                JsonObject stu = exam == null ? null : byKey(exam.getAsJsonArray("Students"), "StudentID", str(adjust, "StudentID"));
                if (stu == null || stu.get("CanAdject").getAsInt() != 1) {
                    res.addProperty("IsSuccess", false);
                    return Backend.ok(res, "该考生的成绩不能调整");
                }
                boolean pass = adjust.get("ChangePass").getAsBoolean();
                if (stu.get("IsPassExam").getAsBoolean() != pass) {
                    // the pass count of the exam list and of the tracking screen
                    for (JsonObject info : new JsonObject[]{exam.getAsJsonObject("Info"),
                            exam.getAsJsonObject("Track").getAsJsonObject("ExamInfo")}) {
                        info.addProperty("PassedNum", info.get("PassedNum").getAsInt() + (pass ? 1 : -1));
                    }
                }
                stu.addProperty("IsPassExam", pass);
                stu.addProperty("IsAdjust", 1);
                if (stu.get("IsPossibleCheat").getAsInt() == 1) {
                    stu.addProperty("IsPossibleCheat", 0);
                }
            }
            publish(b, "teacher\\" + str(adjust, "ExamID") + "\\1 Refresh");
            res.addProperty("IsSuccess", true);
            return Backend.ok(res);
        });

        b.signedIn("api/AiTeacher/GetTrackExamRoomPlanInfo", (user, p, body) -> {
            JsonObject exam = exam(d, p.get("ExamID"));
            if (exam == null) {
                return Backend.fail("8300", "no such exam");
            }
            List<JsonObject> list = new ArrayList<>();
            synchronized (d) {
                for (JsonElement e : exam.getAsJsonArray("Rooms")) {
                    JsonObject room = e.getAsJsonObject();
                    if (str(room, "RoomID").equals(p.get("RoomID"))
                            && matches(p.get("DateInfo"), "", str(room, "OpenDate"))
                            && matches(p.get("RoomState"), "-1", str(room, "RoomState"))) {
                        list.add(room.deepCopy());
                    }
                }
            }
            return Backend.ok(page(list, p.get("CurPage"), p.get("PageNum"), "LstERS"));
        });

        b.signedIn("api/AiTeacher/GetTrackExamInfoFromRoomUpgrade", (user, p, body) -> {
            JsonObject exam = exam(d, p.get("ExamID"));
            if (exam == null) {
                return Backend.fail("8300", "no such exam");
            }
            List<JsonObject> list = new ArrayList<>();
            synchronized (d) {
                JsonObject rooms = exam.getAsJsonObject("RoomStudents");
                if (rooms.has(p.get("RoomPlanID"))) {
                    for (JsonElement e : rooms.getAsJsonArray(p.get("RoomPlanID"))) {
                        JsonObject s = e.getAsJsonObject().deepCopy();
                        // the pass state is the exam's one record of it, adjusted by SetScorePass
                        JsonObject stu = byKey(exam.getAsJsonArray("Students"), "StudentID", str(s, "StudentID"));
                        s.add("IsPass", stu.get("IsPassExam"));
                        list.add(s);
                    }
                }
            }
            sort(list, "1".equals(p.get("SortBy")) ? "StudentID" : "CurrentScore", "1".equals(p.get("SortOrder")));
            for (int i = 0; i < list.size(); i++) {
                list.get(i).addProperty("Index", i + 1);
            }
            JsonObject res = page(list, p.get("CurPage"), p.get("PageNum"), "LstData");
            res.addProperty("CurPage", res.get("PageNum").getAsInt());
            return Backend.ok(res);
        });

        b.signedIn("api/AiTeacher/GetSocreExamSocreAnalysis", (user, p, body) -> {
            synchronized (d) {
                return Backend.ok(scoreAnalysis(takers(exam(d, p.get("ExamID")), p.get("ClassID"))));
            }
        });

        b.signedIn("api/AiTeacher/GetSocreExamPaperAnalysis", (user, p, body) -> {
            synchronized (d) {
                return Backend.ok(paperAnalysis(b, takers(exam(d, p.get("ExamID")), p.get("ClassID"))));
            }
        });

        b.signedIn("api/AiTeacher/GetSocrePublic", (user, p, body) -> {
            JsonObject exam = exam(d, p.get("ExamID"));
            JsonObject res = new JsonObject();
            synchronized (d) {
                JsonObject info = exam == null || !exam.has("Track") ? null
                        : exam.getAsJsonObject("Track").getAsJsonObject("ExamInfo");
                if (info == null || info.get("ExamState").getAsInt() != 4) {
                    res.addProperty("IsPublic", 0);
                    return Backend.ok(res, "该考试的成绩已发布或尚不能发布");
                }
                // Published: read-only from now on, scores shown to students when asked for.
                info.addProperty("ExamState", 3);
                exam.addProperty("ShowScore", "1".equals(p.get("ShowScore")));
            }
            publish(b, "teacher\\" + p.get("ExamID") + "\\0 Published");
            res.addProperty("IsPublic", 1);
            return Backend.ok(res);
        });

        // ---- marking system ----

        b.http("api/AIExam/GetTaskByTeacher", (p, body) -> {
            JsonObject res = new JsonObject();
            String params = EncryptUtil.DecryptCode(MARK_KEY, Base64DecoderUtil.decode(p.get("strEncodeParams"), "UTF-8"));
            if (params == null) {
                res.addProperty("Code", -1);
                res.addProperty("Msg", "bad params");
                return res.toString();
            }
            String word = str(JsonParser.parseString(params).getAsJsonObject(), "KeyWord");
            JsonArray list = new JsonArray();
            synchronized (d) {
                for (JsonElement e : d.getAsJsonArray("Tasks")) {
                    if (str(e.getAsJsonObject(), "TaskName").contains(word)) {
                        list.add(e.deepCopy());
                    }
                }
            }
            res.addProperty("Code", 0);
            res.addProperty("Msg", "");
            res.addProperty("Data", Base64DecoderUtil.encode(EncryptUtil.EncryptCode(MARK_KEY, list.toString()), "UTF-8"));
            return res.toString();
        });

        b.http("api/MobileMark/GetPackList", (p, body) -> {
            JsonArray list = new JsonArray();
            synchronized (d) {
                for (JsonElement e : packages(d, p.get("taskId"))) {
                    list.add(e.getAsJsonObject().getAsJsonObject("Info").deepCopy());
                }
            }
            return mark(0, "", list);
        });

        b.http("api/MobileMark/GetPacks", (p, body) -> {
            synchronized (d) {
                JsonObject pkg = pkg(d, p.get("taskId"), p.get("packageId"));
                if (pkg == null) {
                    return mark(-1, "no such package", null);
                }
                JsonArray list = new JsonArray();
                list.add(pkg.getAsJsonObject("Content").deepCopy());
                return mark(0, "", list);
            }
        });

        b.http("api/MobileMark/PickPackage", (p, body) -> {
            synchronized (d) {
                JsonObject pkg = pkg(d, p.get("taskId"), p.get("packageId"));
                if (pkg == null) {
                    return mark(-2, "no such package", null);
                }
                String holder = str(pkg, "PickedBy");
                if (!holder.isEmpty() && !holder.equals(p.get("teacherId"))) {
                    return mark(-1, "picked by another teacher", null);
                }
                pkg.addProperty("PickedBy", p.get("teacherId"));
                pkg.getAsJsonObject("Info").addProperty("markState", 1);
                // 1: picked, and answers left blank get 0 on the device.
                return mark(hasBlankAnswer(pkg) ? 1 : 0, "", null);
            }
        });

        b.http("api/MobileMark/UpdateMarkResult", (p, body) -> {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            Map<String, Map<String, Double>> marks = new LinkedHashMap<>();
            String examId;
            synchronized (d) {
                JsonObject pkg = pkg(d, str(req, "taskId"), str(req, "packageId"));
                if (pkg == null) {
                    return mark(-2, "no such package", null);
                }
                JsonObject info = pkg.getAsJsonObject("Info");
                if (info.get("markState").getAsInt() == 2) {
                    return mark(-3, "submitted", null);
                }
                for (JsonElement e : req.getAsJsonArray("itemStudentScores")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject item = byKey(pkg.getAsJsonObject("Content").getAsJsonArray("itemContents"), "index", str(s, "index"));
                    JsonObject stu = item == null ? null : byKey(item.getAsJsonArray("itemStudents"), "studentId", str(s, "studentId"));
                    if (stu == null) {
                        continue;
                    }
                    for (JsonElement score : s.getAsJsonArray("itemScores")) {
                        JsonObject mark = byKey(stu.getAsJsonArray("scores"), "itemIndex", str(score.getAsJsonObject(), "itemIndex"));
                        if (mark != null) {
                            mark.add("teacherScore", score.getAsJsonObject().get("teacherScore"));
                        }
                    }
                }
                boolean submit = req.get("flag").getAsInt() == 1;
                info.addProperty("markState", submit ? 2 : 1);
                info.addProperty("markProgress", submit ? 100 : progress(pkg));
                pkg.getAsJsonObject("Content").addProperty("finishFlag", submit ? 1 : 0);
                examId = str(byKey(d.getAsJsonArray("Tasks"), "TaskID", taskId(str(req, "taskId"))), "ExamId");
                // Submitted: each student's marks (the teacher's, else the machine's) go to the results.
                for (JsonElement item : submit ? pkg.getAsJsonObject("Content").getAsJsonArray("itemContents") : new JsonArray()) {
                    for (JsonElement e : item.getAsJsonObject().getAsJsonArray("itemStudents")) {
                        for (JsonElement score : e.getAsJsonObject().getAsJsonArray("scores")) {
                            JsonObject s = score.getAsJsonObject();
                            double mark = s.get("teacherScore").getAsDouble() >= 0 ? s.get("teacherScore").getAsDouble()
                                    : s.get("machineScore").getAsDouble();
                            if (mark >= 0) {
                                marks.computeIfAbsent(str(e.getAsJsonObject(), "studentId"), k -> new LinkedHashMap<>())
                                        .put(str(s, "itemIndex"), mark);
                            }
                        }
                    }
                }
            }
            for (Map.Entry<String, Map<String, Double>> e : marks.entrySet()) {
                StudentApi.mark(b, e.getKey(), examId, e.getValue());
            }
            return mark(0, "", null);
        });
    }

    /** The marking system's plain reply {code, msg, data}. */
    private static String mark(int code, String msg, JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private static void publish(Backend b, String text) {
        b.state("MQPub", StudentApi.Publisher::new).send(text);
    }

    private static JsonObject exam(JsonObject d, String examId) {
        synchronized (d) {
            for (JsonElement e : d.getAsJsonArray("Exams")) {
                if (str(e.getAsJsonObject().getAsJsonObject("Info"), "ExamId").equals(examId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The exam's students of a class that have a score. */
    private static List<JsonObject> takers(JsonObject exam, String classId) {
        List<JsonObject> res = new ArrayList<>();
        for (JsonElement e : exam == null ? new JsonArray() : exam.getAsJsonArray("Students")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "ClassId").equals(classId) && s.get("MaxScore").getAsDouble() >= 0) {
                res.add(s);
            }
        }
        return res;
    }

    /** The statistics of the students' scores; IsOver 0 (nothing yet) while none has one. */
    private static JsonObject scoreAnalysis(List<JsonObject> takers) {
        JsonObject res = new JsonObject();
        res.addProperty("IsOver", takers.isEmpty() ? 0 : 2);
        if (takers.isEmpty()) {
            return res;
        }
        int n = takers.size();
        double[] scores = new double[n];
        double mean = 0;
        for (int i = 0; i < n; i++) {
            scores[i] = takers.get(i).get("MaxScore").getAsDouble();
            mean += scores[i] / n;
        }
        Arrays.sort(scores);
        double variance = 0;
        for (double x : scores) {
            variance += (x - mean) * (x - mean) / n;
        }
        double sd = Math.sqrt(variance);
        double total = takers.get(0).getAsJsonArray("LstTestResult").get(0).getAsJsonObject().get("PaperScore").getAsDouble();
        JsonObject an = new JsonObject();
        an.addProperty("TotalScore", total);
        an.addProperty("MaxScore", scores[n - 1]);
        an.addProperty("MinScore", scores[0]);
        an.addProperty("MidScore", (scores[(n - 1) / 2] + scores[n / 2]) / 2);
        an.addProperty("AvgScore", mean);
        an.addProperty("StdDeviation", sd);
        an.addProperty("Variance", variance);
        // Reliability and the relations to homework and class work need data this server has not.
        for (String key : new String[]{"SplitHalfReliability", "HomeWorkRelation", "ClassPeformenceRelation"}) {
            an.addProperty(key, "-");
        }
        // Grade bands by share of the total: 90-100 %, 80-90 %, 70-80 %, 60-70 %, below 60 %.
        int[] bands = {100, 90, 80, 70, 60, 0};
        JsonArray grades = new JsonArray();
        for (int g = 1; g < bands.length; g++) {
            int num = 0;
            for (double x : scores) {
                if (x >= total * bands[g] / 100 && (x < total * bands[g - 1] / 100 || g == 1)) {
                    num++;
                }
            }
            JsonObject grade = new JsonObject();
            grade.addProperty("Num", num);
            grade.addProperty("Rate", (double) num / n);
            grade.addProperty("TopD", total * bands[g - 1] / 100);
            grade.addProperty("BotD", total * bands[g] / 100);
            grade.addProperty("Grade", g);
            grades.add(grade);
        }
        an.add("GradeDistribution", grades);
        // The share of standardised scores at each whole z, beside the standard normal curve.
        JsonArray normal = new JsonArray();
        JsonArray standard = new JsonArray();
        for (int z = -3; z <= 3; z++) {
            int num = 0;
            for (double x : scores) {
                num += Math.round(sd == 0 ? 0 : (x - mean) / sd) == z ? 1 : 0;
            }
            normal.add(point(z, (double) num / n));
            standard.add(point(z, Math.exp(-z * z / 2.0) / Math.sqrt(2 * Math.PI)));
        }
        an.add("NormalDistribution", normal);
        an.add("StandardDistribution", standard);
        res.add("ScoreAn", an);
        return res;
    }

    private static JsonObject point(double x, double y) {
        JsonObject o = new JsonObject();
        o.addProperty("X", x);
        o.addProperty("Y", y);
        return o;
    }

    /**
     * Each question's average score over the students' marked answer records, by the kinds of
     * their paper file; IsOver 0 (nothing yet) while there is no such record.
     */
    private static JsonObject paperAnalysis(Backend b, List<JsonObject> takers) throws Exception {
        JsonObject sd = b.data("student");
        List<JsonObject> records = new ArrayList<>();
        JsonObject paper = null;
        synchronized (sd) {
            for (JsonObject s : takers) {
                for (JsonElement e : s.getAsJsonArray("LstTestResult")) {
                    JsonObject record = byKey(sd.getAsJsonArray("MarkRecords"), "RecordId", str(e.getAsJsonObject(), "RecordId"));
                    if (record != null && e.getAsJsonObject().get("IsMarking").getAsInt() == 2) {
                        records.add(record.deepCopy());
                        paper = byKey(sd.getAsJsonArray("Papers"), "PaperId", str(record, "PaperId"));
                    }
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("IsOver", records.isEmpty() ? 0 : 2);
        if (records.isEmpty()) {
            return res;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(new File(Backend.DATA, "files"), str(paper, "File"))).getDocumentElement();
        JsonArray kinds = new JsonArray();
        double total = 0;
        double got = 0;
        int count = 0;
        NodeList kindNodes = root.getElementsByTagName("Kind");
        for (int k = 0; k < kindNodes.getLength(); k++) {
            Element kindNode = (Element) kindNodes.item(k);
            JsonArray questions = new JsonArray();
            NodeList resNodes = kindNode.getElementsByTagName("ListQuesRes");
            for (int q = 0; q < resNodes.getLength(); q++) {
                Element quesRes = (Element) resNodes.item(q);
                Element child = (Element) quesRes.getElementsByTagName("QuesChild").item(0);
                double full = Double.parseDouble(child.getElementsByTagName("QuesChildScore").item(0).getTextContent());
                double sum = 0;
                for (JsonObject record : records) {
                    JsonObject question = byKey(record.getAsJsonArray("QuestionList"), "QuesID", quesRes.getAttribute("ResCode"));
                    for (JsonElement point : question == null ? new JsonArray() : question.getAsJsonArray("AnswerPointList")) {
                        sum += point.getAsJsonObject().get("AnswerPointScore").getAsDouble();
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("Index", 0);
                item.addProperty("IndexName", child.getAttribute("index"));
                item.addProperty("TotalScore", full);
                item.addProperty("AvgScore", sum / records.size());
                questions.add(item);
                total += full;
                got += sum / records.size();
                count++;
            }
            JsonObject kind = new JsonObject();
            kind.addProperty("QuestionID", kindNode.getAttribute("index"));
            kind.addProperty("KindIndex", k + 1);
            kind.addProperty("KindName", kindNode.getAttribute("QTypeName"));
            kind.addProperty("TotalScore", Double.parseDouble(kindNode.getAttribute("score")));
            kind.add("IndexQueList", questions);
            kinds.add(kind);
        }
        JsonObject info = new JsonObject();
        info.addProperty("PaperName", str(paper, "PaperName"));
        info.addProperty("KindNum", kinds.size());
        info.addProperty("IndexNum", count);
        info.addProperty("PaperTotal", total);
        // The difficulty is the share of the total that the students scored on average.
        info.addProperty("PaperDy", String.format(Locale.ROOT, "%.2f", got / total));
        // The coverage of knowledge points needs data this server has not.
        info.addProperty("MainKgCoverRate", "-");
        info.addProperty("MinorKgCoverRate", "-");
        info.add("PaperAnlysisDetail", kinds);
        res.add("PaperInfo", info);
        return res;
    }

    /** "1" passed, "3" absent, "2" not passed. */
    private static String statusCode(JsonObject s) {
        if (s.get("IsPassExam").getAsBoolean()) {
            return "1";
        }
        return s.get("FinallyState").getAsInt() == 4 ? "3" : "2";
    }

    private static boolean inTime(JsonObject exam, String time) {
        // "0" (TrackFragment) and "-1" (TrackSearchActivity) both mean all time
        if (time == null || "0".equals(time) || "-1".equals(time)) {
            return true;
        }
        for (JsonElement e : exam.getAsJsonArray("TimeType")) {
            if (e.getAsString().equals(time)) {
                return true;
            }
        }
        return false;
    }

    /** The filter value matches when it is the "all" value or equals the field. */
    private static boolean matches(String value, String all, String field) {
        return value == null || value.isEmpty() || value.equals(all) || value.equals(field);
    }

    private static void sort(List<JsonObject> list, String key, boolean descending) {
        Comparator<JsonObject> order = "StudentID".equals(key)
                ? Comparator.comparing((JsonObject o) -> str(o, key))
                : Comparator.comparingDouble((JsonObject o) -> o.get(key).getAsDouble());
        list.sort(descending ? order.reversed() : order);
    }

    /** One page of the list, with TotalNum and PageNum. */
    private static JsonObject page(List<JsonObject> list, String curPage, String pageNum, String key) {
        int page = parse(curPage, 1);
        int size = parse(pageNum, 10);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) {
            items.add(list.get(i));
        }
        JsonObject res = new JsonObject();
        res.addProperty("TotalNum", list.size());
        res.addProperty("PageNum", page);
        res.add(key, items);
        return res;
    }

    private static JsonArray packages(JsonObject d, String encodedTaskId) {
        JsonObject all = d.getAsJsonObject("Packages");
        String taskId = taskId(encodedTaskId);
        return taskId != null && all.has(taskId) ? all.getAsJsonArray(taskId) : new JsonArray();
    }

    private static JsonObject pkg(JsonObject d, String encodedTaskId, String packageId) {
        for (JsonElement e : packages(d, encodedTaskId)) {
            if (str(e.getAsJsonObject().getAsJsonObject("Info"), "packageId").equals(packageId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The marking calls send the task id encrypted with the blank key. */
    private static String taskId(String encoded) {
        return encoded == null ? null : EncryptUtil.DecryptCode(MARK_KEY, encoded);
    }

    private static boolean hasBlankAnswer(JsonObject pkg) {
        for (JsonElement item : pkg.getAsJsonObject("Content").getAsJsonArray("itemContents")) {
            for (JsonElement stu : item.getAsJsonObject().getAsJsonArray("itemStudents")) {
                for (JsonElement answer : stu.getAsJsonObject().getAsJsonArray("answers")) {
                    if (answer.getAsString().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Share of the scoring points that have a teacher or machine score, in percent. */
    private static double progress(JsonObject pkg) {
        int all = 0;
        int done = 0;
        for (JsonElement item : pkg.getAsJsonObject("Content").getAsJsonArray("itemContents")) {
            for (JsonElement stu : item.getAsJsonObject().getAsJsonArray("itemStudents")) {
                for (JsonElement score : stu.getAsJsonObject().getAsJsonArray("scores")) {
                    all++;
                    JsonObject s = score.getAsJsonObject();
                    if (s.get("teacherScore").getAsDouble() >= 0 || s.get("machineScore").getAsDouble() >= 0) {
                        done++;
                    }
                }
            }
        }
        return all == 0 ? 0 : 100.0 * done / all;
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
