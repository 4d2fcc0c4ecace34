/*
 * Shows a single report that the launching intent passes as a serialized Model_report, and can
 * play the report's sound recording. onCreate runs four steps in a fixed order, because each step
 * needs the one before it: the model is read, the header is set up, the views are found, and then
 * the views are filled. A sound URL or image URL containing "http" reveals the sound button or the
 * image view. Tapping the sound button shows a spinner and downloads the recording to a fixed file
 * on a worker thread. handler_getRecord then runs on the main thread and starts or stops playback,
 * and onDestroy releases the player.
 */
package com.peltera.wqt.activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.imgcache.ImageLoader;
import com.peltera.wqt.model.Model_report;
import com.peltera.wqt.util.MyConstant;
import com.peltera.wqt.util.Util_File;

import java.io.File;

public class ReportHistoryDetailsActivity extends AbstractHeadActivity
{
	/**
	 * Read once in dataInit; every text and URL shown on screen comes from this object.
	 */
	private Model_report reportModel;
	private ProgressDialog mProgressDialog_getRecord;
	/**
	 * Every tap resolves to the same path under external storage, so each download overwrites the
	 * previous recording.
	 */
	private File file_record;
	private MediaPlayer mediaPlayer;
	private TextView tv_title, tv_time, tv_type, tv_customer, tv_salesman, tv_content;
	private ImageView imgview_picture;
	private ImageButton imgbtn_sound;
	/**
	 * Set to true only after playback actually starts and to false after a stop; it decides
	 * whether the next finished download starts playback or stops it.
	 */
	private boolean isPlay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataInit();
		headLayoutInit();
		mainViewInit();
		setMainView();
	}

	private void dataInit()
	{
		Bundle extras = getIntent().getExtras();
		// The key is the class's simple name, the same key the two list screens below use when
		// they put the report into the bundle.
		reportModel = (Model_report) extras.getSerializable(Model_report.class.getSimpleName());
	}

	private void headLayoutInit()
	{
		textview_title.setText(R.string.report_details);
		bt_left.setText(R.string.app_back);
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void mainViewInit()
	{
		tv_title = (TextView) findViewById(R.id.report_item_details_title);
		tv_time = (TextView) findViewById(R.id.report_item_details_time);
		tv_type = (TextView) findViewById(R.id.report_item_details_type);
		tv_customer = (TextView) findViewById(R.id.report_item_details_customer);
		tv_salesman = (TextView) findViewById(R.id.report_item_details_salesman);
		tv_content = (TextView) findViewById(R.id.report_item_details_content);
		imgview_picture = (ImageView) findViewById(R.id.report_item_details_img);
		imgbtn_sound = (ImageButton) findViewById(R.id.report_item_details_sound);
	}

	private void setMainView()
	{
		tv_title.setText(reportModel.ReportTittle);
		tv_time.setText(reportModel.reportTime);
		tv_type.setText(reportModel.reportType);
		tv_customer.setText(reportModel.ReportCustomer);
		tv_salesman.setText(reportModel.salesman);
		tv_content.setText(reportModel.ReportContent);
		// Only a non-null address containing "http" makes the sound button visible and wires its
		// click listener.
		if (reportModel.soundRecordUrl != null && reportModel.soundRecordUrl.contains("http"))
		{
			imgbtn_sound.setVisibility(View.VISIBLE);
			imgbtn_sound.setOnClickListener(clickListener);
		}
		if (reportModel.imageUrl != null && reportModel.imageUrl.contains("http"))
		{
			imgview_picture.setVisibility(View.VISIBLE);
			ImageLoader mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(reportModel.imageUrl, imgview_picture, false);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.report_item_details_sound:
				// A new dialog is made on each tap, and the field keeps the latest one so the
				// handler dismisses the dialog that is actually showing.
				mProgressDialog_getRecord = new ProgressDialog(ReportHistoryDetailsActivity.this);
				mProgressDialog_getRecord.setMessage(getResources().getText(R.string.get_record));
				mProgressDialog_getRecord.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog_getRecord.setCancelable(true);
				mProgressDialog_getRecord.show();
				file_record = new File(Environment.getExternalStorageDirectory(), MyConstant.RECORDPATH);
				// The download runs on a worker thread; handler_getRecord plays when it is done.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Util_File.saveFileToLocalFromServer(reportModel.soundRecordUrl, file_record);
						handler_getRecord.sendEmptyMessage(0);
					}
				}).start();
				break;
			default:
				break;
			}

		}
	};

	private Handler handler_getRecord = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is dismissed before the finishing check, so it is closed even when
			// nothing will play.
			mProgressDialog_getRecord.dismiss();
			// Left while the download ran: nothing plays.
			if (isFinishing())
			{
				return;
			}
			if (!isPlay && file_record != null && file_record.exists())
			{
				// The previous player is released before a new one replaces it, so its resources
				// are not held by an unreachable object.
				if (mediaPlayer != null)
				{
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(ReportHistoryDetailsActivity.this, Uri.fromFile(file_record));
				// null when the file cannot be prepared
				if (mediaPlayer != null)
				{
					mediaPlayer.start();
					isPlay = true;
				}
			} else
			{
				// Reached when already playing or when the file is missing. For example, the first
				// tap plays and sets isPlay to true; the second tap downloads again and then stops
				// playback.
				if (mediaPlayer != null)
				{
					mediaPlayer.stop();
				}
				isPlay = false;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The player is stopped and released here so playback does not continue after the screen
		// is gone.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	@Override
	protected void setContentViewServer()
	{

		setContentView(R.layout.report_item_details);

	}

}
