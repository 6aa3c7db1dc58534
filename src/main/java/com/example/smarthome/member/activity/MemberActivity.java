/*
 * Lists the gateway's members and lets the administrator change their levels. load fetches the
 * member list over HTTP, rebuilds the shown lines and works out from our own entry whether we are
 * administrator. A row tap opens chooseLevel only for an administrator and only on another
 * member's row. A chosen level goes either to SocketOperations.changeAdmin or to an HTTP update,
 * and the list reloads after a successful update or when the UPDATE_USER_LEVEL broadcast arrives.
 * The receiver is registered in onCreate and removed in onDestroy.
 */
package com.example.smarthome.member.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.member.layout.LevelSelectView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The gateway's members with their levels. The administrator taps another member to pick a level
 * in LevelSelectView: choosing administrator hands over the administrator rights (changeAdmin),
 * any other level is set on the server, which tells the member's app.
 */
public class MemberActivity extends BaseActivity {
	private static final String[] KEYS = {"auth_id", "user_name", "imgurl", "user_level", "yxrq"};
	/**
	 * A level "0" entry counts as administrator only with this yxrq; level "0" with any other yxrq
	 * is shown as a temporary administrator.
	 */
	private static final String PERMANENT = "202001010101";

	/**
	 * members and lines are parallel: lines.get(i) is the text shown for members.get(i), and a
	 * tapped row's position indexes members.
	 */
	private final List<Map<String, Object>> members = new ArrayList<>();
	private final List<String> lines = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	/**
	 * Stays false until a load finds our own entry as administrator.
	 */
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv_member = (ListView) findViewById(R.id.lv_member);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
		lv_member.setAdapter(adapter);
		lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> m = members.get(position);
				if (!isAdmin) {
					toast(R.string.only_admin_set_level);
				} else if (!isMe(m)) {
					chooseLevel(m);
				}
			}
		});
		// Our own level changed (rights handed over, or set by the administrator).
		BroadcastUtils.registerReceiver(receiver, new IntentFilter(ConstantUtils.ACTION_NAME.UPDATE_USER_LEVEL));
		load();
	}

	private void load() {
		String url = HttpInterfaces.api_sel_user_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(String response, int id) {
				// Both lists and the flag are reset before refilling, so a reload neither
				// duplicates rows nor keeps rights we have lost.
				members.clear();
				lines.clear();
				isAdmin = false;
				members.addAll(JsonUtils.jsonStringToList(response, KEYS, "result"));
				for (Map<String, Object> m : members) {
					String name = (String) m.get("user_name");
					lines.add((isMe(m) ? getString(R.string.member_me, name) : name) + "  " + levelName(m));
					// For example, our entry with user_level "0" and yxrq equal to PERMANENT sets
					// it; "0" with another yxrq leaves it false.
					isAdmin |= isMe(m) && "0".equals(m.get("user_level")) && PERMANENT.equals(m.get("yxrq"));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void chooseLevel(final Map<String, Object> m) {
		LevelSelectView view = new LevelSelectView(this, levelName(m));
		view.setLevelSelectListener(new LevelSelectView.LevelSelectListener() {
			@Override
			public void onLevelSelect(String level, String yxrq) {
				if (level.equals("0") && yxrq.equals(PERMANENT)) {
					// There is one administrator: the rights pass to the member, and both apps
					// hear of their new level (UPDATE_USER_LEVEL), upon which the list reloads.
					SocketOperations.changeAdmin(MyApplication.getInstance().getAuth_id(), (String) m.get("auth_id"));
					return;
				}
				// The placeholders take the gateway mac, the member's auth_id, and the chosen
				// level and yxrq.
				String url = HttpInterfaces.api_upd_user_level.replace("[gw_mac]", MyApplication.getInstance().getGw_mac())
						.replace("[auth_id]", (String) m.get("auth_id")).replace("[level]", level).replace("[yxrq]", yxrq);
				OkHttpUtils.get().url(url).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						toast(R.string.level_set_fail);
					}

					@Override
					public void onResponse(String response, int id) {
						// Only retcode "0" reloads the list; any other reply keeps the old rows
						// and shows the failure toast.
						if ("0".equals(JsonUtils.jsonStringToString(response, "retcode"))) {
							load();
						} else {
							toast(R.string.level_set_fail);
						}
					}
				});
			}
		});
	}

	private boolean isMe(Map<String, Object> m) {
		// Every entry needs an auth_id, or this call throws.
		return m.get("auth_id").equals(MyApplication.getInstance().getAuth_id());
	}

	/** The names LevelSelectView shows for the level codes. */
	private String levelName(Map<String, Object> m) {
		// A null user_level throws here; an unknown code such as "5" is shown as the raw code.
		switch ((String) m.get("user_level")) {
			case "0":
				return getString(PERMANENT.equals(m.get("yxrq")) ? R.string.administrator : R.string.temporary_administrator);
			case "1":
				return getString(R.string.member);
			case "8":
				return getString(R.string.user_experience);
			default:
				return (String) m.get("user_level");
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		BroadcastUtils.unregisterReceiver(receiver);
	}
}
