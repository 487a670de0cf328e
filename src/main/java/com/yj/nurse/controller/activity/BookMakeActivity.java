package com.yj.nurse.controller.activity;

/**
 * 预约确认: 与 CustomMakeActivity (已有订单改约) 同一界面; 不带 "order_id" 打开, 确认时生成订单
 * (custom/orderBill.xhtml), 返回 "order_id" 和 "orderFlag"
 */
public class BookMakeActivity extends CustomMakeActivity {
}
