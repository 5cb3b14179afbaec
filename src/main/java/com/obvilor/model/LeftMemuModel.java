/*
 * Describes one menu entry as a title, a Drawable and an end flag, with no parsing or other
 * behaviour.
 */
package com.obvilor.model;

import android.graphics.drawable.Drawable;

public class LeftMemuModel {
	private String title;
	private Drawable imgDrawable;
	private boolean end;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getImgDrawable() {
		return imgDrawable;
	}
	public void setImgDrawable(Drawable imgDrawable) {
		this.imgDrawable = imgDrawable;
	}
	public boolean isEnd() {
		return end;
	}
	public void setEnd(boolean end) {
		this.end = end;
	}
	/**
	 * Leaves end false, the same as calling the three-argument form with false.
	 */
	public LeftMemuModel(String title, Drawable imgDrawable) {
		super();
		this.title = title;
		this.imgDrawable = imgDrawable;
		this.end = false;
	}
	public LeftMemuModel(String title, Drawable imgDrawable,boolean end) {
		super();
		this.title = title;
		this.imgDrawable = imgDrawable;
		this.end = end;
	}
	/**
	 * Leaves title and imgDrawable null and end false until the setters are called.
	 */
	public LeftMemuModel(){
		
	}
}
