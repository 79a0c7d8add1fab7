/*
 * Backs the book list with an ArrayList of CityBookModel items held as Object, and renders each
 * one as a BookView. addData appends in place to the list passed to the constructor and then
 * refreshes, so the caller's list grows too. getView gives a recycled BookView the new book and
 * creates a new BookView only when none is offered.
 */
package com.wellavo.bookcity.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellavo.bookcity.data.CityBookModel;

import java.util.ArrayList;

class MyAdapter extends BaseAdapter{
	private ArrayList<Object> bookList;
	private Context context;
	
	public MyAdapter(Context _context,ArrayList<Object> _list){
		bookList = _list;
		context = _context;
	}
	
	public void addData(ArrayList<Object> _list){
		bookList.addAll(_list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public CityBookModel getItem(int position) {
		// Casts each element, so every element added must be a CityBookModel or a
		// ClassCastException is thrown.
		return (CityBookModel) bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityBookModel model = getItem(position);
		BookView v;
		if(convertView != null){
			v = (BookView) convertView;
			v.setNewBook(model);
		}
		else{
			v = new BookView(context,model);
		}
		return v;
	}
}
