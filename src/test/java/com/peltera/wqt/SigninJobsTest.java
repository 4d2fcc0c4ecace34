/*
 * Drives the sign-in screens end to end under Robolectric: attendance and business-trip sign-in,
 * customer-visit sign-in, the voice recorder, the camera and gallery helpers, and the per-customer
 * sign-in history. Each test reaches its screen by clicking a channel or menu grid entry, starts
 * the screen with the intent that click produced, supplies a location fix and a reverse-geocoded
 * address through GeocoderShadow, and waits for the asynchronous server reply before reading the
 * service's records back through serverInterface. setUp resets the service, marks external storage
 * as mounted and logs in as user 2, and every test depends on that order. Results that other
 * activities would return, such as a recording, a photo, a map mark or a new customer, are handed
 * back to the screen by hand with receiveResult.
 */
package com.peltera.wqt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltera.wqt.activity.Channel1Activity;
import com.peltera.wqt.activity.Channel3Activity;
import com.peltera.wqt.activity.Channel4Activity;
import com.peltera.wqt.activity.CustomerAddActivity;
import com.peltera.wqt.activity.CustomerDetailsActivity;
import com.peltera.wqt.activity.CustomerVisitActivity;
import com.peltera.wqt.activity.EvectionManageActivity;
import com.peltera.wqt.activity.EvectionSigninActivity;
import com.peltera.wqt.activity.Report_writeActivity;
import com.peltera.wqt.activity.SigninHistoryActivity;
import com.peltera.wqt.activity.Signin_workActivity;
import com.peltera.wqt.activity.SoundRecorderActivity;
import com.peltera.wqt.activity.Task_detailsActivity;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_signinHistory;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.serverInterface.Server_task;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_File;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Attendance, business-trip and customer-visit sign-in, the recorder, photos, the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class SigninJobsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshService();
		// Clears any map manager a previous test left on BaseApp before a new screen starts.
		BaseApp.mBMapMan = null;
		// The recorder and the photo buttons check this state; the recorder test later switches it
		// to unmounted to see their refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.login("李明", "123456");
	}

	/** Clicks entry i of a channel or menu grid and returns the intent it sends. */
	private static Intent fromGrid(Class<? extends Activity> menu, int i) {
		// The menu is started with an empty intent; the click's target is taken from the starts
		// recorded on that activity.
		Activity activity = TestSupport.start(menu, new Intent());
		TestSupport.gridEntries(activity).get(i).performClick();
		return TestSupport.nextStarted(activity);
	}

	/** The device's last fix, as the location manager hands it to the screens. */
	private static void giveFix(double lat, double lng) {
		// Both location permissions are granted before the fix is set, so the screens can read the
		// last known GPS location; tests that skip this call see the sign-in refused for lack of a
		// fix.
		shadowOf(BaseApp.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) BaseApp.instance.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the reverse-geocoded address (GeocoderShadow answers 深圳市…). */
	private static String waitAddress(final Activity activity, final int id) throws Exception {
		// Polls rather than reading the text once, because the address is filled in after the
		// screen has started; the test relies on the geocoder answering this prefix for every fix
		// given, the Shanghai coordinates included.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, id).startsWith("深圳市");
			}
		});
		return text(activity, id);
	}

	/**
	 * The adapter is null until the screen's customer list arrives. The count includes a leading
	 * placeholder entry, so one saved customer gives 2 and two give 3.
	 */
	private static void waitSpinnerCount(final Spinner spinner, final int count) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
			}
		});
	}

	/** A customer of 李明, saved through the app's own call; returns its id. */
	private static int addCustomer(String name) {
		// CustomerSave only answers true or false, so the new id is found by searching the
		// salesman's list by name; with duplicate names the first match is returned, and no match
		// fails the test with the name as its message.
		Model_customer c = new Model_customer(22.5, 114.0);
		c.customerName = name;
		c.Address = "深圳市南山区";
		c.salesmanId = 2;
		assertTrue(Server_customer.CustomerSave(c));
		for (Model_customer saved : Server_customer.GetCustomerModelSEList(2))
			if (name.equals(saved.customerName))
				return saved.CustomerId;
		throw new AssertionError(name);
	}

	/** What the click starts (null: nothing); starts recorded before it are dropped first. */
	private static IntentForResult clickForResult(Activity activity, int id) {
		// Drains earlier recorded starts so the value returned can only come from this click; a
		// null result means the click started nothing, as with no storage mounted.
		while (shadowOf(activity).getNextStartedActivityForResult() != null)
			;
		TestSupport.click(activity, id);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Start, let real time pass (the recorder reads at real-time pace), stop, save. */
	private static Intent record(Intent intent) throws Exception {
		// The 600 ms sleep is real time rather than looper time, so the recorder has actually
		// captured some audio before stop; save must then finish the screen with RESULT_OK and a
		// result intent.
		SoundRecorderActivity recorder = TestSupport.start(SoundRecorderActivity.class, intent);
		TestSupport.click(recorder, R.id.start);
		Thread.sleep(600);
		TestSupport.click(recorder, R.id.stop);
		TestSupport.click(recorder, R.id.save);
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		return shadowOf(recorder).getResultIntent();
	}

	/** A camera: writes a small JPEG where the capture intent asks and answers RESULT_OK. */
	private static File takePhoto(Activity activity, IntentForResult capture) throws Exception {
		// Writes the file at the path the screen itself put in EXTRA_OUTPUT, a 40 by 30 bitmap as
		// an 80-quality JPEG, and answers RESULT_OK with no data intent, so the screen has to read
		// the photo from that path.
		File file = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		return file;
	}

	/**
	 * The reply arrives asynchronously, so the outcome is only known once the expected toast text
	 * is seen.
	 */
	private static void submitAndWait(Activity activity, int id, String toast) throws Exception {
		TestSupport.click(activity, id);
		TestSupport.waitForToast(toast);
	}

	@Test
	public void attendance_fromChannel1_signsIn_showsTime() throws Exception {
		// Entry 0 of the first channel opens attendance sign-in and tags the intent with the
		// channel name in ActivityFrom.
		Intent intent = fromGrid(Channel1Activity.class, 0);
		assertEquals(Signin_workActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Channel1Activity", intent.getStringExtra("ActivityFrom"));
		giveFix(22.54, 114.05);
		Signin_workActivity signin = TestSupport.start(Signin_workActivity.class, intent);
		String address = waitAddress(signin, R.id.signin_tv_address);

		// The success toast is awaited before the time text is checked; the one record in the
		// service must carry the exact address the screen displayed.
		submitAndWait(signin, R.id.signin_work_btn_submit, "签到成功");
		assertFalse(text(signin, R.id.signin_work_tv_time).isEmpty());
		// -1 sits where the task-details test passes a customer id.
		List<Model_signinHistory> history = Server_signin.GetSigninList(2, -1, 0, 10);
		assertEquals(1, history.size());
		assertEquals(address, history.get(0).siginAddress);
	}

	@Test
	public void evection_fromChannel1AndTripMenu_signsInWithRemark() throws Exception {
		// The business-trip sign-in is reachable both as entry 1 of the trip menu and as entry 1
		// of the first channel.
		assertEquals(EvectionSigninActivity.class.getName(),
				fromGrid(EvectionManageActivity.class, 1).getComponent().getClassName());
		Intent intent = fromGrid(Channel1Activity.class, 1);
		assertEquals(EvectionSigninActivity.class.getName(), intent.getComponent().getClassName());
		giveFix(31.23, 121.47);
		EvectionSigninActivity signin = TestSupport.start(EvectionSigninActivity.class, intent);
		// The remark is typed after the address arrives and before submit, so it is part of what
		// is sent.
		String address = waitAddress(signin, R.id.signin_tv_address);
		((EditText) signin.findViewById(R.id.evection_signin_et_remark)).setText("到上海客户处");

		submitAndWait(signin, R.id.signin_work_btn_submit, "签到成功");
		assertFalse(text(signin, R.id.signin_work_tv_time).isEmpty());
		List<Model_signinHistory> history = Server_signin.GetSigninList(2, -1, 0, 10);
		assertEquals(1, history.size());
		assertEquals(address, history.get(0).siginAddress);
	}

	/** No fix, no customer chosen, a reply that is not true: each screen's message, nothing sent. */
	@Test
	public void signinChecks_noFix_noCustomer_refused() throws Exception {
		// With one customer saved, the visit spinner holds the placeholder plus that customer.
		addCustomer("华南贸易");
		// No giveFix has run yet, so all three screens must refuse with the location-failure
		// toast.
		Signin_workActivity work = TestSupport.start(Signin_workActivity.class, fromGrid(Channel1Activity.class, 0));
		TestSupport.click(work, R.id.signin_work_btn_submit);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		EvectionSigninActivity trip = TestSupport.start(EvectionSigninActivity.class, fromGrid(Channel1Activity.class, 1));
		TestSupport.click(trip, R.id.signin_work_btn_submit);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, fromGrid(Channel3Activity.class, 1));
		Spinner customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		waitSpinnerCount(customers, 2);
		// Submitting while the placeholder at position 0 is selected asks for a customer before
		// the location is even checked.
		TestSupport.click(visit, R.id.customer_visit_btn_submit);
		assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
		customers.setSelection(1);
		TestSupport.click(visit, R.id.customer_visit_btn_submit);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may reach the service.
		assertTrue(Server_signin.GetSigninList(2, -1, 0, 10).isEmpty());

		// a user the service does not know: the reply is not "true", no time shown, no report opened
		giveFix(22.54, 114.05);
		visit = TestSupport.start(CustomerVisitActivity.class, fromGrid(Channel3Activity.class, 1));
		customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		waitSpinnerCount(customers, 2);
		customers.setSelection(1);
		waitAddress(visit, R.id.signin_tv_address);
		// User 99 is unknown to the service, so the sign-in reply is not "true": the failure toast
		// shows, no report screen opens and the time text stays empty.
		Model_user stranger = new Model_user();
		stranger.UserId = 99;
		stranger.AccountID = 1;
		BaseApp.instance.setUserModel(stranger);
		submitAndWait(visit, R.id.customer_visit_btn_submit, "提交失败");
		assertNull(TestSupport.nextStarted(visit));
		work = TestSupport.start(Signin_workActivity.class, fromGrid(Channel1Activity.class, 0));
		waitAddress(work, R.id.signin_tv_address);
		submitAndWait(work, R.id.signin_work_btn_submit, "提交失败");
		assertEquals("", text(work, R.id.signin_work_tv_time));
		// Clears the earlier failure toasts so the trip screen must show its own before the wait
		// below ends.
		ShadowToast.reset();
		trip = TestSupport.start(EvectionSigninActivity.class, fromGrid(Channel1Activity.class, 1));
		waitAddress(trip, R.id.signin_tv_address);
		submitAndWait(trip, R.id.signin_work_btn_submit, "提交失败");
		assertEquals("", text(trip, R.id.signin_work_tv_time));
	}

	@Test
	public void visit_fromChannel3_picksCustomer_opensReport_whichClosesIt() throws Exception {
		// The second customer is selected at spinner position 2, after the placeholder and the
		// first customer.
		addCustomer("华南贸易");
		int id = addCustomer("东方电器");
		Intent intent = fromGrid(Channel3Activity.class, 1);
		assertEquals(CustomerVisitActivity.class.getName(), intent.getComponent().getClassName());
		giveFix(22.54, 114.05);
		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, intent);
		// The visit screen is published through its static instance field while it is open.
		assertSame(visit, CustomerVisitActivity.instance);
		Spinner customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		waitSpinnerCount(customers, 3);
		assertEquals("请选择", customers.getItemAtPosition(0));
		customers.setSelection(2);
		assertEquals("东方电器", customers.getSelectedItem());
		waitAddress(visit, R.id.signin_tv_address);

		submitAndWait(visit, R.id.customer_visit_btn_submit, "签到成功");
		Intent report = TestSupport.nextStarted(visit);
		assertEquals(Report_writeActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("CustomerVisitActivity", report.getStringExtra("ActivityFrom"));
		// With no task involved, the report receives a task with TaskId 0 that carries only the
		// chosen customer's id and name.
		Model_task task = (Model_task) report.getSerializableExtra("Model_task");
		assertEquals(0, task.TaskId);
		assertEquals(id, task.CustomerId);
		assertEquals("东方电器", task.CustomerName);

		// the report written after the visit closes the visit screen
		Report_writeActivity write = TestSupport.start(Report_writeActivity.class, report);
		((EditText) write.findViewById(R.id.report_schedule_title_content)).setText("拜访东方电器");
		((EditText) write.findViewById(R.id.report_content_content)).setText("客户有意向");
		// Submitting the report finishes the visit screen as well; the wait allows for the
		// report's asynchronous submit.
		TestSupport.click(write, R.id.report_btn_reportSchedule);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return visit.isFinishing();
			}
		});
	}

	@Test
	public void visit_fromTaskDetails_usesTheTasksCustomer() throws Exception {
		// The task is created with this customer's id, so the visit reached from its details is
		// tied to that customer.
		int id = addCustomer("东方电器");
		JSONObject json = new JSONObject();
		json.put("TaskName", "回访东方电器");
		json.put("Description", "了解需求");
		json.put("OverTime", MyConstant.DATE_FORMAT.format(new java.util.Date()));
		json.put("TaskType", 0);
		json.put("CreateUserId", 1);
		json.put("AccountId", 1);
		json.put("AcceptUserIds", "2,");
		json.put("CustomerId", id);
		assertTrue(Server_task.Task_Add(json.toString()));
		Model_task task = Server_task.GetList(2, 0, 10, -1).get(0);

		// The details screen gets the task as a serializable extra, as the task list would pass
		// it.
		Task_detailsActivity details = TestSupport.start(Task_detailsActivity.class,
				new Intent().putExtra("ActivityFrom", "Task_listActivity").putExtra("Model_task", task));
		TestSupport.click(details, R.id.schedule_view_signin_btn);
		Intent intent = TestSupport.nextStarted(details);
		giveFix(22.54, 114.05);
		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, intent);
		Spinner customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		// Coming from a task, the spinner holds only the task's customer, with no placeholder, is
		// disabled, and the add-customer button is gone.
		assertEquals(1, customers.getCount());
		assertEquals("东方电器", customers.getSelectedItem());
		assertFalse(customers.isEnabled());
		assertEquals(View.GONE, visit.findViewById(R.id.customer_visit_btn_addCustomer).getVisibility());
		waitAddress(visit, R.id.signin_tv_address);

		submitAndWait(visit, R.id.customer_visit_btn_submit, "签到成功");
		// The report opened after sign-in carries the task's own TaskId instead of 0.
		Model_task sent = (Model_task) TestSupport.nextStarted(visit).getSerializableExtra("Model_task");
		assertEquals(task.TaskId, sent.TaskId);
		assertEquals(id, sent.CustomerId);
		// Listing by this customer's id finds exactly the one visit sign-in.
		assertEquals(1, Server_signin.GetSigninList(2, id, 0, 10).size());
	}

	@Test
	public void visit_addCustomer_returnsName_reloadsAndSelectsIt() throws Exception {
		addCustomer("华南贸易");
		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, fromGrid(Channel3Activity.class, 1));
		Spinner customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		waitSpinnerCount(customers, 2);
		// The add-customer button starts CustomerAddActivity for a result, tagged with the visit
		// screen as its source.
		IntentForResult add = clickForResult(visit, R.id.customer_visit_btn_addCustomer);
		assertEquals(CustomerAddActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals("CustomerVisitActivity", add.intent.getStringExtra("ActivityFrom"));

		final CustomerAddActivity addScreen = TestSupport.start(CustomerAddActivity.class, add.intent);
		((EditText) addScreen.findViewById(R.id.customer_add_name)).setText("北方机械");
		((EditText) addScreen.findViewById(R.id.customer_add_address)).setText("深圳市宝安区");
		((EditText) addScreen.findViewById(R.id.customer_add_contactperson)).setText("赵强");
		((EditText) addScreen.findViewById(R.id.customer_add_telphone)).setText("13800138000");
		// The map-mark request is answered by hand with the coordinates the map screen would
		// return as Latitude and Longitude extras.
		IntentForResult mark = clickForResult(addScreen, R.id.customer_add_btn_mapmark);
		shadowOf(addScreen).receiveResult(mark.intent, Activity.RESULT_OK,
				new Intent().putExtra("Latitude", 22.55).putExtra("Longitude", 113.88));
		// Saving finishes the add screen asynchronously and leaves the new name in the result
		// intent under customerName.
		TestSupport.click(addScreen, R.id.customer_add_btn_save);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return addScreen.isFinishing();
			}
		});
		Intent result = shadowOf(addScreen).getResultIntent();
		assertEquals("北方机械", result.getStringExtra("customerName"));

		// The add screen's own result code and intent are passed back to the visit screen, which
		// reloads its list and selects the new name; the list grows from 2 to 3 entries.
		shadowOf(visit).receiveResult(add.intent, shadowOf(addScreen).getResultCode(), result);
		waitSpinnerCount(customers, 3);
		assertEquals("北方机械", customers.getSelectedItem());
	}

	@Test
	public void recorder_fromVisit_startStopSave_returnsRecording_andStorageCheck() throws Exception {
		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, fromGrid(Channel3Activity.class, 1));
		// The record button starts the recorder for a result under request code MyConstant.RECORD.
		IntentForResult rec = clickForResult(visit, R.id.customer_visit_imgbtn_record);
		assertEquals(SoundRecorderActivity.class.getName(), rec.intent.getComponent().getClassName());
		assertEquals(MyConstant.RECORD, rec.requestCode);

		Intent result = record(rec.intent);
		assertTrue(result.getBooleanExtra("HasRecorder", false));
		File file = new File(((Uri) result.getParcelableExtra("recordUri")).getPath());
		// The recording is always saved under the one fixed name in the record folder, so each new
		// take replaces the previous file.
		assertEquals(new File(MyConstant.RECORD_DIRPATH, MyConstant.recordName), file);
		assertTrue(file.length() > 0);
		// Once the recording result is received, the visit screen shows its recording row.
		shadowOf(visit).receiveResult(rec.intent, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, visit.findViewById(R.id.customer_visit_tablerow_record).getVisibility());

		// no card: the recorder says so and closes; the visit's attachment buttons say so too
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SoundRecorderActivity recorder = TestSupport.start(SoundRecorderActivity.class, new Intent());
		assertEquals("请插入SDcard", ShadowToast.getTextOfLatestToast());
		assertTrue(recorder.isFinishing());
		ShadowToast.reset();
		assertNull(clickForResult(visit, R.id.customer_visit_imgbtn_photograph));
		assertEquals("请插入SDcard", ShadowToast.getTextOfLatestToast());
	}

	/** A take the player cannot prepare (it has no media info) plays nothing; back while recording stops it all. */
	@Test
	public void recorder_unplayableTake_andBackWhileRecording() throws Exception {
		// setup() takes the screen through create, start and resume, and the controller later
		// drives the teardown that a single activity start does not give.
		ActivityController<SoundRecorderActivity> controller = Robolectric.buildActivity(SoundRecorderActivity.class,
				new Intent()).setup();
		SoundRecorderActivity recorder = controller.get();
		// Stopping straight after starting leaves a take the player cannot prepare, so play must
		// not start playback and stop must still work.
		TestSupport.click(recorder, R.id.start);
		TestSupport.click(recorder, R.id.stop);
		TestSupport.click(recorder, R.id.play);
		TestSupport.click(recorder, R.id.stop);
		TestSupport.click(recorder, R.id.start);
		// Back is pressed while a second take is recording; after teardown the recorder's writer
		// field must be null, meaning recording has stopped.
		recorder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "recorder"), "writer"));
		String time = text(recorder, R.id.record_tv_time);
		// Three seconds of main-looper time pass and the time label must not change, so nothing is
		// still counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(time, text(recorder, R.id.record_tv_time));
	}

	/** Camera (request 1, its folder created) and gallery (request 2) from report, feedback and visit. */
	@Test
	public void photoHelpers_fromReportFeedbackAndVisit() throws Exception {
		// Each row holds the intent that opens a screen (report and visit from the third channel,
		// feedback from the fourth), followed by its camera and gallery button ids.
		Object[][] screens = {
				{ fromGrid(Channel3Activity.class, 2), R.id.report_imgbtn__photograph, R.id.report_imgbtn_localPicture },
				{ fromGrid(Channel4Activity.class, 2), R.id.suggest_imgbtn__photograph, R.id.suggest_imgbtn_localPicture },
				{ fromGrid(Channel3Activity.class, 1), R.id.customer_visit_imgbtn_photograph,
						R.id.customer_visit_imgbtn_localPicture } };
		File photo = new File(MyConstant.PHOTOIMG_DIRPATH, MyConstant.photoName);
		for (Object[] screen : screens) {
			Intent intent = (Intent) screen[0];
			Activity activity = TestSupport.start(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
			// The photo and then its folder are deleted, so the following check shows that
			// pressing the camera button is what creates the folder again; the folder delete only
			// works once the photo is gone.
			photo.delete();
			photo.getParentFile().delete();
			assertFalse(photo.getParentFile().exists());
			// The capture request asks the camera to write to the one fixed photo path, under
			// request code MyConstant.CAPTURE.
			IntentForResult capture = clickForResult(activity, (Integer) screen[1]);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			assertEquals(MyConstant.CAPTURE, capture.requestCode);
			assertEquals(Uri.fromFile(photo), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			assertTrue(photo.getParentFile().isDirectory());

			// The gallery button sends ACTION_PICK under request code MyConstant.IMG.
			IntentForResult pick = clickForResult(activity, (Integer) screen[2]);
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(MyConstant.IMG, pick.requestCode);
		}
	}

	/** The visit's photo and recording are uploaded, listed in the customer's history and served back. */
	@Test
	public void history_listsVisit_andServesItsPhotoAndRecording() throws Exception {
		int id = addCustomer("东方电器");
		giveFix(22.54, 114.05);
		CustomerVisitActivity visit = TestSupport.start(CustomerVisitActivity.class, fromGrid(Channel3Activity.class, 1));
		Spinner customers = (Spinner) visit.findViewById(R.id.customer_visit_sp_customer);
		waitSpinnerCount(customers, 2);
		customers.setSelection(1);
		String address = waitAddress(visit, R.id.signin_tv_address);
		// The fake camera's RESULT_OK makes the visit screen show its image row; the recording is
		// then handed back, so both are attached before submit.
		File photo = takePhoto(visit, clickForResult(visit, R.id.customer_visit_imgbtn_photograph));
		assertEquals(View.VISIBLE, visit.findViewById(R.id.customer_visit_tablerow_img).getVisibility());
		IntentForResult rec = clickForResult(visit, R.id.customer_visit_imgbtn_record);
		Intent recorded = record(rec.intent);
		shadowOf(visit).receiveResult(rec.intent, Activity.RESULT_OK, recorded);
		File recording = new File(((Uri) recorded.getParcelableExtra("recordUri")).getPath());
		submitAndWait(visit, R.id.customer_visit_btn_submit, "签到成功");

		// the customer's details open its sign-in history
		Model_customer customer = new Model_customer(22.5, 114.0);
		customer.CustomerId = id;
		customer.customerName = "东方电器";
		CustomerDetailsActivity details = TestSupport.start(CustomerDetailsActivity.class,
				new Intent().putExtra("CustomerModel", customer));
		TestSupport.click(details, R.id.customer_view_siginHistory);
		final SigninHistoryActivity history = TestSupport.start(SigninHistoryActivity.class,
				TestSupport.nextStarted(details));
		final ListView list = (ListView) history.findViewById(R.id.signin_history_listview);
		// The history list is filled asynchronously, so the test waits for its single row before
		// building its view.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("东方电器", ((TextView) row.findViewById(R.id.signin_history_tv_signinCustomer)).getText().toString());
		assertEquals(address, ((TextView) row.findViewById(R.id.signin_history_tv_signinPlace)).getText().toString());

		// The history record's image and recording URLs are downloaded into the app cache;
		// byte-for-byte equality with the files taken above shows they were uploaded and served
		// back unchanged.
		Model_signinHistory item = Server_signin.GetSigninList(2, id, 0, 10).get(0);
		File dir = new File(BaseApp.instance.getCacheDir(), "download");
		File photoBack = new File(dir, "photo.jpg"), recordBack = new File(dir, "record.mp3");
		Util_File.saveFileToLocalFromServer(item.imageUrl, photoBack);
		Util_File.saveFileToLocalFromServer(item.soundRecordUrl, recordBack);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(photoBack.toPath()));
		assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(recordBack.toPath()));
		assertTrue(photoBack.length() > 0 && recordBack.length() > 0);
	}
}
