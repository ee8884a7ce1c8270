/*
 * Gives every marking list row a type code and the index of the answer it belongs to, both plain
 * ints that subclasses or builders set.
 */
package com.zenreren.ai.test.score.mark.bean.rich;

/**
 * 类描述：评阅列表的条目基类
 * <p>
 * type: 0 head, 1 image answer, 2 text answer, 3 divider line; position is the index of the
 * student answer the row belongs to.
 */
public abstract class IRichItem {
    private int type;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
