package com.example.smarthome.device;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.activity.DeviceManagerActivity;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import homeserver.HomeState;

import static org.junit.Assert.fail;

/** Reaching the device-management screen from the home, and reading / tapping its device grids. */
abstract class DeviceTestBase extends HomeTestBase {

	/** Signs in and opens the device management from the home's entry. */
	protected DeviceManagerActivity openManager() throws Exception {
		MainActivity home = signIn();
		home.findViewById(R.id.tv_devices).performClick();
		return next(home, DeviceManagerActivity.class);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The device names of a room-grouped list (room rows, each with a grid of tiles), as shown. */
	protected static List<String> tileNames(ListView lv) {
		List<String> names = new ArrayList<>();
		ListAdapter rooms = lv.getAdapter();
		for (int i = 0; i < rooms.getCount(); i++) {
			GridView grid = grid(lv, i);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				names.add(((Device) grid.getAdapter().getItem(j)).getDev_mc());
			}
		}
		return names;
	}

	/** The tile of the named device, as its room's grid draws it (null when not listed). */
	protected static View tile(ListView lv, String name) {
		return find(lv, name, 0);
	}

	/** Taps (1) or long-presses (2) the tile of the named device; returns its tile view. */
	protected static View tapTile(ListView lv, String name, boolean longPress) {
		// The action code is 0 for none, 1 for a tap and 2 for a long press.
		View v = find(lv, name, longPress ? 2 : 1);
		if (v == null) {
			fail("no tile " + name);
		}
		return v;
	}

	private static View find(ListView lv, String name, int action) {
		ListAdapter rooms = lv.getAdapter();
		for (int i = 0; i < rooms.getCount(); i++) {
			GridView grid = grid(lv, i);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				if (name.equals(((Device) grid.getAdapter().getItem(j)).getDev_mc())) {
					// The tile is a fresh view from the adapter, not the one on screen. Its
					// position doubles as the id.
					View tile = grid.getAdapter().getView(j, null, grid);
					if (action == 2) {
						// Calls the listener directly, so a grid without a long-click listener
						// throws a NullPointerException.
						grid.getOnItemLongClickListener().onItemLongClick(grid, tile, j, j);
					} else if (action == 1) {
						grid.performItemClick(tile, j, j);
					}
					return tile;
				}
			}
		}
		return null;
	}

	private static GridView grid(ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		// The grid comes from the row's view holder tag, so the rows must be made by
		// BaseDeviceListAdapter.
		return ((BaseDeviceListAdapter.GroupViewHolder) v.getTag()).gv_item_list;
	}

	/** Clicks a button of the newest dialog (StaDialog / EditDialog ids). */
	protected static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	protected HomeState.Device stored(String devId) {
		synchronized (server.state()) {
			// Only the first gateway is searched.
			for (HomeState.Device d : server.state().gateways.get(0).devices) {
				if (d.dev_id.equals(devId)) {
					return d;
				}
			}
		}
		return null;
	}
}
