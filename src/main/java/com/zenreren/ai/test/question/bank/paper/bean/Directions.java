/*
 * Holds the instructions for a block of questions: part and section labels, a main direction text,
 * lists of passages and smaller directions, and audio directions. Each property is a plain field
 * with a getter and setter and no checks, and toString prints every field for logging or
 * debugging.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

public class Directions {
    private String Part;
    private String Section;
    private String Direction;
    /**
     * The getter hands back this same list object and the setter keeps the caller's list, so
     * changes made through either reference show up in this bean.
     */
    private ArrayList<String> PassageList;
    private ArrayList<String> SmallDirectionList;
    private String AudioDirections;

    public String getPart() {
        return Part;
    }

    public void setPart(String part) {
        Part = part;
    }

    public String getSection() {
        return Section;
    }

    public void setSection(String section) {
        Section = section;
    }

    public String getDirection() {
        return Direction;
    }

    public void setDirection(String direction) {
        Direction = direction;
    }

    public ArrayList<String> getPassageList() {
        return PassageList;
    }

    public void setPassageList(ArrayList<String> passageList) {
        PassageList = passageList;
    }

    public ArrayList<String> getSmallDirectionList() {
        return SmallDirectionList;
    }

    public void setSmallDirectionList(ArrayList<String> smallDirectionList) {
        SmallDirectionList = smallDirectionList;
    }

    public String getAudioDirections() {
        return AudioDirections;
    }

    public void setAudioDirections(String audioDirections) {
        AudioDirections = audioDirections;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the two lists print through ArrayList.toString
        // with their entries in order.
        return "Directions{" +
                "Part='" + Part + '\'' +
                ", Section='" + Section + '\'' +
                ", Direction='" + Direction + '\'' +
                ", PassageList=" + PassageList +
                ", SmallDirectionList=" + SmallDirectionList +
                ", AudioDirections='" + AudioDirections + '\'' +
                '}';
    }
}
