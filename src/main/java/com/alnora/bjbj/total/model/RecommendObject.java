/*
 * Serializable plain data record of a recommended item, with public fields and no behavior.
 */
package com.alnora.bjbj.total.model;

import java.io.Serializable;

public class RecommendObject implements Serializable{

	public String thumb_file_id;
	public String thumb_file_md5;
	public int type;
	public String name;
	public String score;
	public int to_num;
	public int collect_num;
	public int id;
}
