/*
 * Offers getters without setters, so nothing in this class changes X or Y; toString prints both
 * values, as in NormalDistribution{X=1.5, Y=0.2}.
 */
package com.zenreren.ai.test.teacher.bean;

/**
 * One point (X, Y) of a distribution curve in the score analysis; field names match the reply
 * keys.
 */
public class NormalDistribution {
    private double X;
    private double Y;

    public double getX() {
        return X;
    }

    public double getY() {
        return Y;
    }

    @Override
    public String toString() {
        return "NormalDistribution{" +
                "X=" + X +
                ", Y=" + Y +
                '}';
    }
}
