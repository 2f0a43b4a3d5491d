/*
 * Holds fixed city names and per-city district name lists as static constants, grouped in nested
 * classes; the Provice class has no members.
 */
package com.privania.android.pet.doctor.entities;

public class Location {

    //省
    public static class Provice{

    }


    //市
    public static class City{
        public static final String SHEN_ZHEN = "深圳市";
        public static final String GUANG_ZHOU = "广州市";

    }


    //区
    public static class District{
        /**
         * Index 0 of each district array is the "all" entry, so real districts start at index 1 in
         * both lists.
         */
        public static String[] guangzhou_districts = new String[]{"全部","天河区","越秀区","海珠区",
                "白云区","番禺区","荔湾区","花都区","增城区","黄浦区","南沙区","从化区","萝岗区"};

        public static String[] shenzhen_districts  = new String[]{"全部","福田区","南山区","罗湖区",
                "宝安区","龙岗区","龙华新区","盐田区","大鹏新区","光明新区","坪山新区"};

    }
}
