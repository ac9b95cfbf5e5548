/*
 * Carries one record of eight string fields. It has no constructor, so every field starts null
 * until its setter is called, and getters return exactly what was stored.
 */
package com.briteren.chaungxinmei.entity;

public class BPNoteEntity {
	/**
	 * All eight fields are package-private, so other classes in this package can read or write
	 * them directly without going through the setters.
	 */
	String id;
	String note_user;
	String time_note;
	String time_release;
	/**
	 * The four jifen fields are kept as strings, so any arithmetic needs the caller to parse them
	 * first, and a null or non-numeric value fails at that parse.
	 */
	String jifen_mei;
	String jifen_xiao;
	String jifen_dai;
	String jifen_release;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNote_user() {
		return note_user;
	}

	public void setNote_user(String note_user) {
		this.note_user = note_user;
	}

	public String getTime_note() {
		return time_note;
	}

	public void setTime_note(String time_note) {
		this.time_note = time_note;
	}

	public String getTime_release() {
		return time_release;
	}

	public void setTime_release(String time_release) {
		this.time_release = time_release;
	}

	public String getJifen_mei() {
		return jifen_mei;
	}

	public void setJifen_mei(String jifen_mei) {
		this.jifen_mei = jifen_mei;
	}

	public String getJifen_xiao() {
		return jifen_xiao;
	}

	public void setJifen_xiao(String jifen_xiao) {
		this.jifen_xiao = jifen_xiao;
	}

	public String getJifen_dai() {
		return jifen_dai;
	}

	public void setJifen_dai(String jifen_dai) {
		this.jifen_dai = jifen_dai;
	}

	public String getJifen_release() {
		return jifen_release;
	}

	public void setJifen_release(String jifen_release) {
		this.jifen_release = jifen_release;
	}

}
