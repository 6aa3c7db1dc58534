/*
 * Shows the Cron list passed in through newInstance and acts as the adapter's TimerClickListener
 * for edit, delete and switch actions. Edit opens one of two editor activities chosen by type and
 * passes the timer's fields as extras. Delete asks for confirmation, calls the delete endpoint,
 * and removes the item locally only when retcode is "0". Switch flips yxbz before the request and
 * restores the old value when the request fails or returns a nonzero retcode, then redraws the
 * list.
 */
package com.example.smarthome.timer.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.timer.activity.EditCronDSActivity;
import com.example.smarthome.timer.activity.EditCronXFActivity;
import com.example.smarthome.timer.adapter.CronListAdapter;
import com.example.smarthome.timer.entity.Cron;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

public class CronFragment extends Fragment implements CronListAdapter.TimerClickListener{
	private ListView lv_cron_list;
	private ArrayList<Cron> cronList;
	private CronListAdapter adapter;
	private Context context;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the fragment came from newInstance, which would make this
		// line throw; the key must match the one newInstance writes.
		this.cronList = getArguments().getParcelableArrayList("cron_list");
	}
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_list, null);
		return contentView;
	}
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		lv_cron_list = (ListView)view.findViewById(R.id.lv_list);

		adapter = new CronListAdapter(context, cronList);
		lv_cron_list.setAdapter(adapter);
		adapter.setTimerClickListener(this);
	}
	/**
	 * Only asks the adapter to redraw, so callers must change cronList first; before onViewCreated
	 * the adapter is still null.
	 */
	public void updateList(){
		Log.i("CronLog","this.cronList.size() == " + cronList.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Storing the list in arguments lets the framework recreate the fragment with the same data.
	 */
	public static final CronFragment newInstance(ArrayList<Cron> cronList){
		CronFragment f = new CronFragment();
	    Bundle bdl = new Bundle(1);
	    bdl.putParcelableArrayList("cron_list", cronList);
	    f.setArguments(bdl);
	    return f;
    }
	@Override
	public void onEdit(Cron cron) {
		Intent intent = null;
		// Any type other than "DS", including "XF", opens the XF editor; a null type throws
		// NullPointerException here.
		if(cron.getType().equals("DS")){
			intent = new Intent(context, EditCronDSActivity.class);
		}else{
			intent = new Intent(context, EditCronXFActivity.class);
		}
		// type, yxbz and gw_mac are not passed to the editor.
		intent.putExtra("id", cron.getCron_id());
		intent.putExtra("mc", cron.getMc());
		intent.putExtra("cron", cron.getCron());
		intent.putExtra("sce_id", cron.getSce_id());
		intent.putExtra("is_push", cron.getIs_push());
		context.startActivity(intent);
	}

	@Override
	public void onDelete(final Cron cron) {
		new StaDialog.Builder(context)
		.setTitle(R.string.delete_cron_tips)
		.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The "[id]" placeholder in the endpoint template is replaced by this timer's
				// cron_id.
				String url = HttpInterfaces.api_del_cron.replace("[id]", cron.getCron_id());
				OkHttpUtils.get().url(url).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(String response, int id) {
						// Only a retcode of "0" counts as success; on any other value, or on
						// onError, the item stays in the list.
						if (JsonUtils.jsonStringToString(response, "retcode").equals("0")) {
							// Cron does not override equals, so this removes the very instance the
							// adapter handed back.
							cronList.remove(cron);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).
		setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.create().show();
	}
	@Override
	public void onSwitch(final Cron cron) {
		// The URL is built and the request started on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = HttpInterfaces.api_upd_cron_yxbz.replace("[id]", cron.getCron_id());
				// Saved before the flip so either callback can roll back.
				final String oldYxbz = cron.getYxbz();
				// "1" becomes "0"; any other value, including "0" or an empty string, becomes "1".
				// A null yxbz throws here.
				if(cron.getYxbz().equals("1")){
					cron.setYxbz("0");
					url = url.replace("[yxbz]", "0");
				}else{
					cron.setYxbz("1");
					url = url.replace("[yxbz]", "1");
				}
				// The flipped value is already stored in the Cron before the request finishes.
				// Both callbacks end by calling notifyDataSetChanged, so the row shows the final
				// value whether the request succeeds or fails.
				OkHttpUtils.get().url(url).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int i) {
						cron.setYxbz(oldYxbz);
						adapter.notifyDataSetChanged();
					}
					@Override
					public void onResponse(String response, int i) {
						Log.i("CronTest", "response == " + response);
						if (!"0".equals(JsonUtils.jsonStringToString(response, "retcode"))) {
							cron.setYxbz(oldYxbz);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

}
