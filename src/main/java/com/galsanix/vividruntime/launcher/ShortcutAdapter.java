/*
 * Adapts ShortcutItem rows to the platform's one-line list layout. It reuses a recycled TextView
 * when one is given and draws each game's icon to the left of its name.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * LauncherShortcut's list: each game's name with its icon.
 */
final class ShortcutAdapter extends ArrayAdapter<ShortcutItem> {
    private final LauncherShortcut activity;

    ShortcutAdapter(Context context, LauncherShortcut activity, List<ShortcutItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever inflates simple_list_item_1, whose root is
        // a TextView.
        TextView view = (TextView)convertView;
        if (view == null) {
            // Inflated with the parent so layout params apply, but not attached, because the list
            // view adds the row itself.
            view = (TextView)this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ShortcutItem item = getItem(position);
        view.setText(item.name);
        view.setCompoundDrawablesWithIntrinsicBounds(
                item.icon == null ? null : new BitmapDrawable(this.activity.getResources(), item.icon), null, null, null);
        return view;
    }
}
