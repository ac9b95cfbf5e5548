/*
 * A read-only order row with id, serial number, type, amount, status, cancel state and goods.
 * remind_status is the only field with a setter, and it has no getter, so it can be written in
 * place but read only inside the package.
 */
package com.briteren.chaungxinmei.entity;

import java.util.List;

/**
 * Order row of order/list. remind_status is client-only.
 */
public class OrderEntity {
    String order_id;
    String order_sn;
    int order_type;
    String order_money;
    String order_status;
    String order_cancel;
    /**
     * Null when not filled, so check it before iterating the goods.
     */
    List<GoodEntity> order_goods;
    String remind_status;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getOrder_type() {
        return order_type;
    }

    public String getOrder_money() {
        return order_money;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_cancel() {
        return order_cancel;
    }

    public List<GoodEntity> getOrder_goods() {
        return order_goods;
    }

    public void setRemind_status(String remind_status) {
        this.remind_status = remind_status;
    }
}
