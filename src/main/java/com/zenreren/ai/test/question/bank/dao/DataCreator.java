/*
 * Converts a raw Paper into a PaperTask. startCreate walks each Kind, then each material
 * (ListQuesRes) in it, then each child (QuesChild) of that material. It builds one WholeQuestion
 * group per material, or one shared group for all materials of a kind, and one Question per child
 * through createQuestion. Directions, article body, audio and layout flags go on the group; stems,
 * options, scores, standard answers, analyses and prior answers go on each Question. The counter
 * mIndex is shared by both methods: it numbers questions across the whole paper and picks saved
 * answers from the config. Image sources are gathered in mImgSrcList, which exists only in answer
 * mode and is read through getImgSrcList after startCreate.
 */
package com.zenreren.ai.test.question.bank.dao;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.HtmlUtil;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.question.bank.api.IMode;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.AnswerType;
import com.zenreren.ai.test.question.bank.bean.LayoutType;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.QuestionOption;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.paper.bean.Directions;
import com.zenreren.ai.test.question.bank.paper.bean.Kind;
import com.zenreren.ai.test.question.bank.paper.bean.ListQuesRes;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.QueStem;
import com.zenreren.ai.test.question.bank.paper.bean.QuesArticle;
import com.zenreren.ai.test.question.bank.paper.bean.QuesChild;
import com.zenreren.ai.test.question.bank.paper.bean.QuesOption;
import com.zenreren.ai.test.question.bank.paper.bean.QuesOptionAsk;
import com.zenreren.ai.test.question.bank.paper.bean.Sound;
import com.zenreren.ai.test.question.bank.paper.config.IAnswerType;
import com.zenreren.ai.test.question.bank.paper.config.IGenreCode;
import com.zenreren.ai.test.question.bank.paper.config.IQuestionTypeCode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 数据创建：提供Paper原始数据到PaperTask的转换数据
 *
 */

