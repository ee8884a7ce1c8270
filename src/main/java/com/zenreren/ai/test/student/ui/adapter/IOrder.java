/*
 * Declares one callback, requestShowOrNot, taking no arguments and returning nothing.
 */
package com.zenreren.ai.test.student.ui.adapter;

public interface IOrder {
    void requestShowOrNot();
}
