/*
 * IPlace row with no fields; its only behavior is reporting type code 2.
 */
package com.zenreren.ai.test.student.bean.place;

import com.zenreren.ai.test.student.ui.adapter.IPlace;

public class BottomPlace implements IPlace {

    @Override
    public int getDataType() {
        return 2;
    }
}
