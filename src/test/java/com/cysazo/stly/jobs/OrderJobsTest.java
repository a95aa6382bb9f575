/*
 * Drives the order screens through Phone, a harness that opens activities, taps views by id name
 * and reads their texts and toasts. The server behind the app keeps a State that the tests fill
 * and inspect directly. Each test makes a fresh logged-in user with newUser and adds orders in
 * chosen statuses with order. It then taps through the lists and details and checks both the
 * screen and the State fields that the app's requests changed. Lists show the newest order first,
 * so the order created last owns the first button of each id. Every read or write of State outside
 * the app holds its monitor.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysazo.stly.Phone;
import com.cysazo.stly.ui.personal.ApplicationMoneyBack;
import com.cysazo.stly.ui.personal.GoodsReback;
import com.cysazo.stly.ui.personal.MyOrder;
import com.cysazo.stly.ui.personal.MyOrderAll;
import com.cysazo.stly.ui.personal.MyOrderNoPay;
import com.cysazo.stly.ui.personal.MyOrderNoPost;
import com.cysazo.stly.ui.personal.OrderDetail;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.State;

/** Orders and after-sale. The first test starts at Home, the return form at its own screen, the others at 我的订单 (MyOrder). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Set by each test that opens screens and closed after it, so no activity outlives its test.
	 */
	private Phone phone;
	/**
	 * The account newUser made: order gives it orders, and tests read its balance and points back
	 * from it.
	 */
	private State.Account user;

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	/** A new user with a balance of 500, logged in through the login screen. */
	private void newUser() {
		State s = Phone.server().state;
		synchronized (s) {
			user = s.newAccount("1370");
			// The name is built from the account's id, so every buyer this helper makes has a
			// distinct name.
			user.name = "买家" + user.id;
			// payForAnUnpaidOrder spends from this balance: paying 268 leaves 232.
			user.amount = 500;
		}
		// Logs in with the same password the other job tests use, before any screen is opened.
		Phone.login(user.phone, "123456");
	}

	/** An order of the user in the given status: one line of goods 101 (红色 M, x2 at 129). */
	private State.Order order(int status) {
		State s = Phone.server().state;
		synchronized (s) {
			State.Order o = new State.Order();
			// seq is the state's shared counter, so the id is new and the order number built from
			// it is distinct.
			o.id = ++s.seq;
			o.uid = user.id;
			o.status = status;
			o.order_no = "2017" + o.id;
			o.add_time = State.now();
			o.expressFee = 10;
			// goodsAmount is the line's 2 x 129 = 258, and realamount adds the express fee: 258 +
			// 10 = 268. The screens show 268, and confirmReceipt turns it into points.
			o.goodsAmount = 258;
			o.realamount = 268;
			o.discount = "10.0折";
			o.acceptName = user.name;
			o.mobile = user.phone;
			o.area = "广东省广州市天河区";
			o.address = "天河路1号";
			State.Line l = new State.Line();
			l.goods = 101;
			l.quantity = 2;
			l.colorCode = "01";
			l.sizeCode = "02";
			l.color = "红色";
			l.size = "M";
			l.title = "女士圆领T恤";
			l.img = "/upload/goods/101.jpg";
			l.price = 129;
			o.lines.add(l);
			// Added to the server's list directly; the app sees it only on its next request, so
			// tests open screens after making orders.
			s.orders.add(o);
			return o;
		}
	}

	private int rows(String list) {
		// Counts every item of the named ListView's adapter, so a tab with no orders gives 0.
		return ((ListView) phone.find(list)).getAdapter().getCount();
	}

	/** Personal tab › 我的订单: the six tabs list the user's orders by status, with the buttons of each status. */
	@Test
	public void myOrdersByStatus() {
		newUser();
		// Status 0 with returnType 1 is what the 退货申请处理中 tab lists. The next calls give one order
		// to each remaining tab, made in the reverse of the tab order.
		order(0).returnType = 1;
		order(4);
		order(3);
		State.Order shipped = order(2);
		order(1);
		phone = Phone.home();
		phone.click("ll_personal").click("ll_my_order");
		assertTrue(phone.current() instanceof MyOrderAll);
		// All five orders appear in the all-orders list. Its top row is order(1), made last, so
		// the unpaid status, price and buttons are checked.
		assertEquals(5, rows("list_order_all"));
		assertEquals("待付款", phone.text("txt_goods_statue"));
		assertEquals("¥268.0", phone.text("txt_goods_price"));
		assertEquals("去付款", phone.text("btn_order"));
		assertEquals("取消订单", phone.text("btn_order_handle"));
		// Each row holds the tab to tap, its list, the status text and the main button's text. The
		// 已完成 and return tabs both show their rows in list_reback, and a return in progress has an
		// empty main button.
		String[][] tabs = { { "ll_no_pay", "list_no_pay", "待付款", "去付款" },
				{ "ll_no_post", "list_no_post", "待发货", "提醒发货" },
				{ "ll_no_receive", "list_no_receive", "待收货", "确认收货" }, { "ll_receive", "list_reback", "已完成", "删除订单" },
				{ "ll_reback", "list_reback", "退货申请处理中", "" } };
		for (String[] tab : tabs) {
			phone.click(tab[0]);
			// The status text is the failure message, so a failing check names its tab.
			assertEquals(tab[2], 1, rows(tab[1]));
			assertEquals(tab[2], phone.text("txt_goods_statue"));
			assertEquals(tab[3], phone.text("btn_order"));
		}
		// The second button depends on status: 退货 while awaiting receipt, 退/换货 once completed.
		assertEquals("退货", phone.click("ll_no_receive").text("btn_order_handle"));
		assertEquals("退/换货", phone.click("ll_receive").text("btn_order_handle"));
		synchronized (Phone.server().state) {
			// Shipping on the server moves the order out of 待发货. The tab reloads when tapped, so
			// no row and no status text is found.
			Phone.server().state.ship(shipped.id);
		}
		phone.click("ll_no_post");
		assertNull("a shipped order leaves 待发货", phone.find("txt_goods_statue"));
	}

	/** A tapped order opens its details; the buttons follow its status. */
	@Test
	public void orderDetails() {
		newUser();
		State.Order o = order(3);
		// Row 0 of the all-orders list is the only order; tapping it opens OrderDetail on top of
		// the list.
		phone = Phone.open(MyOrder.class).item("list_order_all", 0);
		assertTrue(phone.top() instanceof OrderDetail);
		assertEquals("待收货", phone.text("tv_goods_state"));
		assertEquals("收货人:" + user.name + " " + user.phone, phone.text("tv_receiver"));
		// The address line joins the order's area and address with no separator.
		assertEquals("收货地址:广东省广州市天河区天河路1号", phone.text("tv_receiver_address"));
		// Details show amounts with two decimals (10 gives ¥10.00, 268 gives ¥268.00), while list
		// rows use one (¥268.0).
		assertEquals("¥10.00", phone.text("tv_delivery_price"));
		assertEquals("¥268.00", phone.text("tv_total_price"));
		assertEquals("订单编号:" + o.order_no, phone.text("tv_order_id"));
		// For an order awaiting receipt, btn_application_money_back shows 确认收货 and
		// btn_confirm_receive shows 退/换货. The same ids carry other actions in other statuses.
		assertEquals("确认收货", phone.text("btn_application_money_back"));
		assertEquals("退/换货", phone.text("btn_confirm_receive"));
		// The goods line joins title, colour, size, two-decimal price and quantity. texts() is the
		// message, so a mismatch prints the whole screen.
		assertTrue(phone.texts(), phone.texts().contains("女士圆领T恤 | 颜色:红色 | 尺寸:M | 129.00 | x2"));
	}

	/**
	 * 去付款 / 付款 › a pay method: the balance pays at once; Alipay and WeChat (answering unpaid) leave the order
	 * unpaid, and so does a balance too small.
	 */
	@Test
	public void payForAnUnpaidOrder() {
		newUser();
		State.Order alipay = order(1);
		State.Order balance = order(1);
		// The first 去付款 belongs to balance, the order made last, and ll_account pays it from the
		// user's balance.
		phone = Phone.open(MyOrder.class).click("btn_order").click("ll_account");
		assertEquals("支付成功", phone.toast());
		assertTrue(phone.current() instanceof MyOrderNoPost);
		assertEquals("待发货", phone.text("txt_goods_statue"));
		assertEquals(2, balance.status);
		// 500 − 268 = 232, read from the same Account object the server updated.
		assertEquals(232, user.amount, 0.001);

		// Opens the other unpaid order's details, whose first button pays. Alipay leaves it
		// unpaid, and the 300 ms wait lets that path finish before the checks.
		phone.click("ll_no_pay").item("list_no_pay", 0).click("btn_application_money_back").click("ll_alipay").waitMs(300);
		assertTrue(phone.current() instanceof MyOrderNoPay);
		assertEquals(1, alipay.status);
		// WeChat also answers unpaid, with a cancelled toast.
		phone.click("btn_order").click("ll_wechat");
		assertEquals("支付已取消", phone.toast());
		synchronized (Phone.server().state) {
			// 100 is below the 268 due, so the balance is refused and the order stays at status 1.
			user.amount = 100;
		}
		phone.click("btn_order").click("ll_account");
		assertEquals("账户余额不足", phone.toast());
		assertEquals(1, alipay.status);
	}

	/** 取消订单 in the list and in the details. */
	@Test
	public void cancelAnUnpaidOrder() {
		newUser();
		State.Order inDetail = order(1);
		State.Order inList = order(1);
		// Cancels inList, the top row, straight from the list.
		phone = Phone.open(MyOrder.class).click("btn_order_handle");
		assertEquals("操作成功", phone.toast());
		// 5 is the cancelled status, shown as 已取消, and the row stays in the all-orders list.
		assertEquals(5, inList.status);
		assertEquals("已取消", phone.text("txt_goods_statue"));
		// The tail of the screen texts shows the cancelled row above the still unpaid inDetail,
		// with its two buttons.
		assertTrue(phone.texts(), phone.texts().endsWith("已取消 | 女士圆领T恤 | 红色 | M | ¥268.0 | x2 | 订单号： | " + inDetail.order_no
				+ " | 待付款 | 女士圆领T恤 | 红色 | M | ¥268.0 | x2 | 取消订单 | 去付款"));

		// Row 1 is inDetail. In an unpaid order's details btn_confirm_receive cancels it, and the
		// details close back to MyOrder.
		phone.item("list_order_all", 1).click("btn_confirm_receive");
		assertEquals("订单取消成功成功", phone.toast());
		assertEquals(5, inDetail.status);
		assertTrue(phone.top() instanceof MyOrder);
	}

	@Test
	public void remindTheSellerToShip() {
		newUser();
		State.Order o = order(2);
		// Urging only sets the order's urged flag; its status stays 2, 待发货.
		phone = Phone.open(MyOrder.class).click("btn_order");
		assertEquals("已提醒卖家发货", phone.toast());
		assertTrue(o.urged);
		assertEquals(2, o.status);
	}

	/** 确认收货: the order is received and its amount comes back as points. */
	@Test
	public void confirmReceipt() {
		newUser();
		State.Order o = order(3);
		phone = Phone.open(MyOrder.class).click("btn_order");
		assertEquals("操作成功", phone.toast());
		assertEquals(4, o.status);
		// The points equal the order's realamount, 268.
		assertEquals(268, user.points);
		assertEquals("已完成", phone.text("txt_goods_statue"));
	}

	/** 删除订单 of a received order in the list, and of a settled return in its details. */
	@Test
	public void deleteAnOrder() {
		newUser();
		State.Order settled = order(7);
		State.Order received = order(4);
		// received, made last, is the top row. Its 删除订单 removes it from the server's list, leaving
		// one row.
		phone = Phone.open(MyOrder.class).click("btn_order");
		assertEquals("操作成功", phone.toast());
		assertFalse(Phone.server().state.orders.contains(received));
		assertEquals(1, rows("list_order_all"));

		// The settled return opens in its details, where btn_application_money_back deletes it;
		// the list then has no rows.
		phone.item("list_order_all", 0).click("btn_application_money_back");
		assertEquals("订单删除成功", phone.toast());
		assertFalse(Phone.server().state.orders.contains(settled));
		assertEquals(0, rows("list_order_all"));
	}

	/** 退货 › 退/换货: an exchange for a wrong size; refused by the seller, it is applied for again. */
	@Test
	public void applyForAReturnOrExchange() {
		newUser();
		State.Order o = order(3);
		// 退货 on an order awaiting receipt opens GoodsReback, filled in with the order's 268 and
		// the first reason.
		phone = Phone.open(MyOrder.class).click("btn_order_handle");
		assertTrue(phone.top() instanceof GoodsReback);
		assertEquals("268.0", phone.text("txt_money"));
		assertEquals("商品质量问题", phone.text("txt_reason"));
		// Picks type item 1 and reason item 2. The typed detail is appended to the reason after a
		// space, giving 尺码不符 偏小.
		phone.click("txt_type").item("listview", 1).click("txt_reason").item("listview", 2);
		phone.type("edt_reback_info", "偏小").click("btn_commit");
		assertEquals("信息提交成功,请等待处理", phone.toast());
		assertTrue(phone.top() instanceof MyOrder);
		// Applying sets status 0 and returnType 2 for an exchange, shown as 换货申请处理中.
		assertEquals(0, o.status);
		assertEquals(2, o.returnType);
		assertEquals("尺码不符 偏小", o.reason);
		assertEquals("换货申请处理中", phone.text("txt_goods_statue"));

		synchronized (Phone.server().state) {
			// The seller refuses, so the return tab shows 换货申请未通过 and offers the form again.
			Phone.server().state.settleReturn(o.id, false);
		}
		phone.click("ll_reback");
		assertEquals("换货申请未通过", phone.text("txt_goods_statue"));
		// Submitting the form unchanged applies with its defaults: returnType 1 and reason 商品质量问题.
		phone.click("btn_order_handle").click("btn_commit");
		assertEquals(0, o.status);
		assertEquals(1, o.returnType);
		assertEquals("商品质量问题", o.reason);
	}

	/** The refund form, opened directly (nothing opens it): a reason picked by the arrow, then submit. */
	@Test
	public void refundForm() {
		// Opened without a login or orders. The arrow opens a PopupWindow whose content is the
		// reasons ListView, reached through Robolectric's shadow of the application.
		phone = Phone.open(ApplicationMoneyBack.class).click("iv_select_arrow");
		ListView reasons = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position 3 is clicked on the list itself, since the popup is outside Phone's view
		// lookup. settle lets the choice reach tv_choose_reason.
		reasons.performItemClick(null, 3, 0);
		assertEquals("发货问题", phone.settle().text("tv_choose_reason"));
		phone.type("et_reason_description", "迟迟未发货").click("btn_submit_application");
		assertEquals("申请退款", phone.toast());
	}
}
