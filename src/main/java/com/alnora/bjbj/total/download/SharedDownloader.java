/*
 * Downloads one file over HTTP on a background thread and reports progress, success or pause
 * through broadcasts with the DOWNLOAD_ACTION action. It can resume a download from a ".cfg" file
 * saved next to the target. download() reads that file and builds the thread, and startDownload()
 * must be called after it to run that thread. pauseThis() sets a flag that the read loop checks
 * after each buffer. On pause or error the thread saves the resume point, and on success it
 * deletes the ".cfg" file.
 */
package com.alnora.bjbj.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
下载类（多线程）
 */
public class SharedDownloader {
	/**
	 * These are the values of the "action" extra in each broadcast; the name extra tells receivers
	 * which file it refers to.
	 */
	public final static int DOWNLOAD_PROGRESS=1;
	public final static int DOWNLOAD_SUCCESS=2;
	public final static int DOWNLOAD_PAUSE=3;
	public final static String DOWNLOAD_ACTION="SharedDownloader";

	/**
	 * The read loop sends a progress broadcast only when more than this many milliseconds have
	 * passed since the last one.
	 */
	private int progress_update_time = 2000;//发送广播时间间隔（以毫秒为单位）
	private Context context;
	private String defaultSavePath;//默认保存目录
	public int READ_TIMEOUT=8000;		//下载读取超时
	public int CONNECT_TIMEOUT=8000;	//下载连接超时

	/**
	 * @param context
	 *            传入上下文 SharedDownloader
	 */
	public SharedDownloader(Context context) {
		this.context = context;
		// The directory is created with mkdir, so only its last level is made.
		defaultSavePath = Environment.getExternalStorageDirectory().toString()+"/Download";
		File path = new File(defaultSavePath);
		if(!path.exists() || !path.isDirectory()){
			path.mkdir();
		}
	}
	/**
	 * This is null until download() builds it, so startDownload() depends on download() being
	 * called first.
	 */
	private Thread downloadThread;

	/**
	 * 暂停当前 线程的下载 （控制监听回调）
	 */
	private boolean isPauseThis=false;
	/**
	 * The running thread checks the flag after each buffer and resets it to false when it ends
	 * without success.
	 */
	public void pauseThis(){
		Log.e("tracer",this.getClass().getSimpleName()+"pauseThis");
		isPauseThis=true;
	}
	/**
	 * 是否已经点击下载（下载监听回调）
	 */
	public boolean isStartDownload=false;
	/**
	 * 设置默认保存目录
	 * @param newSavePath 保存目录
	 */
	public void setDefaultSavePath(String newSavePath){
		// A null path keeps the current default; only the last path level is created.
		if(newSavePath!=null){
			File file = new File(newSavePath);
			if(!file.exists() || !file.isDirectory())file.mkdir(); //判断是不是文件夹 ，不存在则创建文件夹
			defaultSavePath=newSavePath;
		}
	}

