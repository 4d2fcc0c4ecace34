package com.peltera.wqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltera.wqt.activity.Businesschance_manageActivity;
import com.peltera.wqt.activity.Businesschance_reportActivity;
import com.peltera.wqt.activity.Businesschance_searchActivity;
import com.peltera.wqt.activity.Channel1Activity;
import com.peltera.wqt.activity.CostApplyActivity;
import com.peltera.wqt.activity.CostApplyDetailsActivity;
import com.peltera.wqt.activity.CostApply_myHistoryActivity;
import com.peltera.wqt.activity.CostApply_underlingHistoryActivity;
import com.peltera.wqt.activity.CostApprovalDetailsActivity;
import com.peltera.wqt.activity.CostApprovalListActivity;
import com.peltera.wqt.activity.CostManageActivity;
import com.peltera.wqt.activity.EvectionApplyActivity;
import com.peltera.wqt.activity.EvectionApplyDetailsActivity;
import com.peltera.wqt.activity.EvectionApplyHistoryActivity;
import com.peltera.wqt.activity.EvectionManageActivity;
import com.peltera.wqt.activity.MyOrderActivity;
import com.peltera.wqt.activity.Price_reportActivity;
import com.peltera.wqt.activity.SaleSheetActivity;
import com.peltera.wqt.activity.SalesVolumeReportActivity;
import com.peltera.wqt.activity.UpdateApkActivity;
import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.serverInterface.Server_evection;
import com.peltera.wqt.standin.ServiceStandIn;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Costs, business trips, business chances, orders and the update download. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";

	@Before
	public void setUp() {
		TestSupport.freshService();
	}

	@Test
	public void costApply_sendsClaim_andShowsApplyTime() throws Exception {
		TestSupport.login("李明", "123456");
		CostApplyActivity apply = open(CostManageActivity.class, 0, CostApplyActivity.class);
		assertEquals("李明", text(apply, R.id.cost_apply_tv_applyPerson));
		type(apply, R.id.cost_apply_et_amount, " 120 ");
		type(apply, R.id.cost_apply_et_purpose, "拜访客户打车");
		pickDate(apply, R.id.cost_apply_et_date, 2024, 5, 20);
		assertEquals(day(2024, 5, 20), text(apply, R.id.cost_apply_et_date));
		Spinner costType = (Spinner) apply.findViewById(R.id.cost_apply_sp_type);
		assertEquals(BaseApp.cost_type.size(), costType.getCount());
		costType.setSelection(2);
		idle();
		TestSupport.click(apply, R.id.cost_apply_btn_submit);
		TestSupport.waitForToast("提交成功");
		assertTrue(apply.isFinishing());

		Model_cost sent = Server_cost.Expense_GetByUserId(2, 0, 10).get(0);
		assertTrue(text(apply, R.id.cost_apply_tv_applyTime).matches(TIME + ":\\d{2}"));
		assertTrue(text(apply, R.id.cost_apply_tv_applyTime).startsWith(sent.applyTime));
		assertEquals("120", sent.applySum);
		assertEquals("拜访客户打车", sent.purpose);
		assertEquals("住宿费", sent.type);
		assertEquals("2024-06-20 00:00", sent.useTime);
		assertEquals("待审批", sent.status);
	}

	@Test
	public void myCostApplications_rowAndDetails() throws Exception {
		claim(2, "李明", "120", "拜访客户打车", 0);
		TestSupport.login("李明", "123456");
		CostApply_myHistoryActivity list = open(CostManageActivity.class, 1, CostApply_myHistoryActivity.class);
		ListView rows = rows(list, R.id.cost_apply_myhistory_listview, 1);
		View row = row(rows, 0);
		assertEquals("120", text(row, R.id.costapplylist_item_title));
		assertEquals("待审批", text(row, R.id.costapplylist_item_status));
		assertTrue(text(row, R.id.costapplylist_item_tv_applytime).matches(TIME));
		assertEquals("李明", text(row, R.id.costapplylist_item_salesman));
		assertEquals("拜访客户打车", text(row, R.id.costapplylist_item_purpose));
		assertEquals(R.drawable.money5, icon(row, R.id.costapplylist_item_img));

		rows.performItemClick(row, 0, 0);
		CostApplyDetailsActivity details = TestSupport.start(CostApplyDetailsActivity.class, TestSupport.nextStarted(list));
		assertEquals("120", text(details, R.id.cost_apply_details_tv_sum));
		assertEquals("李明", text(details, R.id.cost_apply_details_tv_applyPerson));
		assertEquals(text(row, R.id.costapplylist_item_tv_applytime), text(details, R.id.cost_apply_details_tv_applyTime));
		assertEquals("交通费", text(details, R.id.cost_apply_details_tv_type));
		assertEquals("拜访客户打车", text(details, R.id.cost_apply_details_tv_purpose));
		assertEquals("待审批", text(details, R.id.cost_apply_details_tv_status));
		assertEquals(View.GONE, details.findViewById(R.id.cost_apply_details_linearLayout).getVisibility());
	}

	@Test
	public void leaderPassesAndRefuses_applicantSeesStatus() throws Exception {
		claim(2, "李明", "120", "拜访客户打车", 0);
		claim(3, "张丽", "300", "展会住宿", 2);
		TestSupport.login("王建国", "123456");
		CostApply_underlingHistoryActivity under = TestSupport.start(CostApply_underlingHistoryActivity.class,
				new Intent(BaseApp.instance, CostApply_underlingHistoryActivity.class));
		ListView rows = rows(under, R.id.cost_apply_underlinghistory_listview, 2);
		assertEquals("张丽", text(row(rows, 0), R.id.costapplylist_item_salesman));
		decide(under, rows, 0, R.id.cost_apply_details_btn_refuse);
		decide(under, rows, 1, R.id.cost_apply_details_btn_pass);

		assertEquals("审批通过", Server_cost.Expense_GetByUserId(2, 0, 10).get(0).status);
		assertEquals("审批未通过", Server_cost.Expense_GetByUserId(3, 0, 10).get(0).status);
	}

	/** Back from a decision, the leader's list reloads and shows the new status. */
	@Test
	public void leaderListReloadsAfterDecision() throws Exception {
		claim(2, "李明", "120", "拜访客户打车", 0);
		TestSupport.login("王建国", "123456");
		CostApply_underlingHistoryActivity under = TestSupport.start(CostApply_underlingHistoryActivity.class,
				new Intent(BaseApp.instance, CostApply_underlingHistoryActivity.class));
		final ListView rows = rows(under, R.id.cost_apply_underlinghistory_listview, 1);
		Intent intent = decide(under, rows, 0, R.id.cost_apply_details_btn_pass);
		shadowOf(under).receiveResult(intent, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> "审批通过".equals(text(row(rows, 0), R.id.costapplylist_item_status)));
	}

	/** A claim's total keeps its decimals. */
	@Test
	public void claimTotalKeepsDecimals() throws Exception {
		claim(2, "李明", "268.5", "拜访客户打车", 0);
		assertEquals("268.5", Server_cost.Expense_GetByUserId(2, 0, 10).get(0).applySum);
	}

	@Test
	public void reimbursementRecords_withBalance() throws Exception {
		TestSupport.login("李明", "123456");
		CostApprovalListActivity list = open(CostManageActivity.class, 2, CostApprovalListActivity.class);
		ListView rows = rows(list, R.id.cost_approval_list_listview, 2);
		View row = row(rows, 0);
		assertEquals("报销款:86.5", text(row, R.id.costapprovallist_item_title));
		assertEquals("原借款:86.5", text(row, R.id.costapprovallist_item_actualmoney));
		assertEquals("王建国", text(row, R.id.costapprovallist_item_tv_person));
		assertEquals("报销时间:2024-04-12 16:00", text(row, R.id.costapprovallist_item_time));

		row = row(rows, 1);
		rows.performItemClick(row, 1, 1);
		CostApprovalDetailsActivity details = TestSupport.start(CostApprovalDetailsActivity.class, TestSupport.nextStarted(list));
		assertEquals("450.0", text(details, R.id.cost_approval_details_tv_sum));
		assertEquals("450.0", text(details, R.id.cost_approval_details_tv_money));
		assertEquals("480.0", text(details, R.id.cost_approval_details_tv_original_money));
		assertEquals("-30.0", text(details, R.id.cost_approval_details_tv_balance));
		assertEquals("王建国", text(details, R.id.cost_approval_details_tv_approvalPerson));
		assertEquals("2024-03-05 10:30", text(details, R.id.cost_approval_details_tv_approvalTime));
		assertEquals("交通费 120.0 餐饮费 180.0 住宿费 150.0  0.0",
				text(details, R.id.cost_approval_details_tv_purpose1) + " " + text(details, R.id.cost_approval_details_tv_money1)
				+ " " + text(details, R.id.cost_approval_details_tv_purpose2) + " " + text(details, R.id.cost_approval_details_tv_money2)
				+ " " + text(details, R.id.cost_approval_details_tv_purpose3) + " " + text(details, R.id.cost_approval_details_tv_money3)
				+ " " + text(details, R.id.cost_approval_details_tv_purpose4) + " " + text(details, R.id.cost_approval_details_tv_money4));
	}

	@Test
	public void tripApply_thenHistoryAndDetails() throws Exception {
		TestSupport.login("李明", "123456");
		assertEquals(EvectionApplyActivity.class.getName(), entry(EvectionManageActivity.class, 0).getComponent().getClassName());
		EvectionApplyActivity apply = open(Channel1Activity.class, 2, EvectionApplyActivity.class);
		assertEquals("李明", text(apply, R.id.tv_evection_apply_applyPerson));
		type(apply, R.id.evection_apply_et_evectionReason, "参加北京展会");
		type(apply, R.id.evection_apply_et_leavePlace, "上海");
		type(apply, R.id.evection_apply_et_arrivePlace, "北京");
		pickDate(apply, R.id.evection_apply_et_startDate, 2024, 5, 20);
		pickDate(apply, R.id.evection_apply_et_endDate, 2024, 5, 22);
		TestSupport.click(apply, R.id.main_title_button_right);
		TestSupport.waitForToast("提交成功");
		assertTrue(apply.isFinishing());
		assertTrue(text(apply, R.id.tv_evection_apply_applyTime).matches(TIME + ":\\d{2}"));

		assertEquals(EvectionApplyHistoryActivity.class.getName(), entry(EvectionManageActivity.class, 2).getComponent().getClassName());
		EvectionApplyHistoryActivity history = open(Channel1Activity.class, 3, EvectionApplyHistoryActivity.class);
		ListView rows = rows(history, R.id.evection_apply_history_listview, 1);
		View row = row(rows, 0);
		assertEquals("上海--->北京", text(row, R.id.evectionapplylist_item_evectionPlace));
		assertEquals("2024-06-20 00:00--->2024-06-22 00:00", text(row, R.id.evectionapplylist_item_tv_date));
		assertTrue(text(apply, R.id.tv_evection_apply_applyTime).startsWith(text(row, R.id.evectionapplylist_item_tv_applytime)));
		assertEquals("李明", text(row, R.id.evectionapplylist_item_applyPerson));
		assertEquals("参加北京展会", text(row, R.id.evectionapplylist_item_reason));
		assertEquals(R.drawable.plane1, icon(row, R.id.evectionapplylist_item_img));

		rows.performItemClick(row, 0, 0);
		EvectionApplyDetailsActivity details = TestSupport.start(EvectionApplyDetailsActivity.class, TestSupport.nextStarted(history));
		assertEquals("上海--->北京", text(details, R.id.evection_apply_details_tv_title));
		assertEquals("李明", text(details, R.id.evection_apply_details_tv_applyPerson));
		assertEquals("2024-06-20 00:00", text(details, R.id.evection_apply_details_tv_startDate));
		assertEquals("2024-06-22 00:00", text(details, R.id.evection_apply_details_tv_endDate));
		assertEquals("参加北京展会", text(details, R.id.evection_apply_details_tv_reason));
		assertEquals("待审批", text(details, R.id.evection_apply_details_tv_status));
	}

	@Test
	public void businessChanceMenu_ordersAndSales() throws Exception {
		TestSupport.login("李明", "123456");
		Businesschance_reportActivity report = open(Businesschance_manageActivity.class, 0, Businesschance_reportActivity.class);
		assertEquals("李明", text(report, R.id.businesschance_report_tv_writePerson));
		assertEquals("商机上报", text(report, R.id.main_title_textview_center));
		Price_reportActivity price = open(Businesschance_manageActivity.class, 1, Price_reportActivity.class);
		assertEquals("李明", text(price, R.id.price_report_tv_writePerson));
		assertEquals("提交", text(price, R.id.main_title_button_right));
		Businesschance_searchActivity search = open(Businesschance_manageActivity.class, 2, Businesschance_searchActivity.class);
		assertEquals("商机查询", text(search, R.id.main_title_textview_center));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		assertEquals("我的订单", text(TestSupport.start(MyOrderActivity.class, new Intent()), R.id.main_title_textview_center));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertEquals("销售单", text(TestSupport.start(SaleSheetActivity.class, new Intent()), R.id.main_title_textview_center));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertEquals("销量上报", text(TestSupport.start(SalesVolumeReportActivity.class, new Intent()), R.id.main_title_textview_center));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** The business-chance menu's back button closes it, as the cost menu's does. */
	@Test
	public void businessChanceMenuBack_closesScreen() throws Exception {
		TestSupport.login("李明", "123456");
		Businesschance_manageActivity menu = TestSupport.start(Businesschance_manageActivity.class,
				new Intent(BaseApp.instance, Businesschance_manageActivity.class));
		assertEquals("商机管理", text(menu, R.id.main_title_textview_center));
		TestSupport.click(menu, R.id.main_title_button_left);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void updateDownload_progressThenCheckDeletesForeignFile() throws Exception {
		StringBuilder apk = new StringBuilder("PK\u0003\u0004 not an Android package\n");
		while (apk.length() < 20000)
			apk.append("AndroidManifest.xml classes.dex resources.arsc\n");
		final byte[] payload = apk.toString().getBytes("UTF-8");
		final int half = 8000;
		final String[] asked = new String[1];
		final CountDownLatch rest = new CountDownLatch(1);
		// download.example is 127.0.0.1 through the test JVM's hosts file (pom.xml, src/test/resources/hosts)
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			asked[0] = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
			exchange.sendResponseHeaders(200, payload.length);
			OutputStream out = exchange.getResponseBody();
			out.write(payload, 0, half);
			out.flush();
			try {
				rest.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(payload, half, payload.length - half);
			out.close();
		});
		server.start();
		// the stand-in is the JVM's http proxy (the app's DefaultHttpClient ignores it): keep this host off it anyway
		System.setProperty("http.nonProxyHosts", "download.example");
		try {
			// in the app's private files, where no other app can swap it after the check
			File apkFile = new File(BaseApp.instance.getFilesDir(), "updateWqt.apk");
			final UpdateApkActivity update = TestSupport.start(UpdateApkActivity.class,
					new Intent(BaseApp.instance, UpdateApkActivity.class));
			assertEquals("正在下载新版本...", ShadowToast.getTextOfLatestToast());
			final ProgressBar bar = (ProgressBar) update.findViewById(R.id.progressBar1);
			TestSupport.waitUntil(() -> bar.getProgress() == half);
			assertEquals("download.example/wqt.apk", asked[0]);
			assertEquals(payload.length, bar.getMax());
			assertEquals("已下载" + half * 100 / payload.length + "%", text(update, R.id.update_apk_tv_show));
			assertEquals(half, apkFile.length());
			assertFalse(update.isFinishing());

			rest.countDown();
			TestSupport.waitUntil(() -> update.isFinishing());
			assertEquals("已下载100%", text(update, R.id.update_apk_tv_show));
			assertEquals(payload.length, bar.getProgress());
			// not this app's package: no installer, the file is deleted
			assertNull(TestSupport.nextStarted(update));
			assertFalse(apkFile.exists());
		} finally {
			rest.countDown();
			server.stop(0);
			System.clearProperty("http.nonProxyHosts");
		}
	}

	/** A download that cannot connect is reported and the screen closes. */
	@Test
	public void updateDownloadFails_toastAndClose() throws Exception {
		// nothing listens on download.example (127.0.0.1:80)
		final UpdateApkActivity update = TestSupport.start(UpdateApkActivity.class,
				new Intent(BaseApp.instance, UpdateApkActivity.class));
		TestSupport.waitUntil(() -> update.isFinishing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	/** Without the service a submit fails with a toast; the retry sends one trip. */
	@Test
	public void submitWithoutService_failsThenRetrySendsOnce() throws Exception {
		TestSupport.login("李明", "123456");
		CostApplyActivity cost = TestSupport.start(CostApplyActivity.class, new Intent(BaseApp.instance, CostApplyActivity.class));
		type(cost, R.id.cost_apply_et_amount, "120");
		type(cost, R.id.cost_apply_et_purpose, "打车");
		pickDate(cost, R.id.cost_apply_et_date, 2024, 5, 20);
		EvectionApplyActivity trip = TestSupport.start(EvectionApplyActivity.class, new Intent(BaseApp.instance, EvectionApplyActivity.class));
		type(trip, R.id.evection_apply_et_evectionReason, "参加北京展会");
		type(trip, R.id.evection_apply_et_leavePlace, "上海");
		type(trip, R.id.evection_apply_et_arrivePlace, "北京");
		pickDate(trip, R.id.evection_apply_et_startDate, 2024, 5, 20);
		pickDate(trip, R.id.evection_apply_et_endDate, 2024, 5, 22);
		ServiceStandIn.stop();
		try {
			TestSupport.click(cost, R.id.cost_apply_btn_submit);
			TestSupport.waitForToast("提交失败");
			ShadowToast.reset();
			TestSupport.click(trip, R.id.evection_apply_btn_submit);
			TestSupport.waitForToast("提交失败");
		} finally {
			ServiceStandIn.start();
		}
		assertFalse(cost.isFinishing() || trip.isFinishing());
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		TestSupport.waitForToast("提交成功");
		assertEquals(1, Server_evection.BusinessTrip_GetByUserId(2, 0, 10).size());
	}

	@Test
	public void rules_costAndTripFormChecks() throws Exception {
		TestSupport.login("李明", "123456");
		CostApplyActivity cost = TestSupport.start(CostApplyActivity.class, new Intent(BaseApp.instance, CostApplyActivity.class));
		TestSupport.click(cost, R.id.cost_apply_btn_submit);
		assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
		type(cost, R.id.cost_apply_et_amount, "一百");
		TestSupport.click(cost, R.id.cost_apply_btn_submit);
		assertEquals("请填写用途", ShadowToast.getTextOfLatestToast());
		type(cost, R.id.cost_apply_et_purpose, "打车");
		TestSupport.click(cost, R.id.cost_apply_btn_submit);
		assertEquals("请填写日期", ShadowToast.getTextOfLatestToast());
		// no number check on the screen: the service refuses the amount
		pickDate(cost, R.id.cost_apply_et_date, 2024, 5, 20);
		TestSupport.click(cost, R.id.cost_apply_btn_submit);
		TestSupport.waitForToast("提交失败");
		assertFalse(cost.isFinishing());
		assertEquals(0, Server_cost.Expense_GetByUserId(2, 0, 10).size());

		EvectionApplyActivity trip = TestSupport.start(EvectionApplyActivity.class, new Intent(BaseApp.instance, EvectionApplyActivity.class));
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		assertEquals("请填写出差事由", ShadowToast.getTextOfLatestToast());
		type(trip, R.id.evection_apply_et_evectionReason, "参加北京展会");
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		assertEquals("请填写出发地", ShadowToast.getTextOfLatestToast());
		type(trip, R.id.evection_apply_et_leavePlace, "上海");
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		assertEquals("请填写目的地", ShadowToast.getTextOfLatestToast());
		type(trip, R.id.evection_apply_et_arrivePlace, "北京");
		// the dates have no message: submit opens the start picker, then the end picker
		int toasts = ShadowToast.shownToastCount();
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		setPicked(2024, 5, 20);
		assertEquals(day(2024, 5, 20), text(trip, R.id.evection_apply_et_startDate));
		assertEquals("", text(trip, R.id.evection_apply_et_endDate));
		TestSupport.click(trip, R.id.evection_apply_btn_submit);
		setPicked(2024, 5, 22);
		assertEquals(day(2024, 5, 22), text(trip, R.id.evection_apply_et_endDate));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void rules_pagingOfTen_withEndToast() throws Exception {
		TestSupport.login("张丽", "123456");
		CostApply_myHistoryActivity empty = TestSupport.start(CostApply_myHistoryActivity.class, new Intent());
		TestSupport.waitForToast("没有数据");
		assertEquals(0, ((ListView) empty.findViewById(R.id.cost_apply_myhistory_listview)).getCount());

		for (int i = 1; i <= 12; i++)
			claim(3, "张丽", String.valueOf(i), "第" + i + "笔", 0);
		ShadowToast.reset();
		CostApply_myHistoryActivity list = TestSupport.start(CostApply_myHistoryActivity.class, new Intent());
		ListView rows = rows(list, R.id.cost_apply_myhistory_listview, 10);
		assertEquals("12", text(row(rows, 0), R.id.costapplylist_item_title));
		scrollToEnd(rows);
		rows(list, R.id.cost_apply_myhistory_listview, 12);
		assertEquals("1", text(row(rows, 11), R.id.costapplylist_item_title));
		assertNull(ShadowToast.getTextOfLatestToast());
		scrollToEnd(rows);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows.getCount());
	}

	@Test
	public void rules_statusTextsAndIcons_andLeaderCheckReply() throws Exception {
		claim(2, "李明", "100", "一", 0);
		claim(2, "李明", "200", "二", 0);
		claim(2, "李明", "300", "三", 0);
		assertTrue(Server_cost.Expense_LeaderCheck(1, 1));
		assertTrue(Server_cost.Expense_LeaderCheck(2, 0));
		TestSupport.login("李明", "123456");
		CostApply_myHistoryActivity list = TestSupport.start(CostApply_myHistoryActivity.class, new Intent());
		ListView rows = rows(list, R.id.cost_apply_myhistory_listview, 3);
		String[] status = { "待审批", "审批未通过", "审批通过" };
		int[] icons = { R.drawable.money5, R.drawable.money5, R.drawable.money4 };
		for (int i = 0; i < 3; i++) {
			assertEquals(status[i], text(row(rows, i), R.id.costapplylist_item_status));
			assertEquals(icons[i], icon(row(rows, i), R.id.costapplylist_item_img));
		}

		// an unknown claim: the service answers false
		Model_cost unknown = new Model_cost();
		unknown.id = 99;
		Intent intent = new Intent(BaseApp.instance, CostApplyDetailsActivity.class);
		intent.putExtra("classSimpleName", CostApply_underlingHistoryActivity.class.getSimpleName());
		intent.putExtra(Model_cost.class.getSimpleName(), unknown);
		CostApplyDetailsActivity details = TestSupport.start(CostApplyDetailsActivity.class, intent);
		TestSupport.click(details, R.id.cost_apply_details_btn_pass);
		TestSupport.waitForToast("审批失败");
		assertFalse(details.isFinishing());
	}

	// ---- helpers ----

	/** Starts the menu as the manifest declares it and clicks its grid entry. */
	private static Intent entry(Class<? extends Activity> menu, int index) {
		Activity started = TestSupport.start(menu, new Intent(BaseApp.instance, menu));
		TestSupport.gridEntries(started).get(index).performClick();
		Intent intent = TestSupport.nextStarted(started);
		assertEquals(menu.getSimpleName(), intent.getStringExtra("ActivityFrom"));
		return intent;
	}

	private static <T extends Activity> T open(Class<? extends Activity> menu, int index, Class<T> screen) {
		Intent intent = entry(menu, index);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return TestSupport.start(screen, intent);
	}

	/** Leader: opens the row's details from the underlings' list and passes or refuses it. */
	private static Intent decide(Activity under, ListView rows, int index, int button) throws Exception {
		rows.performItemClick(row(rows, index), index, index);
		Intent intent = shadowOf(under).getNextStartedActivityForResult().intent;
		CostApplyDetailsActivity details = TestSupport.start(CostApplyDetailsActivity.class, intent);
		assertEquals(View.VISIBLE, details.findViewById(R.id.cost_apply_details_linearLayout).getVisibility());
		TestSupport.click(details, button);
		TestSupport.waitForToast("审批成功");
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		ShadowToast.reset();
		return intent;
	}

	private static void claim(int userId, String userName, String money, String purpose, int type) throws Exception {
		JSONObject json = new JSONObject();
		json.put("AccountId", 1);
		json.put("UserId", userId);
		json.put("UserName", userName);
		json.put("TotalMoney", money);
		json.put("UsagePurpose", purpose);
		json.put("UsageDate", day(2024, 5, 20));
		json.put("UsageType", type);
		assertEquals("true", Server_cost.costApply(json.toString())[0]);
	}

	private static ListView rows(Activity activity, int id, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index, null, list);
	}

	/** Scrolls to the top and then to the last row, each move coming to rest. */
	private static void scrollToEnd(ListView list) throws Exception {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		list.setSelection(0);
		idle();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.setSelection(list.getCount() - 1);
		idle();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	private static void pickDate(Activity activity, int id, int year, int month, int dayOfMonth) {
		TestSupport.click(activity, id);
		setPicked(year, month, dayOfMonth);
	}

	/** Sets the date picker that is showing and presses its OK button. */
	private static void setPicked(int year, int month, int dayOfMonth) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.updateDate(year, month, dayOfMonth);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String day(int year, int month, int dayOfMonth) {
		return MyConstant.DATE_FORMAT.format(new GregorianCalendar(year, month, dayOfMonth).getTime());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
