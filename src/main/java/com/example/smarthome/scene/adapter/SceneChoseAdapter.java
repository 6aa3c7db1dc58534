/*
 * Binds a list of scenes to rows that show each scene's name, with a dot marking the scene whose
 * id equals the stored current id. Rows are recycled through a ViewHolder kept in the view's tag.
 * setSelect only replaces that id, so the dots change on the next bind.
 */
package com.example.smarthome.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.scene.entity.Scene;

import java.util.List;

public class SceneChoseAdapter extends BaseAdapter {
	private Context context;
	private List<Scene> scenes;
	/**
	 * Id of the scene to mark. It is compared with each scene's id using equals, so a null here
	 * marks no row.
	 */
	private String cur_id;
	public SceneChoseAdapter(Context context,List<Scene> scenes,String cur_id) {
		this.context=context;
		this.scenes=scenes;
		this.cur_id=cur_id;
	}
	@Override
	public int getCount() {
		return scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_with_dot, null);
			viewHolder=new ViewHolder(convertView);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Hides the divider under the last row only. Recycled rows need the else branch to bring
		// the divider back.
		if (position==(scenes.size()-1)) {
			viewHolder.line.setVisibility(View.GONE);
		}else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_scene_name.setText(scenes.get(position).getMc());
		if (scenes.get(position).getSce_id().equals(cur_id)) {
			viewHolder.iv_select_dot.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_select_dot.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Stores the new id without notifying the list. Callers must call notifyDataSetChanged for
	 * visible rows to redraw.
	 */
	public void setSelect(String id){
		this.cur_id=id;
	}
	private class ViewHolder{
		TextView tv_scene_name;
		ImageView iv_select_dot;
		ImageView line;
		public ViewHolder(View v) {
			tv_scene_name=(TextView) v.findViewById(R.id.tv_item_name);
			iv_select_dot=(ImageView) v.findViewById(R.id.iv_select_dot);
			line=(ImageView) v.findViewById(R.id.line);
			// Storing the holder in the tag is what lets getView find it again through getTag when
			// a row is recycled.
			v.setTag(this);
		}
	}

}
