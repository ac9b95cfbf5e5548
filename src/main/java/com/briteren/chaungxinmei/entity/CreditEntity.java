/*
 * Holds six string fields, each null until its setter runs, and implements Serializable so a whole
 * instance can be written through Java serialization.
 */
package com.briteren.chaungxinmei.entity;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization covers the whole object with no custom
 * readObject or writeObject.
 */
public class CreditEntity implements Serializable {
	String c_id;
	String c_bank;
	String c_number;
	String c_subject;
	String c_branch;
	String c_city;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_bank() {
		return c_bank;
	}

	public void setC_bank(String c_bank) {
		this.c_bank = c_bank;
	}

	public String getC_number() {
		return c_number;
	}

	public void setC_number(String c_number) {
		this.c_number = c_number;
	}

	public String getC_subject() {
		return c_subject;
	}

	public void setC_subject(String c_subject) {
		this.c_subject = c_subject;
	}

	public String getC_branch() {
		return c_branch;
	}

	public void setC_branch(String c_branch) {
		this.c_branch = c_branch;
	}

	public String getC_city() {
		return c_city;
	}

	public void setC_city(String c_city) {
		this.c_city = c_city;
	}
}
