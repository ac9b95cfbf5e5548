/*
 * Holds the option data for one good. sizes is a list of Size entries, each with its own scores,
 * stock, image and a list of size_portoties strings. shows is a list of Show groups, each with an
 * attr_id, a title and a list of Portoty values. Portoty carries bind_id plus isClickable and
 * isSelected flags, which start false and change only through their setters. Show, Size and
 * Portoty are inner non-static classes, so each instance needs an enclosing instance to be
 * constructed.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

public class GoodNatureEntity {
	List<Size> sizes;
	List<Show> shows;

	public List<Size> getSizes() {
		return sizes;
	}

	public void setSizes(List<Size> sizes) {
		this.sizes = sizes;
	}

	public List<Show> getShows() {
		return shows;
	}

	public void setShows(List<Show> shows) {
		this.shows = shows;
	}

	/**
	 * Not static, so creating a Show needs an enclosing GoodNatureEntity, as in entity.new Show().
	 */
	public class Show {
		String attr_id;
		String attr_title;
		List<Portoty> portoties;

		public List<Portoty> getPortoties() {
			return portoties;
		}

		public void setPortoties(List<Portoty> portoties) {
			this.portoties = portoties;
		}

		public String getAttr_id() {
			return attr_id;
		}

		public void setAttr_id(String attr_id) {
			this.attr_id = attr_id;
		}

		public String getAttr_title() {
			return attr_title;
		}

		public void setAttr_title(String attr_title) {
			this.attr_title = attr_title;
		}

		/**
		 * Nested inside Show and also non-static, so a Portoty can only be built through a Show
		 * instance, as in show.new Portoty().
		 */
		public class Portoty {
			String attr_val_id;
			String attr_val_name;
			String bind_id;    //绑定的尺寸id
            /**
             * isClickable and isSelected are separate flags, and nothing here stops a Portoty from
             * being selected while not clickable.
             */
            boolean isClickable;
            boolean isSelected;


			public String getAttr_val_id() {
				return attr_val_id;
			}

			public void setAttr_val_id(String attr_val_id) {
				this.attr_val_id = attr_val_id;
			}

			public String getAttr_val_name() {
				return attr_val_name;
			}

			public void setAttr_val_name(String attr_val_name) {
				this.attr_val_name = attr_val_name;
			}

			public String getBind_id() {
				return bind_id;
			}

			public void setBind_id(String bind_id) {
				this.bind_id = bind_id;
			}

            public boolean isClickable() {
                return isClickable;
            }

            public void setClickable(boolean clickable) {
                isClickable = clickable;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }
        }
	}

	/**
	 * Also an inner class. Nothing here checks its size_portoties strings against the attr_val_id
	 * or bind_id values in the Show groups.
	 */
	public class Size {
		String size_id;
		String size_title;
		String size_m_score;
		String size_t_score;
		String size_consume_score;
		String size_ticket_score;
		/**
		 * Stock and the four score values are strings, so comparing stock with a requested
		 * quantity needs parsing first, and a null value fails that parse.
		 */
		String size_stock;
		String size_img;

		List<String> size_portoties;

		public String getSize_id() {
			return size_id;
		}

		public void setSize_id(String size_id) {
			this.size_id = size_id;
		}

		public List<String> getSize_portoties() {
			return size_portoties;
		}

		public void setSize_portoties(List<String> size_portoties) {
			this.size_portoties = size_portoties;
		}

		public String getSize_title() {
			return size_title;
		}

		public void setSize_title(String size_title) {
			this.size_title = size_title;
		}

		public String getSize_stock() {
			return size_stock;
		}

		public void setSize_stock(String size_stock) {
			this.size_stock = size_stock;
		}

		public String getSize_consume_score() {
			return size_consume_score;
		}

		public void setSize_consume_score(String size_consume_score) {
			this.size_consume_score = size_consume_score;
		}

		public String getSize_t_score() {
			return size_t_score;
		}

		public void setSize_t_score(String size_t_score) {
			this.size_t_score = size_t_score;
		}

		public String getSize_m_score() {
			return size_m_score;
		}

		public void setSize_m_score(String size_m_score) {
			this.size_m_score = size_m_score;
		}

		public String getSize_ticket_score() {
			return size_ticket_score;
		}

		public void setSize_ticket_score(String size_ticket_score) {
			this.size_ticket_score = size_ticket_score;
		}

		public String getSize_img() {
			return size_img;
		}

		public void setSize_img(String size_img) {
			this.size_img = size_img;
		}
	}
}
