/*
 * Lists the builder hall levels for an AdapterView, pairing each name from the
 * builder_hall_list_items array with a bundled icon and highlighting the current level. Level
 * numbers start at 2, so level n uses index n - 2 in both arrays. getView recycles rows through
 * ViewHolder tags and sets the background on every bind, because a reused row would otherwise keep
 * another row's highlight.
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

public class BuilderHallListAdapter extends ArrayAdapter<String> {

    private static final String TAG = BuilderHallListAdapter.class.getSimpleName();
    private int currentLevel;
    private String[] hallItems;
    /**
     * Matched by index with hallItems, so the string array must have no more than these seven
     * entries, or getView reads past the end of this array.
     */
    private int[] drawableItems = new int[]{R.drawable.builder_hall_2, R.drawable.builder_hall_3,
                                            R.drawable.builder_hall_4, R.drawable.builder_hall_5,
                                            R.drawable.builder_hall_6, R.drawable.builder_hall_7,
                                            R.drawable.builder_hall_8};
    private LayoutInflater inflater;
    private Context context;

    public BuilderHallListAdapter(Context context, int currentHallLevel) {
        // Resource id 0 is passed because getView inflates its own layout, and the row count comes
        // from getCount rather than from ArrayAdapter's own list.
        super(context, 0);
        this.context = context;
        currentLevel = currentHallLevel;
        hallItems = context.getResources().getStringArray(R.array.builder_hall_list_items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return hallItems.length;
    }

    public int getLevelIconResource(int level) {
        // Level 2 maps to index 0 and level 8 to index 6. Any level outside 2 to 8 throws
        // ArrayIndexOutOfBoundsException.
        return drawableItems[level - 2];
    }

    public String getLevelName(int level) {
        return hallItems[level - 2];
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for a new row. A recycled row already carries its
        // ViewHolder in its tag.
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
        // With currentLevel 5 the row at position 3 gets the accent colour. The else branch clears
        // the colour that a recycled row may still have.
        if (position == currentLevel - 2) {
            viewHolder.llBG.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            viewHolder.llBG.setBackgroundColor(context.getResources().getColor(R.color.app_transparent));
        }
        return convertView;
    }

    public void setCurrentLevel(int currentLevel) {
        // No notify call here, so the highlight moves only when the rows are next drawn.
        this.currentLevel = currentLevel;
    }

    class ViewHolder {
        ImageView icon;
        TextView text;
        LinearLayout llBG;
    }
}
