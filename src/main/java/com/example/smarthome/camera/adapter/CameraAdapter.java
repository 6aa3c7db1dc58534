/*
 * Feeds a RecyclerView with one cell per camera plus a trailing add cell, and passes clicks and
 * long clicks to OnItemClickListener. Binding a doorbell cell ("video_door") starts a handshake.
 * getBindAlarmId asks the device for its alarm-push id list. The reply goes to
 * setBindAlarmId(srcID, data), which either marks the doorbell done or appends this account's id
 * and sends the longer list, and setBindAlarmId(srcID) sends that stored list again.
 * bindAskedList, bindSuccessList and bindDataMap keep this state for each device id while cells
 * are bound again.
 */
package com.example.smarthome.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.camera.entity.Camera;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安防页的摄像头横向列表：每个摄像头一格，最后多一格“+”用于添加摄像头。
 * The list is the application's shared camera list, so notifyDataSetChanged shows changes made
 * elsewhere. Doorbells also get this phone's account bound to their alarm push list.
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; the item count is always its size plus one for the add cell.
     */
    private List<Camera> cameras;
    private OnItemClickListener onItemClickListener;

    /** Doorbells whose alarm-push list already holds this account. */
    private List<String> bindSuccessList = new ArrayList<>();
    /** Doorbells already asked for their alarm-push list, so each is asked once. */
    private List<String> bindAskedList = new ArrayList<>();
    /** The list last sent to each doorbell, kept to re-send it on a network error. */
    private Map<String, String[]> bindDataMap = new HashMap<>();

    public CameraAdapter(Context context, List<Camera> cameras) {
        this.context = context;
        this.cameras = cameras;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_camera, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The trailing cell after the cameras is the "+" that adds a camera.
        if (position == cameras.size()) {
            // Position equals cameras.size() only for the last cell, so position is never out of
            // range in cameras.get below.
            holder.iv_camera_icon.setImageResource(R.drawable.camera_add);
            holder.tv_camera_name.setText(R.string.cam_add);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            });
            // A recycled camera cell may still carry a long-click listener; clearing it keeps the
            // add cell from opening a contact action.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setLongClickable(false);
            return;
        }

        final Camera camera = cameras.get(position);
        holder.tv_camera_name.setText(camera.getCam_name());
        // The constant comes first, so a camera with no type gets the plain camera icon.
        if ("video_door".equals(camera.getCam_type())) {
            holder.iv_camera_icon.setImageResource(R.drawable.ring_on);
            // 门铃：把本账号加入门铃的报警推送列表（每个门铃只查询一次）
            if (!bindSuccessList.contains(camera.getCam_id()) && !bindAskedList.contains(camera.getCam_id())) {
                // Marked as asked before the query, so binding the same cell again does not send
                // another query; getBindAlarmId takes the mark back off when the device is not a
                // contact yet.
                bindAskedList.add(camera.getCam_id());
                getBindAlarmId(camera.getCam_id());
            }
        } else {
            holder.iv_camera_icon.setImageResource(R.drawable.cam_on);
        }

        // The listener reports the position from bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Looks up the contact stored for the active account and this camera id.
                Contact contact = DataManager.findContactByActiveUserAndContactId(
                        MyApplication.getInstance(), NpcCommon.mThreeNum, camera.getCam_id());
                if (contact == null) {
                    // Returning false leaves the long press unconsumed, so no action starts for a
                    // camera without a contact.
                    return false;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onLongClick(contact);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the cameras for the trailing add cell; an empty camera list still shows
        // the add cell.
        return cameras.size() + 1;
    }

    /**
     * 收到门铃的报警推送列表：本账号不在其中时，加上本账号再写回门铃。
     */
    public void setBindAlarmId(String srcID, String[] data) {
        // Without this phone's account id there is nothing to add, so the reply is dropped and the
        // doorbell stays in bindAskedList and is not asked again.
        if (NpcCommon.mThreeNum == null) {
            return;
        }
        // If this account is already in the list, for example a reply {A, B} where this account is
        // B, the doorbell is marked done and nothing is sent.
        for (String id : data) {
            if (NpcCommon.mThreeNum.equals(id)) {
                setBindAlarmIdSuccess(srcID);
                return;
            }
        }
        // A reply of 2 ids becomes a 3-id array with this account last; it is kept in bindDataMap
        // so a resend sends exactly this list.
        String[] newData = new String[data.length + 1];
        System.arraycopy(data, 0, newData, 0, data.length);
        newData[data.length] = NpcCommon.mThreeNum;
        bindDataMap.put(srcID, newData);
        setBindAlarmId(srcID);
    }

    /**
     * 重新发送上次给该门铃的报警推送列表（网络错误时）。
     */
    public void setBindAlarmId(String srcID) {
        String[] data = bindDataMap.get(srcID);
        Contact contact = FList.getInstance().isContact(srcID);
        // Nothing is sent when no list is waiting (already done or never built) or when the device
        // is not a contact.
        if (data == null || contact == null) {
            return;
        }
        Log.i("CameraAdapter", "set bind alarm id " + srcID);
        // The SDK receives the count and the ids separately; the count always equals the array
        // length here.
        P2PHandler.getInstance().setBindAlarmId(contact.contactId, contact.contactPassword, data.length, data);
    }

    public void setBindAlarmIdSuccess(String srcID) {
        if (!bindSuccessList.contains(srcID)) {
            bindSuccessList.add(srcID);
        }
        // Dropping the waiting list makes any later resend for this doorbell do nothing.
        bindDataMap.remove(srcID);
    }

    /**
     * 查询门铃的报警推送列表，结果由 RET_GET_BIND_ALARM_ID 广播返回。
     */
    public void getBindAlarmId(String srcID) {
        Contact contact = FList.getInstance().isContact(srcID);
        if (contact == null) {
            // Not a contact yet (the camera list can arrive before the contacts): ask on a later
            // redraw.
            bindAskedList.remove(srcID);
            return;
        }
        // The reply comes back as a RET_GET_BIND_ALARM_ID broadcast, not as a return value.
        P2PHandler.getInstance().getBindAlarmId(contact.contactId, contact.contactPassword);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_camera_icon;
        TextView tv_camera_name;

        public ViewHolder(View v) {
            super(v);
            iv_camera_icon = (ImageView) v.findViewById(R.id.iv_camera_icon);
            tv_camera_name = (TextView) v.findViewById(R.id.tv_camera_name);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(Contact contact);
    }
}
