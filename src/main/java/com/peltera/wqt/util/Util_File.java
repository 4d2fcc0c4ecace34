/*
 * File helpers for the photo and upload flows: reading a file into unwrapped Base64 text, starting
 * the camera or gallery picker whose results come back under MyConstant.CAPTURE and
 * MyConstant.IMG, and a blocking HTTP download into a file. copy is the shared stream loop, also
 * used by Util_webService.
 */
package com.peltera.wqt.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util_File {

	/**
	 * 读取文件内容，转为 Base64 文本作为参数上传；读取失败返回 null
	 */
	public static String fisToStr(String path) {
		try {
			// The whole file is held in memory, and Base64 grows it by a third, e.g. a 3000-byte
			// photo becomes 4000 characters.
			FileInputStream fis = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(fis, bytes);
			fis.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 拍照，照片存到 file，结果以 MyConstant.CAPTURE 返回 */
	public static void startCarmera(Activity activity, File file) {
		// The parent folder is created first so the camera has a place to write; the photo arrives
		// later through onActivityResult.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, MyConstant.CAPTURE);
	}

	/** 从相册选图，结果以 MyConstant.IMG 返回 */
	public static void getPictureFromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, MyConstant.IMG);
	}

	/** 把服务器上的文件下载到 dest（同步） */
	public static void saveFileToLocalFromServer(String url, File dest) {
		// Runs on the calling thread; errors are printed, not passed back.
		try {
			dest.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(dest);
			copy(in, out);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at end of stream; each chunk of up to 4096 bytes is written as it
		// comes, and neither stream is closed here.
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}
}
