/*
 * Downloads one image on its own thread, keeping at most four image downloads running at once. A
 * run claims a slot in a shared table keyed by the MD5 of its URL, or is parked in a waiting table
 * when the slots are full. The image is streamed to a temporary file and moved onto the save path
 * only if it decodes to a positive size. A broadcast with the URL then announces the end of the
 * run, and deleteTask frees the slot and starts one waiting task.
 */
package com.alnora.bjbj.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.happytour.utils.DebugTool;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class NewImageDownloadRunnable implements Runnable {
	private final String downUrl;
	private final String savePath;

	// 最大下载任务数量
	public final static int maxDownTask = 4;

	private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
	private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();
	
	/**
	 * Drops every waiting task without starting it; running downloads are unaffected.
	 */
	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	public static synchronized void deleteTask(String downUrl) {
		String url = MD5Util.getStringMd5(downUrl);

		if (currentTask.containsKey(url)) {
			Log.e("newTest1", "删除下载任务:" + downUrl);
			currentTask.remove(url);
		}
		// 将其他内容添加到线程中
		if (inDownTask.size() > 0) {
			// Picks the first entry in HashMap iteration order, not the oldest; the new thread
			// claims its own slot in run and may be queued again.
			String k = "";
			DownImageObject bo = null;
			for (Map.Entry<String, DownImageObject> entry : inDownTask.entrySet()) {
				k = entry.getKey();
				bo = entry.getValue();
				break;
			}

			inDownTask.remove(k);
			Log.e("newTest1", "添加等待下载任务:" + bo.getUrl());
			Thread t = new Thread(new NewImageDownloadRunnable(bo.downUrl,bo.savePath));
			t.start();
		}
	}
	
	/**
	 * 打开 任务
	 * */
	public static synchronized boolean addcurrentTask(DownImageObject bo) {
		// Keys on the MD5 of bo.downUrl, the same string deleteTask later hashes; a URL already
		// running returns false without being queued.
		boolean result = false;
		if (bo == null)
			return result;

		// Strict less-than keeps at most maxDownTask (4) running image downloads.
		if(currentTask.size() < maxDownTask){
			String url = MD5Util.getStringMd5(bo.downUrl);
			if (!currentTask.containsKey(url)) {
				Log.e("newTest1", "添加图片下载任务:" + bo.downUrl);
				currentTask.put(url, bo);
				result = true;
			}
		}else{
			addinDownTask(bo);
		}
		return result;
	}
	
	public static synchronized boolean addinDownTask(DownImageObject bo) {
		boolean result = false;
		if (bo == null)
			return result;

		String url = MD5Util.getStringMd5(bo.downUrl);
		if (!inDownTask.containsKey(url)) {
			Log.e("newTest1", "图片准备下载任务:" + bo.downUrl);
			inDownTask.put(url, bo);
			result = true;
		}
		return result;
	}
	
	public NewImageDownloadRunnable(String downUrl, String savePath) {
		this.downUrl = downUrl;
		this.savePath = savePath;
	}

	@Override
	public void run() {

		DownImageObject bo = new DownImageObject();
		
		bo.downUrl = downUrl;
		bo.savePath = savePath;
		
		if (!addcurrentTask(bo)) {
			Log.e("newTest1", "下载任务等待中...");
			return;
		}

		String tmpath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
		MyApp.saveLog(MyApp.getTimeShort()+ "   开始图片下载  " +tmpath ,"Logzzy1.txt");
		File file = new File(tmpath);
		InputStream inputStream = null;
		OutputStream os = null;
		boolean isDown = false;
		try {
			if (file.exists()) {
				file.delete();
			}
			URL url = new URL(downUrl);
			URLConnection con = url.openConnection();

			inputStream = con.getInputStream();
			int len = 0;
			byte[] bs = new byte[1024];
			os = new FileOutputStream(file);
			while ((len = inputStream.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			isDown = true;
		} catch (Exception e) {
			e.printStackTrace();
			MyApp.saveLog(MyApp.getTimeShort()+ "  图片下载错误：  " +e.getMessage() ,"Logzzy1.txt");
		}finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		if (isDown) {
			// 图片是否下载成功
			Log.e("test", "@@@@检查图片下载是否成功  "+ savePath);
			BitmapFactory.Options opts = new BitmapFactory.Options(); 
			// Decodes only the header: no pixels are allocated, but outWidth and outHeight are
			// filled when the file is an image.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tmpath, opts);
			// A file that fails to decode leaves a non-positive size and stays at the temp path;
			// savePath is not touched.
			if(opts.outWidth > 0 && opts.outHeight > 0){
				MyApp.saveLog(MyApp.getTimeShort()+ "  图片下载成功复制到目录 ：  " +savePath ,"Logzzy1.txt");
				file.renameTo(new File(savePath));
			}
			DebugTool.getElapseTime("下载成功 downUrl="+downUrl);
		}

		// Sent whether the download and check succeeded or not, and before deleteTask, so the task
		// still counts as running when the broadcast goes out.
		Intent mIntent = new Intent(NewImageDownAction);
		mIntent.putExtra(NewImageDownActionUrl, downUrl);
		MyApp.getInstance().sendBroadcast(mIntent);

		// 本次任务结束,删除并接下一个下载任务
		deleteTask(downUrl);
	}

	public static final String NewImageDownActionUrl = "NewImageDownActionUrl";
	public static final String NewImageDownAction = "NewImageDownAction";
}
