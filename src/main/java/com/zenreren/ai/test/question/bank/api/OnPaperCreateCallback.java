/*
 * Result of the QuestionContext.startCreate overloads: either a failure, or the built Paper
 * together with its PaperTask and the list of subject ids.
 */
package com.zenreren.ai.test.question.bank.api;

import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.util.ArrayList;

public interface OnPaperCreateCallback {

    void onCreateFail();

    void onDataCreated(Paper paper, PaperTask task, ArrayList<String> subjectIds);
}