public class DataCreator extends Creator implements IMode, IQuestionTypeCode,
        IAnswerType, IGenreCode, AnswerType, LayoutType {

    /**
     * Source data, fixed at construction; createQuestion also reads its paper code for answer
     * decryption.
     */
    private Paper mPaper;
    /**
     * Result built by startCreate; createQuestion reads its customize flag, so startCreate must
     * set that flag before any question is created.
     */
    private PaperTask mPaperTask;
    /**
     * Zero-based index of the last question created, across the whole paper; -1 means none yet.
     * startCreate does not reset it, so a second call on the same instance keeps counting from
     * where the first call ended.
     */
    private int mIndex = -1;
    /**
     * Collects image sources while HTML is rewritten; it is only created in answer mode and stays
     * null otherwise.
     */
    private ArrayList<String> mImgSrcList;

    public DataCreator(Paper paper, ParameterConfig config) {
        super(config);
        mPaper = paper;
    }

    /**
     * Null before startCreate, and null after it in any mode other than answer mode.
     */
    public ArrayList<String> getImgSrcList() {
        return mImgSrcList;
    }

    /**
     * Returns null when the paper has no kinds or when no child question was produced, so callers
     * must handle a null task.
     */
    public PaperTask startCreate() {
        mPaperTask = new PaperTask();
        // The image list is created fresh here, so images from an earlier call are not kept.
        if (mConfig.getMode() == MODE_Answer) {
            mImgSrcList = new ArrayList<>();
        }
        // Element 0 is the first listening question and element 1 the last one; element 1 is
        // written later in the question loop, after the array has already been passed to
        // setListenIndexArea.
        int[] listenIndexArea = new int[2];
        // 自定义试卷记录听力题的范围
        if ("true".equals(mPaper.getIsCustomized())) {
            mPaperTask.setCustomize(true);
            // The start is fixed at 1 instead of being derived from the questions.
            listenIndexArea[0] = 1;
            mPaperTask.setListenIndexArea(listenIndexArea);
        }
        Sound sound = mPaper.getSound();
        if (sound != null) {
            String startTime = sound.getStartTime();
            if (!TextUtils.isEmpty(startTime)) {
                // The start time must be numeric; Integer.parseInt throws NumberFormatException on
                // any other text.
                int startTimeInt = Integer.parseInt(startTime);
                mPaperTask.setStartListenWait(startTimeInt);
            }
        }
        ArrayList<Kind> kinds = mPaper.getKind();
        if (isEmpty(kinds)) return null;

        // 题目列表
        ArrayList<WholeQuestion> wholeQuestions = new ArrayList<>();
        WholeQuestion wholeQuestion;// 题目群(大题型)
        int totalDirections = kinds.size();
        // Running zero-based group index across all kinds. For example, a first kind with three
        // separate materials gives 0, 1 and 2, and a following shared kind gives 3.
        int tempSection = -1;
        // Last non-blank part title seen; it carries over into later kinds whose directions have
        // no part of their own.
        String tempPart = null;
        for (int sPosition = 0; sPosition < totalDirections; sPosition++) {
            Kind kind = kinds.get(sPosition);
            String genreName = kind.getQTypeOtherName();
            String qTypeCode = kind.getQTypeCode();
            String qTypeName = kind.getQTypeName();
            String genreCode = kind.getGenreCode();
            String otherGenre = kind.getGenreName();
            String directionTxt = kind.getDirectionTxt();// 大型提示语
            String smallDirectionTxt = kind.getSmallDirectionTxt();// 小题提示语
            String passageList = kind.getPassageList();
            Directions directions = kind.getDirections();
            ArrayList<ListQuesRes> listQuesRes = kind.getListQuesRes();
            // A kind without materials adds no group and does not move tempSection.
            if (isEmpty(listQuesRes)) continue;

            int typeSubject = listQuesRes.size();// 小题全部的题
            // Example: a kind with code "A" and three materials yields one group holding all their
            // questions. With only one material it takes the normal per-material path below.
            if (TextUtils.equals(qTypeCode, "A") || TextUtils.equals
                    (genreCode, "21")) {
                if (typeSubject > 1) {
                    // qTypeCode为"A"或genreCode为"21"且有多个材料时，所有材料共用一个WholeQuestion
                    wholeQuestion = new WholeQuestion(sPosition, -1, 1);
                    wholeQuestion.setIndex(++tempSection);// 从0开始，与sPosition不同
                } else {
                    wholeQuestion = null;
                }
            } else {
                wholeQuestion = null;
            }
            for (int typePosition = 0; typePosition < typeSubject; typePosition++) {
                // 共用的题目群，为null时每个材料各自成组
                WholeQuestion sharedQuestion = wholeQuestion;
                ListQuesRes quesRes = listQuesRes.get(typePosition);
                String quesbody = quesRes.getQuesbody();
                QuesArticle quesArticle = quesRes.getQuesArticle();
                ArrayList<QuesChild> quesChild = quesRes.getQuesChild();
                if (isEmpty(quesChild)) {
                    // A childless last material would skip the add below, so the shared group is
                    // added here instead, provided earlier materials gave it questions. If every
                    // material is childless, the group is never added.
                    if (wholeQuestion != null && typePosition == typeSubject - 1
                            && wholeQuestion.getQuestions() != null) {
                        wholeQuestions.add(wholeQuestion);
                    }
                    continue;
                }
                int questionSize = quesChild.size();
                // Per-material group: it records the kind position, the material position and the
                // kind's material count.
                if (wholeQuestion == null) {
                    // 小题群[一个大型题所含的小题集合，实际上是多个小题属于一个大型题]
                    wholeQuestion = new WholeQuestion(sPosition, typePosition, typeSubject);
                    wholeQuestion.setIndex(++tempSection);
                }
                // For a shared group this is overwritten on every material, so it ends with the
                // last material's id.
                wholeQuestion.setQuestionId(quesRes.getResGuid());
                // Name priority: getGenreName, then getQTypeOtherName, then getQTypeName, then the
                // fixed unknown-type label.
                if (!TextUtils.isEmpty(otherGenre)) {
                    wholeQuestion.setQuestionName(otherGenre);
                } else if (!TextUtils.isEmpty(genreName)) {
                    wholeQuestion.setQuestionName(genreName);
                } else if (!TextUtils.isEmpty(qTypeName)) {
                    wholeQuestion.setQuestionName(qTypeName);
                } else {
                    wholeQuestion.setQuestionName("未知题型");
                }
                String cItemTxt = null;
                if (mPaperTask.isCustomize()) {
                    // 对于有导航[题目大标题]作用的提示语
                    String part = directions.getPart();
                    String section = directions.getSection();
                    String cDirectionsTxt = directions.getDirection();
                    ArrayList<String> passageList2 = directions.getPassageList();
                    ArrayList<String> smallDirectionList = directions.getSmallDirectionList();

                    // The part title is set only on a group whose own directions carry a part; the
                    // section title falls back to the remembered tempPart.
                    if (!TextUtils.isEmpty(part) && part.trim().length() > 0) {
                        tempPart = part.trim();
                        wholeQuestion.setPartTitle(tempPart);
                    }
                    if (!TextUtils.isEmpty(tempPart)) {
                        wholeQuestion.setSectionTitle(tempPart);
                    }
                    if (!TextUtils.isEmpty(section)) {
                        cItemTxt = "" + section;
                    }
                    // The section text goes before the direction, with a line break between them;
                    // if there is no direction, the section alone becomes the direction.
                    if (!TextUtils.isEmpty(cDirectionsTxt)) {
                        if (!TextUtils.isEmpty(cItemTxt)) {
                            cDirectionsTxt = cItemTxt + "<br />" + cDirectionsTxt;
                        }
                        wholeQuestion.setDirection(cDirectionsTxt);
                    } else {
                        if (!TextUtils.isEmpty(cItemTxt)) {
                            wholeQuestion.setDirection(cItemTxt);
                        }
                    }
                    // The variable is reset so the section text does not leak into the small
                    // direction.
                    cItemTxt = "";
                    // 小题提示语, 提示语可能是分结构包装的passage、smallDirection，也可能两者兼有
                    if (passageList2 != null && typePosition < passageList2.size()) {
                        String match1 = passageList2.get(typePosition);
                        cItemTxt = match1;
                        if (smallDirectionList != null && typePosition < smallDirectionList.size()) {
                            String match2 = smallDirectionList.get(typePosition);
                            cItemTxt = match1 + "<br />" + match2;
                        }
                    } else if (smallDirectionList != null && typePosition <
                            smallDirectionList.size()) {
                        cItemTxt = smallDirectionList.get(typePosition);
                    }
                    if (!TextUtils.isEmpty(cItemTxt)) {
                        wholeQuestion.setSmallDirection(cItemTxt);
                    }
                } else {
                    if (!isEmpty(directionTxt)) { //大题型提示语
                        wholeQuestion.setDirection(directionTxt);
                    }
                    if (!isEmpty(smallDirectionTxt)) {
                        cItemTxt = new String(smallDirectionTxt);
                        if (TextUtils.equals(qTypeCode, "E")) {
                            // 替换起止题号 (start number, end number)
                            int startOrder = mIndex + 2;
                            String nums1 = String.valueOf(startOrder);
                            String nums2 = String.valueOf((startOrder + questionSize - 1));// 填充数字范围
                            // A "|"-separated template holds a plural form and a singular form:
                            // one child uses the second part with nums1 only, and several children
                            // use the first part. With one child and not exactly two parts, the
                            // text keeps its placeholders.
                            if (cItemTxt.contains("|")) {
                                String[] split = cItemTxt.split("\\|");
                                if (questionSize == 1) {// 小题数量为1
                                    if (split.length == 2) {
                                        cItemTxt = split[1].replace("nums1", nums1);
                                    }
                                } else {
                                    if (split.length > 0) {
                                        cItemTxt = split[0].replace("nums1", nums1)
                                                .replace("nums2", nums2);
                                    }
                                }
                            } else {
                                cItemTxt = cItemTxt.replace("nums1", nums1).replace(
                                        "nums2", nums2);
                            }
                        } else if (TextUtils.equals(qTypeCode, "D")) {
                            // The material's one-based position, passed through
                            // NumberUtil.formatEnglishNumeric before it replaces the placeholder.
                            int mNumIndex = typePosition + 1;
                            String substitution = NumberUtil.formatEnglishNumeric(mNumIndex);
                            cItemTxt = cItemTxt.replace("nums3", substitution);
                        }
                        wholeQuestion.setSmallDirection(cItemTxt);
                    }

                    // The passage template is placed before whatever small direction the group
                    // already holds, so the small direction set just above ends up after it.
                    if(!TextUtils.isEmpty(passageList)) {
                        String cSmallDirection = new String(passageList);
                        cItemTxt = wholeQuestion.getSmallDirection();
                        if (cSmallDirection.contains("nums3")) {
                            cSmallDirection = cSmallDirection.replace("nums3", NumberUtil
                                    .formatEnglishNumeric(typePosition + 1));
                            if (!TextUtils.isEmpty(cItemTxt)) {
                                cSmallDirection = cSmallDirection + cItemTxt;
                            }
                        } else if (cSmallDirection.contains("sequence")) {
                            cSmallDirection = cSmallDirection.replace("sequence", String
                                    .valueOf((char) ('A' + typePosition)));
                            cSmallDirection = "<span style=\"text-align:center\">" + cSmallDirection +
                                    "</span>";//居中
                            if (!TextUtils.isEmpty(cItemTxt)) {
                                cSmallDirection = cSmallDirection + cItemTxt;
                            }
                        } else {
                            if (!TextUtils.isEmpty(cItemTxt)) {
                                cSmallDirection = cSmallDirection + cItemTxt;
                            }
                        }
                        wholeQuestion.setSmallDirection(cSmallDirection);
                    }
                }
                // 题目
                String quesbodyContent = null;
                // The body is used only when it has visible text; it is centred, and its image
                // tags are rewritten with the configured prefix.
                if (!isEmpty(quesbody) && HtmlUtil.hasText(quesbody)) {
                    quesbodyContent = quesbody;
                    quesbodyContent = HtmlUtil.setPassageTextAlignCenter(quesbodyContent);
                    if (HtmlUtil.hasHtmlTag(quesbodyContent)) {
                        quesbodyContent = HtmlUtil.replaceImgTagSrc(quesbodyContent,
                                mConfig.getImagePathPrefix(), mImgSrcList);
                    }
                }
                String audio = null;
                String listenerArticle = null;// 带有html标签的听力原文
                audio = quesArticle.getAudio();
                listenerArticle = quesArticle.getValue();
                // With audio, the article is kept apart as listening text. Without audio, it is
                // appended to the body after a double line break, or becomes the body when there
                // is none.
                if (!isEmpty(audio)) {// audio exist
                    audio = mConfig.getAudioPathPrefix() + audio;
                    wholeQuestion.setAudio(audio);
                    if (!isEmpty(listenerArticle)) {
                        wholeQuestion.setListenerArticle(listenerArticle);
                    }
                } else {
                    if (!isEmpty(listenerArticle)) {
                        if (quesbodyContent == null) {
                            quesbodyContent = listenerArticle;
                        } else {
                            quesbodyContent = quesbodyContent + "<br /><br />" +
                                    listenerArticle;
                        }
                    }
                }
                if (quesbodyContent != null) {
                    wholeQuestion.setArticle(quesbodyContent);
                }
                // Question type codes whose groups are styled with underlines.
                if (TextUtils.equals(qTypeCode, "C") || TextUtils.equals(qTypeCode,
                        "Q") || TextUtils.equals(qTypeCode, "S")
                        || TextUtils.equals(qTypeCode, "m") || TextUtils.equals(qTypeCode,
                        "P") || TextUtils.equals(qTypeCode, "x")) {
                    wholeQuestion.setCssUnderline(true);
                }
                // Question type codes whose groups show the child stems at group level; genre "20"
                // turns on the same flag, and underlining too, inside the loop below.
                if (TextUtils.equals(qTypeCode, "f") || TextUtils.equals(qTypeCode,
                        "S") || TextUtils.equals(qTypeCode, "m") ||
                        TextUtils.equals(qTypeCode, "P") || TextUtils.equals(qTypeCode,
                        "x")) {//显示问题（也即小题题干）
                    wholeQuestion.setShowQuestionStem(true);
                }
                ArrayList<Question> questions = new ArrayList<>(questionSize);// 小题
                Question question;// 某一个小题
                QuesChild mQuesChild;
                double totalScore = 0d;
                for (int position = 0; position < questionSize; position++) {
                    // Incremented before use, so the first question of the paper gets index 0.
                    mIndex++;
                    mQuesChild = quesChild.get(position);
                    // Each child score must be a numeric string; parseDouble throws otherwise.
                    totalScore += Double.parseDouble(mQuesChild.getQuesChildScore());
                    // Options of code "P" are rewritten from the material body in place before
                    // createQuestion reads them.
                    if (TextUtils.equals(qTypeCode, "P")) {
                        //将quesbody内嵌的选项拆分到选项实体类中
                        parseOptionFromQuesbody(mQuesChild, quesRes);
                    }
                    question = new Question(sPosition, typePosition, position);
                    question.setTopicId(genreCode);
                    question.setIndex(mIndex);
                    createQuestion(qTypeCode, genreCode, mQuesChild, question);
                    questions.add(question);
                    // The group layout depends only on the answer type of the material's last
                    // question.
                    if (position == questionSize - 1) {
                        switch (question.getAnswerType()) {
                            case ANSWER_TYPE_Match:
                                wholeQuestion.setLayoutType(LAYOUT_TYPE_MATCH);
                                break;
                            case ANSWER_TYPE_ChaptersTranslate:
                                wholeQuestion.setLayoutType(LAYOUT_TYPE_ChaptersTranslate);
                                break;
                            case ANSWER_TYPE_Write:
                                wholeQuestion.setLayoutType(LAYOUT_TYPE_Write);
                                break;
                            default:
                                wholeQuestion.setLayoutType(LAYOUT_TYPE_COMMON);
                                break;
                        }
                    }
                    if (TextUtils.equals(genreCode, "20")) {
                        wholeQuestion.setShowQuestionStem(true);
                    }
                    if (TextUtils.equals(genreCode, "20")) {
                        wholeQuestion.setCssUnderline(true);
                    }
                    // With one child and a group that shows the stem, the question hides its own
                    // stem, so the stem is shown only once, at group level.
                    if (questionSize == 1 && wholeQuestion.isShowQuestionStem()) {
                        question.setShowStem(false);
                    }
                    if (question.getAnswerType() == ANSWER_TYPE_ChaptersTranslate) {
                        // In answer mode, the review stem and the review answer replace the normal
                        // ones, but only when both are present.
                        if (mConfig.getMode() == MODE_Answer) {
                            String stemTemp = mQuesChild.getQuesOptionAskReview();
                            String answerTemp = mQuesChild.getQuesAnswerReview();
                            if (!TextUtils.isEmpty(stemTemp) && !TextUtils.isEmpty
                                    (answerTemp)) {
                                stemTemp = pickSplitContent(stemTemp);
                                question.setStem(stemTemp);
                                ArrayList<String> standardAnswerTemp = question.getStandardAnswer();
                                standardAnswerTemp.clear();
                                standardAnswerTemp.add(answerTemp);
                            }
                        } else if (mConfig.getMode() == MODE_Score) {
                            wholeQuestion.setShowQuestionStem(true);
                            question.setShowStem(false);
                        }
                    }
                    // Element 1 follows the last question whose material or own prompt has audio.
                    if (mPaperTask.isCustomize()) {
                        if (!isEmpty(audio) || !isEmpty(question.getAudio())) {
                            listenIndexArea[1] = mIndex;
                        }
                    }
                }
                questions.trimToSize();
                // A per-material group is finished here. A shared group only gathers questions and
                // score, and is added once, on the last material.
                if (sharedQuestion == null) {
                    wholeQuestion.setQuestions(questions);
                    wholeQuestion.setTotalScore(totalScore);
                    wholeQuestions.add(wholeQuestion);
                } else {
                    ArrayList<Question> existQuestions = wholeQuestion.getQuestions();
                    if (existQuestions == null) {
                        wholeQuestion.setQuestions(questions);
                    } else {
                        existQuestions.addAll(questions);
                    }
                    wholeQuestion.setTotalScore(wholeQuestion.getTotalScore() + totalScore);
                    // If the last material has no children, the group is added before the
                    // continue above instead.
                    if (typePosition == typeSubject - 1) {
                        wholeQuestions.add(wholeQuestion);
                    }
                }
                // The kind score must be numeric; it is parsed again for each material and gives
                // the same value each time.
                double bigTotalScore = Double.parseDouble(kind.getScore());
                wholeQuestion.setBigTotalScore(bigTotalScore);
                // Restores the shared group, or null, for the next material.
                wholeQuestion = sharedQuestion;
            }
        }
        wholeQuestions.trimToSize();
        mPaperTask.setWholeQuestions(wholeQuestions);

        // The count comes from mIndex, so it covers only questions actually created.
        int questionNumber = mIndex + 1;
        mPaperTask.setQuestionNumber(questionNumber);
        // The group list and count are already set on the task at this point, but the caller gets
        // null.
        if (mIndex < 0) {
            return null;
        }
        if (mImgSrcList != null) {
            mImgSrcList.trimToSize();

        }
        return mPaperTask;
    }

    private void createQuestion(String qTypeCode, String genreCode, QuesChild quesChild, Question
            question) {
        // Answer type mapping: "1" gives 1, "2" gives 2, "32" gives 3, and any other value, "16"
        // included, gives 2. For "4": code "f" gives 6, code "g" with genre "39" or "41" gives 5,
        // and anything else gives 4.
        String answertype = quesChild.getAnswertype();
        //构建载体Question对应答案类型
        if (TextUtils.equals(answertype, "1")) {
            question.setAnswerType(1);
        } else if (TextUtils.equals(answertype, "2")) {
            question.setAnswerType(2);
        } else if (TextUtils.equals(answertype, "4")) {
            if (TextUtils.equals(qTypeCode, "f")) {
                question.setAnswerType(6);
            } else {
                question.setAnswerType(4);
                if (TextUtils.equals(qTypeCode, "g")) {
                    boolean isInterLinear = TextUtils.equals(genreCode, "39") ||
                            TextUtils.equals(genreCode, "41");
                    if (isInterLinear) {
                        question.setAnswerType(5);
                    }
                }
            }
        } else if (TextUtils.equals(answertype, "32")) {
            question.setAnswerType(3);
        } else {
            question.setAnswerType(2);
        }
        // The sequence text must be present. In a customized paper every part must be numeric and
        // is lowered by one, so "3|4" becomes "2" and "3".
        String sequenceNumber = quesChild.getIndex();
        ArrayList<String> sequences = new ArrayList<>();
        if (sequenceNumber.contains("|")) {//序号
            String[] sequenceNumbers = sequenceNumber.split("\\|");

            if (mPaperTask.isCustomize()) {
                for (int sequencePosition = 0; sequencePosition < sequenceNumbers.length;
                     sequencePosition++) {
                    int mSequence = Integer.parseInt(sequenceNumbers[sequencePosition]);
                    mSequence = mSequence - 1;
                    sequenceNumbers[sequencePosition] = String.valueOf(mSequence);
                }
            }
            sequences.addAll(Arrays.asList(sequenceNumbers));
        } else {
            // A single sequence of 1 becomes empty, while in the "|" branch above a 1 becomes "0".
            // Example: "5" gives "4".
            if (mPaperTask.isCustomize()) {
                int mSequence = Integer.parseInt(sequenceNumber);
                if (mSequence == 1) {
                    sequenceNumber = "";
                } else {
                    mSequence = mSequence - 1;
                    sequenceNumber = String.valueOf(mSequence);
                }
            }
            sequences.add(sequenceNumber);
        }
        question.setIndexList(sequences);
        QueStem queStem = quesChild.getQueStem();
        QuesOptionAsk quesOptionAsk = quesChild.getQuesOptionAsk();
        String stem = null;
        // The prompt text is the base stem; the stem's position field decides how extra stem text
        // is joined to it.
        if (quesOptionAsk != null) {
            stem = quesOptionAsk.getValue();
        }
        if (queStem != null) {
            String queStemContent = queStem.getValue();
            if (!isEmpty(queStemContent) && HtmlUtil.hasText(queStemContent)) {
                if (!isEmpty(stem) && HtmlUtil.hasText(stem)) {
                    String position = queStem.getPosition();// 插入位置 0 代表追
                    // 尾，1 代表插头
                    if (TextUtils.equals(position, "0")) {
                        stem = stem + "<br />" + queStemContent;
                    } else if (TextUtils.equals(position, "1")) {
                        stem = queStemContent + "<br />" + stem;
                    } else {
                        stem = queStemContent;
                    }
                } else {
                    stem = queStemContent;
                }
            } else {
                if (isEmpty(stem) || !HtmlUtil.hasText(stem)) {// 判空验证
                    stem = queStemContent;
                }
            }
        } else {
            if (isEmpty(stem) || !HtmlUtil.hasText(stem)) {// 判空验证
                stem = "";
            }
        }
        if (!TextUtils.isEmpty(stem)) {
            //题干
            if (HtmlUtil.hasHtmlTag(stem)) {
                stem = HtmlUtil.replaceImgTagSrc(stem, mConfig.getImagePathPrefix(),
                        mImgSrcList);
                stem = HtmlUtil.removeBlockTag(stem);
            }
            if (stem.contains("__________")){
                stem = HtmlUtil.setUnderlineFeed(stem);
            }
            question.setStem(stem);
        }
        // 听力音频路径构建
        if (quesOptionAsk != null) {
            String audio = quesOptionAsk.getAudio();
            if (!isEmpty(audio)) {
                audio = mConfig.getAudioPathPrefix() + audio;
                question.setAudio(audio);
            }
        }
        ArrayList<QuesOption> quesOptions = quesChild.getQuesOption();
        if (!isEmpty(quesOptions)) {//选项
            // indexArray and optionArray only hold values that are copied straight into each
            // QuestionOption.
            int itemSize = quesOptions.size();
            String[] indexArray = new String[itemSize];
            String[] optionArray = new String[itemSize];
            ArrayList<QuestionOption> options = new ArrayList<>(itemSize);
            QuestionOption questionOption;
            for (int optionIndex = 0; optionIndex < itemSize; optionIndex++) {
                QuesOption quesOption = quesOptions.get(optionIndex);
                String index = quesOption.getIndex();
                String option = quesOption.getValue();// 可能存在html标签 转义字符
                // 能满足时分配数字索引，不然按照默认索引
                if (!NumberUtil.isNumeric(index)) {
                    index = String.valueOf(optionIndex + 1);
                }
                indexArray[optionIndex] = String.valueOf(NumberUtil.int2Char(Integer.parseInt
                        (index)));
                // A blank option is shown as "---" so that no option has empty content.
                if (isEmpty(option) || !HtmlUtil.hasText(option)) {
                    option = "---";
                } else {
                    if (HtmlUtil.hasHtmlTag(option)) {
                        option = HtmlUtil.replaceImgTagSrc(option, mConfig.getImagePathPrefix(),
                                mImgSrcList);
                        option = HtmlUtil.removeBlockTag(option);
                    }
                }
                optionArray[optionIndex] = option;
                questionOption = new QuestionOption();
                questionOption.setIndex(index);
                questionOption.setKey(indexArray[optionIndex]);
                questionOption.setContent(optionArray[optionIndex]);
                options.add(questionOption);
            }
            question.setOptions(options);
        }
        // Both score fields must be present and numeric. The point scores are split on "$、", so
        // "2$、3" gives [2.0, 3.0].
        question.setTotalScore(Double.parseDouble(quesChild.getQuesChildScore()));
        String quesScore = quesChild.getQuesScore();// "$、"为分隔符
        String[] quesScoreArray = quesScore.split("\\$、");
        int quesScoreItemSize = quesScoreArray.length;
        ArrayList<Double> pointTotalScores = new ArrayList<>(quesScoreItemSize);
        for (int quesScoreIndex = 0; quesScoreIndex < quesScoreItemSize; quesScoreIndex++) {
            pointTotalScores.add(Double.parseDouble(quesScoreArray[quesScoreIndex]));
        }
        question.setPointTotalScores(pointTotalScores);

        // When an extra callback is configured, the stored answer goes through it together with
        // the paper code before it is parsed.
        String mStandardAnswer = quesChild.getQuesAnswer();
        if (mConfig.getExtraCallback() != null) {
            String paperCode = mPaper.getPaperCode();
            mStandardAnswer = mConfig.getExtraCallback().decryptStandardAnswer(paperCode,mStandardAnswer);
        }
        if(isEmpty(mStandardAnswer)) {
            mStandardAnswer = "";
        }

        String[] standardAnswerArray;
        int itemSize;
        // 首先排除选填题（答案以$|分隔）
        if (TextUtils.equals(answertype, "16")) {//选填
            standardAnswerArray = mStandardAnswer.split("\\$\\|");
            itemSize = 1;
        } else {
            // Other types split on "$、". Example: "cat$/dog$、run" gives two parts, so itemSize is
            // 2.
            standardAnswerArray = mStandardAnswer.split("\\$、");
            if (standardAnswerArray.length > 1) {
                itemSize = standardAnswerArray.length;
            } else {
                itemSize = 1;
            }
        }
        ArrayList<String> standardAnswerList = new ArrayList<>(itemSize);// 部分的答案数组
        String mStandardAnswerItem;// 跳过为空的答案部分
        // Blank parts are skipped, so the list can be shorter than itemSize. "$/" marks
        // alternatives: "cat$/dog" becomes "cat 或 dog".
        for (int answerPotion = 0; answerPotion < itemSize; answerPotion++) {
            mStandardAnswerItem = standardAnswerArray[answerPotion];
            if (isEmpty(mStandardAnswerItem) || !HtmlUtil.hasText(mStandardAnswerItem)) {
                continue;
            }
            if (mStandardAnswerItem.contains("$/")) {
                mStandardAnswerItem = mStandardAnswerItem.replaceAll("\\$/", " 或 ");
                standardAnswerList.add(mStandardAnswerItem);
            } else {
                // For codes "f" and "g", block tags are removed only from parts that have no
                // alternatives.
                if (TextUtils.equals(qTypeCode, "f") || TextUtils.equals(qTypeCode,
                        "g")) {
                    mStandardAnswerItem = HtmlUtil.removeBlockTag(mStandardAnswerItem);
                }
                standardAnswerList.add(mStandardAnswerItem);
            }
        }
        question.setStandardAnswer(standardAnswerList);

        // Images in the analysis are rewritten with null as the list argument, so they are not
        // added to mImgSrcList.
        String mAnswerAnalyse = quesChild.getQuesAnalyze();
        if (!isEmpty(mAnswerAnalyse) && HtmlUtil.hasText(mAnswerAnalyse)) {
            if (HtmlUtil.hasHtmlTag(mAnswerAnalyse)) {
                mAnswerAnalyse = HtmlUtil.replaceImgTagSrc(mAnswerAnalyse, mConfig
                        .getImagePathPrefix(), null);
            }
            question.setAnalyze(mAnswerAnalyse);
            if (mAnswerAnalyse.contains("<WBR>")) {
                String[] analyzeList = mAnswerAnalyse.split("<WBR>");
                int length = analyzeList.length;
                // Example: with two answer parts, "a<WBR>b" becomes the analyses ["a","b"]; with
                // three answer parts, the analysis is left whole.
                if (length == itemSize) {// 解析分段数与答案分段数一致时才拆分
                    ArrayList<String> analyzes = new ArrayList<>(itemSize);
                    analyzes.addAll(Arrays.asList(analyzeList));
                    question.setAnalyzes(analyzes);
                }
            }
        }

        // Saved answers are matched by the global question index, so their order must follow the
        // order of questions in the paper.
        ArrayList<Answer> mAnswers = mConfig.getAnswers();
        if (mAnswers != null && mIndex < mAnswers.size()) {//试题作答（后台返回）
            question.setAnswer(mAnswers.get(mIndex));
        } else {
            Answer answer = new Answer();
            ArrayList<String> mAnswerB = new ArrayList<>(itemSize);
            for (int answerIndex = 0; answerIndex < itemSize; answerIndex++) {
                mAnswerB.add("");
            }
            answer.setAnswer(mAnswerB);
            answer.setImageAnswer(new ArrayList<String>());
            if (mConfig.getMode() == MODE_Answer) {
                answer.setImageLocal(new ArrayList<String>());
            }
            if (mConfig.getMode() == MODE_Score) {
                answer.setPointScores(new ArrayList<Double>());
            }
            question.setAnswer(answer);
        }
    }

    /**
     * 从quesbody中拆解出选项内容，填入quesOption集合。
     * @param quesChild 小题
     * @param quesRes 小题所属的材料
     */
    private void parseOptionFromQuesbody(QuesChild quesChild,ListQuesRes quesRes) {
        // The method does nothing when there is no body or the child has no options.
        String quesbody = quesRes.getQuesbody();
        if(TextUtils.isEmpty(quesbody)){
            return;
        }
        ArrayList<QuesOption> quesOptions = quesChild.getQuesOption();
        if(isEmpty(quesOptions)){
            return;
        }
        int size = quesOptions.size();
        String[] tags = new String[size];
        // ABCD
        for(int i=0;i<size;i++){
            tags[i] = String.valueOf((char)('A' + i ));
        }
        // One letter tag per option, "A" to "D" for four options; the found contents are assigned
        // in order.
        ArrayList<String> contents = HtmlUtil.findContainTargetStringTags(tags,quesbody);
        for(int j = 0;j<size;j++){
            QuesOption option = quesOptions.get(j);
            // 找到的材料少于选项时，多出的选项保持原值
            if(j<contents.size()){
                option.setValue(contents.get(j));
            }
        }
    }

    /**
     * HTML content is reduced with HtmlUtil.pickContent on the U+2063 character; plain text, or an
     * empty result, returns the input unchanged.
     */
    private String pickSplitContent(String content){
        if(HtmlUtil.hasHtmlTag(content)){
            String result = HtmlUtil.pickContent(content,"\u2063");
            if(!TextUtils.isEmpty(result)){
                return result;
            }
        }
        return content;
    }
}
