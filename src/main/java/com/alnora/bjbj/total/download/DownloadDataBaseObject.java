/*
 * Holds the download bookkeeping for one tour: whether its data and audio files are part of the
 * download, their status codes (0 means finished), bytes received so far, the pause flag and tour
 * details, and from these it decides whether the download is complete.
 */
package com.alnora.bjbj.total.download;

import android.util.Log;

// 此类记录下载的数据是否完整   是否为暂停状态给下载时应用
public class DownloadDataBaseObject {
    public boolean isDownloadData =false;// 数据文件是否下载
    public boolean isDownloadAudio =false; //音频文件是否下载
    public int dataDownloadStatus;   //数据文件下载状态，0为下载完成
    public int audioDownloadStatus; //音频文件下载状态，0为下载完成
    public long dataDownloadLength; //数据已经下载文件的长度
    public long audioDownloadLength; //音频已经下载文件的长度
   public boolean isPause=false; //是否是暂停状态
	public long download_time;
	public String tour_name;
	public int tour_id;
	public int tour_type;
	public int sort_id;
	/**
	 * 是否完整了
	 * @return 是
	 */
	public boolean isDownload(){
		 Log.e("tracer","isDownloadAudio:"+isDownloadAudio +",isDownloadData:"+isDownloadData);
		boolean isDownload = false;
		// When both files are expected, both statuses must be 0; otherwise the single expected
		// file decides. With both flags true, data status 0 and audio status 2, the result is
		// false and the later branches are never tried.
		if(isDownloadAudio && isDownloadData){//如果都下载
			if(dataDownloadStatus == 0 && audioDownloadStatus == 0){
				isDownload = true;
			}
		}else if(isDownloadAudio && audioDownloadStatus == 0){//如果只下载了音频
			 isDownload = true;
		}else if(isDownloadData && dataDownloadStatus == 0){//如果只下载了数据
			isDownload = true;
		}
		return isDownload;
	}

}
