/*
 * Describes one step in a student's answer timeline: entering an item, leaving it, or handing in
 * the paper, with the item index and the time it happened kept as text.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class StuAnswerItem {
	/**
	 * 进入或出题 1表示进入题目 2表示出题目3表示交卷
	 */
	private int InOrOut;

	/**
	 * 题目序号，从1开始 枚举3中为0
	 */
	private int ItemIndex;

	/**
	 * 进入或出题时间 枚举3为交卷时间
	 */
	private String itemTime;

	public int getInOrOut() {
		return InOrOut;
	}

	public void setInOrOut(int inOrOut) {
		InOrOut = inOrOut;
	}

	public int getItemIndex() {
		return ItemIndex;
	}

	public void setItemIndex(int itemIndex) {
		ItemIndex = itemIndex;
	}

	public String getItemTime() {
		return itemTime;
	}

	/**
	 * The time is stored as given, and no format is checked here.
	 */
	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}

	@Override
	public String toString() {
		return "StuAnswerItem{" +
				"InOrOut=" + InOrOut +
				", ItemIndex=" + ItemIndex +
				", itemTime='" + itemTime + '\'' +
				'}';
	}
}
