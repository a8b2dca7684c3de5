/*
 * Carries an image download's URL and save path; getUrl instead builds a request URL from type and
 * md5.
 */
package com.alnora.bjbj.runnable;

import com.alnora.bjbj.service.NetWorkTools;

public class DownImageObject {
	public int id = 0;
	public int type = 0;
	public String md5 = "";
	public String savePath = "";// 下载后保存的地址
	public String downUrl = "";
	public String getUrl() {
		return NetWorkTools.getImageUrl()+"type="+type+"&md5="+md5;
	}
}
