/*
 * Fills a list with one row per app and reuses row views through a ViewHolder kept in each view's
 * tag, so the child views are looked up only when a row is first inflated.
 */
package com.welrozo.flashalerts.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.model.ApplicationInfoToShow;

import java.util.ArrayList;

/**
 * One row per app: icon, name and a check that shows isSelected(). The check takes no clicks, so
 * the ListView's item click handles the selection.
 */
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    private final LayoutInflater inflater;

    public ApplicationAdapter(Context context, int resource, ArrayList<ApplicationInfoToShow> apps) {
        super(context, resource, apps);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with the parent for its layout params but not attached, since the
        // ListView attaches it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.check = (CheckBox) convertView.findViewById(R.id.cbAppSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApplicationInfoToShow app = getItem(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
        // Set on every bind, because a recycled row still shows the check of the app it held
        // before.
        holder.check.setChecked(app.isSelected());
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox check;
    }
}
