/*
 * Robolectric tests that run the app's work screens end to end: reports, tasks, notices with
 * replies and filters, feedback, work plans and work orders. Each test seeds data through the
 * app's own server calls, logs in as a seeded account with user, then drives a screen by clicking
 * and typing. It waits with waitUntil, waitRows or submit for results that the screens load on
 * worker threads. Camera, gallery and recorder are answered by feeding results back to the screen,
 * and uploaded files are fetched again with download so their bytes can be compared. allowNetwork
 * restores the proxy selector after every test, undoing noNetworkOnUiThread.
 */
package com.peltera.wqt;

import static com.peltera.wqt.TestSupport.click;
import static com.peltera.wqt.TestSupport.nextStarted;
import static com.peltera.wqt.TestSupport.start;
import static com.peltera.wqt.TestSupport.waitForToast;
import static com.peltera.wqt.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.peltera.wqt.activity.*;
import com.peltera.wqt.model.*;
import com.peltera.wqt.serverInterface.*;
import com.peltera.wqt.util.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Reports, tasks, notices, feedback, work plans and work orders, through the running screens. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
	/**
	 * The recording's bytes, written where the recorder saves and expected back unchanged from the
	 * server.
	 */
	private static final byte[] SOUND = "ID3 recorded voice".getBytes();
	/**
	 * A 64x48 JPEG made fresh for each test; its width of 64 is what the details screen must show
	 * once the photo has been downloaded.
	 */
	private byte[] photo;

	@Before
	public void setUp() throws IOException {
		TestSupport.freshService();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a card, as on a device
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO encodes a plain black image, which is enough for the screens to decode and for a
		// byte comparison after the round trip.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		photo = out.toByteArray();
	}

	@Test
	public void writeReport_withPhotoAndRecording_andAfterAVisit() throws Exception {
		Model_customer customer = addCustomer("华南贸易", 2);
		user("李明");
		// Third entry of the channel grid; entry() clicks it and returns the intent it started,
		// which carries the caller in ActivityFrom.
		Activity write = start(Report_writeActivity.class, entry(Channel3Activity.class, 2));
		Spinner customers = (Spinner) write.findViewById(R.id.report_customer_spinner);
		// The customer list comes from a worker: a fixed entry at position 0 plus the one customer
		// just added.
		waitUntil(() -> customers.getCount() == 2);
		assertEquals("其他", customers.getItemAtPosition(0));
		select(write, R.id.report_customer_spinner, 1);
		// Type position 2, compared after the save with the third entry of BaseApp.task_type.
		select(write, R.id.report_schedule_spinner, 2);
		type(write, R.id.report_schedule_title_content, "拜访华南贸易");
		type(write, R.id.report_content_content, "客户要新品报价");
		takePhoto(write, R.id.report_imgbtn__photograph);
		assertEquals(View.VISIBLE, visibility(write, R.id.report_tablerow_img));
		record(write, R.id.report_imgbtn_record);
		click(write, R.id.report_imgbtn__play); // no media info: the player cannot prepare it, nothing plays
		submit(write, R.id.report_btn_reportSchedule, R.string.app_save_success);
		assertTrue(write.isFinishing());
		// Only one report exists for user 2 at this point, so index 0 is the one just saved.
		Model_report report = Server_report.ReportList_GetByUserId(2, 0, 10).get(0);
		assertEquals("拜访华南贸易", report.ReportTittle);
		assertEquals("华南贸易", report.ReportCustomer);
		assertEquals(BaseApp.task_type.get(2), report.reportType);
		// The photo and the recording went up with the report and come back byte for byte from
		// their stored URLs.
		assertArrayEquals(photo, download(report.imageUrl));
		assertArrayEquals(SOUND, download(report.soundRecordUrl));

		// after a visit sign-in: no task (TaskId 0), the visit's customer only, the title editable
		Model_task visit = new Model_task();
		visit.CustomerId = customer.CustomerId;
		visit.CustomerName = customer.customerName;
		visit.Title = "";
		visit.Type = BaseApp.task_type.get(0);
		// The visit intent names its caller and passes the task in the Model_task extra; no TaskId
		// is set on it.
		write = start(Report_writeActivity.class, from("CustomerVisitActivity").putExtra("Model_task", visit));
		// Only the visit's customer is offered, without the fixed extra entry the first form had.
		assertEquals(1, ((Spinner) write.findViewById(R.id.report_customer_spinner)).getCount());
		assertTrue(write.findViewById(R.id.report_schedule_title_content).isEnabled());
		// The status row stays hidden, because without a task there is nothing for the report to
		// end.
		assertEquals(View.GONE, visibility(write, R.id.report_write_tablerow_status));
	}

	/** Also: in customer mode a later page loads (the title changes on the UI thread). */
	@Test
	public void myReports_pages_andCustomerMode() throws Exception {
		Model_customer customer = addCustomer("华南贸易", 2);
		// Thirteen reports for user 2: twelve for the customer and one without a customer.
		seedReports(customer.CustomerId, 12);
		seedReports(0, 1);
		user("李明");
		Activity my = start(Report_myHistoryActivity.class, entry(Channel3Activity.class, 3));
		ListView lv = list(my, R.id.report_myHistory);
		// Pages hold 10 rows: 10 on opening, then the remaining 3 after scrolling to the end, 13
		// in all.
		waitRows(lv, 10);
		scrollToEnd(lv);
		waitRows(lv, 13);
		// The last row is a customer report, so the report saved last, the one without a customer,
		// sits higher in the list.
		assertEquals("华南贸易", row(lv, 12, R.id.reportitem_details_customer));
		scrollToEnd(lv);
		// A further scroll finds no more rows and says so in a toast.
		assertEquals(my.getString(R.string.list_nomoredata), toast());

		Activity details = start(CustomerDetailsActivity.class, new Intent().putExtra("CustomerModel", customer));
		// The details screen starts the history screen in customer mode, where only the customer's
		// 12 reports are listed: 10, then 2 more.
		click(details, R.id.customer_view_reportHistory);
		my = start(Report_myHistoryActivity.class, nextStarted(details));
		lv = list(my, R.id.report_myHistory);
		waitRows(lv, 10);
		// In customer mode the screen changes its title and hides the right title button.
		assertEquals(my.getString(R.string.customer_post_history), text(my, R.id.main_title_textview_center));
		assertEquals(View.INVISIBLE, visibility(my, R.id.main_title_button_right));
		scrollToEnd(lv);
		waitRows(lv, 12);
		assertEquals("华南贸易", row(lv, 11, R.id.reportitem_details_customer));
	}

	@Test
	public void underlingAndTodayReports_openDetails_showPhoto_playRecording() throws Exception {
		// A report of user 2 with a photo and a recording written to the cache dir, so that
		// Save_report has real files to upload.
		assertTrue(Server_report.Save_report(2, 0, 0, 1, "带图汇报", "现场照片", file(BaseApp.instance.getCacheDir()
				+ "/p.jpg", photo).getPath(), file(BaseApp.instance.getCacheDir() + "/s.mp3", SOUND).getPath(), -1));
		user("王建国");
		// From here on, a connection opened on the test thread throws, so the list, the photo and
		// the recording must all be fetched on worker threads.
		noNetworkOnUiThread();
		Activity underling = start(Report_underlingHistoryActivity.class, from("MainActivity"));
		ListView lv = list(underling, R.id.report_underling_history);
		waitRows(lv, 1);
		assertEquals("李明", row(lv, 0, R.id.reportitem_details_salesman));
		lv.performItemClick(null, 0, 0);
		Activity details = start(ReportHistoryDetailsActivity.class, nextStarted(underling));
		assertEquals("现场照片", text(details, R.id.report_item_details_content));
		ImageView image = (ImageView) details.findViewById(R.id.report_item_details_img);
		// The photo arrives from a worker; a width of 64 shows that the uploaded JPEG itself was
		// downloaded and decoded.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		click(details, R.id.report_item_details_sound); // no media info yet: the player cannot prepare it
		// The dialog shown for the first try must close even though the player could not prepare.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		MediaPlayer[] player = new MediaPlayer[1];
		// Every source now reports a 1000 ms duration and prepares with no delay, and the created
		// player is captured so the test can ask whether it plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		click(details, R.id.report_item_details_sound);
		waitUntil(() -> player[0] != null && player[0].isPlaying());
		// The screen keeps the downloaded recording on external storage under
		// WQT/record/server_record.mp3, byte for byte.
		assertArrayEquals(SOUND, Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "WQT/record/server_record.mp3").toPath()));

		Activity today = start(Report_todayActivity.class, new Intent());
		lv = list(today, R.id.report_today_listview);
		waitRows(lv, 1);
		lv.performItemClick(null, 0, 0);
		// The today list holds the same report and passes it whole in the Model_report extra.
		assertEquals("带图汇报", ((Model_report) nextStarted(today).getSerializableExtra("Model_report")).ReportTittle);
	}

	/** A leader assigns a task to 李明 only: it shows in his list, not in 张丽's; his report ends it. */
	@Test
	public void tasks_assign_browse_details_andReportThatEndsIt() throws Exception {
		// A customer of user 1, the account that assigns the task, offered in the task form
		// besides the fixed first entry.
		addCustomer("东方电器", 1);
		user("王建国");
		Activity add = start(Task_addActivity.class, entry(Task_manageActivity.class, 1));
		Spinner customers = (Spinner) add.findViewById(R.id.task_add_spinner_customer);
		// Two entries, the fixed one and the customer just added, loaded on a worker.
		waitUntil(() -> customers.getCount() == 2);
		type(add, R.id.task_add_et_name, "回访东方电器");
		select(add, R.id.task_add_spinner_customer, 1);
		select(add, R.id.task_add_spinner_type, 1);
		// Clicking the end-time field opens a date picker; the end date is set three days ahead.
		click(add, R.id.task_add_et_endTime);
		pickDate(3);
		// Executor position 0 is the only account that later sees the task.
		chooseInDialog(add, R.id.task_add_et_executor, 0);
		assertEquals("李明", text(add, R.id.task_add_et_executor));
		type(add, R.id.task_add_et_content, "带上新品目录");
		submit(add, R.id.task_add_btn_submit, "提交成功");
		assertTrue(add.isFinishing());

		user("张丽");
		Activity tasks = start(Task_listActivity.class, from("MainActivity"));
		// The other account's list is empty, which the nodata toast reports.
		waitForToast(tasks.getString(R.string.nodata));
		user("李明");
		tasks = start(Task_listActivity.class, entry(Channel3Activity.class, 0));
		ListView lv = list(tasks, R.id.lvSchedule);
		waitRows(lv, 1);
		assertEquals("回访东方电器", row(lv, 0, R.id.tasklist_item_title));
		// A new task shows the status 进行中 until a report ends it.
		assertEquals("进行中", row(lv, 0, R.id.tasklist_item_status));
		lv.performItemClick(null, 0, 0);
		Activity details = start(Task_detailsActivity.class, nextStarted(tasks));
		assertEquals("带上新品目录", text(details, R.id.schedule_view_descreption));
		// Sign-in starts the visit screen while the details stay open.
		click(details, R.id.schedule_view_signin_btn);
		assertEquals(CustomerVisitActivity.class.getName(), nextStarted(details).getComponent().getClassName());
		// The report button closes the details and starts the report form with the task.
		click(details, R.id.schedule_view_report_btn);
		assertTrue(details.isFinishing());

		Activity write = start(Report_writeActivity.class, nextStarted(details));
		assertEquals("回访东方电器", text(write, R.id.report_schedule_title_content));
		// The title comes from the task and is locked, and the status row lets this report end the
		// task.
		assertFalse(write.findViewById(R.id.report_schedule_title_content).isEnabled());
		assertEquals(View.VISIBLE, visibility(write, R.id.report_write_tablerow_status));
		// Status position 1 is the choice that ends the task, as the Server_task check after the
		// save shows.
		select(write, R.id.report_write_status, 1);
		type(write, R.id.report_content_content, "已签合同");
		submit(write, R.id.report_btn_reportSchedule, R.string.app_save_success);
		assertEquals("结束", Server_task.GetList(2, 0, 10, -1).get(0).Status);
	}

	/** Also the status filter: 未回复 (the default) / 已回复 / 全部. */
	@Test
	public void notices_publish_read_reply_andStatusFilter() throws Exception {
		user("王建国");
		Activity manage = start(NoticeManageActivity.class, entry(Channel4Activity.class, 1));
		// The add screen is the second entry of the notice menu grid, opened from the running
		// manage screen.
		Activity add = start(NoticeAddActivity.class, entry(manage, 1));
		type(add, R.id.notice_add_et_title, "例会");
		type(add, R.id.notice_add_et_content, "周一九点开会");
		// Receiver position 0 is a department, shown by its name in the field.
		chooseInDialog(add, R.id.notice_add_et_receive, 0);
		assertEquals("销售部", text(add, R.id.notice_add_et_receive));
		submit(add, R.id.notice_add_btn_send, "新建成功");
		// A second notice, sent directly, so the list holds two.
		notice("培训");

		user("李明");
		Activity notices = start(NoticeListActivity.class, entry(manage, 0));
		ListView lv = list(notices, R.id.lvNotice);
		waitRows(lv, 2);
		// Row 1 is the notice published first, so rows run newest first.
		assertEquals("例会", row(lv, 1, R.id.noticelist_item_noticeTitle_content));
		lv.performItemClick(null, 1, 1);
		Intent toView = nextStarted(notices);
		Activity view = start(NoticeViewActivity.class, toView);
		assertEquals("周一九点开会", text(view, R.id.notice_view_content_content));
		type(view, R.id.notice_view_reply_editText, "收到");
		ShadowToast.reset();
		// Clicked without the helper's idle, so the check below sees the moment right after the
		// click.
		view.findViewById(R.id.notice_view_reply_button).performClick();
		assertNull(toast()); // the UI thread does not wait for the reply
		waitForToast(view.getString(R.string.notice_reply_success));
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		// Robolectric does not pass results between screens, so the view's result is handed to the
		// list by hand.
		shadowOf(notices).receiveResult(toView, Activity.RESULT_OK, null);
		waitRows(lv, 2);

		// Each filter is picked from the title button's popup and announced by its own toast: read
		// gives only the replied notice, Part only the unreplied one, and all gives both.
		noticeFilter(notices, R.id.notice_popup_text_read, R.string.notice_list_showRead);
		waitRows(lv, 1);
		assertEquals("例会", row(lv, 0, R.id.noticelist_item_noticeTitle_content));
		noticeFilter(notices, R.id.notice_popup_text_Part, R.string.notice_list_showPart);
		waitRows(lv, 1);
		assertEquals("培训", row(lv, 0, R.id.noticelist_item_noticeTitle_content));
		noticeFilter(notices, R.id.notice_popup_text_all, R.string.notice_list_showAll);
		waitRows(lv, 2);
	}

	/** Opening one of two unread notices marks it read. */
	@Test
	public void openingNotice_marksItRead() throws Exception {
		notice("例会");
		notice("培训");
		user("李明");
		Activity notices = start(NoticeListActivity.class, new Intent());
		ListView lv = list(notices, R.id.lvNotice);
		waitRows(lv, 2);
		lv.performItemClick(null, 0, 0);
		start(NoticeViewActivity.class, nextStarted(notices));
		// Two unread notices become one once the view screen has marked the opened one read on a
		// worker.
		waitUntil(() -> Server_notice.NotReadNotice(2) == 1);
	}

	/** A filter chosen while the last one still loads shows its own rows only. */
	@Test
	public void noticeLists_filterWhileLoading_dropsTheOldLoad() throws Exception {
		// Twelve notices, so the first page is full at 10.
		for (int i = 1; i <= 12; i++)
			notice("通知" + i);
		user("李明");
		// The work order list uses the same layout ids as the notice list, so both screens run the
		// same steps.
		for (Class<? extends Activity> screen : Arrays.asList(NoticeListActivity.class, Worksheet_listActivity.class)) {
			Activity notices = start(screen, new Intent());
			ListView lv = list(notices, R.id.lvNotice);
			waitRows(lv, 10);
			List<Thread> loads = new ArrayList<>();
			for (int choice : new int[] { R.id.notice_popup_text_all, R.id.notice_popup_text_Part }) {
				// Two filters are chosen back to back without idling, so neither load's result is
				// applied before the second load starts.
				notices.findViewById(R.id.main_title_button_right).performClick(); // no idle: nothing comes back
				shadowOf(BaseApp.instance).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
				// The screen's private thread_getPageData holds the load just started for each
				// choice.
				loads.add(ReflectionHelpers.getField(notices, "thread_getPageData"));
			}
			// Both loads are joined, then idling applies everything they posted. A screen that
			// appended the first load's page would show 20 rows.
			for (Thread load : loads)
				load.join();
			idle();
			assertEquals(10, lv.getAdapter().getCount());
		}
	}

	@Test
	public void feedback_withPhotoAndRecording() throws Exception {
		user("李明");
		Activity suggest = start(SuggestActivity.class, entry(Channel4Activity.class, 2));
		type(suggest, R.id.suggest_et_title, "签到太慢");
		type(suggest, R.id.suggest_et_content, "定位要等很久");
		takePhoto(suggest, R.id.suggest_imgbtn__photograph);
		record(suggest, R.id.suggest_imgbtn_record);
		click(suggest, R.id.suggest_imgbtn__play); // no media info: the player cannot prepare it, nothing plays
		// Here the title button submits the feedback; the tests below use the form's own button.
		submit(suggest, R.id.main_title_button_right, R.string.app_save_success);
		assertTrue(suggest.isFinishing());
		// the stand-in hands uploads out under /files/, numbered as they come: Photo first
		assertArrayEquals(photo, download(fileUrl("1.jpg")));
		assertArrayEquals(SOUND, download(fileUrl("2.mp3")));
	}

	/** A gallery picture alone can be deleted; a cancelled camera keeps the
	 * picked picture; a photo taken while the screen was recreated is sent. */
	@Test
	public void feedback_galleryDelete_cameraCancel_recreatedScreen() throws Exception {
		byte[] picked = "picked picture".getBytes();
		// Registered under the authority media, the one MediaStore URIs use, so the app's gallery
		// query reaches Gallery.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Gallery.path = file(BaseApp.instance.getCacheDir() + "/g.jpg", picked).getPath();
		user("李明");
		Activity suggest = start(SuggestActivity.class, new Intent());
		pickPicture(suggest, R.id.suggest_imgbtn_localPicture);
		// Deleting the only picture hides the picture row.
		click(suggest, R.id.suggest_imgbtn__imgdelete);
		assertEquals(View.GONE, visibility(suggest, R.id.suggest_tablerow_img));
		pickPicture(suggest, R.id.suggest_imgbtn_localPicture);
		click(suggest, R.id.suggest_imgbtn__photograph);
		// A camera cancelled after a second pick must leave the picked picture in place; the
		// upload checked below holds its bytes.
		shadowOf(suggest).receiveResult(nextStarted(suggest), Activity.RESULT_CANCELED, null);
		type(suggest, R.id.suggest_et_title, "建议");
		type(suggest, R.id.suggest_et_content, "图库图片");
		submit(suggest, R.id.suggest_btn_submit, R.string.app_save_success);
		assertArrayEquals(picked, download(fileUrl("1.jpg")));

		// The controller keeps hold of the screen, so that recreate() can replace it with a new
		// instance.
		ActivityController<SuggestActivity> screen = Robolectric.buildActivity(SuggestActivity.class, new Intent()).setup();
		click(screen.get(), R.id.suggest_imgbtn__photograph);
		Intent camera = nextStarted(screen.get());
		// The photo is written where the first instance asked the camera to put it.
		file(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo);
		// The result reaches the recreated instance, which must still know that path; the upload
		// is numbered 2, after the picked picture.
		shadowOf(screen.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
		type(screen.get(), R.id.suggest_et_title, "建议");
		type(screen.get(), R.id.suggest_et_content, "拍照");
		submit(screen.get(), R.id.suggest_btn_submit, R.string.app_save_success);
		assertArrayEquals(photo, download(fileUrl("2.jpg")));
	}

	@Test
	public void workPlan_andWorkOrders() throws Exception {
		user("王建国");
		Activity plan = start(WorkPlanActivity.class, new Intent());
		// Plan type position 1, with the first and third content fields filled and the second left
		// empty.
		select(plan, R.id.work_plan_title, 1);
		type(plan, R.id.work_plan_et_content1, "拜访三家客户");
		type(plan, R.id.work_plan_et_content3, "整理报价");
		submit(plan, R.id.work_plan_btn_submit, "提交成功");
		assertTrue(plan.isFinishing());

		Activity add = start(Worksheet_addActivity.class, entry(Worksheet_manageActivity.class, 1));
		Spinner executors = (Spinner) add.findViewById(R.id.work_sheet_spinner_executor);
		// The executors load on a worker; the sender's department holds one other member, who is
		// preselected.
		waitUntil(() -> executors.getCount() == 1);
		assertEquals("李明", executors.getSelectedItem());
		// The sender field shows the logged-in user.
		assertEquals("王建国", text(add, R.id.work_sheet_tv_sender));
		fillWorkOrder(add);
		submit(add, R.id.work_sheet_add_btn_submit, "提交成功");
		assertTrue(add.isFinishing());
	}

	/** Both report lists: an empty date range, then a range that pages on without repeats. */
	@Test
	public void reportLists_dateFilter_pagesOn_afterAnEmptyQueryToo() throws Exception {
		// Twelve reports of user 2, all saved just now, which the date ranges below first exclude
		// and then include.
		seedReports(0, 12);
		user("李明");
		dateFilterPages(start(Report_myHistoryActivity.class, from("Channel3Activity")), R.id.report_myHistory);
		user("王建国");
		Activity underling = start(Report_underlingHistoryActivity.class, from("MainActivity"));
		assertNull(underling.findViewById(R.id.report_myHistory)); // the popup is anchored on this screen's list
		dateFilterPages(underling, R.id.report_underling_history);
	}

	private void dateFilterPages(Activity screen, int listId) throws Exception {
		ListView lv = list(screen, listId);
		waitRows(lv, 10);
		// From five days ago to yesterday nothing saved now falls inside, so the nodata toast
		// shows.
		dateFilter(screen, -5, -1);
		waitForToast(screen.getString(R.string.nodata));
		// Yesterday to today holds all twelve, and after the empty query the list must still page
		// on: 10 rows, then 12.
		dateFilter(screen, -1, 0);
		waitRows(lv, 10);
		scrollToEnd(lv);
		waitRows(lv, 12);
		// Twelve distinct titles prove that the second page repeats no row of the first.
		Set<String> titles = new HashSet<>();
		for (int i = 0; i < 12; i++)
			titles.add(row(lv, i, R.id.reportitem_details_title));
		assertEquals(12, titles.size());
	}

	/** Work orders list (a copy of the notice list): a new filter after an empty page pages on. */
	@Test
	public void worksheetList_newFilterAfterAnEmptyPage_pagesOn() throws Exception {
		for (int i = 1; i <= 12; i++)
			notice("通知" + i);
		user("李明");
		Activity orders = start(Worksheet_listActivity.class, entry(Worksheet_manageActivity.class, 0));
		ListView lv = list(orders, R.id.lvNotice);
		waitRows(lv, 10);
		// Nothing has been replied to, so the read filter finds no data and the page ends empty.
		noticeFilter(orders, R.id.notice_popup_text_read, R.string.notice_list_showRead);
		waitForToast("没有数据");
		// The all filter afterwards must start paging anew: 10 rows, then the last 2.
		noticeFilter(orders, R.id.notice_popup_text_all, R.string.notice_list_showAll);
		waitRows(lv, 10);
		scrollToEnd(lv);
		waitRows(lv, 12);
	}

	@Test
	public void checks_reportAndFeedbackForms() throws Exception {
		user("李明");
		Activity write = start(Report_writeActivity.class, from("Channel3Activity"));
		// Each missing field is reported in form order, one per click.
		click(write, R.id.report_btn_reportSchedule);
		assertEquals("请填写汇报标题", toast());
		// A title padded with spaces passes the title check, so the content check comes next.
		type(write, R.id.report_schedule_title_content, "  日报 ");
		click(write, R.id.report_btn_reportSchedule);
		assertEquals("请填写汇报内容", toast());
		Activity suggest = start(SuggestActivity.class, new Intent());
		click(suggest, R.id.suggest_btn_submit);
		assertEquals("请填写标题", toast());
		type(suggest, R.id.suggest_et_title, "建议");
		click(suggest, R.id.suggest_btn_submit);
		assertEquals("请填写内容", toast());
		// With the card gone, the photo and record buttons refuse before opening anything.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(write, R.id.report_imgbtn__photograph);
		assertEquals("请插入SDcard", toast());
		// Reset because both refusals have the same text, which the previous toast would already
		// match.
		ShadowToast.reset();
		click(suggest, R.id.suggest_imgbtn_record);
		assertEquals("请插入SDcard", toast());
	}

	@Test
	public void checks_taskForm() throws Exception {
		user("王建国");
		Activity add = start(Task_addActivity.class, new Intent());
		click(add, R.id.task_add_btn_submit);
		assertEquals("请填写任务名称", toast());
		type(add, R.id.task_add_et_name, "回访");
		click(add, R.id.task_add_btn_submit);
		assertEquals("请填写执行人", toast());
		chooseInDialog(add, R.id.task_add_et_executor, 1);
		assertEquals("张丽", text(add, R.id.task_add_et_executor));
		click(add, R.id.main_title_button_right); // no end date: the picker opens
		pickDate(1);
		ShadowToast.reset();
		click(add, R.id.task_add_btn_submit); // no content: focus goes there, nothing is sent
		assertTrue(add.findViewById(R.id.task_add_et_content).isFocused());
		assertEquals("请填写任务内容", toast());
		assertFalse(add.isFinishing());
		// An account with no one to assign to gets a toast as soon as the form opens.
		user("李明");
		start(Task_addActivity.class, new Intent());
		waitForToast("没有执行人");
	}

	@Test
	public void checks_noticeFormAndReply() throws Exception {
		user("王建国");
		Activity add = start(NoticeAddActivity.class, new Intent());
		click(add, R.id.notice_add_btn_send);
		assertEquals("请填写标题", toast());
		type(add, R.id.notice_add_et_title, "例会");
		click(add, R.id.notice_add_btn_send);
		assertEquals("请填写内容", toast());
		type(add, R.id.notice_add_et_content, "周一开会");
		click(add, R.id.notice_add_btn_send);
		assertEquals("请填写接收人", toast());

		notice("例会");
		Model_notice notice = Server_notice.getNoticeList(2, 0, 10, -1).get(0);
		Activity view = start(NoticeViewActivity.class, new Intent().putExtra("NoticeModel", notice));
		// A reply of only spaces counts as blank, and the screen stays open.
		type(view, R.id.notice_view_reply_editText, "   ");
		click(view, R.id.notice_view_reply_button);
		assertEquals(view.getString(R.string.notice_reply_content_blank), toast());
		assertFalse(view.isFinishing());

		user("王建国").AccountID = 99; // an account without departments
		start(NoticeAddActivity.class, new Intent());
		waitForToast("没有部门");
	}

	@Test
	public void checks_workOrderForm() throws Exception {
		user("王建国");
		Activity add = start(Worksheet_addActivity.class, new Intent());
		waitUntil(() -> ((Spinner) add.findViewById(R.id.work_sheet_spinner_executor)).getCount() == 1);
		// Each click reports the first empty field; filling that field with x moves the next click
		// on to the next message.
		String[] messages = { "请填写工单编号", "请填写开始时间", "请填写结束时间", "请填写地点", "请填写工单内容" };
		int[] fields = { R.id.work_sheet_et_number, R.id.work_sheet_et_begintime, R.id.work_sheet_et_endtime,
				R.id.work_sheet_et_address, R.id.work_sheet_add_et_content };
		for (int i = 0; i < fields.length; i++) {
			click(add, R.id.work_sheet_add_btn_submit);
			assertEquals(messages[i], toast());
			type(add, fields[i], "x");
		}
		user("张丽"); // alone in her department
		Activity alone = start(Worksheet_addActivity.class, new Intent());
		waitForToast("没有执行人");
		ShadowToast.reset();
		// Even with every field filled, submitting without an executor repeats the message.
		fillWorkOrder(alone);
		click(alone, R.id.main_title_button_right);
		assertEquals("没有执行人", toast());
	}

	@Test
	public void workPlan_emptyPlan_showsMessage_andSendsNothing() throws Exception {
		user("王建国");
		Activity plan = start(WorkPlanActivity.class, new Intent());
		// An empty plan is refused on the UI thread before any send begins.
		click(plan, R.id.work_plan_btn_submit);
		assertEquals("请填写计划内容", toast());
		assertNull(ShadowDialog.getLatestDialog()); // no send under way
		assertFalse(plan.isFinishing());
	}

	/** A camera photo, then a gallery picture, then "delete picture": no picture is sent; nor after a cancelled camera. */
	@Test
	public void deletedPicture_isNotSent_withReportOrFeedback() throws Exception {
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Every gallery pick resolves to a file holding the test photo.
		Gallery.path = file(BaseApp.instance.getCacheDir() + "/g.jpg", photo).getPath();
		user("李明");
		Activity write = start(Report_writeActivity.class, from("Channel3Activity"));
		type(write, R.id.report_schedule_title_content, "日报");
		type(write, R.id.report_content_content, "无图");
		takePhoto(write, R.id.report_imgbtn__photograph);
		pickPicture(write, R.id.report_imgbtn_localPicture);
		// A delete after a camera photo and a gallery pick must drop both, so the saved report has
		// no image URL.
		click(write, R.id.report_imgbtn__imgdelete);
		assertEquals(View.GONE, visibility(write, R.id.report_tablerow_img));
		submit(write, R.id.report_btn_reportSchedule, R.string.app_save_success);
		assertNull(Server_report.ReportList_GetByUserId(2, 0, 10).get(0).imageUrl);
		write = start(Report_writeActivity.class, from("Channel3Activity"));
		type(write, R.id.report_schedule_title_content, "日报");
		type(write, R.id.report_content_content, "无图");
		pickPicture(write, R.id.report_imgbtn_localPicture);
		click(write, R.id.report_imgbtn__imgdelete);
		assertEquals(View.GONE, visibility(write, R.id.report_tablerow_img));
		// A file left at the camera's fixed path must not be sent when the camera is cancelled
		// after a delete.
		file(MyConstant.PHOTOIMG_DIRPATH + MyConstant.photoName, photo); // an earlier report's photo
		click(write, R.id.report_imgbtn__photograph);
		shadowOf(write).receiveResult(nextStarted(write), Activity.RESULT_CANCELED, null);
		submit(write, R.id.report_btn_reportSchedule, R.string.app_save_success);
		assertNull(Server_report.ReportList_GetByUserId(2, 0, 10).get(0).imageUrl);

		Activity suggest = start(SuggestActivity.class, new Intent());
		type(suggest, R.id.suggest_et_title, "建议");
		type(suggest, R.id.suggest_et_content, "无图");
		takePhoto(suggest, R.id.suggest_imgbtn__photograph);
		pickPicture(suggest, R.id.suggest_imgbtn_localPicture);
		click(suggest, R.id.suggest_imgbtn__imgdelete);
		submit(suggest, R.id.suggest_btn_submit, R.string.app_save_success);
		// No upload numbered 1 exists, so the feedback sent no picture.
		assertNull(download(fileUrl("1.jpg")));
	}

	/** The screen is recreated while the camera is open (memory runs short there): its photo is sent. */
	@Test
	public void writeReport_recreatedWhileCameraOpen_sendsPhoto() throws Exception {
		user("李明");
		ActivityController<Report_writeActivity> controller = Robolectric.buildActivity(Report_writeActivity.class,
				from("Channel3Activity")).setup();
		// The click starts the camera; the photo is written to the path it was given, and the
		// screen is recreated before the result arrives.
		click(controller.get(), R.id.report_imgbtn__photograph);
		Intent camera = nextStarted(controller.get());
		file(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo);
		Activity write = controller.recreate().get();
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
		type(write, R.id.report_schedule_title_content, "日报");
		type(write, R.id.report_content_content, "有图");
		submit(write, R.id.report_btn_reportSchedule, R.string.app_save_success);
		// The new instance still sends the photo at the path the old one chose.
		assertArrayEquals(photo, download(Server_report.ReportList_GetByUserId(2, 0, 10).get(0).imageUrl));
	}

	/**
	 * The JVM's default selector, kept at class load so allowNetwork can restore it after each
	 * test.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();

	/** As Android's StrictMode: from now on a connection made on the UI thread (the test's own) fails. */
	private static void noNetworkOnUiThread() {
		Thread ui = Thread.currentThread();
		// HttpURLConnection asks the default ProxySelector about every URI it connects to.
		// Throwing from select therefore fails exactly the connections opened on the captured
		// thread, while other threads get the saved selector's answer.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == ui)
					throw new NetworkOnMainThreadException();
				return PROXIES.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void allowNetwork() {
		// Runs after every test, failed ones included, so later tests can connect from any thread.
		ProxySelector.setDefault(PROXIES);
	}

	@Test
	public void taskAndWorkOrderMenus_backCloses_workOrderTitle() throws Exception {
		// No login is needed, because these menus only start and finish.
		Activity tasks = start(Task_manageActivity.class, new Intent());
		click(tasks, R.id.main_title_button_left);
		assertTrue(tasks.isFinishing());
		Activity orders = start(Worksheet_manageActivity.class, new Intent());
		assertEquals(orders.getString(R.string.worksheet_manage), text(orders, R.id.main_title_textview_center));
		click(orders, R.id.main_title_button_left);
		assertTrue(orders.isFinishing());
	}

	/** The gallery's MediaStore: every picture is at path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test sets it before the app queries. Every query returns one row with this
		 * path in the DATA column, whatever the URI or selection.
		 */
		static String path;

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static Model_user user(String name) throws Exception {
		// Every seeded account used here shares the password 123456.
		return TestSupport.login(name, "123456");
	}

	private static Intent from(String caller) {
		return new Intent().putExtra("ActivityFrom", caller);
	}

	/**
	 * Clicks grid entry i of a running menu and returns the intent it started.
	 */
	private static Intent entry(Activity menu, int i) {
		TestSupport.gridEntries(menu).get(i).performClick();
		return nextStarted(menu);
	}

	private static Intent entry(Class<? extends Activity> menu, int i) {
		// Starts the menu screen fresh first.
		return entry(start(menu, new Intent()), i);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Saves a customer at fixed coordinates, then reads it back so that the caller gets the
	 * server's CustomerId; get(0) relies on this being the user's only customer.
	 */
	private static Model_customer addCustomer(String name, int userId) throws Exception {
		Model_customer customer = new Model_customer(22.54, 114.05);
		customer.customerName = name;
		customer.areaName = "广东省&深圳市";
		customer.salesmanId = userId;
		assertTrue(Server_customer.CustomerSave(customer));
		return Server_customer.GetCustomerModelList(userId, "", "").get(0);
	}

	/** Reports of 李明, through the app's own call. */
	private static void seedReports(int customerId, int n) {
		// Customer id 0 means no customer, and no photo or recording paths are given.
		for (int i = 1; i <= n; i++)
			assertTrue(Server_report.Save_report(2, 0, customerId, 0, "汇报" + i, "内容" + i, null, null, -1));
	}

	/** A notice from 王建国 to 销售部 through the app's own call. */
	private static void notice(String title) {
		// DepartmentId is a comma-ended list, so 1, names department 1, whose members receive the
		// notice.
		assertTrue(Server_notice.sendNewNotice("{\"AccountId\":1,\"CreateUserId\":1,\"NoticeTitle\":\"" + title
				+ "\",\"Description\":\"周一九点开会\",\"DepartmentId\":\"1,\"}"));
	}

	private static File file(String path, byte[] data) throws IOException {
		File file = new File(path);
		// Creates any missing folders and overwrites an earlier file at the path.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private static String fileUrl(String name) {
		// Swaps the service endpoint at the end of MyConstant.URL for files/ plus the name, where
		// uploads can be fetched.
		return MyConstant.URL.replace("Service.asmx", "files/" + name);
	}

	/** Fetches a URL as the app does; null when nothing is there. */
	private static byte[] download(String url) throws IOException {
		File dest = new File(BaseApp.instance.getCacheDir(), "download");
		// Deleted first so that a file from an earlier download cannot pass as this one; a missing
		// file afterwards means the server had nothing.
		dest.delete();
		Util_File.saveFileToLocalFromServer(url, dest);
		return dest.exists() ? Files.readAllBytes(dest.toPath()) : null;
	}

	/** The camera writes the photo where it was asked to. */
	private void takePhoto(Activity screen, int button) throws IOException {
		click(screen, button);
		Intent camera = nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the EXTRA_OUTPUT path before RESULT_OK, and no data intent is
		// returned, so the screen must read the photo from that path.
		file(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	private static void pickPicture(Activity screen, int button) {
		click(screen, button);
		Intent pick = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A content URI with id 7 under the external images table; Gallery answers any id with its
		// path.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		idle();
	}

	/** SoundRecorderActivity's answer after "save". */
	private static void record(Activity screen, int button) throws IOException {
		click(screen, button);
		Intent recorder = nextStarted(screen);
		assertEquals(SoundRecorderActivity.class.getName(), recorder.getComponent().getClassName());
		// The recording lies at the recorder's fixed path, and the result names it in recordUri
		// with HasRecorder set.
		File file = file(MyConstant.RECORD_DIRPATH + MyConstant.recordName, SOUND);
		shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK,
				new Intent().putExtra("HasRecorder", true).putExtra("recordUri", Uri.fromFile(file)));
		idle();
	}

	/** Clicks a submit button and waits for the toast that ends the send. */
	private static void submit(Activity screen, int button, String toast) throws Exception {
		// Cleared first so that a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		click(screen, button);
		waitForToast(toast);
	}

	private static void submit(Activity screen, int button, int toast) throws Exception {
		submit(screen, button, screen.getString(toast));
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	private static void waitRows(ListView lv, int n) throws Exception {
		// The adapter is null until the first load arrives, so that is checked before the count.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	private static String row(ListView lv, int i, int id) {
		// Builds row i anew through getView, so rows off screen can be read too.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/** Comes to rest at the top, then at the last row; the screen then sits still. */
	private static void scrollToEnd(ListView lv) throws InterruptedException {
		// The list's scroll listener is private to ListView, so it is read by reflection and told
		// the list came to rest after each selection, since nothing really scrolls here. With 13
		// rows it rests at 0, then at 12.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(lv, "mOnScrollListener");
		for (int position : new int[] { 0, lv.getCount() - 1 }) {
			lv.setSelection(position);
			idle();
			listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		Thread.sleep(300);
	}

	/** Picks a date, days from today, in the date picker the screen opened. */
	private static void pickDate(int days) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Calendar day = Calendar.getInstance();
		// Calendar months start at 0, as updateDate expects: three days after January 30 gives the
		// year, 1 and 2, which is February 2.
		day.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the date to the screen, and idling runs what it posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Title button → 日期筛选 → start date, end date (days from today). */
	private static void dateFilter(Activity screen, int fromDays, int toDays) {
		// The title button opens a popup whose first child is the date filter entry; that entry
		// opens a second popup holding the start and end fields.
		click(screen, R.id.main_title_button_right);
		((ViewGroup) shadowOf(BaseApp.instance).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		idle();
		View popup = shadowOf(BaseApp.instance).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.popupwindow_filterbydate_et_starttime).performClick();
		pickDate(fromDays);
		popup.findViewById(R.id.popupwindow_filterbydate_et_endtime).performClick();
		pickDate(toDays);
	}

	private static void noticeFilter(Activity list, int choice, int toast) {
		click(list, R.id.main_title_button_right);
		shadowOf(BaseApp.instance).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		idle();
		// showedToast looks at every toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast(list.getString(toast)));
	}

	/** Opens the multi-choice dialog (again until its list has come), ticks one entry, confirms. */
	private static void chooseInDialog(Activity screen, int field, int position) throws Exception {
		waitUntil(() -> {
			// no idling before the check: a dialog opened before the list came has no flags for
			// the rows that come later, and is gone before it is laid out again
			screen.findViewById(field).performClick();
			AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog whose list is still empty is dismissed, so the next round opens a new one,
			// and the dialog read after the loop is the one that had rows.
			opened.hide();
			if (((ListView) shadowOf(opened).getView()).getCount() > 0)
				return true;
			opened.dismiss();
			return false;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) shadowOf(dialog).getView();
		// A fresh row view is passed with the position, and the positive button then confirms the
		// ticked entry.
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void fillWorkOrder(Activity add) {
		// Fills every required field, with the begin date tomorrow and the end date the day after.
		type(add, R.id.work_sheet_et_number, "GD-001");
		click(add, R.id.work_sheet_et_begintime);
		pickDate(1);
		click(add, R.id.work_sheet_et_endtime);
		pickDate(2);
		type(add, R.id.work_sheet_et_address, "深圳市福田区");
		type(add, R.id.work_sheet_add_et_content, "安装设备");
	}

	private static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// Idling lets the selection reach the spinner's listener before the next step.
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}
}
