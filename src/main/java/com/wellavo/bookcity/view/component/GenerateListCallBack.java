/*
 * Supplies the list that ListBookView shows; a null return counts as a failed load.
 */
package com.wellavo.bookcity.view.component;

import java.util.ArrayList;

public interface GenerateListCallBack{
	public ArrayList<Object> getList();
}
