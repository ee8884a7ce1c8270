/*
 * Builds a Paper object tree from the SAX events of a test-paper XML document. startDocument
 * creates the Paper, and each start tag creates its bean from the tag's attributes and links it to
 * the current parent held in a field (kind, directions, whole, mQuestion). Text arrives through
 * characters into a shared buffer and is handed, trimmed, to endElement. That method stores it on
 * the current bean, or attaches a finished child list to its parent and nulls the list so the next
 * sibling starts fresh. Parents must be opened before their children: Kind before Directions,
 * ListQuesRes before QuesArticle, QuesChild before QueStem, QuesOptionAsk and MappingData. Read
 * the result with getPaper once parsing ends.
 */
package com.zenreren.ai.test.question.bank.paper;

import android.text.TextUtils;

import com.zenreren.ai.test.question.bank.paper.bean.Directions;
import com.zenreren.ai.test.question.bank.paper.bean.Kind;
import com.zenreren.ai.test.question.bank.paper.bean.ListQuesRes;
import com.zenreren.ai.test.question.bank.paper.bean.MappingData;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.QueStem;
import com.zenreren.ai.test.question.bank.paper.bean.QuesArticle;
import com.zenreren.ai.test.question.bank.paper.bean.QuesChild;
import com.zenreren.ai.test.question.bank.paper.bean.QuesOption;
import com.zenreren.ai.test.question.bank.paper.bean.QuesOptionAsk;
import com.zenreren.ai.test.question.bank.paper.bean.Sound;
import com.zenreren.ai.test.question.bank.paper.bean.Subject;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler extends DefaultHandler {
    /**
     * Joins the character data of the element being read, because characters may deliver one text
     * node in several chunks. It is cleared only at end tags, so whitespace between tags also
     * lands here, and trim removes it.
     */
    private StringBuffer mStringBuffer;
    private Paper mPaper;

    private Subject mSubject;
    private Kind kind;
    private Directions directions;
    /**
     * Kinds gathered over the whole Paper element. The list is created at the first Kind and
     * handed to the Paper at its end tag.
     */
    private ArrayList<Kind> mKinds;
    /**
     * Passages and small directions of the current Directions. Both are reset to null at each
     * Directions start, so each Directions gets its own lists.
     */
    private ArrayList<String> mPassageList;
    private ArrayList<String> mSmallDirectionList;
    /**
     * ListQuesRes entries of the current Kind. The list is handed over and nulled when the Kind
     * ends.
     */
    private ArrayList<ListQuesRes> mWholeList;
    /**
     * Questions of the current ListQuesRes. The list is handed over and nulled at its end tag.
     */
    private ArrayList<QuesChild> mQuestionList;
    /**
     * Options of the current QuesChild. The list is handed over, if present, and nulled at its end
     * tag.
     */
    private ArrayList<QuesOption> mQuestionOptionList;
    private QuesArticle mQuesArticle;
    private QuesChild mQuestion;
    private QueStem mQuestionStem;
    private QuesOptionAsk mQuestionAsk;
    private QuesOption mQuestionOption;
    private ListQuesRes whole;
    private MappingData mMappingData;

    public ParseHandler() {
        super();
        mStringBuffer = new StringBuffer();
    }

    @Override
    public void startDocument() {
        // A new Paper is made for each document, so getPaper returns only the last parsed
        // document.
        mPaper = new Paper();
    }

    @Override
    public void endDocument() {
        // Drops any text left after the last end tag.
        mStringBuffer.delete(0, mStringBuffer.length());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
        // Only localName is passed on and qName is ignored, so matching depends on the parser
        // filling in localName.
        startElement(localName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        // The buffer is cleared before dispatch so that the next element's text starts empty. For
        // example, "<Part> A </Part>" reaches the Part branch as "A".
        String str = mStringBuffer.toString().trim();
        mStringBuffer.delete(0, mStringBuffer.length());
        endElement(localName, str);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        String str = new String(ch, start, length);
        mStringBuffer.append(str);
    }

    /**
     * Returns null if no document has been started yet.
     */
    public Paper getPaper() {
        return mPaper;
    }

    /**
     * Matches the tag name case-insensitively and builds the bean for that tag. Unknown tags are
     * ignored. An attribute missing from the tag comes back from getValue as null and is stored as
     * null.
     */
    private void startElement(String localName, Attributes atts) {
        /****************************标签开始**************************************/
        if (localName.equalsIgnoreCase("Paper")) {
            String paperCode = atts.getValue("paperCode");
            String kindSum = atts.getValue("kindSum");
            String itemSum = atts.getValue("itemSum");
            String QuesNumSum = atts.getValue("QuesNumSum");
            String scoreSum = atts.getValue("scoreSum");
            String isCustomized = atts.getValue("IsCustomized");
            mPaper.setPaperCode(paperCode);
            mPaper.setKindSum(kindSum);
            mPaper.setItemSum(itemSum);
            mPaper.setQuesNumSum(QuesNumSum);
            mPaper.setScoreSum(scoreSum);
            // IsCustomized is applied only when it is present and non-empty. Otherwise the Paper
            // keeps whatever value it already had.
            if (!TextUtils.isEmpty(isCustomized)) {
                mPaper.setIsCustomized(isCustomized);
            }
        } else if (localName.equalsIgnoreCase("Subject")) {
            mSubject = new Subject();
            mPaper.setSubject(mSubject);
            String subjectCode = atts.getValue("subjectCode");
            mSubject.setSubjectCode(subjectCode);
        } else if (localName.equalsIgnoreCase("Sound")) {
            Sound sound = new Sound();
            mPaper.setSound(sound);
            String path = atts.getValue("path");
            String totalTime = atts.getValue("totalTime");
            String startTime = atts.getValue("startTime");
            String piecewise = atts.getValue("piecewise");
            sound.setPath(path);
            sound.setTotalTime(totalTime);
            sound.setStartTime(startTime);
            sound.setPiecewise(piecewise);
        } else if (localName.equalsIgnoreCase("Kind")) {
            if (mKinds == null) {
                this.mKinds = new ArrayList<Kind>();
            }
            // Stays current so that the Directions, DirectionTxt, SmallDirectionTxt and
            // PassageList elements that follow attach to this Kind.
            kind = new Kind();
            mKinds.add(kind);

            String index = atts.getValue("index");
            String QTypeOtherName = atts.getValue("QTypeOtherName");
            String QTypeCode = atts.getValue("QTypeCode");
            String QTypeName = atts.getValue("QTypeName");
            String asModeCode = atts.getValue("asModeCode");
            String asModeName = atts.getValue("asModeName");
            String genreCode = atts.getValue("genreCode");
            String genreName = atts.getValue("genreName");
            String childSum = atts.getValue("childSum");
            String itemScore = atts.getValue("itemScore");
            String itemSum = atts.getValue("itemSum");
            String score = atts.getValue("score");
            kind.setIndex(index);
            kind.setQTypeOtherName(QTypeOtherName);
            kind.setQTypeCode(QTypeCode);
            kind.setQTypeName(QTypeName);
            kind.setAsModeCode(asModeCode);
            kind.setAsModeName(asModeName);
            kind.setGenreCode(genreCode);
            kind.setGenreName(genreName);
            kind.setChildSum(childSum);
            kind.setItemScore(itemScore);
            kind.setItemSum(itemSum);
            kind.setScore(score);
        } else if (localName.equalsIgnoreCase("Directions")) {
            directions = new Directions();
            // Needs an enclosing Kind that has already started. Clearing the two lists makes the
            // first Passage or SmallDirection inside this Directions create new lists.
            kind.setDirections(directions);
            mPassageList = null;
            mSmallDirectionList = null;
        } else if (localName.equalsIgnoreCase("ListQuesRes")) {
            if (mWholeList == null) {
                this.mWholeList = new ArrayList<ListQuesRes>();
            }
            // Becomes the parent for the following QuesArticle, ResGuid, IsPoint, Quesbody and
            // QuesChild elements.
            whole = new ListQuesRes();
            mWholeList.add(whole);
            String ResCode = atts.getValue("ResCode");
            whole.setResCode(ResCode);
        } else if (localName.equalsIgnoreCase("QuesArticle")) {
            mQuesArticle = new QuesArticle();
            whole.setQuesArticle(mQuesArticle);
            String audio = atts.getValue("audio");
            mQuesArticle.setAudio(audio);

            String orgname = atts.getValue("orgname");
            mQuesArticle.setOrgname(orgname);

        } else if (localName.equalsIgnoreCase("QuesChild")) {
            if (mQuestionList == null) {
                this.mQuestionList = new ArrayList<QuesChild>();
            }
            // Current question. QueStem, QuesOptionAsk, MappingData and the answer, analysis and
            // score texts attach to it.
            mQuestion = new QuesChild();
            mQuestionList.add(mQuestion);

            String index = atts.getValue("index");
            String answertype = atts.getValue("answertype");
            mQuestion.setIndex(index);
            mQuestion.setAnswertype(answertype);
        } else if (localName.equalsIgnoreCase("QueStem")) {
            mQuestionStem = new QueStem();
            mQuestion.setQueStem(mQuestionStem);
            String position = atts.getValue("position");
            mQuestionStem.setPosition(position);
        } else if (localName.equalsIgnoreCase("QuesOptionAsk")) {
            mQuestionAsk = new QuesOptionAsk();
            mQuestion.setQuesOptionAsk(mQuestionAsk);
            String audio = atts.getValue("audio");
            mQuestionAsk.setAudio(audio);

            String orgname = atts.getValue("orgname");
            mQuestionAsk.setOrgname(orgname);
        } else if (localName.equalsIgnoreCase("QuesOption")) {
            // The option is listed now and gets its text at its end tag. The whole list is
            // attached to mQuestion when the QuesChild ends.
            mQuestionOption = new QuesOption();
            if (mQuestionOptionList == null) {
                this.mQuestionOptionList = new ArrayList<QuesOption>();
            }
            mQuestionOptionList.add(mQuestionOption);

            String index = atts.getValue("index");
            mQuestionOption.setIndex(index);

        } else if (localName.equalsIgnoreCase("MappingData")) {
            mMappingData = new MappingData();
            mQuestion.setMappingData(mMappingData);
            String r_index = atts.getValue("r_index");
            mMappingData.setR_index(r_index);
        } else if (localName.equalsIgnoreCase("QuesSubChild")) {

        }
    }

    /**
     * Receives the element's trimmed text. It either stores that text on the current bean or
     * closes a list and passes it to its parent.
     */
    private void endElement(String localName, String str) {
        /****************************标签结束************************************************/
        if (localName.equalsIgnoreCase("Paper")) {
            // trimToSize drops unused capacity. Nulling the list means a later Paper would start a
            // new list.
            mKinds.trimToSize();
            mPaper.setKind(mKinds);
            mKinds = null;
        } else if (localName.equalsIgnoreCase("Subject")) {
            mSubject.setSubjectName(str);
        } else if (localName.equalsIgnoreCase("PaperName")) {
            mPaper.setPaperName(str);
        } else if (localName.equalsIgnoreCase("Kind")) {
            // Hands this Kind its ListQuesRes entries. Nulling makes the next Kind's first
            // ListQuesRes create a new list.
            mWholeList.trimToSize();
            kind.setListQuesRes(mWholeList);
            mWholeList = null;
        } else if (localName.equalsIgnoreCase("Part")) {
            directions.setPart(str);
        } else if (localName.equalsIgnoreCase("Section")) {
            directions.setSection(str);
        } else if (localName.equalsIgnoreCase("Direction")) {
            directions.setDirection(str);
        } else if (localName.equalsIgnoreCase("Passage")) {
            // The first Passage in a Directions creates the list and attaches it right away. Later
            // passages append to that same list object.
            if (mPassageList == null) {
                mPassageList = new ArrayList<String>();
                directions.setPassageList(mPassageList);
            }
            mPassageList.add(str);
        } else if (localName.equalsIgnoreCase("SmallDirection")) {
            // Same pattern as Passage: the list is created and attached on the first
            // SmallDirection, then appended to.
            if (mSmallDirectionList == null) {
                mSmallDirectionList = new ArrayList<String>();
                directions.setSmallDirectionList(mSmallDirectionList);
            }
            mSmallDirectionList.add(str);
        } else if (localName.equalsIgnoreCase("AudioDirections")) {
            directions.setAudioDirections(str);
        } else if (localName.equalsIgnoreCase("DirectionTxt")) {
            kind.setDirectionTxt(str);
        } else if (localName.equalsIgnoreCase("SmallDirectionTxt")) {
            kind.setSmallDirectionTxt(str);
        } else if (localName.equalsIgnoreCase("PassageList")) {
            kind.setPassageList(str);
        } else if (localName.equalsIgnoreCase("ResGuid")) {
            whole.setResGuid(str);
        } else if (localName.equalsIgnoreCase("IsPoint")) {
            whole.setIsPoint(str);
        } else if (localName.equalsIgnoreCase("ListQuesRes")) {
            // Closes the question list for this ListQuesRes. Nulling makes the next ListQuesRes
            // collect its own questions.
            mQuestionList.trimToSize();
            whole.setQuesChild(mQuestionList);
            mQuestionList = null;
        } else if (localName.equalsIgnoreCase("QuesChild")) {
            // A question with no QuesOption never gets an option list set. The list is nulled in
            // every case, so options never carry over to the next question.
            if (mQuestionOptionList != null) {
                mQuestionOptionList.trimToSize();
                mQuestion.setQuesOption(mQuestionOptionList);
            }
            mQuestionOptionList = null;
        } else if (localName.equalsIgnoreCase("Quesbody")) {
            whole.setQuesbody(str);
        } else if (localName.equalsIgnoreCase("QuesArticle")) {
            // The buffer is cleared at every nested end tag, so str holds only the text after the
            // last nested element closed.
            mQuesArticle.setValue(str);
        } else if (localName.equalsIgnoreCase("QueStem")) {
            mQuestionStem.setValue(str);
        } else if (localName.equalsIgnoreCase("QuesOptionAsk")) {
            mQuestionAsk.setValue(str);
        } else if (localName.equalsIgnoreCase("QuesOption")) {
            mQuestionOption.setValue(str);
        } else if (localName.equalsIgnoreCase("QuesAnswer")) {
            mQuestion.setQuesAnswer(str);
        } else if (localName.equalsIgnoreCase("QuesAnalyze")) {
            mQuestion.setQuesAnalyze(str);
        } else if (localName.equalsIgnoreCase("QuesScore")) {
            mQuestion.setQuesScore(str);
        } else if (localName.equalsIgnoreCase("QuesChildScore")) {
            mQuestion.setQuesChildScore(str);
        } else if (localName.equalsIgnoreCase("MappingData")) {
            mMappingData.setValue(str);
        } else if (localName.equalsIgnoreCase("QuesOptionAskReview")) {
            mQuestion.setQuesOptionAskReview(str);
        } else if (localName.equalsIgnoreCase("QuesAnswerReview")) {
            mQuestion.setQuesAnswerReview(str);
        }
    }

}
