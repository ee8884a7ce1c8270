/*
 * Plain data holder for a catalog: a heading message with a list of child entries, each carrying a
 * state, three index numbers and its own message. Nothing here sets defaults or checks values: the
 * ints start at 0, and the message and list start null until set.
 */
package com.zenreren.ai.test.examination.bean;

import java.util.ArrayList;

public class CatalogItem {
    private String msg;
    /**
     * Stored and returned as the same list reference, so edits made through the getter change this
     * object.
     */
    private ArrayList<CatalogSmallItem> smallItems;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<CatalogSmallItem> getSmallItems() {
        return smallItems;
    }

    public void setSmallItems(ArrayList<CatalogSmallItem> smallItems) {
        this.smallItems = smallItems;
    }

    /**
     * Prints each child through the list's string form, which calls the child's own toString; it
     * prints null when no list was set.
     */
    @Override
    public String toString() {
        return "CatalogItem{" +
                "msg='" + msg + '\'' +
                ", smallItems=" + smallItems +
                '}';
    }

    /**
     * Static nested class, so instances can be created without an outer CatalogItem.
     */
    public static class CatalogSmallItem {
        private int state;
        private int index;
        private int smallIndex;
        private int pointIndex;
        private String msg;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getSmallIndex() {
            return smallIndex;
        }

        public void setSmallIndex(int smallIndex) {
            this.smallIndex = smallIndex;
        }

        public int getPointIndex() {
            return pointIndex;
        }

        public void setPointIndex(int pointIndex) {
            this.pointIndex = pointIndex;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "CatalogSmallItem{" +
                    "state=" + state +
                    ", index=" + index +
                    ", smallIndex=" + smallIndex +
                    ", pointIndex=" + pointIndex +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
