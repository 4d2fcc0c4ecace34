/*
 * onCreate points file_apk at updateWqt.apk under getFilesDir(), binds the views and starts a
 * download thread. file_apk must be set before that thread starts. The thread streams the response
 * into the file in chunks and reports each chunk as a what=0 message. At the end of the stream it
 * sends what=1; on any exception it sends what=2. handler_download handles these on the main
 * thread: what=0 updates progress, what=1 runs the signature check and opens the installer, and
 * what=2 shows a failure toast. The activity finishes after what=1 or what=2.
 */
package com.peltera.wqt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.wqt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads an APK to this app's private files with progress, so no other app can swap it after the
 * check. It offers it for install only if it carries this app's package name and signatures.
 */
public class UpdateApkActivity extends Activity {
	
	private TextView tv_show ;
	private ProgressBar progressBar_download ;
	
	private File file_apk;
	/**
	 * Running total of bytes written. It is changed only in handler_download, so only on the main
	 * thread.
	 */
	private int nowSize ;
	/**
	 * Taken from Content-Length. HttpEntity gives a negative value when the length is unknown.
	 */
	private int apkLength ;
	private Handler handler = new Handler();
	private Handler handler_download = new Handler()
	{
		public void handleMessage(Message msg)
		{
			progressBar_download.setMax(apkLength);
			if(msg.what == 0)
			{
				nowSize +=msg.arg1;
				progressBar_download.setProgress(nowSize);
				// Percent is computed only for a known length. The long cast keeps nowSize*100
				// from overflowing int above about 21 MB. For example, 250000*100/1000000 gives
				// 25.
				if(apkLength > 0)
					tv_show.setText("\u5df2\u4e0b\u8f7d"+(int)((long)nowSize*100/apkLength)+"%");
			}
			else if (msg.what  == 1)
			{
				if (isSignedLikeInstalledApp(file_apk))
				{
					// Readable for the installer; only this app can write it.
					file_apk.setReadable(true, false);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file_apk),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
				else
				{
					// An APK that fails the check is removed, and no install screen is opened.
					file_apk.delete();
				}
				finish();
			}
			else if (msg.what == 2)
			{
				Toast.makeText(UpdateApkActivity.this, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	private boolean isSignedLikeInstalledApp(File apk)
	{
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// All of these must hold: the archive parses, it has at least one signature, its
			// package name matches, and its signature array equals the installed one element by
			// element, in order.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	private void doNewVersionUpdate()
	{
		new Thread()
		{
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet("http://download.example/wqt.apk");
				HttpEntity entity ;
				try {
					HttpResponse response = client.execute(get);
					entity = response.getEntity();
					InputStream is = entity.getContent();
					apkLength= (int)entity.getContentLength();
					file_apk.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file_apk) ;
					if(is!=null)
					{
						byte[] buffer = new byte [4096];
						int length = 0 ;
						// Each chunk is reported with its own byte count, so the percentage
						// advances chunk by chunk.
						while((length=is.read(buffer))!=-1)
						{
							fos.write(buffer, 0, length);
							Message msg = handler_download.obtainMessage(0);
							msg.arg1 = length ;
							handler_download.sendMessage(msg);
						}
						Message msg_finish = handler_download.obtainMessage(1);
						handler_download.sendMessage(msg_finish);
					}
					fos.flush();
					if(fos != null)
						fos.close();	
					
				} catch (Exception e) {					
					e.printStackTrace();
					// Network, stream and file errors all end the download the same way, with
					// what=2.
					handler_download.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_apk);
		Toast.makeText(this, R.string.downloadApk, Toast.LENGTH_LONG).show();
		
		dataInit();
		viewInit();
		
		doNewVersionUpdate();
	}
	
	
	private void viewInit()
	{
		tv_show = (TextView)findViewById(R.id.update_apk_tv_show);
		progressBar_download = (ProgressBar)findViewById(R.id.progressBar1);
	
	}
	
	private void dataInit()
	{		
		file_apk = new File(getFilesDir(), "updateWqt.apk");
		
	}
	
}
