/*
 * Pairs an image URL with a Bitmap that is already loaded, plus an optional title; the
 * two-argument constructor leaves title null.
 */
package mitaza.entity;

import android.graphics.Bitmap;

public class Picture {
	public String title;
	public String picUrl;
	public Bitmap  drawable;
	public Picture(String picUrl,Bitmap drawable){
		this.picUrl=picUrl;
		this.drawable=drawable;
	}
	public Picture(){};
	
	public Picture(String picUrl,Bitmap drawable,String title){
		this.picUrl=picUrl;
		this.drawable=drawable;
		this.title=title;
	}
}
