/*
 * Lists downloaded games so the user can pick one for a home-screen shortcut, then returns the
 * shortcut data to the caller. onResume() rebuilds the list from DownloadRecords each time, sorts
 * it and installs a new adapter. onListItemClick() turns the chosen item into a shortcut result
 * and finishes.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ggee.vividruntime.gg_911.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherShortcut extends ListActivity {
	private ShortcutAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * ショートカットアイテムがクリックされた時の処理
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ShortcutItem item = (ShortcutItem)l.getItemAtPosition(position);
		// An empty appId marks the placeholder row added when there are no downloads; picking it
		// cancels.
		if (item.appId.length() != 0) {
			Intent createIntent = new Intent(Intent.ACTION_MAIN);
			createIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shortcut intent carries the id both in the URI query and as the "appid" extra.
			Uri createUri = Uri.parse("gmogame://shortcut" + "?id=" + item.appId);
			createIntent.setData(createUri);
			createIntent.putExtra("appid", item.appId);

			Intent resultIntent = new Intent();
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createIntent);
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, item.icon);
			resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.name);

			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, null);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 一覧情報作成
		List<ShortcutItem> list = new ArrayList<ShortcutItem>();
		int shortcuts = DownloadRecords.countRecords(getApplicationContext());

		if (shortcuts == 0) {
			// ゲームで一つもダウンロードされていない場合
			list.add( new ShortcutItem(this, "", getString(R.string.shortcut_set_error), "") );
		}

		for (int index = 0; index < shortcuts; index++) {
			ShortcutInfo info = DownloadRecords.getRecord(getApplicationContext(), index);
			// Null records are skipped, so the list can be shorter than the count.
			if (info != null) {
				list.add( new ShortcutItem(this, info.appId, info.name, info.iconPath) );
			}
		}
		// Ordering comes from ShortcutItem's Comparable implementation.
		Collections.sort(list);

		// リストビュー作成
		adapter = new ShortcutAdapter(this, this, list);
		setListAdapter(adapter);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
