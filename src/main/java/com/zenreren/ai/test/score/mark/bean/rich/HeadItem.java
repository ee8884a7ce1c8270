/*
 * Rich item of type 0 carrying a finished flag, which stays false until setFinish is called.
 */
package com.zenreren.ai.test.score.mark.bean.rich;

/**
 * 类描述：头部信息
 */
public class HeadItem extends IRichItem {
    private boolean isFinish;

    public HeadItem() {
        setType(0);
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
