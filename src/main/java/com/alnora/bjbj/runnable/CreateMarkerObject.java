/*
 * Plain public-field holder for an id, two paths, a spot number, a title and an audio flag.
 */
package com.alnora.bjbj.runnable;

public class CreateMarkerObject {
	public int id = 0;
	public String imagePath = "";
	public String savePath = "";
	public int spotNum = 0;
	public String title = "";
	public boolean isAudio = false;
}
