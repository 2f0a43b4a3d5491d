/*
 * Holds satisfaction tallies: a total evaluation count plus counts of very satisfied, mild and not
 * satisfied users. It is a plain Serializable bean with no database annotations. The setters store
 * each count without checking that the three parts add up to total, so any share computed from
 * them has to handle a total of 0.
 */
package com.privania.android.pet.doctor.entities;

import java.io.Serializable;

/**
 * 满意度
 */
public class Satisfaction implements Serializable {
    /**
     * 系统评价总次数
     */
    private int total;
    /**
     * 非常满意用户次数
     */
    private int very_satisfied;
    /**
     * 一般用户次数
     */
    private int mild;
    /**
     * 不满意用户次数
     */
    private int not_satisfied;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setVery_satisfied(int very_satisfied) {
        this.very_satisfied = very_satisfied;
    }

    public void setMild(int mild) {
        this.mild = mild;
    }

    public void setNot_satisfied(int not_satisfied) {
        this.not_satisfied = not_satisfied;
    }

    public int getTotal() {
        return total;
    }

    public int getVery_satisfied() {
        return very_satisfied;
    }

    public int getMild() {
        return mild;
    }

    public int getNot_satisfied() {
        return not_satisfied;
    }

    /**
     * Prints all four counts, e.g. Satisfaction{total=10, very_satisfied=6, mild=3,
     * not_satisfied=1}.
     */
    @Override
    public String toString() {
        return "Satisfaction{" +
                "total=" + total +
                ", very_satisfied=" + very_satisfied +
                ", mild=" + mild +
                ", not_satisfied=" + not_satisfied +
                '}';
    }
}
