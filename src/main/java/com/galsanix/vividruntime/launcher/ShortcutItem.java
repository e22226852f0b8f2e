package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One row of LauncherShortcut's list: an installed game, sorted by name.
 */
final class ShortcutItem implements Comparable<ShortcutItem> {
    final String appId;
    final String name;
    // The game's icon, or null when the path names no readable image.
    final Bitmap icon;

    ShortcutItem(Context context, String appId, String name, String iconPath) {
        this.appId = appId;
        this.name = name;
        // Decoded once here, so scrolling the list reads no files.
        this.icon = BitmapFactory.decodeFile(iconPath);
    }

    @Override
    public int compareTo(ShortcutItem other) {
        // Ordered by String.compareTo: case-sensitive, with uppercase before lowercase.
        return this.name.compareTo(other.name);
    }
}
