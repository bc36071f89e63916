/*
 * Holds one class order as shown in a list, with price, the buyer's details and a status whose
 * values are the STATUS_ constants below, running from -1 up to 4 when complete.
 */
package com.android.belnotia.model;

public class Order {
    public String className;
    public int price;
    public String classType;
    public String orderTime;
    public String userName;
    public int userSort;
    public String orderNum;
    public String userImgPath;
    
    public int tid;
    /**
     * A new Order starts with status 0, which equals STATUS_CHECKING rather than STATUS_DEFAULT,
     * until a caller sets it.
     */
    public int status;
    public static final int STATUS_DEFAULT=-1;//初始状态
    public static final int STATUS_CHECKING=0;//订单审核状态
    public static final int STATUS_PAID=1;//已支付状态
    public static final int STATUS_T_CONFIRM=2;//老师须确认
    public static final int STATUS_S_CONFIRM=3;//学生须确认
    public static final int STATUS_COMPLETE=4;//订单完成状态
}
