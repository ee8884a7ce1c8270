/*
 * Carries one photographed answer for the marking list and fixes its row type to 1 in the
 * constructor.
 */
package com.zenreren.ai.test.score.mark.bean.rich;

import java.util.ArrayList;

/**
 * 类描述：拍照作答（图片）
 * <p>
 * One image answer row (type 1) with the photo addresses, the full score and the score given by
 * hand (-1 while not marked).
 */
public class ImgItem extends IRichItem {
    private ArrayList<String> images;// 作答图片
    private double totalScore;// 满分
    private double score;// 给的分数

    /**
     * Because the type is set here, every ImgItem reports type 1 without the builder setting it;
     * score and totalScore stay 0.0 until they are set.
     */
    public ImgItem() {
        setType(1);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        // The list is stored by reference, so later changes to the caller's list also show here.
        this.images = images;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
