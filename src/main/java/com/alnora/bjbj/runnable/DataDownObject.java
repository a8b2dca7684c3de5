/*
 * Identifies a data download by id, type and data type, which getUrl formats into the request URL.
 */
package com.alnora.bjbj.runnable;

import com.alnora.bjbj.service.NetWorkTools;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype= 0;
	public String getUrl() {
		return String.format(NetWorkTools.getDataUrl(),id, type,datatype);
	}
}
