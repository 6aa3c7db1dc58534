package com.example.smarthome.device;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.smarthome.HomeTestBase;
import com.example.smarthome.R;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.device.fragment.DeviceControlFragment;
import com.example.smarthome.device.fragment.DeviceFragment;

import org.robolectric.annotation.Config;


import homeserver.HomeState;

import static org.robolectric.Shadows.shadowOf;

/** Finds the device tiles of the home's room and type tabs (a tall screen shows every group). */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class HomeDeviceTestBase extends HomeTestBase {

	/** The room (0) or type (1) page of the home's device tab. */
	protected static ListView groups(FragmentActivity home, int page) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof DeviceFragment) {
				// The user picks the tab; the page is then shown and laid out.
				((TabLayout) f.getView().findViewById(R.id.tab_title)).getTabAt(page).select();
				shadowOf(Looper.getMainLooper()).idle();
				// Child fragments are in tab order, so page indexes them directly.
				Fragment c = f.getChildFragmentManager().getFragments().get(page);
				ListView list = ((DeviceControlFragment) c).getView().findViewById(R.id.lv_device_list);
				// the lists reach the page through the home's broadcasts, just after sign-in
				try {
					await("the device groups", () -> list.getChildCount() > 0);
				} catch (Exception e) {
					// Wraps the checked exception so that this static helper throws only assertion
					// errors.
					throw new AssertionError(e);
				}
				return list;
			}
		}
		throw new AssertionError("no device tab");
	}

	/** The group row (header and grid) whose header reads name. */
	protected static View group(ListView list, String name) {
		// Only rows laid out as children are searched, which is why @Config sets a tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
		}
		StringBuilder b = new StringBuilder();
		// Collects every header for the failure message.
		for (int i = 0; i < list.getChildCount(); i++) b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(',');
		throw new AssertionError("no group " + name + " in " + b);
	}

	/** The tile of the named device in a grid, or null. */
	protected static View tile(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (name.equals(((TextView) cell.findViewById(R.id.tv_name)).getText().toString())) return cell;
		}
		return null;
	}

	/** The tile of the named device in the named group, once the list shows it. */
	protected static View tile(ListView list, String group, String name) {
		// A one-element array lets the lambda hand the cell back.
		View[] cell = new View[1];
		try {
			await("the tile " + name + " in " + group, () -> {
				try {
					cell[0] = tile((GridView) group(list, group).findViewById(R.id.gv_item_list), name);
				} catch (AssertionError notYet) {
					cell[0] = null;
				}
				return cell[0] != null;
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return cell[0];
	}

	protected static void tap(View cell) {
		// The cell must be a direct child of its grid, as tile() returns it.
		GridView grid = (GridView) cell.getParent();
		int pos = grid.getPositionForView(cell);
		grid.performItemClick(cell, pos, pos);
	}

	protected static void longPress(View cell) {
		GridView grid = (GridView) cell.getParent();
		int pos = grid.getPositionForView(cell);
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, pos, pos);
	}

	/** The drawable name the tile shows, e.g. kg_lig_on. */
	protected static String icon(View cell) {
		ImageView iv = cell.findViewById(R.id.iv_icon);
		int res = shadowOf(iv.getDrawable()).getCreatedFromResId();
		// A drawable not loaded from a resource reports id 0 and gives an empty name.
		return res == 0 ? "" : iv.getResources().getResourceEntryName(res);
	}

	protected String sta(String devId) {
		synchronized (server.state()) {
			return server.state().gateways.get(0).device(devId).sta;
		}
	}

	protected HomeState.Gateway gw() {
		// Not locked here. Callers that write to the gateway take the server.state() lock
		// themselves.
		return server.state().gateways.get(0);
	}

}
