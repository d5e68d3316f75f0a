/*
 * Fills the "more" menu list, one row per entry in the more_list_items array, each with a grey
 * 24dp FontAwesome icon. Rows are recycled through a ViewHolder kept in the view's tag. The switch
 * sets the icon and title only for positions 0 to 3, so the array is expected to have exactly four
 * entries in that order.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.cocbasecopy.R;

public class MoreListAdapter extends ArrayAdapter<String> {

    private static final String TAG = MoreListAdapter.class.getSimpleName();

    private String[] moreItems;
    private LayoutInflater inflater;
    private Context context;

    public MoreListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates list_item_more itself, and getCount
        // reports the array length instead of ArrayAdapter's own empty list.
        super(context, 0);
        this.context = context;
        moreItems = context.getResources().getStringArray(R.array.more_list_items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes only from the string array, so a fifth entry would make a row that
        // the switch below never fills.
        return moreItems.length;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated once and its child views are cached. Later binds reuse the tag and
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_more, parent, false);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_li_more_item_icon);
            viewHolder.text = (TextView)convertView.findViewById(R.id.tv_li_more_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Each case differs only in the glyph. Positions 0 to 3 get Facebook, question circle,
        // briefcase and info circle in that order.
        switch (position) {
            case 0:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(
                                                 FontAwesome.Icon.faw_facebook).
                                                                             color(context.getResources().getColor(
                                                                                   R.color.grey700)).sizeDp(
                                                 24));
                // The title comes from the same index, so the glyph order here and the array order
                // must be kept in step.
                viewHolder.text.setText(moreItems[position]);
                break;
            case 1:
                viewHolder.icon
                        .setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon
                                                                                    .faw_question_circle2)
                                                                      .color(context
                                                                                     .getResources()
                                                                                     .getColor(R.color
                                                                                                       .grey700))
                                                                      .sizeDp(24));
                viewHolder.text.setText(moreItems[position]);
                break;
            case 2:
                viewHolder.icon
                        .setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon
                                                                                    .faw_briefcase)
                                                                      .color(context
                                                                                     .getResources()
                                                                                     .getColor(R.color
                                                                                                       .grey700))
                                                                      .sizeDp(24));
                viewHolder.text.setText(moreItems[position]);
                break;
            case 3:
                viewHolder.icon.setImageDrawable(new IconicsDrawable(context).icon(
                                                 FontAwesome.Icon.faw_info_circle).
                                                                             color(context.getResources().getColor(
                                                                                   R.color.grey700)).sizeDp(
                                                 24));
                // No default branch: a recycled row at a position above 3 would keep the icon and
                // text of the row it last showed.
                viewHolder.text.setText(moreItems[position]);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
