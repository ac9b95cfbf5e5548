/*
 * Holds one good in several roles: catalog fields (p_ ids, pictures, scores), cart fields
 * (cart_id, size_id, size_title, cart_num, isSelected) and order fields (od_id, p_img, od_num,
 * od_price, order_type, is_comment). The no-argument constructor leaves every field at its
 * default. The six-argument cart constructor fills only p_id, p_list_pic, p_title, p_t_score,
 * size_title and cart_num. It is Serializable, so a whole instance, including the selection flag
 * and order values, can go through Java serialization. Counts such as cart_num and p_sold_num stay
 * strings, whereas od_num and od_id are ints.
 */
package com.briteren.chaungxinmei.entity;

import java.io.Serializable;

public class GoodEntity implements Serializable {
	String p_id;
	String p_list_pic;
	String p_detail_pic;
	String p_title;
	String p_type;
	String p_t_score;
	String p_consume_score;
	String p_m_score;
	String p_ticket_score;
	String p_sold_num;
	String show_sale;
	String size_title;
	String useful;
	String cart_num;

	/**
	 * position and totalNum start at 0 and are set only through their setters, because neither
	 * constructor fills them.
	 */
	int position;
	int totalNum;
	//购物车ID
	String cart_id;
	//购物车用户商品规格
	String size_id;
	//订单数据
	int od_id;
	String p_img;
	int od_num;
    int is_comment;
	String od_price;
	int order_type;

	//购物车是否选中,默认false
	boolean isSelected;

	/**
	 * Leaves all strings null, all ints 0 and isSelected false, for records filled one setter at a
	 * time.
	 */
	public GoodEntity() {
	}

	//购物车构造器
	public GoodEntity(String p_id, String p_list_pic, String p_title , String p_t_score
			, String size_title , String cart_num) {
		// Fields not passed here stay null or 0, among them cart_id, size_id, p_type and the order
		// values. A cart row built this way therefore needs setCart_id and setSize_id before those
		// fields are read.
		this.p_id = p_id;
		this.p_list_pic = p_list_pic;
		this.p_title = p_title;
		this.p_t_score = p_t_score;
		this.size_title = size_title;
		this.cart_num = cart_num;
	}


	public String getP_id() {
		return p_id;
	}

	public void setP_id(String p_id) {
		this.p_id = p_id;
	}

	public String getP_list_pic() {
		return p_list_pic;
	}

	public void setP_list_pic(String p_list_pic) {
		this.p_list_pic = p_list_pic;
	}

	public String getP_detail_pic() {
		return p_detail_pic;
	}

	public void setP_detail_pic(String p_detail_pic) {
		this.p_detail_pic = p_detail_pic;
	}

	public String getP_title() {
		return p_title;
	}

	public void setP_title(String p_title) {
		this.p_title = p_title;
	}

	public String getP_type() {
		return p_type;
	}

	public void setP_type(String p_type) {
		this.p_type = p_type;
	}

	public String getP_t_score() {
		return p_t_score;
	}

	public void setP_t_score(String p_t_score) {
		this.p_t_score = p_t_score;
	}

	public String getP_consume_score() {
		return p_consume_score;
	}

	public void setP_consume_score(String p_consume_score) {
		this.p_consume_score = p_consume_score;
	}

	public String getP_m_score() {
		return p_m_score;
	}

	public void setP_m_score(String p_m_score) {
		this.p_m_score = p_m_score;
	}

	public String getP_ticket_score() {
		return p_ticket_score;
	}

	public void setP_ticket_score(String p_ticket_score) {
		this.p_ticket_score = p_ticket_score;
	}

	public String getP_sold_num() {
		return p_sold_num;
	}

	public void setP_sold_num(String p_sold_num) {
		this.p_sold_num = p_sold_num;
	}

	public String getShow_sale() {
		return show_sale;
	}

	public void setShow_sale(String show_sale) {
		this.show_sale = show_sale;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getSize_id() {
		return size_id;
	}

	public void setSize_id(String size_id) {
		this.size_id = size_id;
	}

	public String getSize_title() {
		return size_title;
	}

	public void setSize_title(String size_title) {
		this.size_title = size_title;
	}

	/**
	 * cart_num is a string, so changing a quantity means parsing it first. A null left by the
	 * no-argument constructor makes Integer.parseInt throw.
	 */
	public String getCart_num() {
		return cart_num;
	}

	public void setCart_num(String cart_num) {
		this.cart_num = cart_num;
	}

	public String getUseful() {
		return useful;
	}

	public void setUseful(String useful) {
		this.useful = useful;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * The parameter is also named isSelected, so this.isSelected is needed to write the field
	 * instead of the parameter.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getOd_id() {
		return od_id;
	}

	public void setOd_id(int od_id) {
		this.od_id = od_id;
	}

	public String getP_img() {
		return p_img;
	}

	public void setP_img(String p_img) {
		this.p_img = p_img;
	}

	public int getOd_num() {
		return od_num;
	}

	public void setOd_num(int od_num) {
		this.od_num = od_num;
	}

	/**
	 * od_price stays a string while od_num is an int, so a line total needs od_price parsed first;
	 * for example, "2.50" with od_num 3 gives 7.50.
	 */
	public String getOd_price() {
		return od_price;
	}

	public void setOd_price(String od_price) {
		this.od_price = od_price;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }
}
