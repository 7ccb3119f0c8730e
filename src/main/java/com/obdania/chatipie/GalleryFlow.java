/*
 * A Gallery subclass with the two-argument constructor, so layout XML can inflate it as the photo
 * row.
 */
package com.obdania.chatipie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The photo row of ShowPhoto and ShowFriendPhoto: the framework's Gallery.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
