/*
 * Plain coupon data with no table mapping. It embeds its Hospital, and Hospital in turn holds a
 * list of coupons, so one object graph can point both ways. Java serialization writes each shared
 * object once and refers back to it after that, so such a cycle does not make it loop.
 */
package com.privania.android.pet.doctor.entities;

import java.io.Serializable;

public class Coupon implements Serializable {
    private int id;
    private int hospital_id;
    private String name;
    private String expire_at;
    private String service_regulations;
    private int limit;

    /**
     * 用户可用的最大数量
     */
    private int user_limit;

    /**
     * Serializing a coupon also writes this hospital and everything it holds. hospital_id is a
     * separate number that nothing here keeps in step with it.
     */
    private Hospital hospital;

    private String secret;
    /**
     * Read through is_used(); used_at is set separately, and nothing here keeps the two
     * consistent.
     */
    private boolean is_used;
    private String used_at;
    private String user_id;
    private int type_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(int hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getService_regulations() {
        return service_regulations;
    }

    public void setService_regulations(String service_regulations) {
        this.service_regulations = service_regulations;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getUser_limit() {
        return user_limit;
    }

    public void setUser_limit(int user_limit) {
        this.user_limit = user_limit;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public void setHospital(Hospital hospital) {
        this.hospital = hospital;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public boolean is_used() {
        return is_used;
    }

    public void setIs_used(boolean is_used) {
        this.is_used = is_used;
    }

    public String getUsed_at() {
        return used_at;
    }

    public void setUsed_at(String used_at) {
        this.used_at = used_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
}
