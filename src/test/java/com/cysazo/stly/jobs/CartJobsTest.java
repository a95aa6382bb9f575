/*
 * Drives the cart, checkout, payment and address screens against the in-process server. Helpers
 * write accounts, addresses and cart rows straight into the server's State under its lock. Tests
 * then log in through Phone, walk the screens, and check what shows on screen and what changed on
 * the server, such as the remaining cart rows, orders, balance, points and address flags. Prices
 * come from the server's goods: 101 costs 129, 107 costs 99, and 108 costs 299 with a stock of 5.
 * Shipping adds 12 with 顺丰速运 or 8 with 圆通快递.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cysazo.stly.Phone;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.ui.cart.AddressEdit;
import com.cysazo.stly.ui.cart.ChooseAddressEdit;
import com.cysazo.stly.ui.cart.ConfirmOrder;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.cart.ShoppingCartEdit;
import com.cysazo.stly.ui.index.ScanGoodsDetial;
import com.cysazo.stly.ui.personal.MyOrder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;
import server.State.Account;
import server.State.Address;
import server.State.CartRow;
import server.State.Order;

/** Cart, checkout, payment and addresses. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
	/**
	 * Set by home() or addresses(), and closed after each test.
	 */
	private Phone phone;

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	/**
	 * The same State object that the server answers from, so changes made here show in the app's
	 * next request.
	 */
	private static State state() {
		return Phone.server().state;
	}

	/** A new account (password 123456) with one default address, 王五 in 广东省广州市天河区. */
	private static Account user(double amount, int points) {
		// The account prefix is 136. The account is marked completed, and its balance and points
		// come from the arguments, for the payment tests.
		State s = state();
		Account a;
		synchronized (s) {
			a = s.newAccount("136");
			a.completed = true;
			a.amount = amount;
			a.points = points;
		}
		// The one address is added with isdefault 1, so ConfirmOrder fills in the receiver without
		// the user choosing.
		address(a, "王五", "440106", 1);
		return a;
	}

	/**
	 * Each address takes its id from the shared sequence, and all share the mobile 13611112222 and
	 * the street 体育西路5号, which the screen texts expect.
	 */
	private static Address address(Account a, String consignee, String regionId, int isdefault) {
		State s = state();
		Address ad = new Address();
		synchronized (s) {
			ad.id = ++s.seq;
			ad.consignee = consignee;
			ad.mobile = "13611112222";
			ad.address = "体育西路5号";
			ad.regionId = regionId;
			ad.isdefault = isdefault;
			a.addresses.add(ad);
		}
		return ad;
	}

	/** Puts `quantity` of a goods' colour/size into the account's cart on the server. */
	private static CartRow put(Account a, int goods, String color, String size, int quantity) {
		State s = state();
		CartRow row = new CartRow();
		synchronized (s) {
			row.id = ++s.seq;
			row.goods = goods;
			row.colorCode = color;
			row.sizeCode = size;
			row.quantity = quantity;
			a.cart.add(row);
		}
		return row;
	}

	/** Logged in (through the login screen over Home), then a new Home after its splash. */
	private Phone home(Account a) {
		// Phone.login stores the login first, so the Home opened next already belongs to this
		// account.
		Phone.login(a.phone, "123456");
		phone = Phone.home();
		return phone;
	}

	/** Logged in, then the address list as UserInfo opens it. */
	private Phone addresses(Account a) {
		// With ADDRESSMANAGE false, tapping a row does not pick an address; this is the list as
		// the personal centre shows it.
		Phone.login(a.phone, "123456");
		phone = Phone.open(new Intent(RuntimeEnvironment.getApplication(), ChooseAddressEdit.class)
				.putExtra("ADDRESSMANAGE", false));
		return phone;
	}

	/** One layout pass of the top window: list rows exist only after one. */

	/** Clicks the view `id` in row `i` of the list `list`. */
	private Phone tap(String list, int i, String id) {
		// getChildAt counts the visible child views of the ListView, not adapter positions, so
		// after a scroll index i can be a different row.
		View row = ((ListView) phone.find(list)).getChildAt(i);
		row.findViewById(phone.id(id)).performClick();
		// Lets the click's request and the screen's update finish before the test reads anything.
		phone.settle();
		return phone;
	}

	/**
	 * Reads a TextView inside a visible row, with the same view-index rule as tap.
	 */
	private String rowText(String list, int i, String id) {
		return ((android.widget.TextView) ((ListView) phone.find(list)).getChildAt(i).findViewById(phone.id(id)))
				.getText().toString();
	}

	/** Picks a payment method in ConfirmOrder's dialog ("zhifb", "weix", "yu_e"). */
	private void pay(String radio) {
		// Opens the payment dialog, checks the radio for the chosen method, and confirms with the
		// dialog's positive button.
		phone.click("ll_pay_style").click(radio);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	private static Order lastOrder(Account a) {
		// Takes the last order in the list whose uid matches the account. It returns null if the
		// account has none.
		synchronized (state()) {
			Order last = null;
			for (Order o : state().orders)
				last = o.uid == a.id ? o : last;
			return last;
		}
	}

	@Test
	public void cartShowsRowsAndSelectionTotals() {
		Account a = user(0, 0);
		home(a).tab("Cart");
		// An empty cart shows a toast, never the bottom bar, so find returns null for it.
		assertEquals("您的购物车中尚未有任何商品", phone.toast());
		assertNull(phone.find("ll_cart_bottom"));
		phone.click("title_right_layout");
		assertEquals("您的购物车是空的，不能进行商品编辑", phone.toast());

		// The cart tab caches its list, so switching to Index and back makes it reload the rows
		// just added.
		put(a, 101, "01", "02", 2); // 女士圆领T恤 红色 M, 2 x 129
		CartRow belt = put(a, 107, "05", "00", 1); // 真皮腰带 黑色 均码, 99
		phone.tab("Index").tab("Cart");
		String texts = phone.texts();
		// 2 x 129 = 258 and 258 + 99 = 357, with 3 units in all, which the badge also shows.
		assertTrue(texts, texts.contains("女士圆领T恤 | 红色 | M | 2x129.0 | ￥258.00") && texts.contains("真皮腰带 | 黑色 | 均码 | ￥99.00"));
		assertEquals("3件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("357.00", phone.text("tv_cart_goods_total_price"));
		assertEquals("3", phone.text("txt_shop_count"));

		tap("lv_shopping_cart", 0, "cb_selected_goods");
		// Deselecting the tee leaves 99; selection totals print as a plain double, such as "99.0",
		// while the loaded total prints two decimals.
		assertEquals("99.0", phone.text("tv_cart_goods_total_price"));
		assertFalse(((CheckBox) phone.find("cb_all_selected")).isChecked());
		phone.click("cb_all_selected");
		assertEquals("357.0", phone.text("tv_cart_goods_total_price"));
		phone.click("cb_all_selected");
		// Unchecking select-all leaves "0", and checkout is then refused.
		assertEquals("0", phone.text("tv_cart_goods_total_price"));
		phone.click("shopping_cart_btn");
		assertEquals("您还未选择任何商品", phone.toast());

		// A plain row click opens the goods page for that row.
		phone.item("lv_shopping_cart", 1);
		assertTrue(phone.top() instanceof ScanGoodsDetial);
		Intent detail = phone.top().getIntent();
		assertEquals(String.valueOf(belt.goods), detail.getStringExtra("ID"));
		// The extras are read with true as the default, so the test passes only if SKILL and
		// ISBEGIN are present and false.
		assertFalse(detail.getBooleanExtra("SKILL", true) || detail.getBooleanExtra("ISBEGIN", true));
	}

	@Test
	public void selectionTotalsWorkWithACommaDecimalLocale() {
		Locale before = Locale.getDefault();
		// Under the German locale, "%.2f" would give a comma, so this test checks that totals
		// still use a point.
		Locale.setDefault(Locale.GERMANY); // 357,00
		try {
			Account a = user(0, 0);
			put(a, 101, "01", "02", 2);
			put(a, 107, "05", "00", 1);
			home(a).tab("Cart");
			tap("lv_shopping_cart", 0, "cb_selected_goods");
			assertEquals("99.0", phone.text("tv_cart_goods_total_price"));
			phone.click("shopping_cart_btn");
			// On ConfirmOrder: 99, less the 1% member discount of 0.99, plus 12 shipping, gives
			// 110.01.
			assertEquals("110.01", phone.text("tv_cart_goods_total_price")); // 99 - 0.99 + 12
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aClearedRowStaysClearedWhenTheListScrolls() {
		Account a = user(0, 0);
		CartRow tee = put(a, 101, "01", "02", 1);
		// Eight rows are more than one screen shows, so the list must reuse row views when it
		// scrolls.
		for (int i = 0; i < 7; i++)
			put(a, 107, "05", "00", 1);
		home(a).tab("Cart");
		tap("lv_shopping_cart", 0, "cb_selected_goods");
		// Row 0 scrolls away and its view is reused for a later row, yet the tee must still be
		// left out of the ids sent to checkout.
		phone.swipe(160, 340, 160, 60, 300).click("shopping_cart_btn"); // row 0 scrolls off, its view shows another
		List<String> ids = Arrays.asList(phone.top().getIntent().getStringExtra("SHOPIDS").split(","));
		assertEquals(7, ids.size());
		assertFalse(ids.contains(String.valueOf(tee.id)));
	}

	@Test
	public void editAndOrderAfterAFailedCartLoad() {
		Account a = user(0, 0);
		put(a, 101, "01", "02", 1);
		home(a);
		String server = System.getProperty("server");
		// Nothing listens on port 1, so the cart load fails. The property is restored in finally
		// so later requests reach the server again.
		System.setProperty("server", "http://127.0.0.1:1"); // no network
		try {
			phone.tab("Cart");
		} finally {
			System.setProperty("server", server);
		}
		// After the failed load the screen acts as if the cart were empty: edit is refused and
		// checkout stays on ShoppingCart.
		phone.click("title_right_layout");
		assertEquals("您的购物车是空的，不能进行商品编辑", phone.toast());
		phone.click("cb_all_selected").click("shopping_cart_btn");
		assertTrue(phone.current() instanceof ShoppingCart);
	}

	@Test
	public void editScreenChangesQuantities() {
		Account a = user(0, 0);
		CartRow tee = put(a, 101, "01", "02", 1); // 129
		CartRow scarf = put(a, 108, "04", "00", 5); // 299, stock 5
		home(a).tab("Cart").click("title_right_layout");
		assertTrue(phone.top() instanceof ShoppingCartEdit);
		// A quantity of 1 cannot be lowered, and the server row keeps 1.
		tap("lv_shopping_cart_edit", 0, "goods_num_reduce");
		assertEquals("商品数量不能小于1", phone.toast());
		assertEquals(1, tee.quantity);
		// At 2 tees: 258 + 5 x 299 = 1753, with 7 units.
		tap("lv_shopping_cart_edit", 0, "goods_num_append");
		assertEquals(2, tee.quantity);
		assertEquals("2", rowText("lv_shopping_cart_edit", 0, "num_and_unitprice_desc"));
		assertEquals("￥258.00", rowText("lv_shopping_cart_edit", 0, "per_goods_total_price"));
		assertEquals("7件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("￥1753.00", phone.text("tv_cart_goods_total_price"));
		// Back to 1 tee: 129 + 1495 = 1624, with 6 units.
		tap("lv_shopping_cart_edit", 0, "goods_num_reduce"); // 2 -> 1 is allowed
		assertEquals(1, tee.quantity);
		assertEquals("6件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("￥1624.00", phone.text("tv_cart_goods_total_price"));

		// The scarf's stock is 5, so adding a sixth is refused, and both its row and the server
		// keep 5.
		tap("lv_shopping_cart_edit", 1, "goods_num_append");
		assertEquals("库存不足", phone.toast());
		assertEquals(5, scarf.quantity);
		assertEquals("5", rowText("lv_shopping_cart_edit", 1, "num_and_unitprice_desc"));
		// Right after the refusal, another change must still update the totals: 2 tees again gives
		// 7 units and 1753.
		tap("lv_shopping_cart_edit", 0, "goods_num_append"); // after a refusal the labels still follow
		assertEquals("7件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("￥1753.00", phone.text("tv_cart_goods_total_price"));

		// Leaving the edit screen shows the same totals on the cart, in the cart's own format
		// without the ￥ sign.
		phone.click("title_right_layout"); // 完成
		assertTrue(phone.current() instanceof ShoppingCart);
		assertEquals("7件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("1753.00", phone.text("tv_cart_goods_total_price"));
	}

	@Test
	public void aQuantityReplyUpdatesItsOwnRowWhileTheListScrolls() {
		Account a = user(0, 0);
		CartRow tee = put(a, 101, "01", "02", 1);
		for (int i = 0; i < 7; i++)
			put(a, 107, "05", "00", 1);
		home(a).tab("Cart").click("title_right_layout");
		ListView list = phone.find("lv_shopping_cart_edit");
		// The click sends the quantity request, and the scroll happens before its reply, so the
		// reply must find its row by data, not by view.
		list.getChildAt(0).findViewById(phone.id("goods_num_append")).performClick();
		list.scrollListBy(list.getChildAt(0).getHeight() / 2); // before the reply, a new row comes in below
		phone.settle();
		assertEquals(2, tee.quantity);
		assertEquals("2", rowText("lv_shopping_cart_edit", 0, "num_and_unitprice_desc"));
		assertEquals("￥258.00", rowText("lv_shopping_cart_edit", 0, "per_goods_total_price"));
		// 2 x 129 + 7 x 99 = 951, with 9 units.
		assertEquals("9件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("￥951.00", phone.text("tv_cart_goods_total_price"));
	}

	@Test
	public void editScreenRemovesAnItem() {
		Account a = user(0, 0);
		put(a, 101, "01", "02", 2); // 258
		CartRow belt = put(a, 107, "05", "00", 1); // 99
		home(a).tab("Cart").click("title_right_layout");
		// Deleting the first row removes it on the server, and the list shrinks to the belt's
		// single row.
		tap("lv_shopping_cart_edit", 0, "iv_shopping_item_delete");
		assertEquals(1, a.cart.size());
		assertEquals(belt.id, a.cart.get(0).id);
		assertEquals(1, ((ListView) phone.find("lv_shopping_cart_edit")).getChildCount());
		assertEquals("1", rowText("lv_shopping_cart_edit", 0, "num_and_unitprice_desc"));
		assertEquals("1件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("￥99.00", phone.text("tv_cart_goods_total_price"));
		phone.click("title_right_layout");
		assertEquals("1件商品", phone.text("tv_cart_goods_num_desc"));
	}

	@Test
	public void checkoutSubmitsSelectedItemsWithPointsAndPaysFromBalance() {
		Account a = user(1000, 5000);
		// A 9.9折 discount on 258 takes 2.58, and adding 12 shipping makes 267.42.
		CartRow tee = put(a, 101, "01", "02", 2); // 258, member discount 9.9折 takes 2.58
		CartRow belt = put(a, 107, "05", "00", 1);
		home(a).tab("Cart");
		// Only the belt in row 1 is deselected, so only the tee goes to ConfirmOrder.
		tap("lv_shopping_cart", 1, "cb_selected_goods");
		phone.click("shopping_cart_btn");
		assertTrue(phone.top() instanceof ConfirmOrder);
		String texts = phone.texts();
		assertTrue(texts, texts.contains("女士圆领T恤") && !texts.contains("真皮腰带"));
		assertEquals("收货人：王五13611112222", phone.text("tv_receiver"));
		assertEquals("收货地址：广东省广州市天河区体育西路5号", phone.text("tv_receiver_address"));
		assertEquals("顺丰速运", phone.text("tv_choose_delivery"));
		assertEquals("9.9折", phone.text("tv_discount"));
		// 2580 usable points, which is 10 points per yuan of the 258 subtotal.
		assertEquals("可用积分  2580", phone.text("tv_totalPoint"));
		assertEquals("267.42", phone.text("tv_cart_goods_total_price"));

		// Asking for more than the maximum shows a toast and resets the field to 2580.
		phone.type("tv_usePoint", "9999");
		assertEquals("该商品可用最大积分为2580", phone.toast());
		assertEquals("2580", phone.text("tv_usePoint"));
		phone.type("tv_usePoint", "1000");
		// 1000 points take off 10 yuan, and with the 2.58 discount the total cut is 12.58.
		assertEquals("￥12.58", phone.text("tv_total_cutmoney"));
		phone.click("iv_select_arrow").item("listview", 1); // 圆通快递, 8
		assertEquals("圆通快递", phone.text("tv_choose_delivery"));
		// With 圆通快递 at 8: 258 - 12.58 + 8 = 253.42.
		assertEquals("253.42", phone.text("tv_cart_goods_total_price"));
		pay("yu_e");
		assertEquals("账户余额", phone.text("confirm_order_tv_item"));
		phone.click("shopping_cart_btn");

		assertEquals("支付成功", phone.toast());
		// A paid order reaches MyOrder with HASPAY set. On the server its status is 2, the balance
		// drops by 253.42, the points drop by 1000, and only the tee's row leaves the cart.
		assertTrue(phone.top() instanceof MyOrder && phone.top().getIntent().getBooleanExtra("HASPAY", false));
		Order o = lastOrder(a);
		assertEquals(2, o.status);
		assertEquals(3, o.paymentId);
		assertEquals(2, o.expressId);
		assertEquals(1000, o.point);
		assertEquals(253.42, o.realamount, 0.001);
		assertEquals(746.58, a.amount, 0.001);
		assertEquals(4000, a.points);
		assertEquals(1, o.lines.size());
		assertTrue(a.cart.contains(belt) && !a.cart.contains(tee));
		// The stored cart count is 0 after payment, while the reloaded cart tab shows the belt's 1
		// unit that is left.
		assertEquals(0, AppPreference.getShopCount(phone.top()));
		phone.back(); // the cart reloads what is left
		assertEquals("1件商品", phone.text("tv_cart_goods_num_desc"));
		assertEquals("1", phone.text("txt_shop_count"));
	}

	@Test
	public void wechatAnswersUnpaidAndTooLittleBalanceIsRefused() {
		Account a = user(50, 0);
		put(a, 101, "01", "02", 1);
		home(a).tab("Cart").click("shopping_cart_btn");
		pay("weix");
		// The WeChat path comes back unpaid: ConfirmOrder stays on top, and the order is saved
		// with status 1 and payment 微信支付.
		phone.click("shopping_cart_btn");
		assertEquals("支付已取消", phone.toast());
		assertTrue(phone.top() instanceof ConfirmOrder);
		assertEquals(1, lastOrder(a).status);
		assertEquals("微信支付", lastOrder(a).payment);

		put(a, 107, "05", "00", 1); // 99 + 12 is more than the balance of 50
		// Going back reloads the cart with the belt, so the new order costs more than the balance
		// of 50.
		phone.back().click("shopping_cart_btn");
		pay("yu_e");
		phone.click("shopping_cart_btn");
		assertEquals("账户余额不足", phone.toast());
		// A refused balance payment still leads to MyOrder with HASPAY, but the order stays at
		// status 1 and the balance stays 50.
		assertTrue(phone.top() instanceof MyOrder && phone.top().getIntent().getBooleanExtra("HASPAY", false));
		assertEquals(1, lastOrder(a).status);
		assertEquals(50, a.amount, 0.001);
	}

	@Test
	public void orderAddressIsChosenFromTheListAndAlipayAnswersUnpaid() {
		Account a = user(0, 0);
		// With no default address, ConfirmOrder starts with no receiver and refuses to submit.
		a.addresses.get(0).isdefault = 0;
		CartRow tee = put(a, 101, "01", "01", 1);
		CartRow belt = put(a, 107, "05", "00", 1);
		home(a).tab("Cart").click("title_right_layout").click("shopping_cart_btn"); // checkout from the edit screen
		assertTrue(phone.top() instanceof ConfirmOrder);
		// Checking out from the edit screen sends every row's id, in cart order and joined by
		// commas.
		assertEquals(tee.id + "," + belt.id, phone.top().getIntent().getStringExtra("SHOPIDS"));
		assertEquals("请选择收货人", phone.text("tv_receiver"));
		phone.click("shopping_cart_btn");
		assertEquals("请填写收货地址", phone.toast());

		phone.click("ll_confirm_order_address");
		assertTrue(phone.top() instanceof ChooseAddressEdit);
		// Opened from ConfirmOrder, the address list is in choosing mode: a row click returns that
		// address.
		phone.item("lv_address_edit", 0);
		assertTrue(phone.top() instanceof ConfirmOrder);
		// ConfirmOrder's chosen receiver uses four spaces between name and mobile, while the
		// address list uses two.
		assertEquals("收货人：王五    13611112222", phone.text("tv_receiver"));
		assertEquals("收货地址：广东省广州市天河区体育西路5号", phone.text("tv_receiver_address"));
		// With Alipay as the method, the order is saved unpaid at status 1 and MyOrder opens with
		// ISPAY.
		phone.click("shopping_cart_btn").waitMs(300);
		assertTrue(phone.top() instanceof MyOrder && phone.top().getIntent().getBooleanExtra("ISPAY", false));
		Order o = lastOrder(a);
		assertEquals(1, o.status);
		assertEquals("支付宝", o.payment);
		assertEquals("王五", o.acceptName);
		assertEquals(2, o.lines.size());
	}

	@Test
	public void checkoutOfItemsGoneFromTheCartShowsTheServerMessage() {
		Account a = user(0, 0);
		CartRow tee = put(a, 101, "01", "02", 1);
		home(a).tab("Cart");
		synchronized (state()) {
			// The row is removed after the cart loaded, so the checkout request names a row the
			// server no longer has.
			a.cart.remove(tee); // ordered from another phone meanwhile
		}
		phone.click("shopping_cart_btn");
		assertTrue(phone.top() instanceof ConfirmOrder);
		assertEquals("购物车中没有该商品", phone.toast());
	}

	@Test
	public void savedAddressesShowFromThePersonalCentre() {
		Account a = user(0, 0);
		address(a, "李四", "330102", 0);
		home(a).tab("Personal").click("fl_user_info").click("ll_address_mange");
		assertTrue(phone.top() instanceof ChooseAddressEdit);
		// The default address comes first and alone shows its default label as VISIBLE; the other
		// row's label is INVISIBLE.
		assertEquals("收货人：王五  13611112222", rowText("lv_address_edit", 0, "tv_receiver"));
		assertEquals("广东省广州市天河区体育西路5号", rowText("lv_address_edit", 0, "tv_receiver_address"));
		assertEquals("浙江省杭州市上城区体育西路5号", rowText("lv_address_edit", 1, "tv_receiver_address"));
		View row0 = ((ListView) phone.find("lv_address_edit")).getChildAt(0), row1 = ((ListView) phone.find("lv_address_edit")).getChildAt(1);
		assertEquals(View.VISIBLE, row0.findViewById(phone.id("tv_isDefaultAddress")).getVisibility());
		assertEquals(View.INVISIBLE, row1.findViewById(phone.id("tv_isDefaultAddress")).getVisibility());
		phone.item("lv_address_edit", 1); // not a choice in this mode
		assertTrue(phone.top() instanceof ChooseAddressEdit);
	}

	@Test
	public void addAddressWithAreaPopupsAndChecks() {
		Account a = user(0, 0);
		addresses(a).click("title_right_layout");
		assertTrue(phone.top() instanceof AddressEdit);
		assertEquals("广东省|广州市|天河区", phone.text("txt_province") + "|" + phone.text("txt_city") + "|" + phone.text("txt_country"));
		// A name of only spaces counts as missing.
		phone.type("et_item_edit_name", "  ").click("btn_save_address");
		assertEquals("请将信息填写完整", phone.toast());
		// A seven-digit mobile is refused once every field is filled.
		phone.type("et_item_edit_name", "孙七").type("et_item_edit_phone", "1361111").type("et_item_edit_post_code", "315000")
				.type("et_item_edit_address", "中山路8号").click("btn_save_address");
		assertEquals("请输入正确的手机号码", phone.toast());
		phone.type("et_item_edit_phone", "13633334444");
		// Picking a province resets the city and county to that province's first entries, here 杭州市
		// and 西湖区.
		phone.click("txt_province").item("listview", 1);
		assertEquals("浙江省|杭州市|西湖区", phone.text("txt_province") + "|" + phone.text("txt_city") + "|" + phone.text("txt_country"));
		phone.click("txt_city").item("listview", 1).click("txt_country").item("listview", 1);
		phone.click("btn_save_address");

		assertTrue(phone.top() instanceof ChooseAddressEdit);
		// The new address is appended with isdefault 0, and city 1 and county 1 give region
		// 330205.
		Address ad = a.addresses.get(1);
		assertEquals("孙七|13633334444|315000|中山路8号|330205|0",
				ad.consignee + "|" + ad.mobile + "|" + ad.zipcode + "|" + ad.address + "|" + ad.regionId + "|" + ad.isdefault);
		assertEquals("浙江省宁波市江北区中山路8号", rowText("lv_address_edit", 1, "tv_receiver_address"));
	}

	@Test
	public void editAddressIsPrefilledAndSaved() {
		Account a = user(0, 0);
		Address ad = address(a, "李四", "330205", 0);
		addresses(a);
		// The edit icon opens AddressEdit filled from that row, with the area lists set from
		// region 330205.
		tap("lv_address_edit", 1, "iv_address_edit");
		assertTrue(phone.top() instanceof AddressEdit);
		assertEquals("李四", phone.text("et_item_edit_name"));
		assertEquals("浙江省|宁波市|江北区", phone.text("txt_province") + "|" + phone.text("txt_city") + "|" + phone.text("txt_country"));
		phone.type("et_item_edit_name", "赵六").type("et_item_edit_post_code", "315000");
		// County item 0 of 宁波市 is 海曙区, which saves as 330203.
		phone.click("txt_country").item("listview", 0).click("btn_save_address"); // 海曙区
		assertEquals("赵六|315000|330203", ad.consignee + "|" + ad.zipcode + "|" + ad.regionId);
		assertEquals("收货人：赵六  13611112222", rowText("lv_address_edit", 1, "tv_receiver"));
	}

	@Test
	public void anAddressOfARegionTheAppDoesNotListAsksForTheArea() {
		Account a = user(0, 0);
		Address ad = address(a, "李四", "540102", 0); // not in the app's area list
		addresses(a);
		tap("lv_address_edit", 1, "iv_address_edit");
		// Region 540102 is not in the area list, so the form has no area and saving is refused
		// until one is picked.
		phone.type("et_item_edit_post_code", "850000").click("btn_save_address");
		assertEquals("请选择所在地区", phone.toast());
		assertTrue(phone.top() instanceof AddressEdit);
		// Picking province 1 also fills its first city and county, and saves as 330106.
		phone.click("txt_province").item("listview", 1).click("btn_save_address");
		assertEquals("330106", ad.regionId);
	}

	@Test
	public void aRefusedSaveKeepsTheFormAndSaysWhy() {
		Account a = user(0, 0);
		Address ad = address(a, "李四", "330205", 0);
		addresses(a);
		tap("lv_address_edit", 1, "iv_address_edit");
		synchronized (state()) {
			// The address is removed on the server after the form opened, so the save reaches a
			// missing id.
			a.addresses.remove(ad); // deleted on another phone meanwhile
		}
		phone.type("et_item_edit_name", "赵六").type("et_item_edit_post_code", "315000").click("btn_save_address");
		// The server's message is shown, and the form keeps the typed name.
		assertEquals("收货地址不存在", phone.toast());
		assertTrue(phone.top() instanceof AddressEdit);
		assertEquals("赵六", phone.text("et_item_edit_name"));
	}

	@Test
	public void deleteAddress() {
		Account a = user(0, 0);
		Address other = address(a, "李四", "330102", 0);
		addresses(a);
		// Deleting the default address leaves the other one marked default on the server.
		tap("lv_address_edit", 0, "iv_address_delete");
		assertEquals(1, ((ListView) phone.find("lv_address_edit")).getChildCount());
		assertEquals(1, a.addresses.size());
		assertEquals(other.id, a.addresses.get(0).id);
		assertEquals(1, other.isdefault);
	}

	@Test
	public void setDefaultAddress() {
		Account a = user(0, 0);
		Address other = address(a, "李四", "330102", 0);
		addresses(a);
		// Checking row 1's box moves the default flag on the server, and both rows' labels swap
		// visibility.
		tap("lv_address_edit", 1, "cb_address_selected");
		assertEquals(1, other.isdefault);
		assertEquals(0, a.addresses.get(0).isdefault);
		View row0 = ((ListView) phone.find("lv_address_edit")).getChildAt(0), row1 = ((ListView) phone.find("lv_address_edit")).getChildAt(1);
		assertEquals(View.INVISIBLE, row0.findViewById(phone.id("tv_isDefaultAddress")).getVisibility());
		assertEquals(View.VISIBLE, row1.findViewById(phone.id("tv_isDefaultAddress")).getVisibility());
	}
}
