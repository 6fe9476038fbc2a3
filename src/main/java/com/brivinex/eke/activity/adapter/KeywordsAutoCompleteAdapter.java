/*
 * Backs an auto-complete dropdown with keyword suggestions, each row showing a category prefix
 * built from a format resource plus the keyword text. getView reads from the current keywords
 * list, and the filter replaces that list when it publishes. On the first filtering pass, the
 * original list is copied into allKeywords, and every later pass starts from that copy. The
 * constraint is checked only for emptiness: an empty one returns the whole copy, and a non-empty
 * one returns the copy without null entries.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.KeywordsPair;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordsAutoCompleteAdapter extends BaseAdapter implements Filterable{

	private Context context;
	private List<KeywordsPair> keywords;
	private String formatText;
	private List<KeywordsPair> allKeywords;
	private KeywordsFilter filter;
	
	public KeywordsAutoCompleteAdapter(Context context, List<KeywordsPair> keywords) {
		this.context = context;
		this.keywords = keywords;
		// Read once at construction and applied in getView to each entry's category name.
		this.formatText = context.getString(R.string.item_search_format_text);
	}
	
	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null; the position is not range-checked.
		return this.keywords != null ? this.keywords.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordsViewHolder holder;
		KeywordsPair keywords = this.keywords.get(position);
		if (convertView == null) {
			holder = new KeywordsViewHolder();
			// Inflated with no parent, so layout params on the XML root are not applied to the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_auto_complete_list, null);
			holder.preKeywordsView = (TextView) convertView.findViewById(R.id.pre_keywords_text_view);
			holder.keywordsView = (TextView) convertView.findViewById(R.id.keywords_text_view);
			convertView.setTag(holder);
		} else {
			holder = (KeywordsViewHolder) convertView.getTag();
		}
		// A null entry leaves the recycled row showing whatever it last displayed.
		if (keywords != null) {
			String preKeywords = String.format(formatText, keywords.getCategoryName());
			holder.preKeywordsView.setText(preKeywords);
			holder.keywordsView.setText(keywords.getKeywords());
		}
		return convertView;
	}

	class KeywordsViewHolder{
		TextView preKeywordsView;
		TextView keywordsView;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused, so all filter requests share one instance.
		if (filter == null) {
			filter = new KeywordsFilter();
		}
		return filter;
	}
	
	private class KeywordsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults resultValue = new FilterResults();

			// Snapshot taken once. After publishResults has replaced keywords with a result list,
			// later passes still start from the full original set.
			if (allKeywords == null) {
				allKeywords = new ArrayList<KeywordsPair>(keywords);
			}
			if (constraint == null || constraint.length() == 0) {
				
				// The snapshot list itself is published, not a copy, so afterwards keywords and
				// allKeywords refer to the same list.
				List<KeywordsPair> values = allKeywords;
				resultValue.values = values;
				resultValue.count = values.size();
				
			} else {
				
				List<KeywordsPair> list = allKeywords ;
				int count = list.size();
				// Sized to the full count because at most every entry is kept.
				final List<KeywordsPair> nlist = new ArrayList<KeywordsPair>(count);
				KeywordsPair keywords;

				for (int i = 0; i < count; i++) {
					keywords = list.get(i);
					if (keywords != null) {
						nlist.add(keywords);
					}
				}
				
				resultValue.values = nlist;
				resultValue.count = nlist.size();
			}
			return resultValue;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swaps the displayed list; a count of zero invalidates the data set, and any other
			// count notifies a change.
			keywords = (List<KeywordsPair>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
			
		}
		
	}
	
}
