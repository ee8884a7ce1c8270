/*
 * Looks up parts of a parsed Paper by position: a big item (Kind) by index, a section inside it,
 * and a small question inside that section. Each deeper lookup calls the one above, so a bad index
 * or null list at any level makes the whole call return null instead of throwing.
 */
package com.zenreren.ai.test.question.bank.paper;

import com.zenreren.ai.test.question.bank.paper.bean.Kind;
import com.zenreren.ai.test.question.bank.paper.bean.ListQuesRes;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.QuesChild;

import java.util.ArrayList;

public class PaperFind {
    /**
     * 大题查询
     *
     * @param paper 试卷
     * @param bigIndex 大题索引
     * @return 大题求查询结果
     */
    public static Kind findBigItem(Paper paper,int bigIndex){
        ArrayList<Kind> kind = paper.getKind();
        // Negative, too large or missing list all give null; e.g. bigIndex 2 on a paper with two
        // kinds returns null.
        if(bigIndex < 0 || kind == null || bigIndex >= kind.size()){
            return null;
        }
        return kind.get(bigIndex);
    }

    /**
     * @param paper 试卷
     * @param bigIndex 大题索引
     * @param sectionIndex Section索引
     * @return section查询结果
     */
    public static ListQuesRes findSectionItem(Paper paper,int bigIndex,int sectionIndex){
        Kind kind = findBigItem(paper, bigIndex);
        if (kind != null) {
            ArrayList<ListQuesRes> listQuesRes = kind.getListQuesRes();
            // A null Kind from findBigItem already returns null below, so only the section range
            // is checked here.
            if(sectionIndex < 0 || listQuesRes == null || sectionIndex >= listQuesRes.size()){
                return null;
            }
            return listQuesRes.get(sectionIndex);
        }
        return null;
    }

    /**
     * @param paper 试卷
     * @param bigIndex 大题索引
     * @param sectionIndex Section索引
     * @param smallIndex small Index
     * @return smallIndex查询结果
     */
    public static QuesChild findSmallItem(Paper paper,int bigIndex,int sectionIndex,int smallIndex){
        ListQuesRes listQuesRes = findSectionItem(paper, bigIndex, sectionIndex);
        if(listQuesRes != null){
            ArrayList<QuesChild> quesChild = listQuesRes.getQuesChild();
            // Same bounds rule as the levels above, applied to the section's small questions.
            if(smallIndex < 0 || quesChild == null || smallIndex >= quesChild.size()){
                return null;
            }
            return quesChild.get(smallIndex);
        }
        return null;
    }
}
