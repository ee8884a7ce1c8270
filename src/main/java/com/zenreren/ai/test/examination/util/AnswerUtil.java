package com.zenreren.ai.test.examination.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.HtmlUtil;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.examination.bean.exam.CStuAnsTimeInfo;
import com.zenreren.ai.test.examination.bean.exam.ExamInfo;
import com.zenreren.ai.test.examination.bean.exam.OrderMark;
import com.zenreren.ai.test.examination.bean.exam.StuAnswerItem;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.paper.bean.Kind;
import com.zenreren.ai.test.question.bank.paper.bean.ListQuesRes;
import com.zenreren.ai.test.question.bank.paper.bean.MappingData;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.QuesChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：答案数据工具类。
 */

public class AnswerUtil {

    public static int[] findIndexArray(PaperTask paperTask, int sNumber) {
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
            ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
            for (int j = 0, size2 = questions.size(); j < size2; j++) {
                if (sNumber == questions.get(j).getIndex()) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    public static int findIndexOfWhole(PaperTask paperTask, int sNumber) {
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
            ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
            for (int j = 0, size2 = questions.size(); j < size2; j++) {
                if (sNumber == questions.get(j).getIndex()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 解析topic的answer。answer的格式是一个数组的json串：["content", "img<img/>url", "audio<audio/>url"]
     *
     * @param answer 作答
     * @param topic  数据载体
     */
    public static void parseAnswer(String answer, PaperTask topic) {
        if (answer == null) return;

        ArrayList<String> sets = JsonUtil.parseJson(answer, new TypeToken<ArrayList<String>>() {
        });
        if (sets != null && !sets.isEmpty()) {
            ArrayList<Answer> answerList = new ArrayList<>();
            int index = 0;

            ArrayList<WholeQuestion> wholeQuestions = topic.getWholeQuestions();
            for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
                ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
                for (int j = 0, size2 = questions.size(); j < size2; j++) {
                    Question question = questions.get(j);
                    ArrayList<String> stdAnswer = question.getStandardAnswer();
                    Answer answerObj = new Answer();
                    ArrayList<String> answers = new ArrayList<>();
                    ArrayList<String> imgAnswers = new ArrayList<>();
                    ArrayList<String> imgLocal = new ArrayList<>();
                    String recordFile = null;
                    boolean hasMedia = false;
                    // 拆分内容和图片、语音
                    for (int index2 = 0, size3 = stdAnswer.size(); index2 < size3; index2++, index++) {
                        String temp = sets.get(index);
                        if (temp.contains(String.valueOf('\u0002'))) {
                            String[] sets2 = temp.split(String.valueOf('\u0002'));
                            if (!TextUtils.isEmpty(sets2[0])) answers.add(sets2[0]);
                            if (sets2.length >= 2 && !TextUtils.isEmpty(sets2[1])) {
                                for (String img : HtmlUtil.parseImage(sets2[1])) {
                                    if (!imgAnswers.contains(img)) imgAnswers.add(img);
                                }
                                hasMedia = true;
                            }
                            if (sets2.length >= 3 && !TextUtils.isEmpty(sets2[2])) {
                                recordFile = HtmlUtil.parseAudio(sets2[2]);
                                hasMedia = true;
                            }
                        } else {
                            answers.add(temp);
                        }
                    }
                    answerObj.setAnswer(answers);
                    answerObj.setImageAnswer(imgAnswers);
                    answerObj.setImageLocal(imgLocal);
                    answerObj.setRecord(recordFile);
                    question.setAnswer(answerObj);
                    // 添加答案
                    if (hasMedia) answerList.add(answerObj);
                }
            }

            answerList.trimToSize();
            topic.setMediaAnswers(answerList);
        }
    }

    /**
     * 创建作答文本对象，用于逐题保存和切题保存
     *
     * @param paperTask 数据载体
     * @param isRemote  true：是远程保存，false：是本地保存
     * @param isFormat  将空字符串改为&#8288;
     * @return 返回的格式是字符串数组的json串
     */
    public static String createAnswer(PaperTask paperTask, boolean isRemote, boolean isFormat) {
        ArrayList<String> listAnswer = createAnswerList(paperTask, isRemote, isFormat);
        return JsonUtil.toJson(listAnswer);
    }

    private static ArrayList<String> createAnswerList(final PaperTask paperTask, final boolean isRemote, final boolean isFormat) {
        ArrayList<String> listAnswer = new ArrayList<>();
        StringBuilder answerSets = new StringBuilder();
        final String MEDIA_INDICATOR = String.valueOf('\u0002');
        boolean hasMedia = false;

        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
            ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
            for (int j = 0, size2 = questions.size(); j < size2; j++) {
                Question question = questions.get(j);
                String topicId = question.getTopicId();
                ArrayList<String> stdAnswers = question.getStandardAnswer();
                Answer answer = question.getAnswer();
                ArrayList<String> answers = answer.getAnswer();
                ArrayList<String> imageAnswers = answer.getImageAnswer();
                String recordFile = answer.getRecord();

                for (int index = 0, size3 = stdAnswers.size(); index < size3; index++) {
                    String temp = "";
                    if (answers != null && index < answers.size()) {
                        temp = answers.get(index);
                        if (!TextUtils.isEmpty(temp)) {
                            // 远程保存的时候再创建换行符
                            if (isRemote && isFormat && temp.contains("\u2060")) {
                                temp = temp.replaceAll("\u2060", "\n").trim();
                            }
                        }
                        // 将空字符串改为&#8288;
                        else if (!isRemote && isFormat && (TextUtils.equals(topicId, "39") || TextUtils.equals(topicId, "41"))) {
                            String stem = question.getStem();
                            if (!TextUtils.isEmpty(stem)) {
                                int length = stem.split("\u2063", -1).length;
                                StringBuilder def = new StringBuilder();
                                for (int m = 0; m < length; m++) {
                                    def.append("\u2060");
                                }
                                temp = def.toString();
                            } else {
                                temp = "";
                            }
                        } else {
                            temp = "";
                        }
                    }
                    answerSets.append(temp);
                    if (imageAnswers != null && !imageAnswers.isEmpty()) {
                        hasMedia = true;

                        answerSets.append(MEDIA_INDICATOR);

                        for (String imgAnswer : imageAnswers) {
                            answerSets.append("<img src=\"").
                                append(imgAnswer).
                                append("\"").
                                append("/>");
                        }
                    }
                    if (TextUtils.isEmpty(recordFile)) {
                        if (hasMedia) {
                            answerSets.append(MEDIA_INDICATOR);
                            hasMedia = false;
                        }
                    } else {
                        if (!hasMedia) {
                            answerSets.append(MEDIA_INDICATOR);
                        }

                        answerSets.append(MEDIA_INDICATOR);

                        if (isRemote) {
                            answerSets.append("<audio src=\"").
                                append(recordFile).
                                append("\"").
                                append("/>");
                        }
                        hasMedia = false;
                    }

                    listAnswer.add(answerSets.toString());
                    answerSets.delete(0, answerSets.length());
                }
            }
        }

        listAnswer.trimToSize();
        return listAnswer;
    }

    public static float getAnswerProgress(PaperTask paperTask) {
        int[] result = getAnswerPointState(paperTask);
        int allPoints = result[0];
        int points = result[1];
        if (points != allPoints) {
            return 1f * points / allPoints;
        }
        return 1.0f;
    }

    private static int[] getAnswerPointState(PaperTask paperTask) {
        int allPoints = 0;
        int points = 0;

        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
            ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
            for (int j = 0, size2 = questions.size(); j < size2; j++) {

                Question question = questions.get(j);

                Answer answer = question.getAnswer();
                if (answer == null) continue;

                int size = question.getStandardAnswer().size();
                allPoints += size;

                ArrayList<String> answers = answer.getAnswer();
                ArrayList<String> imageLocal = answer.getImageAnswer();
                int questionPoints = 0;

                if (answers != null && !answers.isEmpty()) {
                    questionPoints += getFullNumber(answers);
                }

                if (imageLocal != null && !imageLocal.isEmpty()) {
                    if (!TextUtils.isEmpty(imageLocal.get(0))) {
                        questionPoints += size;
                    }
                }
                points += Math.min(questionPoints, size);
            }
        }
        return new int[]{allPoints, points};
    }

    public static int[] getAnswerState(PaperTask paperTask) {
        int total = 0;
        int points = 0;

        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        for (int i = 0, size1 = wholeQuestions.size(); i < size1; i++) {
            ArrayList<Question> questions = wholeQuestions.get(i).getQuestions();
            for (int j = 0, size2 = questions.size(); j < size2; j++) {

                Question question = questions.get(j);

                int subQuestionCount = question.getIndexList().size();
                total += subQuestionCount;

                Answer answer = question.getAnswer();
                if (answer == null) continue;

                int size = question.getStandardAnswer().size();

                ArrayList<String> answers = answer.getAnswer();
                ArrayList<String> imageLocal = answer.getImageAnswer();
                int questionPoints = 0;

                if (answers != null && !answers.isEmpty()) {
                    int fullNumber = getFullNumber(answers);

                    if (subQuestionCount > 1) {
                        questionPoints += fullNumber;
                    } else if (fullNumber == size) {
                        questionPoints += 1;
                    }
                }

                if (imageLocal != null && !imageLocal.isEmpty()) {
                    if (!TextUtils.isEmpty(imageLocal.get(0))) {
                        if (subQuestionCount > 1) {
                            questionPoints += size;
                        } else {
                            questionPoints += 1;
                        }
                    }
                }
                points += Math.min(questionPoints, subQuestionCount);
            }
        }
        return new int[]{total, points};
    }

    public static int getFullNumber(List<String> answers) {
        int num = 0;
        for (int i = 0, len = answers.size(); i < len; i++) {
            String answer = answers.get(i);
            if (answer == null || answer.trim().length() <= 0) continue;
            if (answer.contains("\u2060")) {
                String[] splits = answer.split("\u2060", -1);
                for (int j = 0, length = splits.length; j < length; j++) {
                    String split = splits[j];
                    if (split.length() == 0) break;
                    if (j == splits.length - 1) {
                        num++;
                    }
                }
            } else {
                num++;
            }
        }
        return num;
    }

    public static int[] findQuestionIndex(PaperTask paperTask, int wholeIndex, int questionIndex, Paper paper) {
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        if (wholeIndex >= wholeQuestions.size()) return null;

        ArrayList<Question> questions = wholeQuestions.get(wholeIndex).getQuestions();
        if (questionIndex >= questions.size()) return null;

        Question question = questions.get(questionIndex);
        QuesChild quesChild = findQuestionChild(paper, question.getBigIndex(), question.getSectionIndex(), question.getSmallIndex());
        if (quesChild == null) return null;

        String tempIndex = quesChild.getIndex();
        String[] indexStrs = tempIndex.split("\\|");
        int[] indexArray = new int[indexStrs.length];
        for (int i = 0, length = indexArray.length; i < length; i++) {
            indexArray[i] = Integer.parseInt(indexStrs[i]);
        }
        return indexArray;
    }

    public static QuesChild findQuestionChild(Paper paper, int bigIndex, int sectionIndex, int smallIndex) {
        ArrayList<Kind> kind = paper.getKind();
        if (bigIndex < kind.size()) {
            ArrayList<ListQuesRes> listQuesRes = kind.get(bigIndex).getListQuesRes();
            if (sectionIndex < listQuesRes.size()) {
                ArrayList<QuesChild> quesChild = listQuesRes.get(sectionIndex).getQuesChild();
                if (smallIndex < quesChild.size()) {
                    return quesChild.get(smallIndex);
                }
            }
        }
        return null;
    }

    public static boolean isObjectiveQuestion(PaperTask paperTask, int wholeIndex, int questionIndex) {
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        if (wholeIndex >= wholeQuestions.size()) return false;

        ArrayList<Question> questions = wholeQuestions.get(wholeIndex).getQuestions();
        if (questionIndex >= questions.size()) return false;

        Question question = questions.get(questionIndex);
        int answerType = question.getAnswerType();
        return answerType == 1 || answerType == 3;
    }

    /**
     * @param paper     试卷数据
     * @param paperTask 作答数据
     * @return 检查数据
     */
    public static OrderMark createOrderMark(Paper paper, PaperTask paperTask) {
        final String MARK_ID = DataCache.sOutSideTest.getExamInfo().getMarkID();
        final String SEPARATOR_CHAR = String.valueOf('\u0001');
        OrderMark orderMark = new OrderMark();
        orderMark.setTaskID(MARK_ID);
        orderMark.setStuID(Constant.sUserID);
        orderMark.setStuName(Constant.sUserName);
        orderMark.setOrderNum(String.valueOf(DataCache.sOutSideTest.getExamInfo().getStuTestTimes()));
        orderMark.setPaperID(DataCache.sOutSideTest.getsPaperID());
        orderMark.setClassID(Constant.sClassId);
        orderMark.setClassName(Constant.sClassName);
        ArrayList<OrderMark.StudentAnswer> listStuAnswer = new ArrayList<>();
        orderMark.setStuAnswers(listStuAnswer);

        final ArrayList<Kind> sKind = paper.getKind();
        if (sKind != null && !sKind.isEmpty()) {
            ArrayList<String> listAnswer = createAnswerList(paperTask, false, true);
            ArrayMap<Integer, ArrayList<OrderMark.StudentAnswer>> arrayMap = new ArrayMap<>();
            StringBuilder answer2 = new StringBuilder();

            int index = -1;
            for (int bigIndex = 0, size1 = sKind.size(); bigIndex < size1; bigIndex++) {
                ArrayList<ListQuesRes> listQuesRes = sKind.get(bigIndex).getListQuesRes();
                if (listQuesRes == null || listQuesRes.isEmpty()) continue;

                int secIndex = 0;
                for (int sectionIndex = 0, size2 = listQuesRes.size(); sectionIndex < size2; sectionIndex++) {
                    ListQuesRes listQuesRes2 = listQuesRes.get(sectionIndex);
                    String resID = listQuesRes2.getResGuid();
                    boolean isPoint = "0".equals(listQuesRes2.getIsPoint());
                    ArrayList<QuesChild> quesChild = listQuesRes2.getQuesChild();
                    if (quesChild == null || quesChild.isEmpty()) continue;

                    secIndex++;
                    ArrayList<OrderMark.StudentAnswer> studentAnswers = new ArrayList<>();
                    int resultPrev = 1;
                    int smallIndexTemp = -1;
                    // 小题的结果表达式
                    for (int smallIndex = 0, size3 = quesChild.size(); smallIndex < size3; smallIndex++) {
                        QuesChild child = quesChild.get(smallIndex);
                        MappingData mappingData = child.getMappingData();
                        String rIndex = mappingData.getR_index();
                        String map = mappingData.getValue();
                        resultPrev = Integer.parseInt(rIndex);
                        String[] splits2 = child.getQuesScore().split("\\$\u3001");
                        int count = splits2.length;
                        String[] splits;
                        if (isPoint && count > 1) {
                            splits = new String[count];
                        } else {
                            splits = null;
                        }
                        for (int curIndex = 0; curIndex < count; curIndex++) {
                            index++;
                            String answer = listAnswer.get(index);
                            if ("1".equals(child.getAnswertype()) && !TextUtils.isEmpty(answer)) {
                                String[] sets = map.split("\\|");
                                int mapIndex = Integer.parseInt(answer) - 1;
                                answer = sets[mapIndex];
                            }
                            answer2.append(answer);
                            if (curIndex != count - 1) {
                                answer2.append(SEPARATOR_CHAR);
                            }
                            if (count > 1 && splits != null) {
                                splits[curIndex] = answer;
                            }
                        }
                        String answer = answer2.toString();
                        answer2.delete(0, answer2.length());
                        if (count > 1 && splits != null) {
                            for (String temp : splits) {
                                smallIndexTemp++;
                                OrderMark.StudentAnswer studentAnswer = new OrderMark.StudentAnswer();
                                studentAnswer.setQuesID(resID);
                                studentAnswer.setSubQuesIndex(String.valueOf(smallIndexTemp + 1));
                                studentAnswer.setAnswerContent(temp);
                                studentAnswers.add(studentAnswer);
                            }
                        } else {
                            smallIndexTemp++;
                            OrderMark.StudentAnswer studentAnswer = new OrderMark.StudentAnswer();
                            studentAnswer.setQuesID(resID);
                            studentAnswer.setSubQuesIndex(String.valueOf(smallIndexTemp + 1));
                            studentAnswer.setAnswerContent(answer);
                            studentAnswers.add(studentAnswer);
                        }
                    }

                    arrayMap.put(resultPrev, studentAnswers);
                }

                for (int i = 0; i < secIndex; i++) {
                    ArrayList<OrderMark.StudentAnswer> studentAnswers = arrayMap.get(i + 1);
                    listStuAnswer.addAll(studentAnswers);
                    studentAnswers.clear();
                }
                arrayMap.clear();
            }

            listStuAnswer.trimToSize();
        }
        return orderMark;
    }

    public static CStuAnsTimeInfo createStuAnsTimeInfo(ArrayList<StuAnswerItem> answerItems) {
        final ExamInfo examInfo = DataCache.sOutSideTest.getExamInfo();

        CStuAnsTimeInfo ansTimeInfo = new CStuAnsTimeInfo();
        ansTimeInfo.setXH(Constant.sUserID);
        ansTimeInfo.setsExamID(examInfo.getExamID());
        ansTimeInfo.setnCount(String.valueOf(examInfo.getStuTestTimes()));

        ArrayList<CStuAnsTimeInfo.CAnswerPoint> cAnsPoint = new ArrayList<>();
        ansTimeInfo.setcAnsPoint(cAnsPoint);

        if (answerItems == null || answerItems.isEmpty()) return ansTimeInfo;

        ArrayMap<Integer, ArrayList<StuAnswerItem>> arrayMap = new ArrayMap<>();
        for (int i = 0, size = answerItems.size(); i < size; i++) {
            StuAnswerItem item = answerItems.get(i);
            if (item == null) continue;

            Integer sKey = item.getItemIndex();
            ArrayList<StuAnswerItem> items = arrayMap.get(sKey);
            if (items == null) {
                items = new ArrayList<>();
                arrayMap.put(sKey, items);
            }
            items.add(item);
        }

        for (int sKey : arrayMap.keySet()) {
            final ArrayList<StuAnswerItem> items = pureItems(arrayMap.get(sKey));

            CStuAnsTimeInfo.CAnswerPoint answerPoint = new CStuAnsTimeInfo.CAnswerPoint();
            answerPoint.setSmallQuestionIndex(sKey + 1);

            ArrayList<CStuAnsTimeInfo.CAnswerTime> lAnsT = new ArrayList<>();
            answerPoint.setlAnsT(lAnsT);

            cAnsPoint.add(answerPoint);

            if (items != null) {
                for (int i = 0, size = items.size(); i < size; i += 2) {
                    if (i + 1 < size || ((i + 1) % 2 != 0)) {
                        StuAnswerItem item1 = items.get(i);
                        StuAnswerItem item2 = items.get(i + 1);

                        String beginTime = item1.getItemTime();
                        String endTime = item2.getItemTime();

                        beginTime = beginTime.replace("T", " ");
                        endTime = endTime.replace("T", " ");

                        CStuAnsTimeInfo.CAnswerTime answerTime = new CStuAnsTimeInfo.CAnswerTime();
                        answerTime.setBeginTime(beginTime);
                        answerTime.setEndTime(endTime);

                        lAnsT.add(answerTime);
                    }
                }
            }

            lAnsT.trimToSize();
        }

        cAnsPoint.trimToSize();
        return ansTimeInfo;
    }

    private static ArrayList<StuAnswerItem> pureItems(ArrayList<StuAnswerItem> answerItems) {
        if (answerItems == null || answerItems.isEmpty()) return null;

        ArrayList<StuAnswerItem> target = new ArrayList<>();
        StuAnswerItem item;
        for (int i = 0, size = answerItems.size(); i < size; i++) {
            item = answerItems.get(i);
            int in_or_out = item.getInOrOut();
            int sIndex = target.size();
            if (in_or_out == 1 && sIndex % 2 == 0) {
                target.add(item);
            } else if (in_or_out == 2 && sIndex % 2 == 1) {
                // 连续的离开记录只保留最后一条
                if (!(i < size - 1 && answerItems.get(i + 1).getInOrOut() == 2)) {
                    target.add(item);
                }
            }
        }

        int length = target.size();
        // 长度奇偶判断
        if (length % 2 == 1) {
            target.remove(length - 1);
        }

        // 去除15秒以内的时间片段
        for (int i = target.size() - 2; i > 1; i -= 2) {
            StuAnswerItem item1 = target.get(i - 1);
            StuAnswerItem item2 = target.get(i);
            long longTime1 = getTime(item1);
            long longTime2 = getTime(item2);
            if (longTime2 - longTime1 <= 15000L) {
                target.remove(i);
                target.remove(i - 1);
            }
        }

        // 最多保留3个时间片段
        while (target.size() > 6) {
            int smIndex = 3000000;
            int smIndex2 = 3000000;
            int curIndex = -1;
            int curIndex2 = -1;
            int size = target.size();
            for (int i = size - 2; i > 1; i -= 2) {

                StuAnswerItem item1 = target.get(i - 1);
                StuAnswerItem item2 = target.get(i);
                long longTime1 = getTime(item1);
                long longTime2 = getTime(item2);
                long longTime = longTime2 - longTime1;
                if (longTime < smIndex) {
                    smIndex = (int) longTime;
                    curIndex = i;
                }

                item1 = target.get(i);
                item2 = target.get(i + 1);
                longTime1 = getTime(item1);
                longTime2 = getTime(item2);
                longTime = longTime2 - longTime1;
                if (longTime < smIndex2) {
                    smIndex2 = (int) longTime;
                    curIndex2 = i;
                }
            }
            if (smIndex < 75000L) {
                target.remove(curIndex);
                target.remove(curIndex - 1);
            } else {
                target.remove(curIndex2 + 1);
                target.remove(curIndex2);
            }
        }

        target.trimToSize();
        return target;
    }

    private static long getTime(StuAnswerItem item) {
        return Util.parseDate(item.getItemTime().replace("T", " "), "yyyy-MM-dd HH:mm:ss").getTime();
    }
}
