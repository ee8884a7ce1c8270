/*
 * Rich item with no data of its own; the constructor just sets type 3.
 */
package com.zenreren.ai.test.score.mark.bean.rich;

/**
 * 类描述：分割线
 */
public class LineItem extends IRichItem {
    public LineItem() {
        setType(3);
    }
}
