/*
 * Id, position, size and behaviors of one book component, as read from book.xml.
 */
package com.wellavo.android.model.entity;

import java.util.ArrayList;

public class ComponentEntity {
	public String id;
	public int x;
	public int y;
	public int width;
	public int height;
	public ArrayList<BehaviorEntity> behaviors = new ArrayList<BehaviorEntity>();
}