	/**
	 * 下载文件
	 * @param downloadURL 下载地址
	 * @param savePath 存放目录
	 * @param name 文件名称
	 */
	public void download(String downloadURL,String savePath,String name){
		if(savePath!=null){
			File file = new File(savePath);
			if(!file.exists() || !file.isDirectory())file.mkdir();
		} else savePath=defaultSavePath;
		final File saveFile = new File(savePath + "/" + name);
		// The resume point is kept in a sidecar file named after the target, for example
		// "a.mp3.cfg".
		File saveCFGFile = new File(saveFile.getPath() + ".cfg");
		final String finalSavePath = savePath;
		boolean needContinue=false;
		long continueLength=0;
		long allLength=0;
		// Only the third and fourth lines are used, as the total length and the bytes already
		// saved. A missing, too short or unreadable file leaves needContinue false. Resuming needs
		// both values above 0: with "length=5000" and "now=3800", the download continues from byte
		// 3800.
		if(saveCFGFile.exists() && saveCFGFile.isFile()){
			try {
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					FileInputStream fileInputStream = new FileInputStream(saveCFGFile);
					byte[] buffer = new byte[1024];
					int len;
					while((len=fileInputStream.read(buffer))!=-1) {
						byteArrayOutputStream.write(buffer, 0, len);
						byteArrayOutputStream.flush();
					}
					fileInputStream.close();
				 	String cfg=byteArrayOutputStream.toString();
				 	byteArrayOutputStream.close();
				 	//【osFile】file=asb.pic\r\n【osPath】path=/sdcard/DowRoadLoader\r\n【lLength】length=123456\r\n【lNow】now=123456\r\n
				 	String[] data=cfg.split("\r\n");
					long oldLength = Long.parseLong(data[2].replace("length=",""));
					long oldDownloadLength = Long.parseLong(data[3].replace("now=",""));
					if(oldLength>0 && oldDownloadLength>0){
						needContinue=true;
						continueLength=oldDownloadLength;
						allLength=oldLength;
					}
			}catch (FileNotFoundException e){

			}catch (IOException|ArrayIndexOutOfBoundsException e){

			}
		}
		// Without a valid resume point any partial file is removed, because the output below is
		// opened in append mode on a 206 answer.
		if(!needContinue){
			Log.e("needContinue", "判断为重新下载 删除部分文件");
			saveFile.delete();
		}
		// These copies exist because the anonymous Runnable can capture only final or effectively
		// final locals.
		final boolean finalNeedContinue = needContinue;
		final long finalContinueLength = continueLength;
		final long finalAllLength = allLength;
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream saveFileOS = null,cfgOS = null;//创建的文件，和储存文件配置的文件
				HttpURLConnection httpURLConnection = null;
				boolean isDownloadSuccess =false;
				// This starts as the old resume point, so a failure before any byte arrives writes
				// back the same offset.
				byte[] cfg = getCFG(finalSavePath,saveFile.toString(),finalAllLength,finalContinueLength).getBytes();
				try {
					// The file is opened without append, so the old content is erased right away.
					// It is written again only in the finally block when the download does not
					// succeed.
					cfgOS =new FileOutputStream(saveCFGFile,false);
					URL downloadUrl = new URL(downloadURL);
					httpURLConnection = (HttpURLConnection) downloadUrl.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
					httpURLConnection.setReadTimeout(READ_TIMEOUT);
					if(finalNeedContinue){//如果需要继续
						Log.e("tracer","选择从当前进度开始下载");
						// A 206 answer holds only the remaining bytes, which the write below appends
						// to the partial file; a 200 answer holds the whole file, which replaces it.
						httpURLConnection.addRequestProperty("Range", "bytes="+finalContinueLength+"-");
					}
					httpURLConnection.connect();
					int respCode=httpURLConnection.getResponseCode();
					Log.e("tracer","respCode:"+respCode);
					// Any other code, for example 404 or 416, goes to the failure path, which
					// saves the resume point and sends DOWNLOAD_PAUSE.
					if(respCode!=HttpURLConnection.HTTP_OK && respCode!=HttpURLConnection.HTTP_PARTIAL){
						throw new Exception();
					}
					// A server may ignore the Range header and answer 200. In that case the offset
					// is 0 and the file is overwritten from the start.
					long resumedLength = respCode==HttpURLConnection.HTTP_PARTIAL ? finalContinueLength : 0;
					saveFileOS = new FileOutputStream(saveFile,resumedLength>0);
					// With a range answer this is the length of the remaining part only, so "all"
					// adds the resumed offset, e.g. 3800 + 1200 = 5000.
					long length = httpURLConnection.getContentLength();
					// getContentLength() returns -1 when the server sends no length, so "all" can
					// then be smaller than "now".
					InputStream inputStream = httpURLConnection.getInputStream();
					byte[] buffer = new byte[1024];
					int len;
					// This counts only the bytes of the current session; the resumed offset is
					// added whenever a total is reported.
					int nowLength=0;
					long lastUpdateMillis=System.currentTimeMillis();
					// The first broadcast goes out before any byte is read, so receivers see the
					// starting offset at once.
					Intent intent = new Intent();
					intent.setAction(DOWNLOAD_ACTION);
					intent.putExtra("action",DOWNLOAD_PROGRESS);
					intent.putExtra("name", name.toString());
					intent.putExtra("all",length+resumedLength);
					intent.putExtra("now",nowLength+resumedLength);
					context.sendBroadcast(intent);
					// The pause flag is checked after a buffer is read but before it is written,
					// so the bytes in that buffer are dropped and the resume point does not
					// include them.
					while((len=inputStream.read(buffer))!=-1){
						//检测是否需要终止下载线程
						if(isPauseThis){
							break;
						}
						nowLength += len;
						saveFileOS.write(buffer,0,len);
						saveFileOS.flush();
						// The snapshot is rebuilt in memory after every write and reaches disk
						// only in the finally block if the download fails.
						cfg = getCFG(finalSavePath,saveFile.toString(),length,nowLength+resumedLength).getBytes();
						//每隔 progress_update_time 毫秒发送一条进度广播
						if(System.currentTimeMillis()-lastUpdateMillis>progress_update_time){
							Intent intent2 = new Intent();
							intent2.setAction(DOWNLOAD_ACTION);
							intent2.putExtra("action",DOWNLOAD_PROGRESS);
							intent2.putExtra("name", name.toString());
							intent2.putExtra("all",length+resumedLength);
							intent2.putExtra("now",nowLength+resumedLength);
							context.sendBroadcast(intent2);
							lastUpdateMillis = System.currentTimeMillis();
						}
					}
					// Throwing sends a pause down the same path as an error: the snapshot is saved
					// and DOWNLOAD_PAUSE is broadcast.
					if(isPauseThis){
						throw new Exception();
					}
					isDownloadSuccess = true;
				}catch (Exception e){
					Log.e(getClass().getSimpleName(),"发生了错误");
				}finally {
					// The next download() for the same name reads this snapshot to resume.
					if(!isDownloadSuccess){//如果下载错误
						if(cfgOS!=null){
							try {
								cfgOS.write(cfg,0,cfg.length);
								cfgOS.close();
							} catch (IOException e) {
							}
						}
					}
					if(saveFileOS!=null){
						try {
							saveFileOS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(cfgOS!=null){
						try {
							cfgOS.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(isDownloadSuccess){//如果下载成功
						saveCFGFile.delete();
						//下载线程结束后发送结束下载广播
						if(context!=null){
							Intent intent1 = new Intent();
							intent1.setAction(DOWNLOAD_ACTION);
							intent1.putExtra("action",DOWNLOAD_SUCCESS);
							intent1.putExtra("name", name.toString());
							context.sendBroadcast(intent1);
						}
					}
					else {
						Intent intent = new Intent();
						intent.setAction(SharedDownloader.DOWNLOAD_ACTION);
						intent.putExtra("name", name.toString());
						intent.putExtra("action", SharedDownloader.DOWNLOAD_PAUSE);
						context.sendBroadcast(intent);
						isPauseThis=false;
						isStartDownload=false;
					}
					// The flag is cleared after success as well, so isStartDownload is true only
					// while the thread runs.
					isStartDownload=false;
					if(httpURLConnection!=null){
						httpURLConnection.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 启动下载
	 */
	public void startDownload(){

						// The guard keeps the same Thread from being started twice while
						// isStartDownload is set.
						if(!isStartDownload){
							downloadThread.start();
						}
						isStartDownload=true;


	}

	/**
	 * The line order must match the indexes read in download(), for example
	 * "file=/x/a.mp3\r\npath=/x\r\nlength=5000\r\nnow=3800".
	 */
	private String getCFG(String savePath, String saveFileString, long l, long downLength) {
		String model="file=%s\r\npath=%s\r\nlength=%d\r\nnow=%d";
		return String.format(model, saveFileString,savePath,l,downLength);
	}
}
