/*
 * Builds the settings list from matching title and description arrays, one row per title. Row 0
 * hides its switch. Row 1 shows a switch loaded from the "show_controller" preference, which
 * defaults to true when nothing is stored. Every bind attaches a listener that writes the switch
 * state back to "show_controller" through PreferenceBackend, and rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.LogUtils;

public class SettingsAdapter extends ArrayAdapter<String> {

    private static final String TAG = SettingsAdapter.class.getSimpleName();
    /**
     * Read by the same index, so the descriptions array must be at least as long as the titles
     * array, which sets the row count.
     */
    private String[] settingsTitleItems, settingsDesItems;
    private LayoutInflater inflater;
    private Context context;

    public SettingsAdapter(Context context) {
        super(context, 0);
        this.context = context;
        settingsTitleItems = context.getResources().getStringArray(R.array.settings_titles);
        settingsDesItems = context.getResources().getStringArray(R.array.settings_descriptions);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return settingsTitleItems.length;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // final so that the anonymous listener below can use it.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_settings, parent, false);
            viewHolder.title = (TextView)convertView.findViewById(R.id.tv_li_settings_title);
            viewHolder.description = (TextView)convertView.findViewById(
                    R.id.tv_li_settings_description);
            viewHolder.switchCom = (SwitchCompat)convertView.findViewById(
                    R.id.cs_li_settings_switch);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.title.setText(settingsTitleItems[position]);
        viewHolder.description.setText(settingsDesItems[position]);
        // Positions other than 0 and 1 leave the switch's visibility and state as the inflated or
        // recycled view had them.
        switch (position) {
            case 0:
                viewHolder.switchCom.setVisibility(View.INVISIBLE);
                break;
            case 1: // for controller show Hide
                boolean isShowController = PreferenceBackend.getBooleanValueOf(context,
                        "show_controller", true);
                viewHolder.switchCom.setVisibility(View.VISIBLE);
                viewHolder.switchCom.setChecked(isShowController);
                break;
        }
        // The listener is replaced on every bind, so a recycled view holds only the listener from
        // its latest bind.
        viewHolder.switchCom.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LogUtils.LOGW(TAG, "onCheckedChanged : b : " + b);
                viewHolder.switchCom.setChecked(b);
                // The key is fixed, so a change on any row's switch is stored as
                // "show_controller".
                PreferenceBackend.storeBooleanValueTo(context, "show_controller", b);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView description;
        SwitchCompat switchCom;
    }
}
