/*
 * Serializable hospital data with text fields, a coordinate, phone numbers, a float rating and
 * nested lists of coupons, doctors and evaluations; it has no table mapping. The nested
 * CoordinateEntity and EvaluationEntity classes are static, so they serialize without an enclosing
 * Hospital. Serializing a hospital writes the whole graph, including each coupon's own Hospital.
 */
package com.privania.android.pet.doctor.entities;

import java.io.Serializable;
import java.util.List;

public class Hospital implements Serializable {

	private int id;

	private boolean is_doctor_entered;

    /**
	 * 医院名字
	 */
	private String name;
	/**
	 * 医院介绍
	 */
	private String intro;
	/**
	 * 营业时间
	 */
	private String business_hours;

	/**
	 * 医院照片
	 */
	private String photo;

    /**
     * 封面
     */
    private String cover;



	private String location_address;
    private String location_province;
    private String location_city;
    private String location_district;
	/**
	 * 创建时间
	 */
	private int created_at;
	/**
	 * 坐标
	 */
	private CoordinateEntity coordinate;
	/**
	 * 手机电话
	 */
	private List<String> phones;
	private boolean is_display;
	private float evaluation;

    /**
     * A coupon can point back at a hospital, and Java serialization writes a repeated object once
     * and refers back to it, so this cycle serializes.
     */
    private List<Coupon> coupons;

    /**
     * Serializing a hospital succeeds only if Doctor, and the list class used for each list, is
     * Serializable as well.
     */
    private List<Doctor> doctors;

    private List<EvaluationEntity> evaluations;

    public List<EvaluationEntity> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<EvaluationEntity> evaluations) {
        this.evaluations = evaluations;
    }

    public List<Doctor> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<Doctor> doctors) {
        this.doctors = doctors;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }



	// get set 方法

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setBusiness_hours(String business_hours) {
        this.business_hours = business_hours;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setCoordinate(CoordinateEntity coordinate) {
        this.coordinate = coordinate;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setLocation_province(String location_province) {
        this.location_province = location_province;
    }

    public void setLocation_city(String location_city) {
        this.location_city = location_city;
    }

    public void setLocation_district(String location_district) {
        this.location_district = location_district;
    }

    public void setIs_display(boolean is_display) {
        this.is_display = is_display;
    }

    public void setEvaluation(float evaluation) {
        this.evaluation = evaluation;
    }

    public void setIs_doctor_entered(boolean is_doctor_entered) {
        this.is_doctor_entered = is_doctor_entered;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIntro() {
        return intro;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public String getLocation_address() {
        return location_address;
    }

    public int getCreated_at() {
        return created_at;
    }

    public CoordinateEntity getCoordinate() {
        return coordinate;
    }

    public List<String> getPhones() {
        return phones;
    }

    public String getLocation_province() {
        return location_province;
    }

    public String getLocation_city() {
        return location_city;
    }

    public String getLocation_district() {
        return location_district;
    }

    public boolean getIs_display() {
        return is_display;
    }

    public float getEvaluation() {
        return evaluation;
    }

    public boolean isIs_doctor_entered() {
        return is_doctor_entered;
    }

    /**
     * Reads the same field as isIs_doctor_entered, so the two getters always agree.
     */
    public boolean is_doctor_entered() {
        return is_doctor_entered;
    }

    /**
     * Static, so it can be built and serialized on its own.
     */
    public static class CoordinateEntity implements Serializable {
        /**
         * Longitude and latitude are held as strings with no parsing or range check, so callers
         * must parse them before any arithmetic.
         */
        private String longitude;
        private String latitude;

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }

    /**
     * One user's rating of a hospital with a comment and photos. It embeds the rating User, which
     * must be Serializable for a hospital with evaluations to serialize.
     */
    public static class EvaluationEntity implements Serializable {
        private int id;
        private int hospital_id;
        private String user_comment;
        private float evaluation;
        private String user_id;
        private List<String> photos;
        private User user;

        public int getId() {
            return id;
        }

        public int getHospital_id() {
            return hospital_id;
        }

        public String getUser_comment() {
            return user_comment;
        }

        public float getEvaluation() {
            return evaluation;
        }

        public String getUser_id() {
            return user_id;
        }

        public List<String> getPhotos() {
            return photos;
        }

        public User getUser() {
            return user;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setHospital_id(int hospital_id) {
            this.hospital_id = hospital_id;
        }

        public void setUser_comment(String user_comment) {
            this.user_comment = user_comment;
        }

        /**
         * Takes an int and widens it into the float field, so this setter stores only whole
         * ratings; for example 4 becomes 4.0, while getEvaluation still returns a float.
         */
        public void setEvaluation(int evaluation) {
            this.evaluation = evaluation;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setPhotos(List<String> photos) {
            this.photos = photos;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }
}
