/*
 * Bean for a receipt address with a getter and setter per field; implementing Serializable lets
 * the whole object go into an Intent or Bundle extra. province, city and district have setters so
 * they can be filled from area after the object is created.
 */
package com.briteren.chaungxinmei.entity;

import java.io.Serializable;

/**
 * Receipt address. province, city and district are not sent by the server; the list splits area into them.
 */
public class AddressEntity implements Serializable {
    String address_id;
    String consignee;
    String mobile;
    String area;
    String address;
    /**
     * Default flag kept as text, so compare it with equals rather than ==.
     */
    String address_default;
    String province;
    String city;
    String district;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_default() {
        return address_default;
    }

    public void setAddress_default(String address_default) {
        this.address_default = address_default;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
