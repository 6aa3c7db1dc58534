/*
 * RecyclerView adapter that shows each scene as its name plus an icon. The icon is picked by row
 * position, cycling through seven drawables. The inflater is created once in the constructor and
 * reused for every row. A tap reports the row position to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.example.smarthome.lan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.lan.entity.LanScene;

import java.util.List;

/**
 * 情景模式显示的适配器
 */
public class LanSceneAdapter extends RecyclerView.Adapter<LanSceneAdapter.ViewHolder> {

	private Context context;
	private List<LanScene> sceneList;

	private LayoutInflater inflater;
	private OnItemClickListener onItemClickListener;

	/**
	 * 创建构造方法
	 * @param sceneList
	 */
	public LanSceneAdapter(Context context, List<LanScene> sceneList) {
		this.context = context;
		this.sceneList = sceneList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 *  定义每一项的方式ViewHolder
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView iv_icon;
		public TextView tv_scene_name;

		public ViewHolder(View itemView) {
			super(itemView);
			iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tv_scene_name = (TextView) itemView.findViewById(R.id.tv_scene_name);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing false leaves attaching the view to RecyclerView; parent is still used to resolve
		// the layout parameters.
		View view = inflater.inflate(R.layout.item_lan_scene, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		LanScene scene = sceneList.get(position);
		holder.tv_scene_name.setText(scene.getSce_name());
		// The icon follows the position, not the scene, so reordering the list changes icons; for
		// example position 9 gives 9 % 7 = 2 and shows scene_3.
		switch (position % 7){
			case 0:
				holder.iv_icon.setImageResource(R.drawable.scene_1);
				break;
			case 1:
				holder.iv_icon.setImageResource(R.drawable.scene_2);
				break;
			case 2:
				holder.iv_icon.setImageResource(R.drawable.scene_3);
				break;
			case 3:
				holder.iv_icon.setImageResource(R.drawable.scene_4);
				break;
			case 4:
				holder.iv_icon.setImageResource(R.drawable.scene_5);
				break;
			case 5:
				holder.iv_icon.setImageResource(R.drawable.scene_6);
				break;
			case 6:
				holder.iv_icon.setImageResource(R.drawable.scene_7);
				break;
		}

		// 添加的数据执行的事件监听器
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// The count reads the list passed to the constructor each time, so changes to that list
		// show up after the adapter is notified.
		return sceneList.size();
	}

	public interface OnItemClickListener{
		public void onItemClick(int position);
	}

	/**
	 * 暴露一个方法，定义监听
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
