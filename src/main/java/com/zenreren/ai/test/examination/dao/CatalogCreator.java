/*
 * Builds the answer-sheet catalog for a PaperTask and keeps it in mCatalogItems so later calls can
 * refresh it. create walks the big questions, their questions and each question's index list. It
 * groups consecutive WholeQuestions that share a bigIndex into one CatalogItem and makes one
 * CatalogSmallItem per index entry, with a state code chosen by mState. update walks the same
 * nesting in the same order over the stored list, resets each small item's state and returns a
 * completion ratio, so the paper's structure must match the one the list was built from.
 * findPosition maps a question back to the catalog group that holds it.
 */
package com.zenreren.ai.test.examination.dao;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;

import java.util.ArrayList;

/**
 * 创建题目目录
 */
public class CatalogCreator {

    /**
     * Catalog built by create or passed to the constructor; update reads and changes these same
     * CatalogItem objects by position.
     */
    private ArrayList<CatalogItem> mCatalogItems;

    /**
     * Chooses how create sets small-item states: 0 gives answered points 2 and others 0, 1 gives
     * answered points 2 and others 1, and 2 grades answered points as 2 or 3 by score and gives
     * unanswered points 1.
     */
    private int mState;

    /**
     * Lets update run on an existing catalog without calling create first; the list is kept as
     * given.
     */
    public CatalogCreator(int state, ArrayList<CatalogItem> catalogItems) {
        mState = state;
        mCatalogItems = catalogItems;
    }

    /**
     * With this constructor mCatalogItems stays null until create runs, so update must not be
     * called before that.
     */
    public CatalogCreator(int state) {
        mState = state;
    }

