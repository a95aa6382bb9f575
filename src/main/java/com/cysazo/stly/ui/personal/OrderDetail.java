/*
 * Shows one order's details and offers up to two actions chosen by the order status passed in by
 * the caller. onCreate reads the status and id extras, initView injects the views and sets the two
 * buttons' labels and visibility from the status, and getOrderData fetches the detail that handler
 * writes into the text views and goods list. onClick switches on the same status to start payment,
 * post a remind, confirm, cancel or delete request, or open GoodsReback. Each posted action has
 * its own Handler; confirm, cancel and delete close the page on success, while a remind only shows
 * a toast.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.OrderDetialAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_OrderDetial;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.PayTypePop;
import com.cysazo.stly.view.ListViewNestification;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetail extends ActivityBasic implements View.OnClickListener {
    /**
     * Defaults to 0 when the extra is missing and is sent as "orderid" in every request this page
     * makes.
     */
    private int orderId; // 订单ID号
    /**
     * Read from the "TYPE" extra; a value outside 1 to 7 leaves both buttons with their layout
     * text and makes both clicks do nothing.
     */
    private int type; // 订单状态，也可以说是按钮类型
    @ViewInject(R.id.list_goods_info)
    private ListViewNestification list_goods_info; // 商品列表
    @ViewInject(R.id.tv_goods_state)
    private TextView tv_goods_state; // 订单状态
    @ViewInject(R.id.tv_receiver)
    private TextView tv_receiver; // 收货人
    @ViewInject(R.id.tv_receiver_address)
    private TextView tv_receiver_address; // 收货地址
    @ViewInject(R.id.tv_pay_style)
    private TextView tv_pay_style; // 支付方式
    @ViewInject(R.id.tv_delivery_price)
    private TextView tv_delivery_price; // 配送费用
    @ViewInject(R.id.tv_member_discount)
    private TextView tv_member_discount; // 会员折扣
    @ViewInject(R.id.tv_integral_offset)
    private TextView tv_integral_offset; // 积分抵消
    @ViewInject(R.id.tv_total_discount)
    private TextView tv_total_discount; // 总折扣
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price; // 总价格
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id; // 订单编号
    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time; // 创建时间
    @ViewInject(R.id.tv_payment_time)
    private TextView tv_payment_time; // 付款时间
    @ViewInject(R.id.tv_deliver_time)
    private TextView tv_deliver_time; // 发货时间
    @ViewInject(R.id.btn_application_money_back)
    private Button btn_application_money_back; // 主操作按钮，文字随订单状态变化
    @ViewInject(R.id.btn_confirm_receive)
    private Button btn_confirm_receive; // 次操作按钮，文字随订单状态变化
    @ViewInject(R.id.ll_button_content)
    private LinearLayout ll_button_content;

    private OrderDetail act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // 获取订单状态
        type = getIntent().getIntExtra("TYPE", 0);
        // A missing extra gives 0, which is still posted as the order id.
        orderId = getIntent().getIntExtra("ORDERID", 0);
        Tools.debug("订单详情页从待付款获取的id--" + type);
        initView();
        getOrderData();
    }

    private void initView() {
        initTitleView("订单详情");
        // Must run after setContentView and before the switch below; until it runs the @ViewInject
        // fields are null.
        ViewUtils.inject(this);
        // The labels set here and the actions in onClick both key on type, so a change to one
        // switch must be matched in the other. For example, type 3 labels the buttons
        // confirm-receipt and return/exchange, and onClick maps them to confirmPost and
        // reChargeGoods.
        switch (type) {
            // 1、待付款
            case 1:
                btn_application_money_back.setText("付款");
                btn_confirm_receive.setText("取消订单");
                break;

            // 2、待发货
            case 2:
                btn_application_money_back.setText("提醒发货");
                btn_confirm_receive.setVisibility(View.GONE);
                break;

            // 3、待收货
            case 3:
                btn_application_money_back.setText("确认收货");
                btn_confirm_receive.setText("退/换货");
                break;

            // 4、已收货 已完成
            case 4:
                btn_application_money_back.setText("退/换货");
                btn_confirm_receive.setText("删除订单");
                break;

            // 5已取消已关闭
            case 5:
                // Status 5 gets no actions at all; the container is hidden as well so no empty
                // button row remains.
                ll_button_content.setVisibility(View.GONE);
                btn_application_money_back.setVisibility(View.GONE);
                btn_confirm_receive.setVisibility(View.GONE);
                break;
            // For this status only the primary button stays, and onClick sends it to GoodsReback
            // as for status 4.
            case 6:
                btn_application_money_back.setText("重新申请");
                btn_confirm_receive.setVisibility(View.GONE);
                break;
            // The primary button is relabelled as delete here, and onClick maps type 7 on that
            // button to deleteOrder.
            case 7:
                btn_application_money_back.setText("删除订单");
                btn_confirm_receive.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Both buttons share onClick, which tells them apart by view id.
        btn_application_money_back.setOnClickListener(this);
        btn_confirm_receive.setOnClickListener(this);
    }

    /**
     * Posts the order id, user token and sign to the getorderdetail action; the reply arrives in
     * handler as msg.obj.
     */
    private void getOrderData() {
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        Tools.debug("待付款中提交订单的ID---》" + orderId);
        paramars.add(new BasicNameValuePair("orderid", orderId + ""));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, handler, true);
        postData.execute("https://api.shop.example/api/order?action=", "getorderdetail");
    }

    /**
     * Fills every detail view in one pass, and only when the reply parses and its result is "0";
     * any other result leaves the views as they were without a message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            Tools.debug("小老鼠：：：获取订单详情orderInfo===" + data);
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_OrderDetial orderDetial = getOrderBean(data);
                if (orderDetial != null) {
                    if (TextUtils.equals(orderDetial.result, "0")) {
                        tv_goods_state.setText(orderDetial.order.status); // 订单状态
                        // Name and mobile are joined with a single space after the label.
                        tv_receiver.setText("收货人:" + orderDetial.userAddress.accept_name + " "
                                + orderDetial.userAddress.mobile); // 收货人
                        tv_receiver_address.setText("收货地址:" + orderDetial.userAddress.area + orderDetial.userAddress.address); // 收货地址
                        tv_pay_style.setText(orderDetial.order.payment);// 支付方式
                        tv_delivery_price.setText("¥" + orderDetial.order.express_fee);// 配送费用
                        tv_member_discount.setText(orderDetial.order.discount);// 会员折扣
                        String point = orderDetial.order.point; // 积分抵消
                        String cutMoney = orderDetial.order.cutMoney; // 总折扣
                        // Only an empty value or the exact string "0" is replaced; for example "5"
                        // shows "¥5", "0" shows "¥0.00", and "0.00" passes through unchanged as
                        // "¥0.00".
                        if (!TextUtils.isEmpty(point) && !TextUtils.equals("0", point)) {
                            tv_integral_offset.setText("¥" + point);
                        } else {
                            tv_integral_offset.setText("¥0.00");
                        }
                        // Same rule as the points value: "12.5" shows "¥12.5", while an empty
                        // value or "0" shows "¥0.00".
                        if (!TextUtils.isEmpty(cutMoney) && !TextUtils.equals(cutMoney, "0")) {
                            tv_total_discount.setText("¥" + cutMoney);
                        } else {
                            tv_total_discount.setText("¥0.00");
                        }
                        tv_total_price.setText("¥" + orderDetial.order.realamount);// 总价格
                        tv_order_id.setText("订单编号:" + orderDetial.order.order_no);
                        tv_order_time.setText("创建时间:" + orderDetial.order.add_time);// 创建时间
                        tv_payment_time.setText("付款时间:" + orderDetial.order.payment_time);// 付款时间
                        tv_deliver_time.setText("发货时间:" + orderDetial.order.express_time);// 发货时间
                        // The goods rows come from the same reply and are bound last, after all
                        // the text fields are filled.
                        list_goods_info.setAdapter(new OrderDetialAdapter(instance,
                                orderDetial.goodsList)); // 商品详情

                    }

                }

            }
        };

        // A parse exception is swallowed and the freshly constructed bean is returned, so the null
        // check above passes and the result check decides.
        private Bean_OrderDetial getOrderBean(String data) {
            Bean_OrderDetial orderDetial = new Bean_OrderDetial();
            try {
                Gson gson = new Gson();
                orderDetial = gson.fromJson(data, Bean_OrderDetial.class);
            } catch (Exception e) {
            }
            return orderDetial;
        };
    };

    /** 提醒发货返回结果 */
    Handler remainHandler = new Handler() {
        // On success it only shows a toast and keeps the page open, because reminding the seller
        // does not change the order's status.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, instance.getResources().getString(R.string.check_netword));
            } else {
                Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
                if (TextUtils.equals(getCode.getResult(), "0")) {
                    Tools.toastMsg(instance, "已提醒卖家发货");
                } else {
                    Tools.toastMsg(instance, getCode.getMsg());
                }
            }
        }
    };

    /** 取消订单操作的结果 */
    Handler cancleHandler = new Handler() {
        // On success the page is finished first and the toast is still shown with the same
        // context; the caller, for example MyOrderReced, reloads in its onResume.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
                if (TextUtils.equals(getCode.getResult(), "0")) {
                    instance.finish();
                    Tools.toastMsg(instance, "订单取消成功成功");
                } else {
                    Tools.toastMsg(instance, getCode.getMsg());
                }
            }
        }
    };

    /** 确认收货操作的结果 */
    Handler confirmHandler = new Handler() {
        // Same flow as cancellation: on result "0" the page closes and the previous screen
        // refetches; otherwise the server's message is shown.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
                if (TextUtils.equals(getCode.getResult(), "0")) {
                    instance.finish();
                    Tools.toastMsg(instance, "订单确认成功");
                } else {
                    Tools.toastMsg(instance, getCode.getMsg());
                }
            }
        }
    };

    /** 删除订单的结果 */
    Handler deleteHandler = new Handler() {
        // On success the page closes, because the deleted order can no longer be shown.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
                if (TextUtils.equals(getCode.getResult(), "0")) {
                    instance.finish();
                    Tools.toastMsg(instance, "订单删除成功");
                } else {
                    Tools.toastMsg(instance, getCode.getMsg());
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches in two steps, first by which button was pressed and then by the order status
        // read in onCreate.
        switch (v.getId()) {
            case R.id.btn_application_money_back:
                // Primary button: for type 1 it opens the PayTypePop payment popup with the order
                // id as text and the button as anchor; types 2 and 3 post remind and confirm
                // requests, types 4 and 6 open GoodsReback, and type 7 deletes the order.
                switch (type) {
                    // 待付款
                    case 1:
                        // 付款
                        new PayTypePop(instance, orderId + "", btn_application_money_back);
                        break;

                    // 2、待发货 提醒发货
                    case 2:
                        remainPost(orderId);
                        break;

                    // 3、待收货 确认收货
                    case 3:
                        confirmPost(orderId);
                        break;

                    // 4、已收货 已完成 退/换货
                    case 4:
                        reChargeGoods();
                        break;
                    case 6: // 重新申请
                        reChargeGoods();
                        break;
                    case 7: // 删除订单
                        deleteOrder();
                        break;
                    default:
                        break;
                }
                break;

            // Secondary button: only types 1, 3 and 4 keep it visible in initView, so only they
            // have actions here.
            case R.id.btn_confirm_receive:
                switch (type) {
                    // 取消订单
                    case 1:
                        cancleOrder(orderId);
                        break;

                    // 退/换货
                    case 3:
                        reChargeGoods();
                        break;
                    case 4:
                        // 删除订单
                        deleteOrder();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the orderId field directly, while the other request methods take the id as a parameter;
     * the reply goes to deleteHandler.
     */
    private void deleteOrder() { // 删除订单
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        paramars.add(new BasicNameValuePair("orderid", orderId + ""));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, deleteHandler, true);
        postData.execute("https://api.shop.example/api/order?action=", "delorder");
    }

    /**
     * Opens the return/exchange screen with the order id as a string under "NO" and an empty
     * "MONEY" extra; it is reached from types 3, 4 and 6.
     */
    private void reChargeGoods() { // 退货/换货
        Intent intent = new Intent(instance, GoodsReback.class);
        intent.putExtra("NO", orderId + "");
        intent.putExtra("MONEY", "");
        instance.startActivity(intent);
    }

    /** 确认收货 */
    protected void confirmPost(int id) {
        // Posts to the confirmrecive action with the given id; the reply goes to confirmHandler.
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        paramars.add(new BasicNameValuePair("orderid", id + ""));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, confirmHandler, true);
        postData.execute("https://api.shop.example/api/order?action=", "confirmrecive");
    }

    /** 取消订单 */
    protected void cancleOrder(int id) {
        // Posts to the cancelorder action with the given id; the reply goes to cancleHandler.
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        paramars.add(new BasicNameValuePair("orderid", id + ""));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, cancleHandler, true);
        postData.execute("https://api.shop.example/api/order?action=", "cancelorder");
    }

    /** 提醒发货 */
    protected void remainPost(int no) {
        // Posts to the urgedelivery action with the given id; the reply goes to remainHandler.
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        paramars.add(new BasicNameValuePair("orderid", no + ""));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, remainHandler, true);
        postData.execute("https://api.shop.example/api/order?action=", "urgedelivery");
    }
}
