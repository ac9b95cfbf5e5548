/*
 * Wraps either a shop header or a GoodEntity as a SectionEntity row. The five-argument constructor
 * builds a header whose section title is the shop title. The one-argument constructor wraps a good
 * and leaves the shop fields null and isSelected false.
 */
package com.briteren.chaungxinmei.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class CartHeaderEntity extends SectionEntity<GoodEntity> {
	String shop_id;
	String shop_title;
	String is_shop;
	boolean isSelected;

	public CartHeaderEntity(boolean isHeader, String shop_id, String shop_title, boolean isSelected, String is_shop) {
		// shop_title is handed to super as the header text and is also kept here, so a later
		// setShop_title changes only this field, not the value already given to the superclass.
		super(isHeader, shop_title);
		this.shop_id = shop_id;
		this.shop_title = shop_title;
		this.is_shop = is_shop;
		this.isSelected = isSelected;
	}

	public CartHeaderEntity(GoodEntity goodEntity) {
		super(goodEntity);
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_title() {
		return shop_title;
	}

	public void setShop_title(String shop_title) {
		this.shop_title = shop_title;
	}

	public String getIs_shop() {
		return is_shop;
	}

	public void setIs_shop(String is_shop) {
		this.is_shop = is_shop;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}
}
