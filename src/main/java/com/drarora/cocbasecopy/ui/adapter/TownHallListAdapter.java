/*
 * Lists the town hall levels for an AdapterView, pairing each name from the town_hall_list_items
 * array with one of eleven bundled icons and highlighting the current level. Levels start at 1, so
 * level n uses index n - 1 in both arrays. Rows are recycled through ViewHolder tags, and every
 * bind sets the background, so a reused row never keeps another row's highlight.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;

public class TownHallListAdapter extends ArrayAdapter<String> {

    private static final String TAG = TownHallListAdapter.class.getSimpleName();
    private String[] hallItems;
    /**
     * Matched by index with hallItems, so the string array must not have more than these eleven
     * entries.
     */
    private int[] drawableItems = {R.drawable.town_hall_1, R.drawable.town_hall_2,
                                   R.drawable.town_hall_3, R.drawable.town_hall_4,
                                   R.drawable.town_hall_5, R.drawable.town_hall_6,
                                   R.drawable.town_hall_7, R.drawable.town_hall_8,
                                   R.drawable.town_hall_9, R.drawable.town_hall_10,
                                   R.drawable.town_hall_11};
    /**
     * Read on every getView call. A change through setCurrentLevel shows only when rows are next
     * drawn.
     */
    int currentLevel;
    private LayoutInflater inflater;
    private Context context;

    public TownHallListAdapter(Context context, int currentHallLevel) {
        // Resource id 0 is passed because getView inflates its own layout and getCount gives the
        // array length.
        super(context, 0);
        this.context = context;
        currentLevel = currentHallLevel;
        hallItems = context.getResources().getStringArray(R.array.town_hall_list_items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return hallItems.length;
    }

    public int getLevelIconResource(int level) {
        // Level 1 maps to index 0 and level 11 to index 10. Any level outside 1 to 11 throws
        // ArrayIndexOutOfBoundsException.
        return drawableItems[level - 1];
    }

    public String getLevelName(int level) {
        return hallItems[level - 1];
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and cache the child views only for a new row, and reuse the tag on recycled
        // ones.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_town_hall, parent, false);
            viewHolder.llBG = (LinearLayout)convertView.findViewById(R.id.ll_li_bg_town_hall);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_li_town_hall_icon);
            viewHolder.text = (TextView)convertView.findViewById(R.id.tv_li_town_hall_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.icon.setImageResource(drawableItems[position]);
        viewHolder.text.setText(hallItems[position]);

        // With currentLevel 9 the row at position 8 gets the accent colour. Any other row is reset
        // to transparent.
        if (position == currentLevel - 1) {
            viewHolder.llBG.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            viewHolder.llBG.setBackgroundColor(context.getResources().getColor(R.color.app_transparent));
        }
        return convertView;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
        LinearLayout llBG;
    }
}
