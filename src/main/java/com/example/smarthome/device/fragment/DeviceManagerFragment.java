/*
 * Manages devices grouped by room, using the adapter, context, lists and map inherited from
 * BaseDeviceManagerFragment. getShowRoomList rebuilds the room groups from the application's full
 * device list. A tap opens EditDeviceActivity with extras that identify the device. A long press
 * offers show or hide, which runs UpdateDeviceTask: it sends the new level to the server, asks the
 * server to push the device list, and updates the local level only when the first request
 * succeeded.
 */
package com.example.smarthome.device.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.activity.EditDeviceActivity;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceManagerFragment extends BaseDeviceManagerFragment {

    protected void setListener(){
        deviceManagerAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
            @Override
            public void onClick(Device d) {
                // sendType is 2 when the type contains "HW_" and 0 otherwise. The identifying
                // extra also differs: "code" for "HW_" types, "id" for the exact type "HW" and
                // "mac" for every other type.
                int sendType = 0;
                Intent intent = new Intent(context, EditDeviceActivity.class);
                if (d.getType().contains("HW_")) {
                    sendType = 2;
                    intent.putExtra("code", d.getDev_id());
                } else {
                    Log.i("new log", "该设备是ZB设备");
                    sendType = 0;
                    if (d.getType().equals("HW")) {
                        intent.putExtra("id", d.getDev_id());
                    } else {
                        intent.putExtra("mac", d.getDev_mac());
                    }
                }
                // "mode", "port" and "type" are added for every device, whichever identifying
                // extra was chosen above.
                intent.putExtra("mode", 1);
                intent.putExtra("port", d.getDev_port());
                intent.putExtra("type", sendType);
                context.startActivity(intent);
            }

            @Override
            public void onLongClick(Device device) {
                // The negative button, labelled show, sets level 8; the positive button, labelled
                // hide, sets level -1. Both values are applied inside UpdateDeviceTask.
                new StaDialog.Builder(context).setTitle(R.string.hide_tips).setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //执行更新操作
                        new UpdateDeviceTask(device, false).execute();
                    }
                }).setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UpdateDeviceTask(device, true).execute();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Fills the inherited childData and groupData in place after clearing them, so calling it
     * again does not duplicate groups.
     */
    public void getShowRoomList(){
        allRoomList = MyApplication.getInstance().getRoomList();
        deviceList = MyApplication.getInstance().getAllDeviceList();
        childData.clear();
        groupData.clear();
        //按房间对设备分组
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if(d.getType().contains("AF_") || d.getType().contains("AQ_")){
                //空气固件、空气质量传感器不让显示
                continue;
            }
            if (!childData.containsKey(d.getRoom_id())) {
                List<Device> list = new ArrayList<>();
                list.add(d);
                childData.put(d.getRoom_id(), list);
            } else {
                childData.get(d.getRoom_id()).add(d);
            }
        }

        // Only rooms that hold at least one shown device become groups, and only the room order is
        // sorted; devices keep their order from the full device list.
        for (int i = 0; i < allRoomList.size(); i++) {
            Room r = allRoomList.get(i);
            if (childData.containsKey(r.getRoom_id())) {
                groupData.add(r);
            }
        }
        Collections.sort(groupData);
    }

    /**
     * Constructed on the UI thread, because the constructor shows the progress dialog that
     * onPostExecute dismisses. The String params are not used, so it is run with execute() and no
     * arguments.
     */
    private class UpdateDeviceTask extends AsyncTask<String, Integer, Boolean> {
        private Device device;
        private boolean isHide;
        private ProgressDialog pDialog;

        public UpdateDeviceTask(Device d, boolean isHide){
            device = d;
            this.isHide = isHide;
            pDialog = new ProgressDialog(context);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setTitle("上传中");
            pDialog.setMessage("正在上传数据，请稍候。。。");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Fills the "[dev_id]" and "[level]" placeholders of the URL template: "-1" when
            // hiding, "8" when showing.
            String url = HttpInterfaces.api_upd_dev_level.replace("[dev_id]", device.getDev_id());
            if(isHide){
                url = url.replace("[level]", "-1");
            }else{
                url = url.replace("[level]", "8");
            }
            String result = null;
            boolean levelUpdated = false;
            try {
                result = OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute()
                        .body().string();
                // Set only after the body has been read, so an IOException in that call leaves it
                // false.
                levelUpdated = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("new log", "hide result == " + result);

            // Runs whether or not the level request succeeded; its failure is only printed and
            // does not change the returned value.
            String send_to_svr = HttpInterfaces.api_send_dev_list_to_svr
                    .replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
            try {
                result = OkHttpUtils
                        .get()
                        .url(send_to_svr)
                        .build()
                        .execute()
                        .body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.i("new log", "send_to_svr result == " + result);
            // Returns false when the level update request threw, so the local level stays as it
            // was.
            return levelUpdated;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The local level changes only on success, but the adapter is redrawn and the dialog
            // dismissed in both cases.
            if(result){
                if(isHide){
                    device.setLevel("-1");
                }else{
                    device.setLevel("8");
                }
            }
            deviceManagerAdapter.notifyDataSetChanged();
            pDialog.dismiss();
        }
    }

}