    /**
     * Returns a new list that replaces any earlier catalog. A group is added only when its last
     * WholeQuestion is reached, found by peeking at the next bigIndex or by reaching the end.
     * Items with the same bigIndex must therefore be adjacent; if they are separated they become
     * two groups.
     */
    public ArrayList<CatalogItem> create(final PaperTask paperTask) {
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();

        int big_number = wholeQuestions.size();
        mCatalogItems = new ArrayList<>(big_number);
        CatalogItem catalogItem = null;
        ArrayList<CatalogItem.CatalogSmallItem> catalogSmallItems = null;
        // lastBigIndex starts at -1 so the first WholeQuestion always opens a group. newBigIndex
        // counts opened groups from 0, so titles are numbered 1, 2, 3 in order whatever bigIndex
        // values the data holds.
        int lastBigIndex = -1;
        int newBigIndex = -1;
        //遍历大题
        for (int t = 0; t < big_number; t++) {
            WholeQuestion wholeQuestion = wholeQuestions.get(t);
            int bigIndex = wholeQuestion.getBigIndex();
            if (bigIndex != lastBigIndex) {     //第一次新建目录
                newBigIndex++;
                catalogItem = new CatalogItem();
                if (!paperTask.isCustomize()) {
                    // The group number is turned into Chinese numerals; if the text begins with 一十
                    // its first character is dropped, so 一十二 becomes 十二.
                    String sq = NumberUtil.numberToCH(newBigIndex + 1);
                    if (sq.startsWith("一十")) {
                        sq = sq.substring(1);
                    }
                    catalogItem.setMsg("第" + sq
                            + "大题  " + wholeQuestion.getQuestionName());
                } else {
                    // For customized papers the title is the part title, and the CatalogItem gets
                    // no message when that is empty.
                    String partTitle = wholeQuestion.getPartTitle();
                    if (!TextUtils.isEmpty(partTitle)) {
                        catalogItem.setMsg(partTitle);
                    }
                }
            }

            ArrayList<Question> questions = wholeQuestion.getQuestions();
            int small_number = questions.size();
            // The small-item list is replaced only when a group opens, so the questions of
            // following WholeQuestions with the same bigIndex are added to it.
            if (bigIndex != lastBigIndex) {
                //新建当前的小目录
                catalogSmallItems = new ArrayList<>(small_number);
            }
            //遍历小题
            for (int b = 0; b < small_number; b++) {
                Question question = questions.get(b);
                ArrayList<Double> pointTotalScores = question.getPointTotalScores();
                ArrayList<String> indexList = question.getIndexList();
                // Each index-list entry is one sub-point and gives one small item; a question with
                // an empty index list adds nothing to the catalog.
                int no = indexList.size();
                //遍历小问
                for (int m = 0; m < no; m++) {
                    String msg = indexList.get(m);
                    CatalogItem.CatalogSmallItem catalogSmallItem
                            = new CatalogItem.CatalogSmallItem();
                    if (mState == 0) {
                        //显示已经填写答案的颜色
                        Answer answer = question.getAnswer();

                        // In this mode the Answer is used without a null check, so every question
                        // must have one. With several sub-points the student answers are read at
                        // position m, so that list must be at least as long as the index list.
                        ArrayList<String> studentAnswers = answer.getAnswer();
                        ArrayList<String> imageAnswer = answer.getImageAnswer();
                        boolean isGray = false;
                        if (studentAnswers != null && !studentAnswers.isEmpty()) {
                            if (no > 1) {
                                String studentAnswer = studentAnswers.get(m);
                                if (studentAnswer == null
                                        || studentAnswer.trim().length() == 0) {
                                    isGray = false;
                                } else {
                                    isGray = true;
                                }
                            } else {
                                // With one sub-point the question counts as answered only when the
                                // count from AnswerUtil.getFullNumber equals the number of
                                // standard answers; 2 filled of 3 standard leaves it unanswered.
                                int number = question.getStandardAnswer().size();
                                if (number == AnswerUtil.getFullNumber(studentAnswers)) {
                                    isGray = true;
                                } else {
                                    isGray = false;
                                }
                            }
                        } else {
                            isGray = true;
                        }
                        //检查是否有图片作答
                        if (!isGray && imageAnswer != null && !imageAnswer.isEmpty()) {
                            isGray = true;
                        }
                        if (isGray) {
                            catalogSmallItem.setState(2);
                        } else {                //没做
                            catalogSmallItem.setState(0);
                        }
                    } else if (mState == 1) {
                        // Every point starts at 1 and can only be raised to 2; a null Answer
                        // leaves it at 1.
                        catalogSmallItem.setState(1);
                        Answer answer = question.getAnswer();
                        if (answer != null) {
                            ArrayList<String> studentAnswers = answer.getAnswer();
                            ArrayList<String> imageAnswer = answer.getImageAnswer();
                            if (studentAnswers != null && !studentAnswers.isEmpty()) {
                                if (no > 1) {
                                    String studentAnswer = studentAnswers.get(m);
                                    if (studentAnswer != null
                                            && studentAnswer.trim().length() > 0) {
                                        catalogSmallItem.setState(2);
                                    }
                                } else {
                                    int number = question.getStandardAnswer().size();
                                    if (number == AnswerUtil.getFullNumber(studentAnswers)) {
                                        catalogSmallItem.setState(2);
                                    }
                                }
                            }

                            // Here an image answer counts only when its first entry is non-empty,
                            // which is stricter than the mode 0 check.
                            if (imageAnswer != null && !imageAnswer.isEmpty()
                                    && !TextUtils.isEmpty(imageAnswer.get(0))) {
                                catalogSmallItem.setState(2);
                            }
                        }


                    } else if (mState == 2) {
                        Answer answer = question.getAnswer();
                        ArrayList<String> studentAnswers = answer.getAnswer();
                        ArrayList<String> imageAnswer = answer.getImageAnswer();
                        // For multi-point questions pointScores and pointTotalScores are read at
                        // m, so both need an entry for each index entry.
                        ArrayList<Double> pointScores = answer.getPointScores();
                        boolean isDone = false;
                        if (studentAnswers != null && !studentAnswers.isEmpty()) {
                            if (no > 1) {
                                String studentAnswer = studentAnswers.get(m);
                                if (studentAnswer == null
                                        || studentAnswer.trim().length() == 0) {
                                    isDone = false;
                                } else {
                                    isDone = true;
                                }
                            } else {
                                int number = question.getStandardAnswer().size();
                                if (number == AnswerUtil.getFullNumber(studentAnswers)) {
                                    isDone = true;
                                } else {
                                    isDone = false;
                                }
                            }
                        } else {
                            isDone = true;
                        }
                        //检查是否有图片作答
                        if (!isDone && imageAnswer != null && !imageAnswer.isEmpty()) {
                            isDone = true;
                        }

                        if (isDone) {          //已经做的
                            double totalScore = 0;
                            double score = 0;
                            if (no > 1) {       //小问评分
                                totalScore = pointTotalScores.get(m);
                                score = pointScores.get(m);
                            } else {            //单问评分
                                totalScore = question.getTotalScore();
                                score = answer.getScore();
                            }
                            // The pass mark is 60 percent of the total: with a total of 5, a score
                            // of 3 meets 3.0 and gives state 2, while 2.5 gives state 3.
                            if (score >= totalScore * 0.6) {            //及格
                                catalogSmallItem.setState(2);
                            } else {        //不及格
                                catalogSmallItem.setState(3);
                            }
                        } else {            //没做
                            catalogSmallItem.setState(1);
                        }
                    }
                    // index stores the WholeQuestion position t and smallIndex the question
                    // position b inside it, which findPosition matches on; pointIndex is the
                    // sub-point, or -1 for a single-point question.
                    catalogSmallItem.setIndex(t);
                    catalogSmallItem.setSmallIndex(b);
                    if (no > 1) {
                        catalogSmallItem.setPointIndex(m);
                    } else {
                        catalogSmallItem.setPointIndex(-1);
                    }
                    // For customized papers an empty label is replaced by "W" so the item still
                    // shows text.
                    if (paperTask.isCustomize()
                            && TextUtils.isEmpty(msg)) {
                        msg = "W";
                    }
                    catalogSmallItem.setMsg(msg);
                    catalogSmallItems.add(catalogSmallItem);
                }
            }
            // The group is closed and added only when the next WholeQuestion has a different
            // bigIndex or this is the last one.
            if (t + 1 < big_number) {
                WholeQuestion newWholeQuestion = wholeQuestions.get(t + 1);
                int nextBigIndex = newWholeQuestion.getBigIndex();
                if (bigIndex != nextBigIndex) {
                    catalogItem.setSmallItems(catalogSmallItems);
                    mCatalogItems.add(catalogItem);
                }
            } else {
                catalogItem.setSmallItems(catalogSmallItems);
                mCatalogItems.add(catalogItem);
            }
            lastBigIndex = bigIndex;
        }
        return mCatalogItems;
    }

