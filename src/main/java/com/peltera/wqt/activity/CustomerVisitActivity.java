/*
 * Customer visit sign-in. The user picks a customer (fixed when a task is passed in), waits for a
 * location fix from the base class, may attach a photo and a recording, and submits on
 * MyConstant.EXECUTOR_SERVICE. Worker results come back to the main thread through Handlers: one
 * refills the customer spinner, the other opens Report_writeActivity with the task, or with a task
 * built from the chosen customer. list_customerName is list_customer shifted by one placeholder
 * row, and submitClick relies on that offset. Attachments arrive in onActivityResult and are kept
 * only as paths.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractSigninActivity;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_signin;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_File;

import java.io.File;
import java.util.ArrayList;

/**
 * 客户拜访签到：选客户（任务带来的客户不可改），定位，可加照片和录音；
 * 签到成功后打开写汇报，汇报成功后由 Report_writeActivity 关闭本页
 */
public class CustomerVisitActivity extends AbstractSigninActivity {

	/**
	 * Static handle so another screen can reach this one. onDestroy clears it only if it still
	 * points to this instance.
	 */
	public static CustomerVisitActivity	instance;

	private Model_task					taskModel;									// 从任务详情进来时的任务

	private Spinner						sp_customer;								// 客户下拉
	private Button						btn_addCustomer;							// 新增客户
	private ImageButton					imgbtn_photo;								// 拍照附件
	private ImageButton					imgbtn_pictures;							// 本地图片附件
	private ImageButton					imgbtn_record;								// 录音附件
	private ImageView					imageView;									// 预览图片
	private TableRow					tablerow_img;
	private TableRow					tablerow_record;
	private Button						btn_submit;

	/**
	 * Replaced as a whole by each list load. It stays empty when a task fixes the customer, and
	 * submit checks the spinner position against its size.
	 */
	private ArrayList<Model_customer>	list_customer		= new ArrayList<Model_customer>();
	private ArrayList<String>			list_customerName	= new ArrayList<String>();	// 第0项 "请选择"
	private ArrayAdapter<String>		adapter_customer;
	/**
	 * Set from the add-customer result before a reload. The list handler selects the row with this
	 * name, then clears the field.
	 */
	private String						str_newCustomer;							// 新增后要选中的客户
	/**
	 * Captured at submit, so sendDataHandler builds its task from the customer that was actually
	 * sent, even if the spinner changes meanwhile.
	 */
	private int							customerId;
	private String						str_customerName;

	/**
	 * Created when the camera is launched and read back on CAPTURE, because the path is chosen
	 * here rather than taken from the camera result.
	 */
	private File						file_photo;
	/**
	 * Null when no photo is attached; it is passed to the server call as it is.
	 */
	private String						photoPath;									// 图片地址
	private String						recordPath;								// 录音地址

