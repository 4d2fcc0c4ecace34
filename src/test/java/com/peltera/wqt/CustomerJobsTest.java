/*
 * Robolectric tests that drive the customer screens end to end: each test seeds data through the
 * app's own server calls (Server_customer, Server_report, Server_signin), opens screens with the
 * exact intents their grid entries send, and checks rows, toasts and started intents. Background
 * work on MyConstant.EXECUTOR_SERVICE is awaited either by polling with waitUntil or with drain,
 * which waits until every pool thread is free and then runs the main looper. Map screens are
 * checked through MapView overlays and centres, and GeocoderShadow answers address lookups.
 */
package com.peltera.wqt;

import static com.peltera.wqt.TestSupport.click;
import static com.peltera.wqt.TestSupport.nextStarted;
import static com.peltera.wqt.TestSupport.start;
import static com.peltera.wqt.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.peltera.wqt.activity.Channel2Activity;
import com.peltera.wqt.activity.Channel3Activity;
import com.peltera.wqt.activity.Channel4Activity;
import com.peltera.wqt.activity.CompanyContactsActivity;
import com.peltera.wqt.activity.CustomerAddActivity;
import com.peltera.wqt.activity.CustomerContactstActivity;
import com.peltera.wqt.activity.CustomerDetailsActivity;
import com.peltera.wqt.activity.CustomerFilterByAreaActivity;
import com.peltera.wqt.activity.CustomerListActivity;
import com.peltera.wqt.activity.CustomersNearbyActivity;
import com.peltera.wqt.activity.Map_busRouteResult;
import com.peltera.wqt.activity.Map_customerActivity;
import com.peltera.wqt.activity.Map_customerMarkActivity;
import com.peltera.wqt.activity.Map_nearbyCustomertActivity;
import com.peltera.wqt.activity.Map_searchRouteActivity;
import com.peltera.wqt.activity.Report_myHistoryActivity;
import com.peltera.wqt.activity.SigninHistoryActivity;
import com.peltera.wqt.model.CustomItemizedOverlay;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_customerOverlay;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_report;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

