/*
 * Adds fast-scroll section lookup to CustomerListAdapter, using its itemArray as the sections: a
 * section gives its list position through listPosition and a list item gives its section through
 * sectionPosition, with requests past the end clamped to the last entry.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.brivinex.eke.activity.model.vo.ListItem;

import java.util.List;

public class SectionIndexAdapter extends CustomerListAdapter implements SectionIndexer {
	
	public SectionIndexAdapter(Context context, List<ListItem> list, ListItem[] itemArray) {
		super(context, list, itemArray);
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (section >= super.itemArray.length) {
			section = super.itemArray.length -1;
		}
		return super.itemArray[section].listPosition;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		if (position >= this.getCount()) {
			position = this.getCount() -1;
		}
		ListItem item = (ListItem) this.getItem(position);
		// A null item maps to section 0.
		return item != null ? item.sectionPosition : 0;
	}

	@Override
	public Object[] getSections() {
		return super.itemArray;
	}
}
