/*
 * Shows scenes as swipeable rows, each wrapped in a DragDelItem with a slide-out menu that holds
 * edit and delete buttons. Edit closes the menu and passes the scene to the registered listener.
 * Delete closes the menu and opens a confirmation dialog, and the listener is told only when the
 * user confirms. Click handlers are rebuilt on every bind, so recycled rows act on their current
 * position.
 */
package com.example.smarthome.scene.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.R;
import com.example.smarthome.app.widget.SquareLayout;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.app.widget.draglistview.DragDelItem;
import com.example.smarthome.scene.entity.Scene;

import java.util.List;

public class SceneListAdapter extends BaseAdapter {
	private Context context;
	private List<Scene> list;
	private SceneEditClickListener clickListener;

	public SceneListAdapter(Context context, List<Scene> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_scene, null);
			View menuView = View.inflate(context.getApplicationContext(),
					R.layout.layout_item_slide, null);

			// The row content and the slide menu are combined into one DragDelItem. The holder is
			// built from this wrapper, so its lookups cover both the row and the menu buttons.
			convertView = new DragDelItem(convertView, menuView);

			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// These final copies are captured by the click handlers created below for this bind.
		final int positionTemp = position;
		// The cast works because each row view this adapter creates is the DragDelItem built
		// above, and recycled views come from those same rows.
		final DragDelItem converViewTemp = (DragDelItem) convertView;
		if (position == (list.size() - 1)) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_scene_name.setText(list.get(position).getMc());
		// The listener is replaced on every bind. Without this, a recycled row would still edit
		// the scene at its old position.
		viewHolder.sl_item_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				converViewTemp.smoothCloseMenu();

				if(clickListener!=null){
					clickListener.onEdit(list.get(positionTemp));
				}
			}

		});
		viewHolder.sl_item_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				converViewTemp.smoothCloseMenu();
				// Deleting needs confirmation. The negative button only dismisses the dialog, and
				// the listener is reached only from the positive button.
				StaDialog dialog = new StaDialog.Builder(context)
						.setTitle(R.string.delete_scene_tips)
						.setPositiveButton(R.string.ensure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if(clickListener!=null){
											clickListener.onDelete(list.get(positionTemp));
										}
									}

								})
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				dialog.show();
			}

		});
		return convertView;
	}
	
	/**
	 * The listener is optional. While it is null, the edit and delete buttons only close the menu.
	 */
	public void setSceneEditClickListener(SceneEditClickListener clickListener){
		this.clickListener=clickListener;
	}
	
	public class ViewHolder {
		TextView tv_scene_name;
		SquareLayout sl_item_edit;
		SquareLayout sl_item_delete;
		ImageView line;

		public ViewHolder(View v) {
			tv_scene_name = (TextView) v.findViewById(R.id.tv_scene_name);
			sl_item_edit = (SquareLayout) v.findViewById(R.id.sl_item_edit);
			sl_item_delete = (SquareLayout) v.findViewById(R.id.sl_item_delete);
			line = (ImageView) v.findViewById(R.id.line);
			v.setTag(this);
		}
	}
	
	public interface SceneEditClickListener{
		public void onEdit(Scene scene);
		public void onDelete(Scene scene);
	}
}