/** The customer jobs (Channel2), route search (Channel3), the contact books and a customer's sign-in history. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from an empty service with the salesman account logged in; the tests
		// use 2 as that user's id for customers, reports and sign-ins.
		TestSupport.freshService();
		TestSupport.login("李明", "123456");
		// A static field outlives a single test, so any map manager made earlier is dropped before
		// this one starts.
		BaseApp.mBMapMan = null;
	}

	/** Saves a customer of 李明 through the app's own call; ids follow the saving order from 1. */
	private static void customer(String name, String area, String contact, String phone, double lat, double lng) {
		// The constructor takes latitude first, then longitude.
		Model_customer c = new Model_customer(lat, lng);
		c.customerName = name;
		c.areaName = area;
		c.ContactPerson = contact;
		c.Phone = phone;
		// Address and description are built from the name so the details test can predict them,
		// e.g. 北京华联 gets 北京华联路1号 and 北京华联简介.
		c.Address = name + "路1号";
		c.Email = "kh@example.com";
		c.Fax = "0755-8888";
		c.customerInfo = name + "简介";
		c.salesmanId = 2;
		// The save must succeed here, so a failure shows at its cause and not later as a wrong row
		// count.
		assertTrue(Server_customer.CustomerSave(c));
	}

	/**
	 * Saved in this order, so the ids are 陈记电器 1, 北京华联 2, 安达物流 3, 北方机械 4; three are in 北京市 (two of
	 * them in 海淀区) and one in 广东省&深圳市, and pinyin order differs from saving order.
	 */
	private static void fourCustomers() {
		customer("陈记电器", "北京市&朝阳区", "赵强", "13900000003", 39.92, 116.45);
		customer("北京华联", "北京市&海淀区", "钱芳", "13900000001", 39.96, 116.30);
		customer("安达物流", "广东省&深圳市", "孙伟", "13900000002", 22.54, 114.06);
		customer("北方机械", "北京市&海淀区", "孙丽", "13900000004", 39.97, 116.31);
	}

	/** Starts the screen a channel's grid entry opens, with the intent the entry sends. */
	private static <T extends Activity> T open(Class<? extends Activity> channel, int index, Class<T> target) {
		// Uses the intent the grid entry actually sent, so the target gets whatever extras that
		// entry puts in.
		return start(target, fromGrid(channel, index, target));
	}

	/** 北京华联's details, opened from its row in the customer list (four customers saved). */
	private static CustomerDetailsActivity huaLianDetails() throws Exception {
		CustomerListActivity list = open(Channel2Activity.class, 0, CustomerListActivity.class);
		// In the pinyin-sorted list 北京华联 is row 2, after 安达物流 and 北方机械.
		rows(list, R.id.lvCustomer, 4).performItemClick(null, 2, 2);
		return start(CustomerDetailsActivity.class, started(list, CustomerDetailsActivity.class));
	}

	/** The intent a channel's grid entry sends, checked to name the target. */
	private static Intent fromGrid(Class<? extends Activity> channel, int index, Class<?> target) {
		// The channel screen is started with an empty intent and the index-th entry of
		// TestSupport.gridEntries is clicked.
		Activity grid = start(channel, new Intent());
		TestSupport.gridEntries(grid).get(index).performClick();
		return started(grid, target);
	}

	/** The next intent the activity started, checked to name the target. */
	private static Intent started(Activity activity, Class<?> target) {
		Intent intent = nextStarted(activity);
		// Fails unless the next start goes to exactly the target class.
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String customerIn(Intent intent, String key) {
		// The key differs between screens: the list and filter use CustomerModel, the map screen
		// customerModle.
		return ((Model_customer) intent.getSerializableExtra(key)).customerName;
	}

	private static void idle() {
		// Runs every task waiting on the paused main looper, such as results posted from worker
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's worker pool to finish its tasks, then delivers their replies; twice, as a reply can start more. */
	private static void drain() throws Exception {
		// The cast assumes the app's shared pool is a ThreadPoolExecutor, which exposes its
		// maximum size.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyConstant.EXECUTOR_SERVICE;
		for (int round = 0; round < 2; round++) {
			// One waiting task per possible pool thread, plus the test thread as the last party;
			// the barrier opens only once all of them run together, i.e. after work queued earlier
			// has freed the threads. A maximum of 4 gives 5 parties.
			final CyclicBarrier all = new CyclicBarrier(pool.getMaximumPoolSize() + 1);
			for (int i = 0; i < pool.getMaximumPoolSize(); i++)
				pool.execute(() -> {
					try {
						all.await();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
			// At most 15 seconds, so a stuck pool throws and fails the test instead of hanging it.
			all.await(15, TimeUnit.SECONDS);
			// Results posted by the finished work are delivered only now that the pool is quiet.
			idle();
		}
	}

	private static ListView rows(Activity activity, int id, int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		// Polls for an adapter with exactly count rows, so a list with more rows never satisfies
		// the wait.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a new row with no recycled view, so it shows the adapter's data rather than what
		// happens to be on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A row's text, or null when hidden (a letter header under the same letter). */
	private static String shown(View row, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both give null.
		return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : null;
	}

	/** Each row shows the expected texts in the given views. */
	private static void assertRows(ListView lv, int[] ids, String[][] rows) {
		// The row count is checked before any text, so extra or missing rows fail first.
		assertEquals(rows.length, lv.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < ids.length; j++)
				assertEquals(rows[i][j], shown(row(lv, i), ids[j]));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static LocationManager locationManager() {
		// Both location permissions are granted so the app is allowed to read locations from this
		// manager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	private static void tap(View view, int x, int y) {
		// Only an ACTION_UP at time 0 is sent; the test relies on the map reacting to the up event
		// alone, and idle then runs whatever it posted.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static <T> T last(List<Overlay> overlays, Class<T> type) {
		// Searches from the end, so the most recently added overlay of that type is returned.
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (type.isInstance(overlays.get(i)))
				return type.cast(overlays.get(i));
		return null;
	}

	/** Sorted by name with pinyin letter headers; a row opens the details. */
	@Test
	public void customerList_sortedWithLetterHeaders_rowOpensDetails() throws Exception {
		fourCustomers();
		CustomerListActivity list = open(Channel2Activity.class, 0, CustomerListActivity.class);
		ListView lv = rows(list, R.id.lvCustomer, 4);
		// Pinyin order is anda, beifang, beijing, chenji; a letter header shows only on the first
		// row of its letter, so 北京华联 under 北方机械's b has none.
		assertRows(lv, new int[] { R.id.customeritem_customerName, R.id.character },
				new String[][] { { "安达物流", "a" }, { "北方机械", "b" }, { "北京华联", null }, { "陈记电器", "c" } });
		// The contact text carries a 联系人: prefix, and the salesman column shows the logged-in
		// user's name.
		assertEquals("联系人:孙伟", text(row(lv, 0), R.id.customeritem_customerContact));
		assertEquals("李明", text(row(lv, 0), R.id.customeritem_salesman));

		lv.performItemClick(null, 2, 2);
		// Row 2 is 北京华联, whose model travels in the CustomerModel extra.
		assertEquals("北京华联", customerIn(started(list, CustomerDetailsActivity.class), "CustomerModel"));
	}

	/** The area filter; a new province queries without the old province's city. */
	@Test
	public void areaFilter_provinceAndCity_newProvinceDropsOldCity() throws Exception {
		fourCustomers();
		CustomerListActivity list = open(Channel2Activity.class, 0, CustomerListActivity.class);
		// The title's right button opens the filter panel inside the list screen.
		click(list, R.id.main_title_button_right);
		assertEquals(View.VISIBLE, list.findViewById(R.id.dialog_customerFilter).getVisibility());
		// Choosing llayout01 hides the panel and starts the area filter screen.
		click(list, R.id.llayout01);
		assertEquals(View.GONE, list.findViewById(R.id.dialog_customerFilter).getVisibility());
		CustomerFilterByAreaActivity filter = start(CustomerFilterByAreaActivity.class,
				started(list, CustomerFilterByAreaActivity.class));
		ListView lv = (ListView) filter.findViewById(R.id.customerbyarea_listView);
		Spinner province = (Spinner) filter.findViewById(R.id.customerbyarea_province_spinner);
		Spinner city = (Spinner) filter.findViewById(R.id.customerbyarea_city_spinner);
		// Lets the first query, for the province selected by default, finish and fill the list.
		drain();
		// 北京市, any city; server order, no headers
		assertEquals("北京市", province.getSelectedItem());
		// Three of the four customers are in 北京市; 陈记电器, saved first, comes first.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("陈记电器", text(row(lv, 0), R.id.customeritem_customerName));
		assertNull(shown(row(lv, 0), R.id.character));

		city.setSelection(6); // 海淀区
		drain();
		// Two are in 海淀区, and 北京华联 was saved before 北方机械.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("北京华联", text(row(lv, 0), R.id.customeritem_customerName));

		// Cleared so the check below only sees toasts from the province change.
		ShadowToast.reset();
		// A query for 广东省 that still carried 海淀区 would find nobody and toast 没有数据, so the missing
		// toast and the single row show the old city was dropped.
		province.setSelection(18); // 广东省
		drain();
		assertFalse(ShadowToast.showedToast("没有数据"));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals("安达物流", customerIn(started(filter, CustomerDetailsActivity.class), "CustomerModel"));

		city.setSelection(1); // 广州市: nobody
		drain();
		// An empty result toasts and makes the list invisible rather than showing zero rows.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, lv.getVisibility());
	}

	/** The fields, the call intent, the customer's report history, the map buttons. */
	@Test
	public void customerDetails_fieldsCallReportHistoryAndMap() throws Exception {
		fourCustomers();
		// One report for 北京华联 (id 2) and one for 安达物流 (id 3), so the details' history must filter
		// by customer.
		assertTrue(Server_report.Save_report(2, 0, 2, 0, "华联回访", "谈妥续约", null, null, 0));
		assertTrue(Server_report.Save_report(2, 0, 3, 0, "安达拜访", "初次见面", null, null, 0));
		CustomerDetailsActivity details = huaLianDetails();
		int[] ids = { R.id.customer_view_textView_username, R.id.customer_details_tv_area,
				R.id.customer_view_textView_address_content, R.id.customer_view_textView_contactperson_content,
				R.id.customer_view_textView_telphone_content, R.id.customer_view_textView_fax_content,
				R.id.customer_email_content, R.id.customer_view_salesman, R.id.customer_view_customerInfo,
				R.id.reportHistory, R.id.siginHistory };
		String[] texts = { "北京华联", "北京市&海淀区", "北京华联路1号", "钱芳", "13900000001", "0755-8888", "kh@example.com",
				"李明", "北京华联简介", "汇报历史", "签到历史" };
		// ids and texts are parallel arrays, compared pairwise on the details window.
		for (int i = 0; i < ids.length; i++)
			assertEquals(texts[i], text(details.getWindow().getDecorView(), ids[i]));

		// Tapping the phone number starts a call straight away, not a dialer.
		click(details, R.id.customer_view_textView_telphone_content);
		assertIntent(nextStarted(details), Intent.ACTION_CALL, "tel:13900000001");

		click(details, R.id.customer_view_reportHistory);
		Intent history = started(details, Report_myHistoryActivity.class);
		// The extras are checked under the keys as spelled, including CustmerId.
		assertEquals("CustomerViewActivity", history.getStringExtra("ActivityFrom"));
		assertEquals(2, history.getIntExtra("CustmerId", 0));
		// Exactly one row proves the report for 安达物流 is left out.
		ListView reports = rows(start(Report_myHistoryActivity.class, history), R.id.report_myHistory, 1);
		assertEquals("华联回访", text(row(reports, 0), R.id.reportitem_details_title));

		// The map button and the title's right button both open the same map screen for this
		// customer.
		for (int id : new int[] { R.id.customerview_btn_map, R.id.main_title_button_right }) {
			click(details, id);
			assertEquals("北京华联", customerIn(started(details, Map_customerActivity.class), "customerModle"));
		}
	}

	/** Centred on the customer, one marker, which answers a tap. */
	@Test
	public void customerOnMap_centredWithOneMarker() throws Exception {
		fourCustomers();
		CustomerDetailsActivity details = huaLianDetails();
		click(details, R.id.customerview_btn_map);
		Map_customerActivity map = start(Map_customerActivity.class, started(details, Map_customerActivity.class));
		MapView mapView = (MapView) map.findViewById(R.id.mapSelect_view);
		// Centre in microdegrees: 39.96 becomes 39960000 and 116.30 becomes 116300000.
		assertEquals(39960000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(116300000, mapView.getMapCenter().getLongitudeE6());
		assertEquals(1, last(mapView.getOverlays(), CustomItemizedOverlay.class).size());
		// A tap 2 px off centre lands on the single marker at the customer's point, so
		// CustomItemizedOverlay.onTap toasts customer 0 of its list.
		tap(mapView, mapView.getWidth() / 2 + 2, mapView.getHeight() / 2 + 2);
		assertEquals("北京华联\n联系人:钱芳", ShadowToast.getTextOfLatestToast());
	}

	/** Each check, the map mark (tap, reverse geocoding, Save), then a save seen in the list and the contact book. */
	@Test
	@Config(shadows = GeocoderShadow.class)
	public void addCustomer_checksMapMarkAndSave() throws Exception {
		CustomerAddActivity add = open(Channel2Activity.class, 2, CustomerAddActivity.class);
		// fields, values and messages go together by index: each step fills one more field and
		// expects the next complaint, and 0 means clicking with nothing new typed.
		int[] fields = { 0, R.id.customer_add_name, R.id.customer_add_address, R.id.customer_add_contactperson,
				R.id.customer_add_telphone, R.id.customer_add_telphone };
		String[] values = { null, "新华书店", "福田区深南大道1号", "吴敏", "0755-26001234", "13712345678" };
		// The landline fails the mobile check, since it is not 11 digits starting with 1; the
		// 11-digit mobile then passes it, and the complaint moves on to the map mark.
		String[] messages = { "请填写客户名", "请填写地址", "请填写联系人", "请正确填写手机号码", "请正确填写手机号码", "请在地图上标注客户" };
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != 0)
				type(add, fields[i], values[i]);
			click(add, R.id.main_title_button_right);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
		((Spinner) add.findViewById(R.id.customer_add_sp_province)).setSelection(18); // 广东省
		// Lets the province change fill the city spinner before a city is picked.
		idle();
		((Spinner) add.findViewById(R.id.customer_add_sp_city)).setSelection(3); // 深圳市
		idle();

		click(add, R.id.customer_add_btn_mapmark);
		Intent markIntent = started(add, Map_customerMarkActivity.class);
		// The mark screen learns who opened it from the intent action.
		assertEquals("CustomerAddActivity", markIntent.getAction());
		// a copy: Save rewrites the action of the intent the screen was started with
		final Map_customerMarkActivity mark = start(Map_customerMarkActivity.class, new Intent(markIntent));
		final Button save = (Button) mark.findViewById(R.id.main_title_button_right);
		// Save before any tap only warns and keeps the screen open.
		save.performClick();
		assertEquals(mark.getString(R.string.warming_location_notBack), ShadowToast.getTextOfLatestToast());

		MapView mapView = (MapView) mark.findViewById(R.id.map_view_mark);
		// The tap goes 40 px right of and 30 px above the centre; before is the overlay count, so
		// the pin's overlay can be counted.
		int x = mapView.getWidth() / 2 + 40, y = mapView.getHeight() / 2 - 30, before = mapView.getOverlays().size();
		tap(mapView, x, y);
		// fromPixels gives the point the screen derived from the same tap, so the expected
		// coordinates come from it.
		GeoPoint pin = mapView.fromPixels(x, y);
		assertEquals(before + 1, mapView.getOverlays().size()); // the pin
		// Save works once the address is back from reverse geocoding
		waitUntil(() -> {
			save.performClick();
			return mark.isFinishing();
		});
		Intent result = shadowOf(mark).getResultIntent();
		// E6 values back in degrees, compared to within 1E-9.
		double lat = pin.getLatitudeE6() / 1E6, lng = pin.getLongitudeE6() / 1E6;
		assertEquals(lat, result.getDoubleExtra("Latitude", 0), 1E-9);
		assertEquals(lng, result.getDoubleExtra("Longitude", 0), 1E-9);
		// The place text must end with the point's coordinates rounded to four decimals in US
		// number format.
		assertEquals(String.format(Locale.US, "深圳市福田区(%.4f,%.4f)", lat, lng), result.getStringExtra("mapPlace"));

		// The mark result is handed to the add screen under the intent that started the mark
		// screen, as if it had just returned.
		shadowOf(add).receiveResult(markIntent, Activity.RESULT_OK, result);
		click(add, R.id.customer_add_btn_save);
		// The save runs in the background; its success toast is waited for before the screen must
		// be finishing.
		TestSupport.waitForToast("提交成功");
		assertTrue(add.isFinishing());
		// Read back for salesman 2 in 广东省 深圳市, where the spinners were set.
		List<Model_customer> saved = Server_customer.GetCustomerModelList(2, "广东省", "深圳市");
		assertEquals("新华书店", saved.get(0).customerName);
		assertEquals(lat, saved.get(0).Latitude, 1E-9);
		assertEquals(lng, saved.get(0).Longitude, 1E-9);

		// Both lists load from the service again, so the new customer and its contact person must
		// appear.
		ListView lv = rows(open(Channel2Activity.class, 0, CustomerListActivity.class),
				R.id.lvCustomer, 1);
		assertEquals("新华书店", text(row(lv, 0), R.id.customeritem_customerName));
		lv = rows(open(Channel2Activity.class, 3, CustomerContactstActivity.class),
				R.id.customer_contacts_lv, 1);
		assertEquals("吴敏", text(row(lv, 0), R.id.customer_contacts_person));
	}

	/** Save right after a second tap waits for that point's address. */
	@Test
	@Config(shadows = GeocoderShadow.class)
	public void markSecondTap_saveWaitsForItsAddress() throws Exception {
		// Started directly with the action the add screen sends.
		final Map_customerMarkActivity mark = start(Map_customerMarkActivity.class, new Intent("CustomerAddActivity"));
		MapView mapView = (MapView) mark.findViewById(R.id.map_view_mark);
		final Button save = (Button) mark.findViewById(R.id.main_title_button_right);
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		// Waits on the private LocationStr field until the first point's address has arrived.
		waitUntil(() -> ReflectionHelpers.getField(mark, "LocationStr") != null);
		int x = mapView.getWidth() / 2 + 40, y = mapView.getHeight() / 2 - 30;
		// The second tap is sent without idle, so its address lookup has not come back yet.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Save now must not finish the screen with the first point's address.
		save.performClick();
		assertFalse(mark.isFinishing());
		waitUntil(() -> {
			save.performClick();
			return mark.isFinishing();
		});
		// The result must name the second point, not the first.
		GeoPoint pin = mapView.fromPixels(x, y);
		assertEquals(String.format(Locale.US, "深圳市福田区(%.4f,%.4f)", pin.getLatitudeE6() / 1E6, pin.getLongitudeE6() / 1E6),
				shadowOf(mark).getResultIntent().getStringExtra("mapPlace"));
	}

	/** The distance rule: the device's fix, a marker only within 2500 m, the list; nobody near. */
	@Test
	public void nearby_onlyWithinDistance_listAndNoneNearby() throws Exception {
		customer("近邻超市", "广东省&深圳市", "郑好", "13900000005", 22.5431, 114.0579); // about 400 m
		customer("远方酒店", "广东省&深圳市", "王远", "13900000006", 22.5700, 114.0600); // about 3.3 km
		LocationManager lm = locationManager();
		// From this location 近邻超市 is about 400 m away and 远方酒店 about 3.3 km, so the 2500 m limit
		// keeps only the first.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5400, 114.0600));
		Intent intent = fromGrid(Channel2Activity.class, 1, Map_nearbyCustomertActivity.class);
		Map_nearbyCustomertActivity near = start(Map_nearbyCustomertActivity.class, intent);
		final MapView mapView = (MapView) near.findViewById(R.id.mapSelect_view);
		// The map centres on the device location, 22.54 as 22540000.
		assertEquals(22540000, mapView.getMapCenter().getLatitudeE6());
		// Markers come from a background query, so their overlay is waited for.
		waitUntil(() -> last(mapView.getOverlays(), CustomItemizedOverlay.class) != null);
		assertEquals(1, last(mapView.getOverlays(), CustomItemizedOverlay.class).size());
		click(near, R.id.main_title_button_right);
		CustomersNearbyActivity list = start(CustomersNearbyActivity.class, started(near, CustomersNearbyActivity.class));
		ListView lv = rows(list, R.id.lvCustomer, 1);
		assertEquals("近邻超市", text(row(lv, 0), R.id.customeritem_customerName));
		lv.performItemClick(null, 0, 0);
		started(list, CustomerDetailsActivity.class);

		// Cleared again before a second map screen is opened in the same test.
		BaseApp.mBMapMan = null;
		// 39.90, 116.40 is far from both saved customers.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9000, 116.4000));
		Map_nearbyCustomertActivity none = start(Map_nearbyCustomertActivity.class, intent);
		TestSupport.waitForToast(none.getString(R.string.noCustomer));
		Button add = (Button) none.findViewById(R.id.main_title_button_right);
		// With nobody near, the title's right button turns into add-customer and opens
		// CustomerAddActivity.
		assertEquals(none.getString(R.string.add_customer), add.getText().toString());
		add.performClick();
		started(none, CustomerAddActivity.class);
	}

	/** The customer overlay draws a marker for each customer it is built from. */
	@Test
	public void customerOverlay_drawsItsCustomers() throws Exception {
		final int[] drawn = { 0 };
		// A ColorDrawable whose draw only counts calls.
		Drawable marker = new ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				drawn[0]++;
			}
		};
		// Bounds give the marker a size to draw at.
		marker.setBounds(0, 0, 10, 10);
		MapView mapView = new MapView(RuntimeEnvironment.getApplication());
		ArrayList<Model_customer> list = new ArrayList<Model_customer>();
		list.add(new Model_customer(22.54, 114.06));
		list.add(new Model_customer(22.55, 114.07));
		// Drawn without shadow on an empty canvas; two customers must give two draws.
		new Model_customerOverlay(mapView.getContext(), marker, mapView, list).draw(new Canvas(), mapView, false);
		assertEquals(2, drawn[0]);
	}

	/** Both contact books, rows under letter headers; call and SMS fire their intents. */
	@Test
	public void contactBooks_headersCallAndSms() throws Exception {
		fourCustomers();
		CustomerContactstActivity book = open(Channel2Activity.class, 3, CustomerContactstActivity.class);
		ListView lv = rows(book, R.id.customer_contacts_lv, 4);
		int[] ids = { R.id.customer_contacts_person, R.id.customer_contacts_character, R.id.customer_contacts_company };
		// Rows sort by the contacts' pinyin (q, s, s, z) for 北京华联, 北方机械, 安达物流 and 陈记电器; the second
		// s row shows no header.
		assertRows(lv, ids, new String[][] { { "钱芳", "q", "北京华联" }, { "孙丽", "s", "北方机械" }, { "孙伟", null, "安达物流" },
				{ "赵强", "z", "陈记电器" } });
		// Row 2 is 安达物流's contact.
		assertCallAndSms(book, row(lv, 2), "13900000002");

		CompanyContactsActivity company = open(Channel4Activity.class, 0, CompanyContactsActivity.class);
		lv = rows(company, R.id.company_contacts_lv, 3);
		// The company book lists the seeded staff, with their job titles in the company column.
		assertRows(lv, ids, new String[][] { { "李明", "l", "销售代表" }, { "王建国", "w", "销售经理" }, { "张丽", "z", "市场专员" } });
		// Row 1's phone is dialled and texted.
		assertCallAndSms(company, row(lv, 1), "13800138001");
	}

	/** A customer without a contact person is listed, with no letter, and scrolled over. */
	@Test
	public void contactBook_customerWithoutContactPerson() throws Exception {
		customer("北京华联", "北京市&海淀区", "", "13900000001", 39.96, 116.30);
		customer("安达物流", "广东省&深圳市", "孙伟", "13900000002", 22.54, 114.06);
		ListView lv = rows(open(Channel2Activity.class, 3, CustomerContactstActivity.class), R.id.customer_contacts_lv, 2);
		// An empty name sorts first and gets no letter header.
		assertRows(lv, new int[] { R.id.customer_contacts_person, R.id.customer_contacts_character, R.id.customer_contacts_company },
				new String[][] { { "", null, "北京华联" }, { "孙伟", "s", "安达物流" } });
		// The scroll listener is called with the nameless row first visible; the test expects it
		// not to throw, for example on reading a letter from an empty name.
		shadowOf(lv).getOnScrollListener().onScroll(lv, 0, 1, 2);
	}

	private static void assertCallAndSms(Activity activity, View row, String phone) {
		// Each row has its own call and SMS buttons; call uses a tel: address and SMS an smsto:
		// address.
		row.findViewById(R.id.customer_contacts_imgbtn_phone).performClick();
		assertIntent(nextStarted(activity), Intent.ACTION_CALL, "tel:" + phone);
		row.findViewById(R.id.customer_contacts_imgbtn_sms).performClick();
		assertIntent(nextStarted(activity), Intent.ACTION_SENDTO, "smsto:" + phone);
	}

	private static void assertIntent(Intent intent, String action, String data) {
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	/** The checks, walk and drive draw a route, bus lists the plan and a pick reopens the search on it; closing that copy. */
	@Test
	@Config(shadows = GeocoderShadow.class)
	public void routeSearch_checksWalkDriveAndBus() throws Exception {
		// GeocoderShadow.places is keyed by city followed by place name; the city comes from the
		// current location.
		GeocoderShadow.places.put("深圳市深圳北站", new double[] { 22.6097, 114.0290 });
		LocationManager lm = locationManager();
		// Grid entry 4 of Channel3Activity opens the route search.
		final Map_searchRouteActivity search = open(Channel3Activity.class, 4, Map_searchRouteActivity.class);
		final MapView mapView = (MapView) search.findViewById(R.id.mapSelect_view);
		String myPlace = search.getString(R.string.myPlace);
		assertEquals(myPlace, ((EditText) search.findViewById(R.id.map_serchroute_startPoint)).getText().toString());
		// Each row is start text, end text and the expected toast; with both filled but no
		// location yet, location_fail is shown.
		String[][] checks = { { "", "", "请输入起点" }, { myPlace, "", "请输入终点" },
				{ myPlace, "深圳北站", search.getString(R.string.location_fail) } };
		for (String[] check : checks) {
			type(search, R.id.map_serchroute_startPoint, check[0]);
			type(search, R.id.map_serchroute_endPoint, check[1]);
			click(search, R.id.map_serchroute_walk);
			assertEquals(check[2], ShadowToast.getTextOfLatestToast());
		}

		// the first fix; its city comes from reverse geocoding
		shadowOf(lm).simulateLocation(fix(22.5400, 114.0600));
		// Delivers the location update, which centres the map.
		idle();
		assertEquals(22540000, mapView.getMapCenter().getLatitudeE6());
		// Walk is retried until the location's city is known and a RouteOverlay appears.
		waitUntil(() -> {
			click(search, R.id.map_serchroute_walk);
			return last(mapView.getOverlays(), RouteOverlay.class) != null;
		});
		// The route replaces the map's overlays, leaving exactly one.
		assertEquals(1, mapView.getOverlays().size());
		// Cleared so the drive result shows up as the first overlay.
		mapView.getOverlays().clear();
		click(search, R.id.map_serchroute_drive);
		waitUntil(() -> !mapView.getOverlays().isEmpty());
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);

		click(search, R.id.map_serchroute_bus);
		// The bus search starts the result list once the plan arrives in the background.
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		Map_busRouteResult bus = start(Map_busRouteResult.class, started(search, Map_busRouteResult.class));
		ListView lv = rows(bus, R.id.map_busroute_result_listview, 1);
		assertEquals("目的地", text(row(lv, 0), R.id.map_busroute_result_item_tv_title));
		// Description and distance show a four-digit metre count, since the station is several
		// kilometres from the location.
		assertTrue(text(row(lv, 0), R.id.map_busroute_result_item_tv_descripe).matches("从我的位置到深圳北站，约\\d{4}米\n"));
		assertTrue(text(row(lv, 0), R.id.map_busroute_result_item_tv_distance).matches("约\\d{4}米"));
		// Picking plan 0 reopens the search with action Map_busRouteResult and extra index 0, and
		// closes the result list.
		lv.performItemClick(null, 0, 0);
		Intent again = started(bus, Map_searchRouteActivity.class);
		assertEquals("Map_busRouteResult", again.getAction());
		assertEquals(0, again.getIntExtra("index", -1));
		assertTrue(bus.isFinishing());

		// The reopened search is built separately so it can be torn down; it draws the plan as a
		// TransitOverlay centred on the same location.
		ActivityController<Map_searchRouteActivity> copy = Robolectric.buildActivity(Map_searchRouteActivity.class, again).setup();
		MapView planView = (MapView) copy.get().findViewById(R.id.mapSelect_view);
		assertNotNull(last(planView.getOverlays(), TransitOverlay.class));
		assertEquals(22540000, planView.getMapCenter().getLatitudeE6());
		// closing the copy leaves the search below it its fixes
		copy.pause().stop().destroy();
		// A later location moves the first screen's map, showing its updates still run after the
		// copy closed.
		Location next = fix(22.6000, 114.0300);
		// past the updates' minimum time (API 17, above the compile jar)
		ReflectionHelpers.callInstanceMethod(next, "setElapsedRealtimeNanos", ClassParameter.from(long.class, TimeUnit.SECONDS.toNanos(2)));
		shadowOf(lm).simulateLocation(next);
		idle();
		// 22.60 as 22600000.
		assertEquals(22600000, mapView.getMapCenter().getLatitudeE6());
	}

	/** A typed end is placed in the fix's city, and the route runs to it; an unknown name is not found. */
	@Test
	@Config(shadows = GeocoderShadow.class)
	public void routeToTypedPlace_runsToItsPoint() throws Exception {
		// 世界之窗 is placed in 深圳市, the location's city.
		GeocoderShadow.places.put("深圳市世界之窗", new double[] { 22.5364, 113.9735 });
		LocationManager lm = locationManager();
		final Map_searchRouteActivity search = open(Channel3Activity.class, 4, Map_searchRouteActivity.class);
		final MapView mapView = (MapView) search.findViewById(R.id.mapSelect_view);
		shadowOf(lm).simulateLocation(fix(22.5400, 114.0600));
		type(search, R.id.map_serchroute_endPoint, "世界之窗");
		waitUntil(() -> {
			click(search, R.id.map_serchroute_walk);
			return last(mapView.getOverlays(), RouteOverlay.class) != null;
		});
		// The MKRoute is read from RouteOverlay's route field.
		MKRoute route = ReflectionHelpers.getField(last(mapView.getOverlays(), RouteOverlay.class), "route");
		// The route ends at 22.5364, i.e. 22536400 in microdegrees.
		assertEquals(22536400, route.getEnd().getLatitudeE6());
		float[] metres = new float[1];
		Location.distanceBetween(22.5400, 114.0600, 22.5364, 113.9735, metres);
		// Route length must match the straight-line distance within 0.5%: about 8.9 km here, so
		// roughly 44 m either way.
		assertEquals(metres[0], route.getDistance(), metres[0] * 0.005);

		type(search, R.id.map_serchroute_endPoint, "无此地名");
		// No place entry exists for this name, so the search reports nothing found.
		click(search, R.id.map_serchroute_walk);
		TestSupport.waitForToast("抱歉，未找到结果");
	}

	/** The paging end: from the details' sign-in row, pages of 10, a photo row, then no more. */
	@Test
	public void signinHistory_fromDetails_pagesOfTen() throws Exception {
		fourCustomers();
		// A 4 by 4 PNG is enough for a row with a photo.
		File photo = File.createTempFile("signin", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first visit to customer 2 has the photo; ten more follow, so 11 belong to 北京华联.
		assertNotNull(Server_signin.SavePost_sigin(2, 2, "华联门店", "39.96", "116.30", photo.getPath(), null));
		for (int i = 2; i <= 11; i++)
			assertNotNull(Server_signin.SavePost_sigin(2, 2, "华联门店" + i, "39.96", "116.30", null, null));
		// A visit to 安达物流 (id 3) that must not show in 北京华联's history.
		assertNotNull(Server_signin.SavePost_sigin(2, 3, "安达仓库", "22.54", "114.06", null, null));

		CustomerDetailsActivity details = huaLianDetails();
		click(details, R.id.customer_view_siginHistory);
		Intent intent = started(details, SigninHistoryActivity.class);
		assertEquals("CustomerViewActivity", intent.getStringExtra("ActivityFrom"));
		assertEquals(2, intent.getIntExtra("CustmerId", 0));

		SigninHistoryActivity history = start(SigninHistoryActivity.class, intent);
		drain();
		ListView lv = (ListView) history.findViewById(R.id.signin_history_listview);
		// First page of 10, newest first, so 华联门店11 leads.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("华联门店11", text(row(lv, 0), R.id.signin_history_tv_signinPlace));
		// The time is shown to the second.
		assertTrue(text(row(lv, 0), R.id.signin_history_tv_signinTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Scrolling to the end loads the next page: one more row, the oldest, which has the photo.
		scrollToEnd(lv);
		assertEquals(11, lv.getAdapter().getCount());
		View photoRow = row(lv, 10);
		assertEquals("华联门店", text(photoRow, R.id.signin_history_tv_signinPlace));
		final ImageView image = (ImageView) photoRow.findViewById(R.id.signin_history_imgview_img);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The photo loads in the background; waits until a bitmap is set.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// reused for a row without a photo, it shows none
		assertEquals(View.GONE, lv.getAdapter().getView(9, photoRow, lv).findViewById(R.id.signin_history_imgview_img).getVisibility());

		ShadowToast.reset();
		// A further scroll finds no more rows and only toasts list_nomoredata.
		scrollToEnd(lv);
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals(history.getString(R.string.list_nomoredata), ShadowToast.getTextOfLatestToast());
	}

	/** Only the visit that had a recording shows the recording icon, also in a reused row. */
	@Test
	public void signinHistory_recordingIconOnlyWhereRecorded() throws Exception {
		fourCustomers();
		// A three-byte file is enough for a visit with a recording.
		File record = File.createTempFile("signin", ".mp3");
		try (FileOutputStream out = new FileOutputStream(record)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		assertNotNull(Server_signin.SavePost_sigin(2, 2, "华联门店", "39.96", "116.30", null, null));
		// Only the newer visit has a recording.
		assertNotNull(Server_signin.SavePost_sigin(2, 2, "华联门店2", "39.96", "116.30", null, record.getPath()));
		SigninHistoryActivity history = start(SigninHistoryActivity.class,
				new Intent().putExtra("ActivityFrom", "CustomerViewActivity").putExtra("CustmerId", 2));
		drain();
		ListView lv = (ListView) history.findViewById(R.id.signin_history_listview);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 is the newer visit, the recorded one.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.signin_history_imgview_record).getVisibility());
		assertFalse(View.VISIBLE == row(lv, 1).findViewById(R.id.signin_history_imgview_record).getVisibility());
		// nor does the recorded row reused for the other
		assertEquals(View.GONE, lv.getAdapter().getView(1, row(lv, 0), lv).findViewById(R.id.signin_history_imgview_record).getVisibility());
	}

	/** The list comes to rest on its last row. */
	private static void scrollToEnd(ListView lv) throws Exception {
		// Selecting the last row and idling lays the list out at its end.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idle();
		// Reporting the idle scroll state runs the list's paging check, which then loads in the
		// background.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		drain();
	}

	/** Nothing to show: the customer list, the contact book and a sign-in history give their messages. */
	@Test
	public void emptyLists_showTheirMessages() throws Exception {
		CustomerListActivity list = open(Channel2Activity.class, 0, CustomerListActivity.class);
		// With no customers the list only toasts and never sets an adapter.
		TestSupport.waitForToast("没有数据");
		assertNull(((ListView) list.findViewById(R.id.lvCustomer)).getAdapter());
		final CustomerContactstActivity book = open(Channel2Activity.class, 3, CustomerContactstActivity.class);
		// The contact book shows a no-data text instead of a toast.
		waitUntil(() -> book.findViewById(R.id.customercontacts_list_tv_nodata).getVisibility() == View.VISIBLE);

		customer("北京华联", "北京市&海淀区", "钱芳", "13900000001", 39.96, 116.30);
		// Customer 1 exists but has no sign-ins.
		Intent intent = new Intent().putExtra("ActivityFrom", "CustomerViewActivity").putExtra("CustmerId", 1);
		ShadowToast.reset();
		SigninHistoryActivity history = start(SigninHistoryActivity.class, intent);
		drain();
		assertEquals(history.getString(R.string.nodata), ShadowToast.getTextOfLatestToast());
		// Here an adapter is set with zero rows, unlike the customer list.
		assertEquals(0, ((ListView) history.findViewById(R.id.signin_history_listview)).getAdapter().getCount());
	}
}