    /**
     * 更新并返回完成率
     *
     * @param paperTask
     * @param progressCallback
     */
    public void update(final PaperTask paperTask,
                       final OnSucceedCallback<Float> progressCallback) {
        // Runs the counting update on a Global worker thread, so small-item states are changed
        // there. The ratio is then passed to progressCallback on the UI thread, so the callback
        // must be non-null.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                final float progress = update(paperTask);
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressCallback.onSuccess(progress, null);
                    }
                });
            }
        });
    }

    /**
     * 更新并返回完成率
     *
     * @param paperTask
     * @return
     */
    public float update(final PaperTask paperTask) {
        // Completion is counted in standard answers, not catalog items: totalNumber sums each
        // question's standard answer count and doneNumber adds what was filled, capped per
        // question.
        ArrayList<WholeQuestion> wholeQuestions = paperTask.getWholeQuestions();
        int big_number = wholeQuestions.size();
        //遍历所有题目
        int lastBigIndex = -1;
        int newBigIndex = -1;
        //遍历大题
        int smallTmp = -1;
        int doneNumber = 0;
        int totalNumber = 0;
        ArrayList<CatalogItem.CatalogSmallItem> catalogSmallItems = null;
        for (int t = 0; t < big_number; t++) {
            WholeQuestion wholeQuestion = wholeQuestions.get(t);
            int bigIndex = wholeQuestion.getBigIndex();
            if (bigIndex != lastBigIndex) {     //第一次新建目录
                newBigIndex++;
                // Groups are matched by order: the n-th change of bigIndex takes the n-th
                // CatalogItem. smallTmp restarts at -1 and walks its small items in the order
                // create added them.
                catalogSmallItems = mCatalogItems.get(newBigIndex).getSmallItems();
                smallTmp = -1;
            }
            ArrayList<Question> questions = wholeQuestion.getQuestions();
            int small_number = questions.size();
            //遍历小题
            for (int b = 0; b < small_number; b++) {
                Question question = questions.get(b);
                int standardNumber = question.getStandardAnswer().size();
                totalNumber += standardNumber;
                int questionDone = 0;
                ArrayList<String> indexList = question.getIndexList();
                int no = indexList.size();
                //遍历小问
                for (int m = 0; m < no; m++) {
                    smallTmp++;
                    CatalogItem.CatalogSmallItem catalogSmallItem = catalogSmallItems.get(smallTmp);
                    // Each point is reset to 1 first so a cleared answer falls back from 2. A null
                    // Answer leaves it at 1 and counts nothing.
                    catalogSmallItem.setState(1);
                    //显示已经填写答案的颜色
                    Answer answer = question.getAnswer();
                    if (answer == null) {
                        continue;
                    }
                    ArrayList<String> studentAnswers = answer.getAnswer();
                    ArrayList<String> imageAnswer = answer.getImageAnswer();
                    if (studentAnswers != null && !studentAnswers.isEmpty()) {
                        if (no > 1) {
                            String studentAnswer = studentAnswers.get(m);
                            if (studentAnswer != null
                                    && studentAnswer.trim().length() > 0) {
                                catalogSmallItem.setState(2);
                                // With several sub-points each non-blank sub-answer counts one.
                                // With one sub-point the filled count from
                                // AnswerUtil.getFullNumber is added, and the item turns 2 only
                                // when that count equals the standard count.
                                questionDone++;
                            }
                        } else {
                            int number = question.getStandardAnswer().size();
                            int full = AnswerUtil.getFullNumber(studentAnswers);
                            questionDone += full;
                            if (number == full) {
                                catalogSmallItem.setState(2);
                            }
                        }
                    }
                    if (imageAnswer != null && !imageAnswer.isEmpty()
                            && !TextUtils.isEmpty(imageAnswer.get(0))) {
                        catalogSmallItem.setState(2);
                        // An image answer whose first entry is non-empty counts the whole question
                        // as done.
                        questionDone = standardNumber;
                    }
                }
                // min stops a question from adding more than its standard answer count; 3 filled
                // points against 2 standard answers add 2.
                doneNumber += Math.min(questionDone, standardNumber);
            }
            lastBigIndex = bigIndex;
        }
        // When totalNumber is 0, doneNumber is also 0, so this branch returns 1 and never divides
        // by zero. With standard counts 4 and 2 and 3 and 2 done, the result is 5/6, about 0.83.
        if (doneNumber == totalNumber) {
            return 1f;
        } else {
            return (doneNumber * (1f)) / totalNumber;
        }
    }

    /**
     * 找到某道题目的位置
     *
     * @param catalogItems
     * @param index
     * @param smallIndex
     * @return
     */
    public static int findPosition(ArrayList<CatalogItem> catalogItems,
                                   int index, int smallIndex) {
        // Scans in order and returns the position of the first CatalogItem holding a small item
        // with this index and smallIndex, or -1 when none matches. The point index is ignored, so
        // any sub-point of the question matches.
        int number = catalogItems.size();
        for (int t = 0; t < number; t++) {
            CatalogItem catalogItem = catalogItems.get(t);
            ArrayList<CatalogItem.CatalogSmallItem> smallItems = catalogItem.getSmallItems();
            int no = smallItems.size();
            for (int m = 0; m < no; m++) {
                CatalogItem.CatalogSmallItem smallItem = smallItems.get(m);
                if (index == smallItem.getIndex()
                        && smallIndex == smallItem.getSmallIndex()) {
                    return t;
                }
            }
        }

        return -1;
    }
}
