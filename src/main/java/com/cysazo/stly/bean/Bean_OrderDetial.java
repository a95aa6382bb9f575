/*
 * Order detail reply split into the order summary, the delivery address and the list of ordered
 * goods. Each part is a nested static class shaped like the JSON sample above it.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**
 * 获取该账户订单的详细信息结果类
 */
public class Bean_OrderDetial {
    public String result;
    public String msg;
    public String Token;
    public Order order;
    public UserAddress userAddress;
    public List<GoodsList> goodsList;

    /**
     * {"cutMoney":"0.00","order_no":"1703141837478884",
     * "payment_time":"","express_fee":"0.00","status":"10",
     * "discount":"0.00","express_time":"",
     * "add_time":"2017-03-14 18:37:47",
     * "point":"0","payment":"","order_amount":"104.00","realamount":"104.00"}
     */
    public static class Order {
        /**
         * Every amount, the status and the point count are Strings here, so they must be parsed
         * before comparison or arithmetic. The sample sends cutMoney, discount and express_fee as
         * 0.00, with order_amount equal to realamount.
         */
        public String cutMoney;
        public String order_no;
        public String payment_time;
        public String express_fee;
        public String status;
        public String discount;
        public String express_time;
        public String add_time;
        public String point;
        public String payment;
        public String realamount;
        public String order_amount;
    }

    /*"userAddress":{"area":"1610-1748","address":"海都",
      "mobile":"13000000000","accept_name":"Receiver"},*/
    public static class UserAddress {
        /**
         * area arrives as a hyphen-joined string rather than a readable place name, as the sample
         * shows.
         */
        public String area;
        public String address;
        public String mobile;
        public String accept_name;
    }

    /*"goodsList":[{"goods_title":"羊毛连衣裙","quantity":"1",
     "goodSize":"L","goodColor":"蓝","img_url":
    "http://localhost:9001/goods/1_1_1_1_1_1_1__1_1__1_1_1.png",
    "real_price":"104.00"}]*/
    public static class GoodsList {
        /**
         * quantity and real_price are Strings as well.
         */
        public String goods_title;
        public String quantity;
        public String goodSize;
        public String goodColor;
        public String img_url;
        public String real_price;
    }
}
