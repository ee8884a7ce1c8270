/*
 * Builds the HTML body for one major question in the common layout. createContent joins, in order,
 * the bold direction, the bold small direction, the article, the stem of a single sub-question
 * and, in mode 1, the listening transcript, and it skips any piece that is null or blank. When
 * underline markup is on, the two createRichText overloads replace each "____" with a span whose
 * id holds the blank's position. The span's class marks the blank at mFirstIndex as selected. The
 * StringBuilder mTemp is shared scratch space and is emptied after each span.
 */
package com.zenreren.ai.test.question.bank.dao;

import android.text.TextUtils;

import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.LayoutType;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DESC: 通用逻辑加工器
 */
public class CommonHtmlCreator extends BaseHtmlCreator implements LayoutType {

    /**
     * Reused for every span, and each loop empties it after taking its text, so one span never
     * carries content over from the previous one.
     */
    protected StringBuilder mTemp;
    private WholeQuestion mWholeQuestion;

    /**
     * The zero-based blank position that gets the css_selected class. The two-argument constructor
     * sets it to 0, and a value at or past the blank count leaves every blank as css_underline.
     */
    private int mFirstIndex;

    public CommonHtmlCreator(ParameterConfig config, WholeQuestion wholeQuestion) {
        this(config, wholeQuestion, 0);
    }

    public CommonHtmlCreator(ParameterConfig config, WholeQuestion wholeQuestion, int firstIndex) {
        super(config);
        this.mWholeQuestion = wholeQuestion;
        this.mFirstIndex = firstIndex;
        this.mTemp = new StringBuilder();
    }

    @Override
    protected String createContent() {

        StringBuilder builder = new StringBuilder();

        boolean isCssUnderline = mWholeQuestion.isCssUnderline();
        String direction = mWholeQuestion.getDirection();
        String smallDirection = mWholeQuestion.getSmallDirection();
        String article = mWholeQuestion.getArticle();
        String listenerArticle = mWholeQuestion.getListenerArticle();
        ArrayList<Question> questions = mWholeQuestion.getQuestions();

        if (!isEmpty(direction)) {
            builder.append("<p style=\"font-weight:bold;\">");
            builder.append(direction);
            builder.append("</p>");
        }

        if (!isEmpty(smallDirection)) {
            builder.append("<div style=\"font-weight:bold;\">");
            builder.append(smallDirection);
            builder.append("</div>");
        }

        if (!isEmpty(article)) {
            if (!isCssUnderline) {
                builder.append(article);
            } else {
                String richArticle = createRichText(article, questions);
                builder.append(richArticle);
            }
        }

        if (mWholeQuestion.isShowQuestionStem()) {
            // The stem appears only when there is exactly one sub-question, and the 【题干】 heading
            // is added before it only when an article came first.
            if (questions.size() == 1) {
                // 相同布局问答题干
                Question question = questions.get(0);
                String stem = question.getStem();
                if (!isEmpty(stem)) {
                    if (!isEmpty(article)) {
                        builder.append("<br/><p style=\"font-weight:bold; color:#2988f1;\">【题干】</p>");
                    }
                    if (isCssUnderline) {
                        builder.append(createRichText(stem, question));
                    } else {
                        builder.append(stem);
                    }
                }
            }
        }

        if (mConfig.getMode() == 1 && !isEmpty(listenerArticle)) {
            builder.append("<p style=\"font-weight:bold; color:#2988f1;\">【听力原文】</p>");
            builder.append(listenerArticle);
        }

        return builder.toString();
    }

    /**
     * 将文章中的下划线片段替换为带子题号的富文本
     * @param article 文章内容
     * @param questions 子题集合
     * @return 替换后的文本
     */
    private String createRichText(String article, ArrayList<Question> questions) {

        Pattern pattern = Pattern.compile("____", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(article);
        int count = 0;
        // Counting first lets the method return before changing anything when blanks and
        // sub-questions differ; for example, three blanks with two sub-questions returns the
        // article unchanged.
        while (matcher.find()) { count++; }

        int size = questions.size();
        if (count != size) {
            // 如果填空的数量与子题得到数量不一致，则不显示富文本效果
            return article;
        }

        for (int i = 0; i < size; i++) {
            Question question = questions.get(i);
            // Each sub-question supplies its first label, so blank i gets the label of
            // sub-question i in list order.
            String index = question.getIndexList().get(0);
            mTemp.append("<span name=\"ai_underline_point\" id=\"ai_underline_point_").append(i).append("\" class=\"");
            if (mFirstIndex == i) {
                mTemp.append("css_selected");
            } else {
                mTemp.append("css_underline");
            }
            mTemp.append("\">").append(index).append("</span>");
            String replace = mTemp.toString();
            mTemp.delete(0, mTemp.length());
            // A fresh matcher is needed because the article string changed. replaceFirst then hits
            // the leftmost remaining "____", and the fixed span markup has no run of four
            // underscores, so blanks fill from left to right.
            article = matcher.replaceFirst(replace);
            matcher = pattern.matcher(article);
        }

        return article;
    }

    private String createRichText(String article, Question question) {
        ArrayList<String> answers = question.getStandardAnswer();
        int size = 0;
        if (answers != null) {
            size = answers.size();
        }

        Pattern pattern = Pattern.compile("____", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(article);
        int count = 0;
        while (matcher.find()) { count++; }

        if (count != size) {
            // 如果填空的数量与答案得到数量不一致，则不显示富文本效果
            return article;
        }

        ArrayList<String> indexList = question.getIndexList();
        int layoutType = mWholeQuestion.getLayoutType();

        for (int i = 0; i < size; i++) {
            String index = "";
            // Example with two blanks: indexList ["5"] gives "(1)" and "(2)", and ["5","6"] gives
            // "5" and "6". One blank with ["5"] gives "5".
            if (indexList.size() < 2) {
                // 一个序号
                if (size == indexList.size()) {
                    // 独立序号
                    index = indexList.get(0);
                } else {
                    // 公用序号
                    index = "(" + (i + 1) + ")";
                }
            } else {
                index = indexList.get(i);
            }

            mTemp.append("<span name=\"ai_underline_point\" id=\"ai_underline_point_").append(i).append("\" class=\"");
            if (i == mFirstIndex) {
                mTemp.append("css_selected");
            } else {
                mTemp.append("css_underline");
            }

            mTemp.append("\">").append(index);

            if (layoutType == LAYOUT_TYPE_MATCH) {
                // In match layouts the learner's text for blank i follows the label after a space,
                // so label "(1)" with answer "B" becomes "(1) B".
                ArrayList<String> list = question.getAnswer().getAnswer();
                if (!list.isEmpty() && !TextUtils.isEmpty(list.get(i))) {
                    mTemp.append(" ").append(list.get(i));
                }
            }
            mTemp.append("</span>");
            String replace = mTemp.toString();
            mTemp.delete(0, mTemp.length());
            // 作答文本按字面替换，避免 $ 与 \ 被当作分组引用
            article = matcher.replaceFirst(Matcher.quoteReplacement(replace));
            matcher = pattern.matcher(article);
        }
        return article;
    }
}
