/*
 * Row contract for AppointmentPlaceAdapter, whose getDataType picks each row's layout.
 */
package com.zenreren.ai.test.student.ui.adapter;

public interface IPlace {
    int getDataType();
}