	private ProgressDialog				mProgressDialogSend;
	private ProgressDialog				mProgressDialogGet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		headViewInit();
		mainViewInit();
		setMainView();
	}

	@Override
	protected void setContentViewServer() {
		setContentView(R.layout.customer_visit);
	}

	private void headViewInit() {
		textview_title.setText(R.string.customer_visit);
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void mainViewInit() {
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable. A reply that arrives after the user cancels still reaches sendDataHandler,
		// which dismisses the dialog again.
		mProgressDialogSend.setCancelable(true);

		sp_customer = (Spinner) findViewById(R.id.customer_visit_sp_customer);
		btn_addCustomer = (Button) findViewById(R.id.customer_visit_btn_addCustomer);
		imgbtn_photo = (ImageButton) findViewById(R.id.customer_visit_imgbtn_photograph);
		imgbtn_pictures = (ImageButton) findViewById(R.id.customer_visit_imgbtn_localPicture);
		imgbtn_record = (ImageButton) findViewById(R.id.customer_visit_imgbtn_record);
		imageView = (ImageView) findViewById(R.id.customer_visit_imgview);
		tablerow_img = (TableRow) findViewById(R.id.customer_visit_tablerow_img);
		tablerow_record = (TableRow) findViewById(R.id.customer_visit_tablerow_record);
		btn_submit = (Button) findViewById(R.id.customer_visit_btn_submit);

		// The adapter wraps list_customerName itself. The handler therefore changes that same list
		// and calls notifyDataSetChanged instead of building a new adapter.
		adapter_customer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_customerName);
		adapter_customer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_customer.setAdapter(adapter_customer);

		btn_addCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerVisitActivity.this, CustomerAddActivity.class);
				// Tells CustomerAddActivity which screen opened it; the result comes back under
				// REQUEST_CODE0.
				intent.putExtra("ActivityFrom", CustomerVisitActivity.class.getSimpleName());
				startActivityForResult(intent, MyConstant.REQUEST_CODE0);
			}
		});
		imgbtn_photo.setOnClickListener(attachmentClick);
		imgbtn_pictures.setOnClickListener(attachmentClick);
		imgbtn_record.setOnClickListener(attachmentClick);
		btn_submit.setOnClickListener(submitClick);
	}

	/**
	 * 有任务时客户固定为任务的客户，否则加载客户列表
	 */
	private void setMainView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			taskModel = (Model_task) bundle.getSerializable(Model_task.class.getSimpleName());
		// With a task, the spinner holds one disabled name and list_customer stays empty. Submit
		// then reads the task instead of the spinner.
		if (taskModel != null) {
			list_customerName.add(taskModel.CustomerName);
			adapter_customer.notifyDataSetChanged();
			sp_customer.setEnabled(false);
			btn_addCustomer.setVisibility(View.GONE);
		} else {
			loadCustomerList();
		}
	}

	private void loadCustomerList() {
		mProgressDialogGet = ProgressDialog.show(this, getResources().getText(R.string.app_wait),
				getResources().getText(R.string.getDataing), true, true);
		// The server call runs off the main thread. handler_getCustomerList runs on the main
		// thread and is the only place the two lists change.
		MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = handler_getCustomerList.obtainMessage();
				msg.obj = Server_customer.GetCustomerModelSEList(BaseApp.instance.getUserModel().UserId);
				handler_getCustomerList.sendMessage(msg);
			}
		});
	}

	/** 客户列表：第0项为 "请选择"，第 n 项对应 list_customer 的 n-1 */
	private Handler	handler_getCustomerList	= new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			list_customer = (ArrayList<Model_customer>) msg.obj;
			list_customerName.clear();
			list_customerName.add("请选择");
			// Example: a new customer named B at index 2 of list_customer gives select 3, because
			// row 0 is the placeholder. With no match, the placeholder stays selected.
			int select = 0;
			for (int i = 0; i < list_customer.size(); i++) {
				list_customerName.add(list_customer.get(i).customerName);
				if (str_newCustomer != null && str_newCustomer.equals(list_customer.get(i).customerName))
					select = i + 1;
			}
			adapter_customer.notifyDataSetChanged();
			sp_customer.setSelection(select);
			// Cleared so a later reload does not select the same customer again.
			str_newCustomer = null;
			mProgressDialogGet.dismiss();
		}
	};

	private View.OnClickListener	submitClick	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (taskModel != null) {
				customerId = taskModel.CustomerId;
				str_customerName = taskModel.CustomerName;
			} else {
				int position = sp_customer.getSelectedItemPosition();
				// Position 0 is the placeholder. Example: with three customers, only positions 1
				// to 3 pass, and they map to indices 0 to 2. With an empty list, every position
				// fails.
				if (position <= 0 || position > list_customer.size()) {
					Toast.makeText(CustomerVisitActivity.this, "请选择客户", Toast.LENGTH_SHORT).show();
					return;
				}
				customerId = list_customer.get(position - 1).CustomerId;
				str_customerName = list_customer.get(position - 1).customerName;
			}
			if (!hasLocation) {
				Toast.makeText(CustomerVisitActivity.this, R.string.location_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			// Values are copied into finals before the worker starts, so later fixes or new
			// attachments do not change a request already sent.
			final int userId = BaseApp.instance.getUserModel().UserId;
			final int cId = customerId;
			// A fix without a resolved address still signs in, sending an empty address.
			final String add = address == null ? "" : address;
			final String lat = String.valueOf(latitude);
			final String lng = String.valueOf(longitude);
			final String photo = photoPath;
			final String record = recordPath;
			mProgressDialogSend.show();
			MyConstant.EXECUTOR_SERVICE.execute(new Runnable() {
				@Override
				public void run() {
					Message msg = sendDataHandler.obtainMessage();
					msg.obj = Server_signin.SavePost_sigin(userId, cId, add, lat, lng, photo, record);
					sendDataHandler.sendMessage(msg);
				}
			});
		}
	};

	/** 签到成功后去写汇报，没有任务时用所选客户建一个 TaskId 为 0 的任务 */
	private Handler	sendDataHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialogSend.dismiss();
			String[] result = (String[]) msg.obj;
			// result[0] must be the string true. A null array or any other first element counts as
			// failure, and the screen stays open for another try.
			if (result == null || !"true".equals(result[0])) {
				Toast.makeText(CustomerVisitActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(CustomerVisitActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
			Model_task task = taskModel;
			// Without a task, a task with TaskId 0 carries the chosen customer to the report
			// screen. Its type is the first entry of BaseApp.task_type.
			if (task == null) {
				task = new Model_task();
				task.TaskId = 0;
				task.CustomerId = customerId;
				task.CustomerName = str_customerName;
				task.Title = "";
				task.Type = BaseApp.task_type.get(0);
			}
			Intent intent = new Intent(CustomerVisitActivity.this, Report_writeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ActivityFrom", CustomerVisitActivity.class.getSimpleName());
			bundle.putSerializable(Model_task.class.getSimpleName(), task);
			intent.putExtras(bundle);
			// This screen is not finished here; it stays under the report screen.
			startActivity(intent);
		}
	};

	/**
	 * 选择附件
	 */
	private View.OnClickListener	attachmentClick	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blocks every attachment type, recording included, when external storage reports
			// unmounted.
			if (Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(CustomerVisitActivity.this, "请插入SDcard", Toast.LENGTH_LONG).show();
				return;
			}
			switch (v.getId()) {
			case R.id.customer_visit_imgbtn_photograph:
				// The target file is kept in file_photo because the CAPTURE branch reads the photo
				// path from it, not from the returned intent.
				file_photo = new File(MyConstant.PHOTOIMG_DIRPATH + MyConstant.photoName);
				Util_File.startCarmera(CustomerVisitActivity.this, file_photo);
				break;
			case R.id.customer_visit_imgbtn_localPicture:
				Util_File.getPictureFromLocal(CustomerVisitActivity.this);
				break;
			case R.id.customer_visit_imgbtn_record:
				// The recorder's answer comes back under MyConstant.RECORD.
				startActivityForResult(new Intent(CustomerVisitActivity.this, SoundRecorderActivity.class),
						MyConstant.RECORD);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results of every request are ignored, so earlier attachments and the current
		// list stay as they were.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case MyConstant.REQUEST_CODE0:// 新增客户：重新加载并选中它
			if (data != null && data.getBooleanExtra("Success", false)) {
				str_newCustomer = data.getStringExtra("customerName");
				loadCustomerList();
			}
			break;
		case MyConstant.CAPTURE:// 拍照
			// Relies on file_photo having been set when the camera was launched.
			photoPath = file_photo.getPath();
			showPhoto(photoPath);
			break;
		case MyConstant.IMG:// 本地图片，经 MediaStore 查出文件路径
			if (data == null)
				break;
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				// The returned content URI is resolved to a file path through its DATA column. An
				// exception before the path is read is only logged and leaves photoPath unchanged.
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				photoPath = cursor.getString(column_index);
				showPhoto(photoPath);
			} catch (Exception e) {
				Log.e("Exception", "local picture", e);
			}
			break;
		case MyConstant.RECORD:// 录音
			if (data != null && data.getBooleanExtra("HasRecorder", false)) {
				Uri uri_record = data.getParcelableExtra("recordUri");
				// Only the path of the recording URI is kept; it is sent with the sign-in.
				recordPath = uri_record.getPath();
				tablerow_record.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/** 预览图片，缩到 320 左右 */
	private void showPhoto(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size, without building pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The longer side is divided by 320 with integer division. Example: a long side of 3264
		// gives 10, while a long side under 640 gives 0 or 1 and is raised to at least 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 320);
		options.inJustDecodeBounds = false;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		tablerow_img.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Leaves the static alone if a newer instance has already replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
