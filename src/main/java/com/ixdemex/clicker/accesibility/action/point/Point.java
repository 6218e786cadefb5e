/*
 * Plain data holder for one click target: screen coordinates, index fields, and the delay,
 * duration and count of clicks, with toSimpleStringForADB giving "x,y", e.g. "120,340".
 */
package com.ixdemex.clicker.accesibility.action.point;

/**
 * 单个点的信息
 */
public class Point {
    public int index;
    /**
     * 屏幕x坐标
     */
    public int x;
    /**
     * 屏幕y坐标
     */
    public int y;
    public int screenX;
    public int screenY;
    /**
     * 点击前的延迟
     */
    public int delay = 0;
    /**
     * 点击的持续时间
     */
    public int duration = 0;

    /**
     * 点击的次数
     */
    public int count = 1;

    public int currentIndex = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String toSimpleStringForADB() {
        return x + "," + y;
    }
}
