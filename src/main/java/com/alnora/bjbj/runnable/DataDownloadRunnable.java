/*
 * Downloads one tour data resource on its own thread, keeping at most three running at once. Each
 * run claims a slot in a shared table keyed by the MD5 of its URL, or is parked in a waiting table
 * when the slots are full. The body is streamed to a temp file, then either unzipped or renamed
 * onto savePath, loaded and announced. deleteTask then frees the slot and starts one waiting task,
 * and a final broadcast names the resource.
 */
package com.alnora.bjbj.runnable;

import android.content.Intent;
import android.util.Log;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.data.DataDownTool;
import com.alnora.bjbj.data.DataLoad;
import com.alnora.bjbj.happytour.download.FileUtil;
import com.alnora.bjbj.happytour.utils.DefinitionAdv;
import com.alnora.bjbj.happytour.utils.MD5Util;
import com.alnora.bjbj.service.NetWorkTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataDownloadRunnable implements Runnable{
	private final String downUrl;
	private final int tourId;
	private final int tourType;
	private final int tourDataType;
	private final String savePath;
	// 最大下载任务数量
	public final static int maxDownTask = 3;

	/**
	 * Running tasks keyed by the MD5 of the request URL; maxDownTask limits its size. Both maps
	 * are only touched inside the static synchronized methods.
	 */
	private static HashMap<String, DataDownObject> currentTask = new HashMap<String, DataDownObject>();
	private static HashMap<String, DataDownObject> inDownTask = new HashMap<String, DataDownObject>();

	public static synchronized void deleteTask(String downUrl) {
		// This key matches the one addcurrentTask made, because run passes downUrl, which the
		// constructor formats exactly as DataDownObject.getUrl does.
		String url = MD5Util.getStringMd5(downUrl);

		if (currentTask.containsKey(url)) {
			Log.e("newTest1", "DataDownloadRunnable 删除下载任务:" + downUrl);
			currentTask.remove(url);
		}
		// 将其他内容添加到线程中
		if (inDownTask.size() > 0) {
			// Takes whichever entry the HashMap iterates first, so waiting tasks do not start in
			// the order they were queued; one starts per finished task.
			String k = "";
			DataDownObject bo = null;
			for (Map.Entry<String, DataDownObject> entry : inDownTask.entrySet()) {
				k = entry.getKey();
				bo = entry.getValue();
				break;
			}

			inDownTask.remove(k);
			Log.e("newTest1", "DataDownloadRunnable 添加等待下载任务:" + bo.getUrl());
			// The new thread claims a slot itself in run; if the slots have filled again
			// meanwhile, it goes back to the waiting table.
			Thread t = new Thread(new DataDownloadRunnable(bo.id,bo.type,bo.datatype));
			t.start();
		}
	}
	
	/**
	 * 打开 任务
	 * */
	public static synchronized boolean addcurrentTask(DataDownObject bo) {
		// True only when the task took a free slot: with three running, a fourth is queued and
		// false returned; a URL already running also returns false, unqueued.
		boolean result = false;
		if (bo == null)
			return result;

		if (currentTask.size() < maxDownTask) {
			String url = MD5Util.getStringMd5(bo.getUrl());
			if (!currentTask.containsKey(url)) {
				Log.e("newTest1", "DataDownloadRunnable 添加 下载任务:" + bo.getUrl());
				currentTask.put(url, bo);
				result = true;
			}
		} else {
			addinDownTask(bo);
		}
		return result;
	}
	
	public static synchronized boolean addinDownTask(DataDownObject bo) {
		boolean result = false;
		if (bo == null)
			return result;

		String url = MD5Util.getStringMd5(bo.getUrl());
		if (!inDownTask.containsKey(url)) {
			Log.e("newTest1", "数据准备下载任务:" + bo.getUrl());
			inDownTask.put(url, bo);
			result = true;
		}
		return result;
	}

	/**
	 * @param tourId 资源ID
	 * @param tourType 资源类型
	 * @param datatype 资源内容类型
	 * */
	public DataDownloadRunnable(int tourId,int tourType, int datatype) {
		this.tourId = tourId;
		this.tourType= tourType;
		this.tourDataType = datatype;
		// Same format and arguments as DataDownObject.getUrl, so this URL hashes to the same task
		// key.
		this.downUrl = String.format(NetWorkTools.getDataUrl(),tourId,tourType,tourDataType);
		this.savePath = DataDownTool.getDataDownPath(tourId,tourType,tourDataType);
		
	}
	
	@Override
	public void run() {
		
		DataDownObject bo = new DataDownObject();
		bo.id = tourId;
		bo.type = tourType;
		bo.datatype = tourDataType;
		
		// A false return means this run was either queued, to be restarted later by deleteTask, or
		// duplicates a URL already downloading.
		if (!addcurrentTask(bo)) {
			Log.e("newTest1", "下载任务等待中...");
			return;
		}
		
		//下载后的临时目录
		String tmpath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
		long fileLenght = 0;
		File file = new File(tmpath);
		InputStream inputStream = null;
		OutputStream os = null;
		boolean isDown = false;
		try {
			// The temp name is the URL's MD5, so a leftover file from an earlier attempt at the
			// same URL is removed before writing.
			if (file.exists()) {
				file.delete();
			}
			URL url = new URL(downUrl);
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(false);
			// Both timeouts are 20 × 1000 ms, that is 20 seconds.
			con.setReadTimeout(20 * 1000);
			con.setConnectTimeout(20 * 1000);
			inputStream = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			os = new FileOutputStream(file);
			while ((len = inputStream.read(bs)) != -1) {
				fileLenght += len;
				os.write(bs, 0, len);
			}// end while
			os.close();
			// Reached only after the stream hit end of file; any exception leaves it false.
			isDown = true;
			
			Log.e("zzy",  "DataDownloadRunnable isDown = true "+fileLenght);
		} catch (Exception e) {
			e.printStackTrace();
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

		// Only a transfer read to its end is unpacked or moved into place.
		if (isDown) {
			// 只有全包为zip格式的文件才:解压.其余内容均为文件包下载
			if (tourDataType == DataDownTool.data_type_all_zip) {

				// Creating savePath also creates its parent, into which the archive is unpacked;
				// entry paths resolve against that parent.
				new File(savePath).mkdirs();
				String folder =  new File(savePath).getParent();
				
				// zip解压
				try {
					unZipFile(folder, tmpath);
					new File(tmpath).delete();
				} catch (Exception e) {
					// A failed unpack clears isDown, so neither the data load nor the finish
					// broadcast follows, and the temp file is kept.
					isDown = false;
					e.printStackTrace();
				}
				
			} else {
				file.renameTo(new File(savePath));
			}
			
			if (isDown) {
				// 启动 数据载入内存.以便使用
				DataLoad.startDataLoad(tourId, tourType,tourDataType);

				Intent mIntent = new Intent(MyApp.strDownloadFinish);
				MyApp.getInstance().sendBroadcast(mIntent);
				MyApp.saveLog("strDownloadFinish 发出去了", "autoTourControl.log");
			}
		}

		// 本次任务结束,删除并接下一个下载任务
		deleteTask(downUrl);
		// Sent on success and failure alike, after the slot is freed, carrying id, type and data
		// type so listeners can tell which resource ended.
		Intent mIntent = new Intent(DataDownAction);
		mIntent.putExtra(DataDownActionId, tourId);
		mIntent.putExtra(DataDownActionType, tourType);
		mIntent.putExtra(DataDownActionDataType, tourDataType);
		MyApp.getInstance().sendBroadcast(mIntent);
	}
	
	public static final String DataDownActionId = "DataDownActionId";
	public static final String DataDownActionType = "DataDownActionType";
	public static final String DataDownActionDataType= "DataDownActionDataType";
	public static final String DataDownAction = "DataDownAction";

	
	public static final int BUFFER = 1048;
	
	/**
     * zip解压
     * @param destinationDirectory 
     * @param inputZip  
     * @throws Exception 
     */
    public static void unZipFile(String destinationDirectory,String inputZip) throws Exception{
        ZipInputStream zis = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
        	FileInputStream fis = new   FileInputStream(inputZip);
            zis =new  ZipInputStream(new  BufferedInputStream(fis));
            // The trailing separator makes the prefix test exact: with base /d/tour/, an entry
            // resolving to /d/tour2/x fails startsWith, whereas /d/tour alone would let it pass.
            String basePath = new File(destinationDirectory + "/").getCanonicalPath() + File.separator;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                byte[] bytes =new   byte[BUFFER];
                int length;
                String tmp = destinationDirectory+"/"+ze.getName();
                // 跳过会解压到目标目录之外的条目
                if (!new File(tmp).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                //目标为文件夹
                if (ze.isDirectory()) {
                	// A folder that cannot be created is only logged; files below it still get
                	// their parent folders from mkdirs.
                	try {
						FileUtil.createFolders(tmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    continue;
                } else {
               	 	//目标为文件
                    File file =new File(tmp);
                    // an entry can come before its folder's entry, or have none
                    file.getParentFile().mkdirs();
                    bufferedOutputStream =new   BufferedOutputStream(new  FileOutputStream(file));
                    while((length = zis.read(bytes, 0, BUFFER)) != -1){
                        bufferedOutputStream.write(bytes, 0, length);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so run marks the download failed.
            throw e;
        } finally {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (zis != null) {
                zis.close();
            }
        }
    }
}
