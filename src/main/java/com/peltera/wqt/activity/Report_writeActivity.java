/*
 * Collects a work report (title, content, customer, type, optional status, photo and recording)
 * and submits it to the server from a background executor, with Handlers bringing the results back
 * to the UI. The "ActivityFrom" extra picks the mode: coming from a task or customer visit, the
 * fields are filled from the passed Model_task and locked; otherwise the customer list is fetched
 * asynchronously, with a leading "其他" entry. Attachments come back through onActivityResult, which
 * sets photoPath and recordPath. SendDataRunnable then sends these along with the spinner
 * selections once the title and content are non-empty.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_report;
import com.peltera.wqt.service.FileOperateTool;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Report_writeActivity extends AbstractHeadActivity {

	/**
	 * Set only in task mode, from the Serializable extra keyed by Model_task's simple name.
	 */
	private Model_task				taskModel;

	private Spinner					sp_report_customer;							// 客户下拉
	private Spinner					sp_reportType;								// 事件类型下拉
	private Spinner					sp_status;									// 当前状态下拉
	private EditText				et_reportTitle;								// 汇报标题
	private EditText				et_reportContent;							// 汇报内容

	private ArrayList<Model_customer>	list_customer		= new ArrayList<Model_customer>();// 客户集合
	/**
	 * The adapter shows this list; after loading it is one longer than list_customerId because
	 * "其他" sits at position 0.
	 */
	private ArrayList<String>		list_customerName	= new ArrayList<String>();// 存放客户名称
	private ArrayList<Integer>		list_customerId		= new ArrayList<Integer>();// 存放客户ID
	/**
	 * Position in BaseApp.task_type, the same list the type spinner shows, so a spinner position
	 * is used directly as the id.
	 */
	private int						reportTypeId;								// 下拉事件类型ID
	private String					str_customerName;							// 客户名称
	/**
	 * 0 means a report not tied to a task; nonzero enables the locked title and the status row.
	 */
	private int						taskId;
	/**
	 * Stays 0 when the "其他" entry is picked.
	 */
	private int						customerId;
	private String					str_reportTitle;							// 汇报标题
	/**
	 * Path sent with the report; null means no recording is attached.
	 */
	private String					recordPath;								// 录音地址
	/**
	 * Path sent with the report; null means no picture is attached.
	 */
	private String					photoPath;								// 图片地址
	private String					str_reportContent;							// 汇报内容
	private ArrayAdapter<String>	adapter_report_customer;					// 客户下拉适配器
	private ArrayAdapter<String>	adapter_reportType;						// 事件类型下拉适配器

	private ImageButton				imgbtn_record;								// 录音附件
	private ImageButton				imgbtn_play;								// 录音播放
	private ImageButton				imgbtn_delete;								// 录音删除
	private ImageButton				imgbtn_photo;								// 拍照附件
	private ImageButton				imgbtn_pictures;							// 本地图片附件
	private ImageButton				imgbtn_imgdelete;							// 图片删除附件
	private Button					btn_report;								// 提交按钮
	private TableRow				tableRow_status;
	private TableRow				tablerow_record;							// 录音布局
	private TableRow				tablerow_img;								// 图片布局
	private ImageView				imageView;									// 预览图片

	private MediaPlayer				mediaPlayer;										// 录音播放mp3
	private File					file_photo;									// 拍照图片
	private File					file_record;
	private Uri						uri_record;									// 录音资源标志符
	private Uri						uri_localImg;

	private ProgressDialog			mProgressDialogSend;						// 等待
	private ProgressDialog			mProgressDialogGet;						// 获取客户时等待
	private Bundle					bundle;
	private String					from;
	/**
	 * Makes the play button toggle: one press starts the recording, the next press stops it.
	 */
	private boolean					isPlay;
	/**
	 * Sent as-is; stays -1 unless the status spinner was shown and a position chosen.
	 */
	private int						statusId	= -1;
	/**
	 * Set from the recorder's result; only when it is true are the recording row and URI read.
	 */
	private boolean					hasSoundRecorder = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		headViewInit();
		// setMainView uses the adapters and spinners that mainViewInit creates, so it must run
		// after it.
		mainViewInit();
		setMainView();
	}

	private void mainViewInit()
	{

		// One dialog reused for every submit; sendDataHandler dismisses it whichever way the save
		// ends.
		mProgressDialogSend = new ProgressDialog(this);
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.setCancelable(true);

		tableRow_status = (TableRow) findViewById(R.id.report_write_tablerow_status);
		tablerow_record = (TableRow) findViewById(R.id.report_tablerow_record);
		tablerow_img = (TableRow) findViewById(R.id.report_tablerow_img);
		et_reportTitle = (EditText) findViewById(R.id.report_schedule_title_content);

		sp_report_customer = (Spinner) findViewById(R.id.report_customer_spinner);
		sp_reportType = (Spinner) findViewById(R.id.report_schedule_spinner);
		sp_status = (Spinner) findViewById(R.id.report_write_status);

		et_reportContent = (EditText) findViewById(R.id.report_content_content);
		// 初始化附件面板
		imgbtn_photo = (ImageButton) findViewById(R.id.report_imgbtn__photograph);
		imgbtn_pictures = (ImageButton) findViewById(R.id.report_imgbtn_localPicture);
		imgbtn_record = (ImageButton) findViewById(R.id.report_imgbtn_record);
		imgbtn_play = (ImageButton) findViewById(R.id.report_imgbtn__play);
		imgbtn_delete = (ImageButton) findViewById(R.id.report_imgbtn__delete);
		imgbtn_imgdelete = (ImageButton) findViewById(R.id.report_imgbtn__imgdelete);
		imageView = (ImageView) findViewById(R.id.report_imgview);

		btn_report = (Button) findViewById(R.id.report_btn_reportSchedule);

		// The adapter wraps list_customerName itself, so filling that list and calling
		// notifyDataSetChanged refreshes the spinner.
		adapter_report_customer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				list_customerName);
		adapter_report_customer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_report_customer.setAdapter(adapter_report_customer);

		adapter_reportType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BaseApp.task_type);
		adapter_reportType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_reportType.setAdapter(adapter_reportType);

		// Position 0 or 1 here becomes statusId.
		ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "进行中", "结束" });
		adapter_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_status.setAdapter(adapter_status);

		// All six attachment buttons share one listener that switches on the view id.
		imgbtn_record.setOnClickListener(attachmentClick);
		imgbtn_photo.setOnClickListener(attachmentClick);
		imgbtn_pictures.setOnClickListener(attachmentClick);
		imgbtn_play.setOnClickListener(attachmentClick);
		imgbtn_delete.setOnClickListener(attachmentClick);
		imgbtn_imgdelete.setOnClickListener(attachmentClick);
		btn_report.getPaint().setFakeBoldText(true);
		// The header's right button uses this same listener, so both submit the same way.
		btn_report.setOnClickListener(clickListener);

	}

	private void headViewInit()
	{
		textview_title.setText(R.string.reportwrite);

		bt_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0)
			{
				finish();
			}
		});
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText(R.string.submit);
		bt_right.setOnClickListener(clickListener);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void setMainView()
	{
		// Extras must be present; "ActivityFrom" holds the simple class name of the launching
		// screen.
		bundle = getIntent().getExtras();
		from = bundle.getString("ActivityFrom");
		if (from.equals(CustomerVisitActivity.class.getSimpleName())
				|| from.equals(Task_detailsActivity.class.getSimpleName()))
		{
			taskModel = (Model_task) bundle.getSerializable(Model_task.class.getSimpleName());
			Log.i("strResult", taskModel.toString());
			str_reportTitle = taskModel.Title;
			taskId = taskModel.TaskId;
			// A model with TaskId 0 leaves the title editable and the status row hidden.
			if (taskId != 0)
			{
				et_reportTitle.setText(str_reportTitle);
				et_reportTitle.setEnabled(false);
				tableRow_status.setVisibility(View.VISIBLE);
				sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
						statusId = arg2;
					}

					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});

			}

			customerId = taskModel.CustomerId;
			str_customerName = taskModel.CustomerName;
			// The spinner holds only the task's own customer and is made unclickable, so the
			// report stays bound to it.
			adapter_report_customer.clear();
			adapter_report_customer.add(str_customerName);
			adapter_report_customer.notifyDataSetChanged();
			sp_report_customer.setSelection(0);
			sp_report_customer.setClickable(false);

			// The task's type name is looked up in the shared type list to get the id the server
			// expects.
			reportTypeId = BaseApp.task_type.indexOf(taskModel.Type);
			sp_reportType.setSelection(reportTypeId);
			sp_reportType.setClickable(false);
		}
		else
		{
			taskId = 0;
			// The fetch runs on the executor; handler_getCustomerList fills the lists and
			// dismisses the dialog shown next.
			MyConstant.EXECUTOR_SERVICE.submit(new Runnable_getCustomerList());
			mProgressDialogGet = ProgressDialog.show(this,
					getResources().getText(R.string.app_wait),
					getResources().getText(R.string.getDataing), true, true);
			sp_report_customer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Position 0 is the "其他" entry, which maps to no customer.
					if (arg2 == 0)
					{
						Log.i("temp", "come here");
						customerId = 0;
					}
					else
					{
						str_customerName = list_customerName.get(arg2);
						// Names are shifted one place by "其他", so position 3 is the third
						// customer, whose id is at index 2.
						customerId = list_customerId.get(arg2 - 1);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
			sp_reportType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					reportTypeId = arg2;
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the attachments as they were.
		if (resultCode == RESULT_OK)
		{ 
			// Make sure the app's directory exists before any attachment file is handled.
			if (!MyConstant.WQT_FILE.exists())
			{
				MyConstant.WQT_FILE.mkdirs(); 
			}
			// 处理录音附件
			if (requestCode == MyConstant.RECORD)
			{ 
				hasSoundRecorder = data.getBooleanExtra("HasRecorder", false);
				if(hasSoundRecorder)
				{
					tablerow_record.setVisibility(View.VISIBLE);
					// The recording always has the fixed name under RECORD_DIRPATH; the play and
					// delete buttons work on this File.
					file_record = new File(MyConstant.RECORD_DIRPATH, MyConstant.recordName);
					uri_record = data.getParcelableExtra("recordUri");
					// The path taken from the recorder's URI is what gets uploaded.
					recordPath = uri_record.getPath();
				}
			}//end if 录音
			// 如果是本地图片
			if (requestCode == MyConstant.IMG)
			{
				if (data != null)
				{
					// The gallery returns a content URI; its file path is read from the MediaStore
					// DATA column.
					uri_localImg = data.getData(); 
					try
					{
						String[] proj =
						{
							MediaStore.Images.Media.DATA
						};
						Cursor actualimagecursor = managedQuery(uri_localImg, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst(); 
						// The upload uses this original file; the preview below decodes it at full
						// size.
						photoPath = actualimagecursor.getString(actual_image_column_index);
						Log.i("strResult", photoPath);
						File imgFile = new File(photoPath);
						imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile.getPath()));
						imageView.setVisibility(View.VISIBLE);
						tablerow_img.setVisibility(View.VISIBLE);
					}
					catch (Exception e)
					{
						// Any lookup failure is only logged, and the preview row stays hidden.
						Log.e("Exception", e.getMessage(), e);
					}
				}//end if data
			}//end if 本地图片

			// 拍照得到图片
			if (requestCode == MyConstant.CAPTURE)
			{ 
				// The preview uses the compressed copy, while photoPath takes the camera file's
				// path, set only now that a photo came back, and that path is what gets submitted.
				// The name is fixed; file_photo is null if the screen was recreated meanwhile.
				photoPath = MyConstant.PHOTOIMG_DIRPATH + MyConstant.photoName;
				file_photo = new File(photoPath);
				imageView.setImageBitmap(BitmapFactory.decodeFile(compressFile(file_photo).getPath()));
				imageView.setVisibility(View.VISIBLE);
				tablerow_img.setVisibility(View.VISIBLE);
			} // end 拍照得到图片
		} // end if 成功一切正常
	}// end onActivityResult()

	/** 图片压缩 */
	public File compressFile(File file)
	{  
		// Decodes the image in two passes: the first pass only measures it, and the second pass
		// subsamples it to roughly 320x240. The result is written as a JPEG copy, and the copy is
		// returned.
		Bitmap bitmap;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// With bounds-only decoding, only outWidth and outHeight are filled in; no pixels are
			// loaded.
			options.inJustDecodeBounds = true; 
			bitmap = BitmapFactory.decodeFile(file.getPath(), options); // 此时返回bm为空
			options.inJustDecodeBounds = false; 
			// Landscape images aim at 320x240 and portrait ones at 240x320. The larger ratio wins:
			// 3000x2000 gives ceil(9.375)=10 and ceil(8.33)=9, so the sample size is 10.
			if (options.outWidth > options.outHeight)
			{
				int widthRatio = (int) Math.ceil(options.outWidth / 320.0f);
				int heightRatio = (int) Math.ceil(options.outHeight / 240.0f);
				// An image already within the target keeps the default sample size and is decoded
				// at full size.
				if (widthRatio > 1 || heightRatio > 1)
				{
					if (widthRatio > heightRatio)
					{
						options.inSampleSize = widthRatio;
					}
					else
					{
						options.inSampleSize = heightRatio;
					}
				}
			} 
			else
			{
				int widthRatio = (int) Math.ceil(options.outWidth / 240.0f);
				int heightRatio = (int) Math.ceil(options.outHeight / 320.0f);
				if (widthRatio > 1 || heightRatio > 1)
				{
					if (widthRatio > heightRatio)
					{
						options.inSampleSize = widthRatio;
					}
					else
					{
						options.inSampleSize = heightRatio;
					}
				}
			}
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			System.out.println(w + "   " + h); 
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(bitmap); 
			new FileOperateTool();
			// The copy goes to the app's private data directory under the source file's name, so
			// each new photo replaces the previous copy.
			String path = "/data/data/com.peltera.wqt/";
			
			File newFile = new File(path + file.getName()); 
			try
			{
				FileOutputStream out = new FileOutputStream(newFile);
				// JPEG at quality 80; the stream is flushed and closed only when compress reports
				// success.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out))
				{
					out.flush();
					out.close();
				}
				try
				{
					bitmap.recycle();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// If an exception escapes to the outer catch, this is skipped and the caller gets the
			// original file back.
			if (newFile != null)
			{
				file = newFile;
			}
		}
		catch (Exception e)
		{
			
		}

		return file;
	}

	/**
	 * 销毁
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the player only if playback was ever started.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {

												public void onClick(View v)
												{
													// Trimming makes whitespace-only input count as
													// empty, which blocks the submit.
													str_reportTitle = et_reportTitle.getText()
															.toString().trim();
													str_reportContent = et_reportContent.getText()
															.toString().trim();
													if (str_reportTitle == null
															|| "".equals(str_reportTitle))
													{
														Toast.makeText(Report_writeActivity.this,
																"请填写汇报标题", Toast.LENGTH_SHORT)
																.show();
														et_reportTitle.requestFocus();
													}
													else if (str_reportContent == null
															|| "".equals(str_reportContent))
													{
														Toast.makeText(Report_writeActivity.this,
																"请填写汇报内容", Toast.LENGTH_SHORT)
																.show();
														et_reportContent.requestFocus();
													}
													else
													{
														mProgressDialogSend.show();
														// The runnable reads the activity's fields when it
														// runs, so the values just trimmed here are the ones
														// sent.
														MyConstant.EXECUTOR_SERVICE.execute(new SendDataRunnable());
													}
												}

											};

	/**
	 *  选择附件
	 */
	private View.OnClickListener	attachmentClick	= new View.OnClickListener() {

												public void onClick(View v)
												{
													// Any storage state but MEDIA_MOUNTED blocks attachments.
													if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
													{
														Toast.makeText(Report_writeActivity.this,
																"请插入SDcard", 5000).show();
													}
													else
													{
														switch (v.getId())
														{
															// 录音附件
															case R.id.report_imgbtn_record:
															{
																// The recorder's result comes back to
																// onActivityResult under MyConstant.RECORD.
																Intent intent_i = new Intent(
																		Report_writeActivity.this,
																		SoundRecorderActivity.class);
																startActivityForResult(intent_i, MyConstant.RECORD);
																break;
															}
															case R.id.report_imgbtn__photograph:// 照片附件
																// This fixed path is the same one the CAPTURE branch
																// of onActivityResult rebuilds to find the photo.
																file_photo = new File(MyConstant.PHOTOIMG_DIRPATH
																		+ MyConstant.photoName);
																Util_File.startCarmera(Report_writeActivity.this,
																		file_photo);
																break;
															case R.id.report_imgbtn_localPicture:
																Util_File.getPictureFromLocal(Report_writeActivity.this);
																break;
															case R.id.report_imgbtn__play:// 播放语音附件
																// Starts playback only when nothing is playing and
																// the recording file exists; otherwise the press
																// stops playback.
																if (!isPlay && file_record != null
																		&& file_record.exists())
																{
																	//创建MediaPlayer
																	if (mediaPlayer != null)
																	{
																		// Releases the previous player before a new one is
																		// created for the same URI.
																		mediaPlayer.release();
																	}
																	mediaPlayer = MediaPlayer.create(
																			Report_writeActivity.this,
																			uri_record);
																	// null when the recording cannot be prepared
																	if (mediaPlayer != null)
																	{
																		mediaPlayer.start();
																		isPlay = true;
																	}
																}
																else
																{
																	mediaPlayer.stop();
																	isPlay = false;
																}
																break;
															case R.id.report_imgbtn__delete:// 删除语音附件
																if (file_record != null)
																{
																	file_record.delete();
																	// Clearing the path keeps the deleted recording out
																	// of the submission.
																	recordPath = null;
																	tablerow_record
																			.setVisibility(View.GONE);
																	Toast
																			.makeText(
																					Report_writeActivity.this,
																					"删除成功", Toast.LENGTH_SHORT)
																			.show();
																}
																break;
															case R.id.report_imgbtn__imgdelete:// 删除图片附件
																if (photoPath != null)
																{
																	// a gallery picture leaves file_photo null
																	if (file_photo != null)
																	{
																		file_photo.delete();
																	}
																	// Clearing the path drops the picture from the
																	// submission; gallery pictures stay on disk.
																	photoPath = null;
																	tablerow_img
																			.setVisibility(View.GONE);
																	Toast
																			.makeText(
																					Report_writeActivity.this,
																					"删除成功", Toast.LENGTH_SHORT)
																			.show();
																}
																break;

														}// end switch
													}// end if
												}// end onClick
											};

	/**
	 * 发送提交数据
	 */

	class SendDataRunnable implements Runnable
	{

		public void run()
		{
			Message msg = sendDataHandler.obtainMessage();
			// Runs on the executor thread; the result is posted to sendDataHandler for the UI
			// thread.
			msg.obj = Server_report.Save_report(BaseApp.instance.getUserModel().UserId,
					taskId, customerId, reportTypeId, str_reportTitle,
					str_reportContent, photoPath, recordPath, statusId);
			sendDataHandler.sendMessage(msg);
		}
	}

	/**
	 * 获取客户信息Runnable
	 */
	class Runnable_getCustomerList implements Runnable
	{

		public void run()
		{
			try
			{
				Message msg = handler_getCustomerList.obtainMessage();
				msg.obj = Server_customer.GetCustomerModelSEList(BaseApp.instance.getUserModel().UserId);
				handler_getCustomerList.sendMessage(msg);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 发送数据Handler
	 */
	private Handler	sendDataHandler	= new Handler() {

										public void handleMessage(Message msg)
										{
											// The save call's result is expected to be a Boolean.
											boolean isSuccess = (Boolean) msg.obj;
											if (isSuccess)
											{
												Toast.makeText(Report_writeActivity.this,
														R.string.app_save_success,
														Toast.LENGTH_SHORT).show();
												mProgressDialogSend.dismiss();
												// On success, this screen closes, and the customer
												// visit screen closes too if one is still open.
												finish();
												if (CustomerVisitActivity.instance != null)
												{
													CustomerVisitActivity.instance.finish();
												}
											}
											else
											{
												Toast.makeText(Report_writeActivity.this,
														R.string.app_save_failure,
														Toast.LENGTH_SHORT).show();
												mProgressDialogSend.dismiss();
											}
										}
									};

	/**
	 * 获取客户名称ID Handler
	 */
	private Handler	handler_getCustomerList	= new Handler() {

												@SuppressWarnings("unchecked")
												public void handleMessage(Message msg)
												{
													// Replaces the list and rebuilds both parallel
													// lists, with the same index used for each customer.
													list_customer = (ArrayList<Model_customer>) msg.obj;
													list_customerName.clear(); 
													list_customerId.clear();
													for (int i = 0; i < list_customer.size(); i++)
													{
														String customerName = list_customer.get(i).customerName;
														// Names of 8 or more characters are cut to 7 plus
														// "...", so a 10-character name shows 7; a
														// 7-character name stays whole.
														if (customerName.length() >= 8)
														{
															customerName = customerName.substring(0, 7) + "...";// 限制客户名称
														}
														list_customerName.add(i, customerName); // 将对象形式的客户换成文字字符串
														list_customerId.add(i,
																list_customer.get(i).CustomerId);// 获取客户ID
													}
													// Added after the loop, so every name moves one
													// place ahead of its id.
													list_customerName.add(0, "其他"); 
													adapter_report_customer
															.notifyDataSetChanged();
													mProgressDialogGet.dismiss();
												}
											};

	@Override
	protected void setContentViewServer()
	{
		// Provides this screen's layout.
		setContentView(R.layout.report_write);
	}
}
