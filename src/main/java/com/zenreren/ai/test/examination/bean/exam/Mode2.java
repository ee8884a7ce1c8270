/*
 * Holds one integer flag as plain data, with a getter, a setter and a toString that prints its
 * value.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class Mode2 {

    private int illegalFlag;

    public int getIllegalFlag() {
        return illegalFlag;
    }

    public void setIllegalFlag(int illegalFlag) {
        this.illegalFlag = illegalFlag;
    }

    @Override
    public String toString() {
        return "Mode2{" +
                "illegalFlag=" + illegalFlag +
                '}';
    }
}
