/*
 * Shows the signed-in user's orders whose server status is "4", the same value OrderDetail handles
 * as case 4. onResume posts the query through AsyncPostData, and handler parses the JSON reply
 * into dataList and binds a fresh MyOrderAdapter to the list. Tapping a row opens OrderDetail with
 * that order's id and status. Actions the adapter starts report back through adapterHandler, and a
 * success triggers the same query again.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyOrderAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_MyOrder;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderReced extends ActivityBasic {
    /**
     * Replaced by reference with the server's list on every successful reply, so row positions in
     * the click listener always index the same list the current adapter was built from.
     */
    private List<Bean_MyOrder.Orders> dataList = new ArrayList<Bean_MyOrder.Orders>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_reback);
        initView();
    }

    private ListView recedList;

    private void initView() {
        recedList = (ListView) findViewById(R.id.list_reback);
        // OrderDetail reads these extras as ORDERID and TYPE and uses the status to choose its
        // button labels and click actions.
        recedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(instance, OrderDetail.class);
                // 订单ID
                intent.putExtra("ORDERID", dataList.get(position).id);
                intent.putExtra("TYPE", dataList.get(position).Status);
                startActivity(intent);
            }
        });
    }

    private MyOrderAdapter recedAdapter;

    /**
     * Posts the status filter, the stored user token and a sign value to the getmyorder action;
     * the reply string reaches handler as msg.obj. It runs from onResume and again after every
     * successful row action.
     */
    private void getRecedData() {
        List<NameValuePair> paramars = new ArrayList<NameValuePair>();
        paramars.add(new BasicNameValuePair("status", "4"));
        paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
        paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
        AsyncPostData postData = new AsyncPostData(instance, paramars, handler, true);
        postData.execute("https://api.shop.example/api/order?action=", "getmyorder");
    }

    /** 获取订单数据 */
    Handler handler = new Handler() {
        // An empty reply means the request produced nothing, so only the network-check toast is
        // shown and the current list stays as it was.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_MyOrder myOrder = getOrderBean(data);
                if (myOrder != null) {
                    // Only a result of "0" updates the list; any other result leaves the screen
                    // unchanged without a message.
                    if (TextUtils.equals(myOrder.result, "0")) {
                        dataList.clear();
                        // The reference is swapped rather than refilled, so the adapter built
                        // below sees exactly the parsed orders.
                        dataList = myOrder.orders;
                        if (dataList != null && dataList.size() > 0) {
                            recedAdapter =
                                    new MyOrderAdapter(MyOrderReced.this, dataList, adapterHandler);
                            recedList.setAdapter(recedAdapter);
                            recedAdapter.notifyDataSetChanged();
                        } else {
                            recedAdapter =
                                    new MyOrderAdapter(MyOrderReced.this, dataList, adapterHandler);
                            recedList.setAdapter(recedAdapter);
                            recedAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        };

        // A parse exception is swallowed and the freshly constructed bean is returned instead, so
        // the caller's null check passes and its result check decides what happens.
        private Bean_MyOrder getOrderBean(String data) {
            Bean_MyOrder myOrder = new Bean_MyOrder();
            try {
                Gson gson = new Gson();
                myOrder = gson.fromJson(data, Bean_MyOrder.class);
            } catch (Exception e) {
            }
            return myOrder;
        };
    };

    /** 列表项操作返回的结果 */
    Handler adapterHandler = new Handler() {
        // Receives the reply to actions started from inside MyOrderAdapter; on result "0" it
        // reloads the list so a changed or removed order is reflected, otherwise it shows the
        // server's message.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            if (TextUtils.isEmpty(data)) {
                Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
            } else {
                Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
                if (TextUtils.equals(getCode.getResult(), "0")) {
                    Tools.toastMsg(instance, "操作成功");
                    getRecedData();
                } else {
                    Tools.toastMsg(instance, getCode.getMsg());
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here covers both the first display after onCreate and the return from
        // OrderDetail, where the order may have been confirmed, cancelled or deleted.
        getRecedData();
    }
}
