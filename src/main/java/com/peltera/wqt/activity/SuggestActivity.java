/*
 * Collects a feedback title and text, with an optional voice recording and an optional photo, and
 * submits them to the server. Attachments come back through onActivityResult: the recorder screen
 * returns a flag and a Uri, the gallery returns a content Uri that is resolved to a file path, and
 * the camera writes to a fixed path. recordPath and photoPath hold the chosen attachment paths,
 * with null meaning none. SendDataRunnable reads them on an executor thread, and its Boolean
 * result returns to sendDataHandler on the main thread, which shows a message and then closes the
 * screen or stays open. The bottom submit button and the header submit button share one listener,
 * which checks the text fields first.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.Toast;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.serverInterface.Server_report;
import com.peltera.wqt.service.FileOperateTool;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_File;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class SuggestActivity extends AbstractHeadActivity {
	private boolean hasSoundRecorder=false;
	private EditText et_title,et_content;
	private Uri uri_localImg,uri_record;
	private JSONObject jsonObject;
	/**
	 * recordPath and photoPath go to the upload as they are; the delete buttons reset them to null
	 * to drop an attachment.
	 */
	private String str_title,str_content,recordPath,photoPath;
	private TableRow tablerow_record,tablerow_img;
	private ImageButton imgbtn_photo,imgbtn_pictures,imgbtn_record,imgbtn_play,imgbtn_delete,imgbtn_imgdelete;
	private File file_photo,file_record;
	private ImageView imageView;
	private Button btn_submit;
	private MediaPlayer mediaPlayer;
	/**
	 * Set when the play button starts a player, and cleared only by the next press of that button.
	 */
	private boolean isPlay;
	// 发送数据对话框
	private ProgressDialog mProgressDialogSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//头部布局初始化
		headLayoutInit();
		
		//主布局控件初始化
		mainViewInit();
	}

	private void mainViewInit() {
		// 发送数据对话框初始化
		mProgressDialogSend = new ProgressDialog(this);// 发送数据对话框初始化
		mProgressDialogSend.setMessage(getResources().getText(R.string.sendDataing));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancelable, so back can dismiss the dialog while the upload thread keeps running, and
		// its result is still handled.
		mProgressDialogSend.setCancelable(true);
		
		tablerow_record=(TableRow) findViewById(R.id.suggest_tablerow_record);
		tablerow_img=(TableRow) findViewById(R.id.suggest_tablerow_img);
		
		et_title=(EditText) findViewById(R.id.suggest_et_title);
		et_content=(EditText) findViewById(R.id.suggest_et_content);
		
		imgbtn_photo=(ImageButton) findViewById(R.id.suggest_imgbtn__photograph);
		imgbtn_pictures=(ImageButton) findViewById(R.id.suggest_imgbtn_localPicture);
		imgbtn_record=(ImageButton) findViewById(R.id.suggest_imgbtn_record);
		imgbtn_play=(ImageButton) findViewById(R.id.suggest_imgbtn__play);
		imgbtn_delete=(ImageButton) findViewById(R.id.suggest_imgbtn__delete);
		imgbtn_imgdelete=(ImageButton) findViewById(R.id.suggest_imgbtn__imgdelete);
		imageView=(ImageView) findViewById(R.id.suggest_imgview);
		btn_submit=(Button) findViewById(R.id.suggest_btn_submit);
		
		imgbtn_record.setOnClickListener(attachmentClick);
		imgbtn_photo.setOnClickListener(attachmentClick);
		imgbtn_pictures.setOnClickListener(attachmentClick);
		imgbtn_play.setOnClickListener(attachmentClick);
		imgbtn_delete.setOnClickListener(attachmentClick);
		imgbtn_imgdelete.setOnClickListener(attachmentClick);
		
		btn_submit.getPaint().setFakeBoldText(true);
		btn_submit.setOnClickListener(clickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled camera, gallery or recorder
		// leaves earlier attachments as they were.
		if (resultCode == RESULT_OK) {
			// 判断文件夹是否存在
			if (!MyConstant.WQT_FILE.exists()) {
				MyConstant.WQT_FILE.mkdirs();
			}

			// 录音
			if (requestCode == MyConstant.RECORD) {
				// The recorder returns its own launching intent with HasRecorder and recordUri.
				// file_record is rebuilt from the same fixed directory and name the recorder wrote
				// to.
				hasSoundRecorder=data.getBooleanExtra("HasRecorder", false);
				if (hasSoundRecorder) {
					tablerow_record.setVisibility(View.VISIBLE);
					
					file_record=new File(MyConstant.RECORD_DIRPATH, MyConstant.recordName);
					uri_record=data.getParcelableExtra("recordUri");
					recordPath=uri_record.getPath();
				}
			}
			
			if (requestCode == MyConstant.IMG && data !=null) {
				Bitmap bt;
				uri_localImg=data.getData();
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					// The gallery returns a content Uri, so its DATA column is queried for the
					// file path the upload needs. Any failure is logged, and the preview is then
					// not shown.
					Cursor actualimagecursor = managedQuery(uri_localImg, proj, null,null, null);
					int actual_image_column_index = actualimagecursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					photoPath = actualimagecursor.getString(actual_image_column_index);
					Log.i("strResult", photoPath);
					File imgFile = new File(photoPath);
					bt = BitmapFactory.decodeFile(imgFile.getPath());
					imageView.setImageBitmap(bt);
					imageView.setVisibility(View.VISIBLE);
					tablerow_img.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					Log.e("Exception", ex.getMessage(), ex);
				}
			}
			
			// 相机拍照
			if (requestCode == MyConstant.CAPTURE) {
				// Set only now that the camera wrote the photo (file_photo is null again if this
				// screen was recreated meanwhile). Only the preview uses the compressed copy;
				// photoPath names the original file that gets uploaded.
				file_photo = new File(MyConstant.PHOTOIMG_DIRPATH + MyConstant.photoName);
				photoPath = file_photo.getPath();
				imageView.setImageBitmap(BitmapFactory.decodeFile(compressFile(file_photo).getPath()));
				imageView.setVisibility(View.VISIBLE);
				tablerow_img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Makes a small preview copy. The first decode only reads the size. inSampleSize is then
	 * chosen to fit about 320x240 for landscape, or 240x320 for portrait and square images. The
	 * result is re-encoded as JPEG at quality 80 into the app's data directory under the same file
	 * name.
	 */
	public File compressFile(File file) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;// 获取原图大小，但是不返回图片
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inJustDecodeBounds = false;
			if (opts.outWidth > opts.outHeight) {
				// For example, a 4000x3000 photo gives ceil(12.5)=13 on both sides, so
				// inSampleSize is 13. A 1080x1920 photo takes the other branch and gives 5 and 6,
				// so inSampleSize is 6. The larger factor wins so that both sides fit.
				int widthScale = (int) Math.ceil(opts.outWidth / 320f);
				int heightScale = (int) Math.ceil(opts.outHeight / 240f);
				// When both factors are 1 the image already fits and inSampleSize keeps its
				// default.
				if (widthScale > 1 || heightScale > 1) {
					if (widthScale > heightScale) {
						opts.inSampleSize = widthScale;
					} else {
						opts.inSampleSize = heightScale;
					}
				}
			} else {
				int widthScale = (int) Math.ceil(opts.outWidth / 240f);
				int heightScale = (int) Math.ceil(opts.outHeight / 320f);
				if (widthScale > 1 || heightScale > 1) {
					if (widthScale > heightScale) {
						opts.inSampleSize = widthScale;
					} else {
						opts.inSampleSize = heightScale;
					}
				}
			}
			Bitmap bm = BitmapFactory.decodeFile(file.getPath(), opts);
			int bWidth = bm.getWidth();
			int bHeight = bm.getHeight();
			System.out.println(bWidth + "   " + bHeight);
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(bm);
			File newFile = null;
			new FileOperateTool();
			// 应用私有数据目录
			String path = "/data/data/com.peltera.wqt/";
			newFile = new File(path + file.getName());
			try {
				FileOutputStream out = new FileOutputStream(newFile);
				// 把位图输出到指定的文件中
				if (bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					out.flush();
					out.close();
				}
				try {

					bm.recycle();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Once the copy's path is built it becomes the result. An exception that escapes the
			// inner catches reaches the outer catch, which returns the original file unchanged.
			if (newFile != null) {
				file = newFile;
			}

		} catch (Exception e) {
		}
		return file;
	}

	// 发送数据 handler
	private Handler sendDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// msg.obj carries the Boolean from Advise_Add. On failure the screen and its inputs
			// stay, so the user can submit again.
			boolean isSuccess = (Boolean) msg.obj;
			
			// 表示发送成功
			if (isSuccess) {
				Toast.makeText(SuggestActivity.this, R.string.app_save_success, Toast.LENGTH_SHORT).show();
				mProgressDialogSend.dismiss();
				finish();
			} else {
				Toast.makeText(SuggestActivity.this, R.string.app_save_failure, Toast.LENGTH_SHORT).show();
				mProgressDialogSend.dismiss();
			}
		}
	};
	
	
	private View.OnClickListener clickListener= new View.OnClickListener() {
		
		public void onClick(View v) {
			
			str_title=et_title.getText().toString().trim();
			str_content=et_content.getText().toString().trim();
			
			// The title is checked before the content, so only the first empty field is reported
			// and focused.
			if(str_title==null||"".equals(str_title)){
				Toast.makeText(SuggestActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
				et_title.requestFocus();
			}else if(str_content == null || "".equals(str_content)){
				Toast.makeText(SuggestActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
				et_content.requestFocus();
			}else {
				// A new object is built on each submit, holding only user id, title and
				// description; attachments travel separately as file paths.
				jsonObject=new JSONObject();
				
				try {
					jsonObject.put("UserId",BaseApp.instance.getUserModel().UserId);
					jsonObject.put("Title",str_title);
					jsonObject.put("Description",str_content);
				} catch (JSONException e) {
				}
				
				//显示发送等待对话框
				mProgressDialogSend.show();
				//开启发送线程
				MyConstant.EXECUTOR_SERVICE.execute(new SendDataRunnable());
			}
		}
	};
	
	// 发送数据子线程
	class SendDataRunnable implements Runnable {

		@Override
		public void run() {

			// 获取消息
			Message msg = sendDataHandler.obtainMessage();
			// Runs and blocks on the executor thread; jsonObject, recordPath and photoPath are
			// read at the moment this line runs.
			boolean succ = Server_report.Advise_Add(jsonObject.toString(), recordPath, photoPath);
			// 发送消息
			msg.obj = succ;
			sendDataHandler.sendMessage(msg);
		}
	}
	
	private View.OnClickListener attachmentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Attachments need mounted storage; any other state asks for the card.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(SuggestActivity.this, "请插入SDcard", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent_i;
				
				switch (v.getId()) {
				case R.id.suggest_imgbtn_record:
					// 录音按钮
					intent_i=new Intent(SuggestActivity.this,SoundRecorderActivity.class);
					startActivityForResult(intent_i, MyConstant.RECORD);
					break;
					
				case R.id.suggest_imgbtn__photograph:
					// 拍照按钮
					file_photo = new File(MyConstant.PHOTOIMG_DIRPATH + MyConstant.photoName);
					Util_File.startCarmera(SuggestActivity.this, file_photo);
					break;
					
				case R.id.suggest_imgbtn_localPicture:
					// 本地图片
					Util_File.getPictureFromLocal(SuggestActivity.this);
					break;
					
				case R.id.suggest_imgbtn__play:
					// 播放录音
					if (!isPlay && (file_record != null && file_record.exists())) {
						mediaPlayer= MediaPlayer.create(SuggestActivity.this,uri_record);
						// null when the recording cannot be prepared
						if (mediaPlayer != null) {
							mediaPlayer.start();
							isPlay=true;
						}
					}else {
						mediaPlayer.stop();
						mediaPlayer.release();
						isPlay=false;
					}
					break;
					
				case R.id.suggest_imgbtn__delete:
					//删除录音
					if (file_record!=null) {
						file_record.delete();
						recordPath=null;
						tablerow_record.setVisibility(View.GONE);
						Toast.makeText(SuggestActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.suggest_imgbtn__imgdelete:
					//删除图片
					if (photoPath!=null) {
						// A gallery picture is left in place; only the camera's own photo is deleted.
						if (file_photo!=null) file_photo.delete();
						// Clearing photoPath leaves the upload without a picture, whichever source
						// it came from.
						photoPath = null;
						tablerow_img.setVisibility(View.GONE);
						Toast.makeText(SuggestActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}			
			}
		}
	};

	
	private void headLayoutInit() {
		// 标题
		textview_title.setText(R.string.app_suggest);

		// 返回按钮
		bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 提交按钮
		bt_right.setText(R.string.submit);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a player still playing (or played to its end) when the screen closes.
		if (isPlay) {
			mediaPlayer.release();
		}
	}

	@Override
	protected void setContentViewServer() {
		//Main视图初始化
		setContentView(R.layout.suggest);		
	}

}
