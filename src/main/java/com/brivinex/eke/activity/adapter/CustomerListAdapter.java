/*
 * Adapts a list of ListItem entries to a PinnedSectionListView, where items whose type is
 * ListItem.SECTION become pinned headers. Every row uses the same layout. getView hides the price
 * text for section rows, shows it for all others, and sets the name from the item's data read as a
 * CustomerVo. The item's own type value is reported as the view type, and the list uses it both to
 * pick recycled views and to decide pinning.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.ListItem;
import com.brivinex.eke.activity.view.widget.PinnedSectionListView;
import com.cyvemex.activity.R;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ListItem> listItems;
    protected ListItem[] itemArray;

    public CustomerListAdapter(Context context, List<ListItem> items, ListItem[] itemsArray) {
        this.context = context;
        this.listItems = items;
        this.itemArray = itemsArray;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems == null ? null : listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout parameters on the row's root element are
            // not applied.
            convertView = inflater.inflate(R.layout.item_customer_list_view, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text_view);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.price_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ListItem listItem = listItems.get(position);
        if (listItem != null) {
            // type 1 is a section header
            if (listItem.type == ListItem.SECTION) {
                // Both branches set visibility, so a reused row never keeps the price state of its
                // previous item.
                viewHolder.priceText.setVisibility(View.GONE);
            } else {
                viewHolder.priceText.setVisibility(View.VISIBLE);
            }

            // Section rows also take their label from data cast to CustomerVo.
            String displayName = CommonUtils.getCustomerDisplayName((CustomerVo)listItem.data);
            viewHolder.nameText.setText(displayName);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // A null item reports type 0.
        return item == null ? 0 : ((ListItem) item).type;
    }

    @Override
    public int getViewTypeCount() {
        // Declares two view types, so every ListItem type has to be 0 or 1 for ListView recycling
        // to work.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Tells PinnedSectionListView which rows stick to the top while the list scrolls.
        return viewType == ListItem.SECTION;
    }

    class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView priceText;
    }
}
