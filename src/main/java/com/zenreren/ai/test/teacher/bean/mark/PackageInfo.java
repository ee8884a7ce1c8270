/*
 * Describes one marking package in a list: its id, name, progress and state code, with no logic
 * beyond getters and setters.
 */
package com.zenreren.ai.test.teacher.bean.mark;

/**
 * 老师端-阅卷的包
 */

public class PackageInfo {
    /**
     * 包ID
     */
    private int packageId;
    /**
     * 包名称
     */
    private String kindName;
    /**
     * 阅卷进度
     */
    private double markProgress;
    /**
     * 包的状态
     * -1:尚未分配任务，0，分配了但是没有批阅，1，已经开始批阅，2，批阅完成）
     */
    private int markState;

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    /**
     * Progress is a double with no range check; its scale is not fixed here.
     */
    public double getMarkProgress() {
        return markProgress;
    }

    public void setMarkProgress(double markProgress) {
        this.markProgress = markProgress;
    }

    /**
     * Codes run -1 for not yet assigned, 0 assigned but not marked, 1 marking started and 2 done;
     * an unset instance reads 0, so it looks assigned even though nothing was set.
     */
    public int getMarkState() {
        return markState;
    }

    public void setMarkState(int markState) {
        this.markState = markState;
    }

    @Override
    public String toString() {
        return "PackageInfo{" +
                "packageId=" + packageId +
                ", kindName='" + kindName + '\'' +
                ", markProgress=" + markProgress +
                ", markState=" + markState +
                '}';
    }
}
