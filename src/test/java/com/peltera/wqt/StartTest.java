/*
 * Robolectric tests that drive the app's first screens against service data that is reset before
 * every test. Two tests log in through the real LoginActivity form; the rest use
 * TestSupport.login, which puts the user on BaseApp directly. Robolectric only records the intents
 * an activity starts, so each test reads them back with nextStarted and starts the next screen
 * itself. Work done on worker threads is awaited with waitUntil or waitForToast, which keep
 * running the main looper.
 */
package com.peltera.wqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltera.wqt.activity.Channel2Activity;
import com.peltera.wqt.activity.Channel5Activity;
import com.peltera.wqt.activity.CustomerListActivity;
import com.peltera.wqt.activity.LoginActivity;
import com.peltera.wqt.activity.MainActivity;
import com.peltera.wqt.activity.NoticeManageActivity;
import com.peltera.wqt.activity.PasswordEditActivity;
import com.peltera.wqt.activity.SettingActivity;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.util.BaseApp;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: login, the main grid, the channels, the menu, settings and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Runs before every test so that a password changed or a notice sent by one test cannot
		// leak into the next.
		TestSupport.freshService();
	}

	/**
	 * Fills both fields and clicks login. The click idles the main looper once, but the server
	 * answer arrives from a worker thread, so callers still wait for the screen to finish or for a
	 * toast.
	 */
	private LoginActivity loginWith(String userName, String password) {
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_et_username)).setText(userName);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		TestSupport.click(login, R.id.login_btn_login);
		return login;
	}

	@Test
	public void login_reachesMainGrid_andChannel2() throws Exception {
		final LoginActivity login = loginWith("李明", "123456");
		// A successful login finishes the login screen once the worker's answer has been posted
		// back, so polling isFinishing while the looper runs shows that the answer came.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent main = TestSupport.nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// BaseApp now holds the user the server returned; the seeded account for this name has id
		// 2.
		assertEquals(2, BaseApp.instance.getUserModel().UserId);

		MainActivity mainActivity = TestSupport.start(MainActivity.class, main);
		assertEquals(5, TestSupport.gridEntries(mainActivity).size());
		// Entry 1 of the five opens Channel2Activity, and the intent names its caller in the
		// ActivityFrom extra, which the channel passes on in turn.
		TestSupport.gridEntries(mainActivity).get(1).performClick();
		Intent channel = TestSupport.nextStarted(mainActivity);
		assertEquals(Channel2Activity.class.getName(), channel.getComponent().getClassName());
		assertEquals("MainActivity", channel.getStringExtra("ActivityFrom"));

		Channel2Activity channel2 = TestSupport.start(Channel2Activity.class, channel);
		assertEquals(4, TestSupport.gridEntries(channel2).size());
		TestSupport.gridEntries(channel2).get(0).performClick();
		Intent list = TestSupport.nextStarted(channel2);
		assertEquals(CustomerListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Channel2Activity", list.getStringExtra("ActivityFrom"));

		// the device stays bound: the next start goes straight on
		LoginActivity again = TestSupport.start(LoginActivity.class, new Intent());
		// No click here: during setup alone, the second LoginActivity starts MainActivity.
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void login_refusedOrEmpty_staysWithMessage() throws Exception {
		LoginActivity login = loginWith("李明", "654321");
		TestSupport.waitForToast(login.getString(R.string.login_fail));
		assertTrue(!login.isFinishing());

		// An empty password is refused before any server call, so the toast is already there after
		// the click's single idle, with no waiting.
		login = loginWith("李明", "");
		assertEquals(login.getString(R.string.login_InfoMust), ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void menuKeyPopup_entries() throws Exception {
		TestSupport.login("李明", "123456");
		Channel2Activity channel = TestSupport.start(Channel2Activity.class, new Intent());
		// Calling onMenuOpened directly takes the place of the menu key. The channel shows its own
		// PopupWindow of four entries, which the test reads back from the application's shadow.
		channel.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		PopupWindow popup = shadowOf(BaseApp.instance).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		assertEquals(4, grid.getAdapter().getCount());

		// Entries by position: 0 starts SettingActivity, 1 refuses to switch user on a bound
		// device, 2 reports the version as current, and 3 finishes the screen.
		grid.performItemClick(null, 0, 0);
		assertEquals(SettingActivity.class.getName(), TestSupport.nextStarted(channel).getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		assertEquals("已绑定,无法切换用户", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 2, 2);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 3, 3);
		assertTrue(channel.isFinishing());
	}

	@Test
	public void channel5Exit_showsExitDialog() throws Exception {
		TestSupport.login("李明", "123456");
		Channel5Activity channel = TestSupport.start(Channel5Activity.class, new Intent());
		TestSupport.gridEntries(channel).get(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's click reaches its listener through a message on the main looper, so
		// the screen finishes only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(channel.isFinishing());
	}

	@Test
	public void passwordEdit_changesPassword_andChecksConfirmation() throws Exception {
		TestSupport.login("李明", "123456");
		PasswordEditActivity edit = TestSupport.start(PasswordEditActivity.class, new Intent());
		((EditText) edit.findViewById(R.id.password_old_edittext)).setText("123456");
		((EditText) edit.findViewById(R.id.password_new_edittext)).setText("abc123");
		((EditText) edit.findViewById(R.id.password_confirm_edittext)).setText("abc124");
		TestSupport.click(edit, R.id.main_title_button_right);
		// The mismatch is caught on the UI thread before anything is sent, so the toast is checked
		// at once.
		assertEquals(edit.getString(R.string.password_Inconsistent), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.password_confirm_edittext)).setText("abc123");
		// Cleared so that a null right after the click proves this click has not produced a toast
		// yet.
		ShadowToast.reset();
		edit.findViewById(R.id.main_title_button_right).performClick();
		assertNull(ShadowToast.getTextOfLatestToast()); // the UI thread does not wait for the server
		TestSupport.waitForToast(edit.getString(R.string.password_Edit_Success));
		assertEquals(SettingActivity.class.getName(), TestSupport.nextStarted(edit).getComponent().getClassName());
		// The new password now works against the server, so the change reached it.
		assertEquals(2, Server_user.getUserModel("李明", "abc123").UserId);

		SettingActivity setting = TestSupport.start(SettingActivity.class, new Intent());
		TestSupport.gridEntries(setting).get(0).performClick();
		assertEquals(PasswordEditActivity.class.getName(), TestSupport.nextStarted(setting).getComponent().getClassName());
	}

	/**
	 * Native graphics mode makes drawing onto bitmaps produce real pixels, which the pixel scan at
	 * the end needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unreadCount_reachesNoticeIcon() throws Exception {
		// One unread notice for department 1, sent before login so the count is already 1 when
		// MainActivity asks.
		assertTrue(Server_notice.sendNewNotice("{\"AccountId\":1,\"CreateUserId\":1,\"NoticeTitle\":\"例会\","
				+ "\"Description\":\"周一九点开会\",\"DepartmentId\":\"1,\"}"));
		TestSupport.login("李明", "123456");
		TestSupport.start(MainActivity.class, new Intent());
		// MainActivity fetches the unread count on a worker and broadcasts it; the test waits for
		// the first recorded broadcast.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(BaseApp.instance).getBroadcastIntents().isEmpty();
			}
		});
		// The -1 default makes a missing extra fail the check instead of passing as some count.
		assertEquals(1, shadowOf(BaseApp.instance).getBroadcastIntents().get(0).getIntExtra("NotReadNotice_num", -1));

		TestSupport.start(NoticeManageActivity.class, new Intent());
		// NoticeManageActivity keeps the badge view in the static imgview_first, so the test reads
		// its bitmap without looking the view up.
		Bitmap badge = ((BitmapDrawable) NoticeManageActivity.imgview_first.getDrawable()).getBitmap();
		boolean blueCount = false;
		// Any pixel with blue above 200 and red below 80 counts, so this proves only that the
		// badge drew something strongly blue, not which number it shows.
		for (int x = 0; x < badge.getWidth(); x++)
			for (int y = 0; y < badge.getHeight(); y++)
				blueCount |= Color.blue(badge.getPixel(x, y)) > 200 && Color.red(badge.getPixel(x, y)) < 80;
		assertTrue(blueCount);
	}
}
