/*
 * A Gallery subclass with the constructor that layout inflation needs, used as Profile's photo
 * strip.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Profile's photo strip: the framework's Gallery.
 */
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
