/*
 * Robolectric tests that drive the shop's catalogue screens through Phone. Each test opens a
 * screen from Home or from a hand-built Intent, taps list rows and buttons, and swipes pagers. It
 * then checks the top activity, the visible texts, toasts, logs and the cart records of accounts
 * in the server state. Each test stores its Phone in the shared field so that close() releases it
 * after the test, whether it passed or failed. The helpers build the category-list intent, log in
 * a fresh account, drag from a view's centre and find the photo pager of the goods page now shown.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.cysazo.stly.Phone;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.problem.ServiceMain;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.index.BuyHelper;
import com.cysazo.stly.ui.index.DetialList;
import com.cysazo.stly.ui.index.GoodClass;
import com.cysazo.stly.ui.index.GoodsDetial;
import com.cysazo.stly.ui.index.ScanGoodsDetial;
import com.cysazo.stly.ui.index.SearchGoodsDetial;
import com.cysazo.stly.ui.index.SearchResult;
import com.cysazo.stly.ui.index.ShopShow;
import com.cysazo.stly.ui.index.SizeGuider;
import com.cysazo.stly.ui.login.LoginActivity;
import com.cysazo.stly.ui.personal.MessageDetialActivity;
import com.cysazo.stly.ui.personal.PersonalInfoEdit;
import com.cysazo.stly.ui.seckill.SecondKilling;
import com.cysazo.stly.view.VerticalViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.State;

/** Catalogue, goods, flash sales and scan. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
	/**
	 * Every test assigns this; it stays null if a test throws before opening a screen.
	 */
	private Phone phone;

	@After
	public void close() {
		// Without this check, a test that failed before assigning phone would throw a
		// NullPointerException here as well.
		if (phone != null)
			phone.close();
	}

	/** DetialList as Home opens it for a category. */
	private static Intent detialList(String id, String title) {
		// Carries the category id under "ID" and its heading under "TITLE"; the tests pass a known
		// id ("3", "11") or one the server rejects ("99").
		return new Intent(RuntimeEnvironment.getApplication(), DetialList.class).putExtra("ID", id).putExtra("TITLE", title);
	}

	/** A completed account of the test's own, logged in. */
	private static State.Account account() {
		// Created in the shared server state, so a test can inspect a.cart afterwards. It is
		// marked completed before logging in, and the tests that use it expect adding to the cart
		// to succeed.
		State.Account a = Phone.server().state.newAccount("1360");
		a.completed = true;
		// Logs in with the account's own phone number; nothing here asserts that the login worked.
		Phone.login(a.phone, "123456");
		return a;
	}





	/** A finger moved on the screen by (dx, dy) from the middle of v in 100 ms (a tap when both are 0). */
	private void drag(View v, float dx, float dy) {
		// getLocationOnScreen writes x into index 0 and y into index 1.
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Starts at the view's centre. For example, a 480x800 view whose top-left is at (0,100)
		// starts at (240,500), and drag(v,0,-400) ends at (240,100), an upward swipe.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// A fixed 100 ms gesture; with dx and dy both 0 start equals end, which
		// askServiceAboutTheGoodsShown uses as a tap.
		phone.swipe(x, y, x + dx, y + dy, 100);
	}


	/** The photo pager of the goods page shown in the horizontal pager. */
	private VerticalViewPager photos() {
		// The pager keeps neighbouring pages as children, so a child's index is not the page
		// number.
		ViewPager goods = phone.find("vp_goods_detial");
		// Picks the child whose left edge equals currentItem times the pager width; for example,
		// page 2 of a 480-wide pager sits at left 960. Returns null when no child lines up.
		for (int i = 0; i < goods.getChildCount(); i++)
			if (goods.getChildAt(i).getLeft() == goods.getCurrentItem() * goods.getWidth())
				return (VerticalViewPager) goods.getChildAt(i);
		return null;
	}

	/** Swipes up through the photos to the last page (related goods). */
	private void toRelatedGoods(VerticalViewPager photos) {
		// One upward swipe for each child after the first, so three photo pages take two swipes to
		// reach the last.
		for (int i = 1; i < photos.getChildCount(); i++)
			drag(photos, 0, -400);
		// The failure message is the whole screen text, so a failing run shows what was on screen
		// instead.
		assertTrue(phone.texts(), phone.texts().contains("相关商品"));
	}

	/**
	 * Counts the adapter's rows rather than the child views, so rows scrolled off screen are
	 * counted too.
	 */
	private int count(String list) {
		return ((AdapterView<?>) phone.find(list)).getAdapter().getCount();
	}

	@Test
	public void categoryWithoutSubCategoriesListsItsGoods() {
		phone = Phone.home();
		// Home row 3 is a category with no sub-categories, so it goes straight to DetialList; the
		// cart round trip checks that the grid still opens goods after back.
		phone.item("list_home", 3);
		assertTrue(phone.top() instanceof DetialList);
		assertEquals("配饰", phone.text("txt_title"));
		assertTrue(phone.texts(), phone.texts().contains("真皮腰带") && phone.texts().contains("¥299"));
		phone.click("img_shop_cart");
		assertTrue(phone.top() instanceof ShoppingCart);
		phone.back();
		phone.item("grid_goods", 1);
		assertTrue(phone.top() instanceof GoodsDetial);
		assertEquals("羊绒围巾", phone.text("txt_title"));
	}

	@Test
	public void unknownCategoryShowsTheServersMessage() {
		// An id the server does not know: the toast carries the server's message and the
		// empty-data view is shown.
		phone = Phone.open(detialList("99", "旧分类"));
		assertEquals("分类不存在", phone.toast());
		assertNotNull(phone.find("txt_no_data"));
	}

	@Test
	public void subCategoryPagesToItsNeighbours() {
		phone = Phone.home();
		// Row 1 leads into the expandable class list; the two picks there end on GoodClass for the
		// sub-category checked below.
		phone.item("list_home", 1);
		phone.item("expand_class", 1);
		phone.item("expand_class", 2);
		assertTrue(phone.top() instanceof GoodClass);
		assertEquals("长款连衣裙", phone.text("txt_title"));
		assertTrue(phone.texts(), phone.texts().contains("羊毛连衣裙"));
		// A downward drag (positive dy) moves to the previous sub-category. The two upward drags
		// that follow pass the start and reach the next one, whose grid must no longer hold the
		// first page's goods.
		drag(phone.find("pager_goods"), 0, 500);
		assertEquals("女T恤", phone.text("txt_title"));
		assertTrue(phone.texts(), phone.texts().contains("女士条纹T恤"));
		drag(phone.find("pager_goods"), 0, -500);
		drag(phone.find("pager_goods"), 0, -500);
		assertEquals("短款连衣裙", phone.text("txt_title"));
		assertTrue(phone.texts(), phone.texts().contains("雪纺短款连衣裙") && !phone.texts().contains("羊毛"));
		phone.item("grid", 0);
		assertTrue(phone.top() instanceof GoodsDetial);
		assertEquals("雪纺短款连衣裙", phone.text("txt_title"));
	}

	@Test
	public void subCategoryGoodsAfterTheScreenTurns() {
		phone = Phone.home();
		phone.item("list_home", 1);
		phone.item("expand_class", 0);
		// recreate() rebuilds the activity as a screen turn would. No toast after settling means
		// the reload raised no error, and the grid must still open its first goods.
		phone.top().recreate();
		phone.settle();
		assertNull(phone.toast());
		phone.item("grid", 0);
		assertEquals("女士圆领T恤", phone.text("txt_title"));
	}

	@Test
	public void searchByKeywordWithCategoryPopup() {
		phone = Phone.home();
		// The keyword matches goods in two sub-categories, one each, so the total is 2 and the
		// category popup lists each name with its count.
		phone.search("edt_search", "连衣裙");
		assertTrue(phone.top() instanceof SearchResult);
		assertEquals("2", phone.text("txt_all_count"));
		assertTrue(phone.texts(), phone.texts().contains("长款连衣裙 | 1 | 短款连衣裙 | 1"));
		// Choosing the second category narrows the grid to 1, and the detail pager then holds only
		// that one goods.
		phone.item("list_search_class", 1);
		assertEquals(1, count("grid_search"));
		phone.item("grid_search", 0);
		assertTrue(phone.top() instanceof SearchGoodsDetial);
		assertEquals("雪纺短款连衣裙", phone.text("txt_title"));
		assertEquals(1, ((ViewPager) phone.find("vp_goods_detial")).getAdapter().getCount());
		phone.back();
		phone.click("edt_search");
		// Reopening search shows the chosen category. img_close clears it, and after back the grid
		// is back to both results.
		assertEquals("短款连衣裙", phone.text("txt_search_name"));
		phone.click("img_close");
		phone.back();
		assertEquals(2, count("grid_search"));
		phone.item("grid_search", 1);
		assertEquals("259", phone.text("txt_goods_price_off"));
		// A sideways swipe on the goods pager moves to the neighbouring result, with its own name
		// and price.
		drag(phone.find("vp_goods_detial"), 300, 0);
		assertEquals("羊毛连衣裙", phone.text("txt_title"));
		assertEquals("399", phone.text("txt_goods_price_off"));
		toRelatedGoods(photos());
	}

	@Test
	public void searchAllAfterACategoryAndANewKeyword() {
		phone = Phone.home();
		phone.search("edt_search", "连衣裙");
		phone.item("list_search_class", 1);
		// fl_all drops the category filter, so both results come back.
		phone.click("edt_search").click("fl_all");
		assertEquals(2, count("grid_search"));
		phone.item("grid_search", 1);
		assertEquals("雪纺短款连衣裙", phone.text("txt_title"));
		phone.back();
		// A category is chosen and then a new keyword is searched. The count of 2 shows that the
		// earlier category does not narrow the new keyword's results.
		phone.click("edt_search").item("list_search_class", 1);
		phone.search("edt_search", "男士");
		assertEquals(2, count("grid_search"));
		phone.item("grid_search", 1);
		assertEquals("男士休闲长裤", phone.text("txt_title"));
	}

	@Test
	public void searchInsideOneCategory() {
		phone = Phone.open(detialList("3", "配饰"));
		// The search box is not there until the grid is dragged down.
		assertNull(phone.find("edt_search"));
		drag(phone.find("grid_goods"), 0, 300);
		phone.search("edt_search", "围巾");
		assertEquals(1, count("grid_goods"));
		phone.item("grid_goods", 0);
		assertTrue(phone.top() instanceof SearchGoodsDetial);
		assertEquals("羊绒围巾", phone.text("txt_title"));
		phone.click("btn_goods_info");
		assertTrue(phone.texts(), phone.texts().contains("羊绒围巾 | 驼色 | 参考号  A4002"));
		phone.back();
		toRelatedGoods(photos());
		phone.back();
		// Cancelling the search restores the category's full list of two goods.
		phone.click("txt_cancle");
		assertEquals(2, count("grid_goods"));
	}

	@Test
	public void goodsDetailsShowPricesColoursRelatedAndNeighbours() {
		phone = Phone.open(detialList("3", "配饰"));
		phone.item("grid_goods", 1);
		assertEquals("299", phone.text("txt_goods_price_off"));
		TextView market = phone.find("txt_goods_price");
		assertEquals("399", market.getText().toString());
		// The market price must be drawn struck through, beside the lower sale price.
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		LinearLayout colours = phone.find("ll_color_view");
		assertEquals(2, colours.getChildCount());
		// Picking the second colour toasts that colour's name; settle() lets the work it posts run
		// before the check.
		colours.getChildAt(1).performClick();
		phone.settle();
		assertEquals("灰色", phone.toast());
		VerticalViewPager photos = photos();
		assertEquals(3, photos.getChildCount());
		toRelatedGoods(photos);
		((ViewGroup) phone.find("ll_relevance_content")).getChildAt(0).performClick();
		phone.settle();
		assertEquals("真皮腰带", phone.text("txt_title"));
		// Goods opened from the related row carry ISREL=true. After back, swiping shows the
		// neighbour with its own market price.
		assertTrue(phone.top().getIntent().getBooleanExtra("ISREL", false));
		phone.back();
		drag(phone.find("vp_goods_detial"), 300, 0);
		assertEquals("真皮腰带", phone.text("txt_title"));
		assertEquals("159", phone.text("txt_goods_price"));
	}

	@Test
	public void addGoodsInChosenColourAndSizeToCart() {
		State.Account a = account();
		phone = Phone.home();
		phone.item("list_home", 1);
		phone.item("expand_class", 0);
		assertTrue(phone.top() instanceof GoodClass);
		phone.item("grid", 0);
		assertEquals("女士圆领T恤", phone.text("txt_title"));
		((LinearLayout) phone.find("ll_color_view")).getChildAt(1).performClick();
		phone.settle();
		phone.click("btn_add");
		phone.item("list_size", 1);
		phone.click("btn_accept");
		assertEquals("添加购物车成功", phone.toast());
		assertEquals(1, a.cart.size());
		assertEquals(101, a.cart.get(0).goods);
		assertEquals("02/02", a.cart.get(0).colorCode + "/" + a.cart.get(0).sizeCode);
		assertEquals("1", phone.text("txt_shop_count"));
		// The size list closes after accepting, and the badge shows one item in the cart.
		assertNull(phone.find("list_size"));
		phone.click("btn_buy");
		assertTrue(phone.top() instanceof ShoppingCart);
	}

	@Test
	public void addingNeedsStockLoginAndFullInfo() {
		phone = Phone.open(detialList("11", "女T恤"));
		phone.item("grid_goods", 0);
		((LinearLayout) phone.find("ll_color_view")).getChildAt(1).performClick();
		phone.settle();
		phone.click("btn_add");
		phone.item("list_size", 2);
		// Size row 2 is sold out: its status label is visible and its accept button is gone, so
		// the test chooses row 0 instead.
		ViewGroup soldOut = (ViewGroup) ((ViewGroup) phone.find("list_size")).getChildAt(2);
		assertEquals(View.VISIBLE, soldOut.findViewById(phone.id("txt_statue")).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(phone.id("btn_accept")).getVisibility());
		phone.item("list_size", 0);
		phone.click("btn_accept");
		assertEquals("未登录不能添加购物车", phone.text("txt_reminder_msg"));
		phone.click("txt_now_login");
		assertTrue(phone.top() instanceof LoginActivity);
		// This account has not filled in its details, so the next try is refused for missing
		// personal info, and the same reminder button then leads to PersonalInfoEdit.
		phone.type("edt_user_name", "13900000000").type("edt_user_pwd", "123456").click("txt_login");
		phone.click("btn_add");
		phone.item("list_size", 0);
		phone.click("btn_accept");
		assertEquals("请先完善个人信息", phone.text("txt_reminder_msg"));
		phone.click("txt_now_login");
		assertTrue(phone.top() instanceof PersonalInfoEdit);
	}

	@Test
	public void shareGoodsThroughTheSharePanel() {
		phone = Phone.open(detialList("3", "配饰"));
		phone.item("grid_goods", 1);
		phone.click("btn_goods_info");
		assertTrue(phone.texts(), phone.texts().contains("羊绒围巾 | 驼色 | 参考号  A4002 | 分享"));
		phone.item("list_goods_info", 0);
		phone.item("grid_share", 0);
		assertEquals("分享成功", phone.toast());
		// Platform exposes static lastShared and failure fields that the test reads and sets.
		assertEquals("【示例商店】", Platform.lastShared.title);
		Platform.failure = new RuntimeException("网络错误");
		try {
			phone.item("list_goods_info", 0);
			phone.item("grid_share", 2);
			assertEquals("分享失败", phone.toast());
		} finally {
			Platform.failure = null;
		}
	}

	private String shownText() {
		// The page body is read from the shadow's last loadDataWithBaseURL call.
		return shadowOf((WebView) phone.find("webview")).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void readCareInfoSizeGuideAndBuyingGuide() {
		phone = Phone.open(detialList("11", "女T恤"));
		phone.item("grid_goods", 0);
		phone.click("btn_goods_info");
		// Info rows 1 to 3 open the care text, size guide and buying guide, and each one loads its
		// body into the webview.
		phone.item("list_goods_info", 1);
		assertTrue(phone.top() instanceof MessageDetialActivity);
		assertTrue(phone.texts().contains("成分和保养"));
		assertEquals("30度以下水洗，不可漂白。", shownText());
		phone.back();
		phone.item("list_goods_info", 2);
		assertTrue(phone.texts().contains("尺寸指南") && shownText().startsWith("S：胸围84"));
		phone.back();
		phone.item("list_goods_info", 3);
		assertTrue(phone.texts().contains("购买指南") && shownText().equals("纯棉圆领，宽松版型。"));
	}

	@Test
	public void askServiceAboutTheGoodsShown() {
		phone = Phone.open(detialList("3", "配饰"));
		phone.item("grid_goods", 1);
		((LinearLayout) phone.find("ll_color_view")).getChildAt(1).performClick();
		// A zero-length drag taps the service button; the goods info saved to preferences must
		// name the colour chosen just before.
		drag(phone.find("img_service"), 0, 0);
		assertTrue(phone.top() instanceof ServiceMain);
		String info = AppPreference.getGoodsInfo(RuntimeEnvironment.getApplication());
		assertTrue(info, info.startsWith("羊绒围巾  颜色:灰色 产品编号A4002<img src=http"));
	}

	@Test
	public void enterpriseAlbum() {
		phone = Phone.home();
		// Home row 4 asks for confirmation before opening the album.
		phone.item("list_home", 4);
		assertEquals("是否进入企业相册?", phone.text("txt_reminder_msg"));
		phone.click("btn_confirm");
		assertTrue(phone.top() instanceof ShopShow);
		ViewPager album = phone.find("pager_photo_show");
		assertEquals(3, album.getAdapter().getCount());
		// A leftward drag advances the album from page 0 to page 1.
		drag(album, -300, 0);
		assertEquals(1, album.getCurrentItem());
	}

	/** What the screen logged (its code only logs the server's reply). */
	private static String logged() {
		// ShadowLog keeps every Log call; the messages are joined one per line.
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	@Test
	public void buyingGuideListAsItsCodeDoes() {
		phone = Phone.open(BuyHelper.class);
		assertTrue(phone.texts().contains("购买指南"));
		// Only the logged server reply is checked here, not the screen's list.
		assertTrue(logged(), logged().contains("使用帮助"));
	}

	@Test
	public void sizeGuideAsItsCodeDoes() {
		phone = Phone.open(new Intent(RuntimeEnvironment.getApplication(), SizeGuider.class).putExtra("ID", "2"));
		assertTrue(phone.texts().contains("尺寸指南"));
		assertTrue(logged(), logged().contains("男装尺码表"));
	}

	@Test
	public void flashSaleListsWithCountdowns() {
		phone = Phone.home();
		phone.click("ll_seckill");
		assertTrue(phone.current() instanceof SecondKilling);
		assertTrue(phone.texts(), phone.texts().contains("男士商务衬衫") && phone.texts().contains("¥99")
				&& phone.texts().contains("已售35.0%"));
		TextView left = phone.find("txt_left_time");
		String before = left.getText().toString();
		// Idling the main looper for 1.1 s lets the countdown tick at least once, so its text must
		// have changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotEquals(before, left.getText().toString());
		phone.click("ll_begin");
		assertTrue(phone.texts(), phone.texts().contains("羊毛连衣裙"));
		ViewPager pages = phone.find("vpager_seckill");
		// After ll_begin the pager is on page 1, and a rightward drag returns it to page 0.
		assertEquals(1, pages.getCurrentItem());
		drag(pages, 300, 0);
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void grabFlashSaleItemButNotBeforeItStarts() {
		State.Account a = account();
		phone = Phone.home();
		phone.click("ll_seckill");
		phone.item("list_ongoing", 0);
		assertTrue(phone.top() instanceof ScanGoodsDetial);
		assertEquals("男士商务衬衫", phone.text("txt_title"));
		assertEquals("99", phone.text("txt_goods_price_off"));
		phone.click("btn_add");
		phone.item("list_size", 0);
		phone.click("btn_accept");
		assertEquals("添加购物车成功", phone.toast());
		// Entries added from the ongoing list record flash-sale id 1.
		assertEquals(1, a.cart.get(0).killId);
		toRelatedGoods(phone.<VerticalViewPager>find("pager_goods_detial"));
		phone.back();
		phone.click("ll_begin");
		phone.item("list_begin", 0);
		phone.click("btn_add");
		// Goods from the not-yet-started list are refused with a toast before any size list opens,
		// so the cart stays at one entry.
		assertEquals("秒杀还未开始,不能添加该商品", phone.toast());
		assertNull(phone.find("list_size"));
		assertEquals(1, a.cart.size());
	}

	@Test
	public void scanGoodsCodeOpensItsDetails() throws Exception {
		phone = Phone.home();
		// The scanned code "106" opens ScanGoodsDetial for that goods.
		phone.click("ll_scan").scan("106");
		assertTrue(phone.top() instanceof ScanGoodsDetial);
		assertEquals("男士休闲长裤", phone.text("txt_title"));
		assertEquals("189", phone.text("txt_goods_price_off"));
		phone.click("btn_goods_info");
		assertTrue(phone.texts(), phone.texts().contains("男士休闲长裤 | 黑色 | 参考号  P3002"));
		phone.back();
		((LinearLayout) phone.find("ll_color_view")).getChildAt(1).performClick();
		phone.click("btn_goods_info");
		// After picking colour index 1, the info panel shows the new colour but the same reference
		// number.
		assertTrue(phone.texts(), phone.texts().contains("男士休闲长裤 | 卡其色 | 参考号  P3002"));
		phone.back();
		toRelatedGoods(phone.<VerticalViewPager>find("pager_goods_detial"));
	}
}
