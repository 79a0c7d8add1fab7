/*
 * A component whose image tags give a list of image paths in document order; the live list is
 * returned for appending.
 */
package com.wellavo.android.model.entity.component;

import com.wellavo.android.model.entity.ComponentEntity;

import java.util.ArrayList;

public class ImageSequenceEntity extends ComponentEntity {
	private ArrayList<String> mImagePaths = new ArrayList<String>();

	public ArrayList<String> getImagePaths() {
		return mImagePaths;
	}
}
