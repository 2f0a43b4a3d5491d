/*
 * Plain holder of a condition string, an int type and a province index, with no table mapping,
 * serialization or checks; both ints accept any value, negatives included.
 */
package com.privania.android.pet.doctor.entities;

public class HosptalConditions {
    private String conidtions;

    private int type;

    private int provinceIndex;

    public int getProvinceIndex() {
        return provinceIndex;
    }

    public void setProvinceIndex(int provinceIndex) {
        this.provinceIndex = provinceIndex;
    }

    public String getConidtions() {
        return conidtions;
    }

    public void setConidtions(String conidtions) {
        this.conidtions = conidtions;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
