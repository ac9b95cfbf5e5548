/*
 * Pairs a picture URL with an isAdd flag, both given to the constructor and changeable later.
 * Nothing here ties picUrl to isAdd.
 */
package com.briteren.chaungxinmei.entity;

public class FeedbackPicEntity {
	String picUrl;
	boolean isAdd;

	public FeedbackPicEntity(String picUrl, boolean isAdd) {
		this.picUrl = picUrl;
		this.isAdd = isAdd;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean add) {
		isAdd = add;
	}
}
