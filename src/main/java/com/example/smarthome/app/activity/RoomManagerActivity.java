/*
 * Manages the rooms of the current gateway: it lists them, renames them, adds and deletes them,
 * and reorders them by drag. Rows come from the application's shared room list, with the room
 * whose id is "13" left out, and are shown in a DragSortListView. A long press enters edit mode,
 * which shows the remove and drag icons; leaving edit mode sends the new order. Each server change
 * is an HTTP GET built by filling placeholders in HttpInterfaces URLs, run off the main thread
 * behind a progress dialog. On success the local list is patched and
 * SocketOperations.getRoomList("0") asks for the room list again, while an UPDATE_ROOM_LIST
 * broadcast rebuilds the visible rows from the shared list.
 */
package com.example.smarthome.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.device.entity.Room;
import com.mobeta.android.dslv.DragSortListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomManagerActivity extends BaseActivity {

    private ImageView btn_back;
    private LinearLayout ll_bg;
    private ImageView btn_add;
    /**
     * Same list object that MyApplication returns; only initList reads it, and it still contains
     * the room with id "13".
     */
    private List<Room> allRoomList;
    /**
     * The rows on screen and also the adapter's own backing list. Adapter remove/insert and the
     * positions held by the tasks all index this one list, which initList fills without the id
     * "13".
     */
    private List<Room> roomLists;
    private RoomAdapter adapter;
    private DragSortListView lv_room_list;
    // 编辑模式
    private boolean editMode = false;
    /**
     * Rename dialog, rebuilt on each tap on a row so its field starts with that row's name.
     */
    private EditDialog editDialog;
    /**
     * Add dialog, rebuilt by initNameDialog on every tap of the add button so its field starts
     * empty.
     */
    private EditDialog editDialog2;
    private SharedPreferencesUtils spu;
    /**
     * Name from the last accepted add or rename dialog. AddRoomTask and UpdataRoom read it when
     * their reply arrives, not when they start.
     */
    private String newName;

    /**
     * Adapter over the list it is given, which onCreate passes as roomLists; item ids are just
     * positions.
     */
    public class RoomAdapter extends BaseAdapter {
        private Context context;
        private List<Room> list;

        public RoomAdapter(Context context, List<Room> list) {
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

        /**
         * Changes the shared list in place and redraws. The drop listener uses it, and so does
         * DeleteRoom after a successful delete.
         */
        public void remove(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Paired with remove by the drop listener to move a row to a new index.
         */
        public void insert(Room room, int position) {
            list.add(position, room);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view gets a ViewHolder that stores itself as the view's
            // tag, and a reused view gets it back from getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_room, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the last row hides its divider; with 3 rooms, position 2 is GONE. Every other
            // row must set VISIBLE again because a recycled view keeps its old state.
            if (position == list.size() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_room_name.setText(list.get(position).getMc());
            // The remove and drag icons show only in edit mode, so toggling editMode followed by
            // notifyDataSetChanged redraws every row.
            if (editMode) {
                viewHolder.iv_remove.setVisibility(View.VISIBLE);
                viewHolder.iv_drag_handle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_remove.setVisibility(View.GONE);
                viewHolder.iv_drag_handle.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_room_name;
            ImageView iv_remove;
            ImageView iv_drag_handle;
            ImageView line;

            public ViewHolder(View v) {
                tv_room_name = (TextView) v.findViewById(R.id.tv_scene_name);
                iv_remove = (ImageView) v.findViewById(R.id.click_remove);
                iv_drag_handle = (ImageView) v.findViewById(R.id.drag_handle);
                line = (ImageView) v.findViewById(R.id.line);
                v.setTag(this);
            }
        }
    }

    /**
     * Called when a dragged row is released. Moving from 0 to 2 in [A,B,C] first removes A, giving
     * [B,C], then inserts at 2, giving [B,C,A]. The new order stays local until updataRoomXh sends
     * it.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Room item = (Room) adapter.getItem(from);
                adapter.remove(from);
                adapter.insert(item, to);
            }
        }
    };

    /**
     * Handler for the remove icon. For the id "13" nothing is deleted and the list is only
     * refreshed; any other room goes to DeleteRoom, which first asks the server whether the room
     * holds devices.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            if (roomLists.get(which).getRoom_id().equals("13")) {
                toast(R.string.this_room_can_not_edit);
                adapter.notifyDataSetChanged();
            } else {
                new DeleteRoom(which).execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manager);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        lv_room_list = (DragSortListView) findViewById(R.id.lv_room_list);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("cyj's log", "click");
                finish();
            }
        });

        // A fresh add dialog is built before each show, so text from an earlier attempt is gone.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNameDialog();
                editDialog2.show();
            }
        });
        // A tap on the background leaves edit mode and sends the current order; outside edit mode
        // it does nothing.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    updataRoomXh();
                    editMode = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        spu = new SharedPreferencesUtils(this, "SmartHomeVer");
        // roomLists must exist before initList fills it, and the adapter is created afterwards so
        // it wraps that same filled list.
        allRoomList = MyApplication.getInstance().getRoomList();
        roomLists = new ArrayList<Room>();
        initList();
        adapter = new RoomAdapter(this, roomLists);
        lv_room_list.setAdapter(adapter);
        lv_room_list.setDropListener(onDrop);
        lv_room_list.setRemoveListener(onRemove);
        lv_room_list.setDragEnabled(true);
        // A long press only switches edit mode on. Returning true consumes the event, so no item
        // click follows it.
        lv_room_list
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!editMode) {
                            editMode = true;
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
        lv_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Outside edit mode a tap opens the rename dialog. In edit mode the same tap
                // instead ends edit mode and sends the order.
                if (!editMode) {
                    if (roomLists.get(position).getRoom_id().equals("13")) {
                        toast(R.string.this_room_can_not_edit);
                    } else {
                        final EditText et = new EditText(RoomManagerActivity.this);
                        et.setBackgroundResource(R.drawable.input_frame);
                        et.setPadding(10, 0, 10, 0);
                        et.setTextSize(16);
                        et.setText(roomLists.get(position).getMc());
                        et.setHint(R.string.input_room_name_tips);
                        editDialog = new EditDialog.Builder(RoomManagerActivity.this)
                                .setTitle(R.string.edit_name)
                                .setEditText(et)
                                .setNegativeButton(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        editDialog.dismiss();
                                    }
                                })
                                .setPositiveButton(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String text = et.getText().toString();
                                        // Checks run in order: empty text, then more than 7
                                        // characters, then a name already on the list; the dialog
                                        // closes only after all three pass. check compares against
                                        // every row, including the one being renamed, so
                                        // submitting its current name unchanged is refused as a
                                        // duplicate.
                                        if (text != null && !text.equals("")) {
                                            if (text.length() > 7) {
                                                toast(R.string.room_name_over_word);
                                            } else {
                                                if (check(text)) {
                                                    toast(R.string.room_name_double);
                                                } else {
                                                    editDialog.dismiss();
                                                    newName = text;
                                                    // The rename URL's placeholders are replaced in turn
                                                    // with the gateway MAC, the name escaped by
                                                    // Uri.encode, and the row's room id.
                                                    String url = HttpInterfaces.api_upd_room.replace(
                                                            "gw_mac", MyApplication.getInstance().getGw_mac());
                                                    url = url.replace("[mc]", Uri.encode(newName));
                                                    url = url.replace("[id]", roomLists.get(position).getRoom_id());
                                                    // The position goes with the task so it can rename
                                                    // that row once the server replies.
                                                    new UpdataRoom(position).execute(url);
                                                }
                                            }
                                        } else {
                                            toast(R.string.you_have_not_entered_any_content);
                                        }
                                    }
                                })
                                .create();
                        editDialog.show();
                    }
                } else {
                    updataRoomXh();
                    editMode = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Registered here and unregistered in onDestroy; each broadcast rebuilds roomLists from
        // the shared list and redraws.
        IntentFilter filter = new IntentFilter(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
        BroadcastUtils.registerReceiver(roomReceiver, filter);
    }

    /**
     * initList refills the list in place, so the adapter's reference to roomLists stays valid and
     * only its contents change.
     */
    private BroadcastReceiver roomReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initList();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Copies allRoomList in order and skips the id "13"; for example, ids [1,13,4] give the rows
     * [1,4].
     */
    public void initList() {
        roomLists.clear();
        for (int i = 0; i < allRoomList.size(); i++) {
            Room room = allRoomList.get(i);
            if (room.getRoom_id().equals("13")) {
            } else {
                roomLists.add(room);
            }
        }
    }

    /**
     * Builds the add dialog with an empty field. Length is limited by passing 7 to setMaxInput
     * rather than by a check on OK, unlike the rename dialog.
     */
    @SuppressLint("NewApi")
    private void initNameDialog() {
        final EditText et = new EditText(RoomManagerActivity.this);
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setHint(R.string.input_room_name_tips);
        EditDialog.Builder editDialogBuilder = new EditDialog.Builder(this);
        editDialogBuilder.setTitle(R.string.edit_name)
                .setEditText(et)
                .setMaxInput(7)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editDialog2.dismiss();
                    }
                })
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();
                        if (text == null || text.equals("")) {
                            toast(R.string.you_have_not_entered_any_content);
                        } else {
                            if (check(text)) {
                                toast(R.string.room_name_double);
                            } else {
                                // On OK, newName is set before the task starts, and the task's
                                // constructor opens the progress dialog before this dialog is
                                // dismissed.
                                newName = text;
                                String url = HttpInterfaces.api_ins_room.replace("[gw_mac]", MyApplication.getInstance().getGw_mac())
                                        .replace("[mc]", Uri.encode(text));
                                new AddRoomTask().execute(url);
                                editDialog2.dismiss();
                            }
                        }
                    }
                });
        editDialog2 = editDialogBuilder.create();
    }

    /**
     * Returns true at the first row whose name equals the argument exactly, with case mattering;
     * an empty list gives false.
     */
    public boolean check(String newName) {
        boolean b = false;
        for (int i = 0; i < roomLists.size(); i++) {
            if (roomLists.get(i).getMc().equals(newName)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Adds a room on the server with one GET. The constructor shows the progress dialog, so the
     * task must be created on the main thread.
     */
    private class AddRoomTask extends AsyncTask<String, Integer, Void> {
        private ProgressDialog pDialog = new ProgressDialog(RoomManagerActivity.this);
        private Room addedRoom;

        public AddRoomTask() {
            pDialog.setTitle(R.string.uploading);
            pDialog.setMessage(getString(R.string.updateing_room));
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String jsonString = null;
            try {
                // If the request throws, jsonString stays null and is still handed to JsonUtils
                // below.
                jsonString = OkHttpUtils.get().url(params[0]).build().execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A row is built only when retcode is "0", using the id the server returns in "result"
            // and the name in newName; any other reply leaves addedRoom null.
            if (JsonUtils.jsonStringToString(jsonString, "retcode").equals("0")) {
                String id = JsonUtils.jsonStringToString(jsonString, "result");
                // The row is built here and added to roomLists in onPostExecute, on the main
                // thread, where the adapter is told about it and the room list is asked for.
                addedRoom = new Room(id, newName, "", "99");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (addedRoom != null) {
                roomLists.add(addedRoom);
                SocketOperations.getRoomList("0");
            }
            // Runs whatever the outcome, so the list is redrawn and the progress dialog is closed
            // even when the add failed.
            adapter.notifyDataSetChanged();
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode is handled here: the order is sent, edit mode ends, and returning true
        // stops the default back handling. Every other key goes to the superclass.
        boolean flage;
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            updataRoomXh();
            editMode = false;
            adapter.notifyDataSetChanged();
            flage = true;
        } else {
            flage = super.onKeyDown(keyCode, event);
        }
        return flage;
    }

    /**
     * Appends a JSON-style object to the order URL that maps each room id to its adapter position,
     * skipping the id "13". For rows with ids 5 and 7 it gives {"5":"0","7":"1"}. tag is the index
     * written without a leading comma: 0 normally, or 1 when row 0 is the "13" row that gets
     * skipped.
     */
    public String getUpdataUrl() {
        int tag = 0;
        if (adapter.getCount() > 0 && ((Room) adapter.getItem(0)).getRoom_id().equals("13")) {
            tag = 1;
        }
        String str = "{";
        for (int i = 0; i < adapter.getCount(); i++) {
            Room room = (Room) adapter.getItem(i);
            if (room.getRoom_id().equals("13")) {
            } else {
                if (i == tag) {
                    str += "\"" + room.getRoom_id() + "\"";
                    str += ":\"" + i + "\"";
                } else {
                    str += ",\"" + room.getRoom_id() + "\"";
                    str += ":\"" + i + "\"";
                }
            }
        }
        str += "}";
        return HttpInterfaces.api_upd_room_xh + str;
    }

    /**
     * Runs on a plain thread. It sends the order, then asks the server to take this gateway's
     * device list, then requests the room list again. An IOException in either request is only
     * logged, and the next step still runs.
     */
    public void updataRoomXh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getUpdataUrl();
                try {
                    Log.i("RoomLog", "url == " + url);
                    String result = OkHttpUtils.get().url(url).build().execute().body().string();
                    Log.i("RoomLog", "result == " + result);
                } catch (IOException e) {
                    Log.i("RoomLog", e.toString());
                    e.printStackTrace();
                }
                String send_to_service = HttpInterfaces.api_send_dev_list_to_svr
                        .replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                try {
                    OkHttpUtils.get().url(send_to_service).build().execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SocketOperations.getRoomList("0");
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(roomReceiver);
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Deletes the room at position only if it holds no devices. The returned status is 0 when
     * deleted, 1 when the server's retcode is not "0", and 2 when the room still has devices.
     */
    private class DeleteRoom extends AsyncTask<String, Integer, Integer> {
        private int position;
        private ProgressDialog pDialog;

        public DeleteRoom(int position) {
            this.position = position;
            pDialog = new ProgressDialog(RoomManagerActivity.this);
            pDialog.setTitle(R.string.uploading);
            pDialog.setMessage(getString(R.string.updateing_room));
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The room id is read from roomLists on the background thread, using the position
            // captured when the remove icon was tapped.
            String url = HttpInterfaces.api_sel_room_dev_list
                    .replace("[room_id]", roomLists.get(position).getRoom_id());
            Log.i("abc", "url == " + url);
            String jsonString = null;
            try {
                jsonString = OkHttpUtils.get().url(url).build().execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("abc", "jsonString == " + jsonString);
            List<Map<String, Object>> list = JsonUtils.jsonStringToList(jsonString, new String[]{"dev_mc"}, "result");
            Log.i("abc", list.size() + "list.size()");
            Integer status;
            // Any entry under "result" means the room still holds devices, so no delete request is
            // sent and status 2 is returned.
            if (list.size() > 0) {
                status = 2;
            } else {
                // The delete URL gets the room id and the gateway MAC; only a retcode of "0" in
                // the reply counts as success.
                url = HttpInterfaces.api_sel_del_room
                        .replace("[id]", roomLists.get(position).getRoom_id());
                url = url.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                String result = null;
                try {
                    result = OkHttpUtils.get().url(url).build().execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (JsonUtils.jsonStringToString(result, "retcode").equals("0")) {
                    status = 0;
                } else {
                    status = 1;
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only status 0 removes the row locally and asks for a fresh room list; statuses 1 and
            // 2 just show their message.
            if (result == 0) {
                toast(R.string.delete_room_seccuss);
                adapter.remove(position);
                SocketOperations.getRoomList("0");
            } else if (result == 1) {
                toast(R.string.delete_room_failed);
            } else if (result == 2) {
                toast(R.string.delete_room_tips);
            }
            adapter.notifyDataSetChanged();
            pDialog.dismiss();
        }
    }

    /**
     * Sends a rename URL that the caller has already built and returns the retcode from the reply;
     * the new name itself is read from newName.
     */
    private class UpdataRoom extends AsyncTask<String, Integer, String> {
        private int position;
        private ProgressDialog pDialog;

        public UpdataRoom(int position) {
            this.position = position;
            pDialog = new ProgressDialog(RoomManagerActivity.this);
            pDialog.setTitle(R.string.uploading);
            pDialog.setMessage(getString(R.string.updateing_room));
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = OkHttpUtils.get().url(params[0]).build().execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i("new log", "result == " + result);
            return JsonUtils.jsonStringToString(result, "retcode");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On "0" the Room in roomLists is renamed in place. For rows filled by initList this
            // is the same object held in allRoomList, so the shared list sees the new name too.
            if (result.equals("0")) {
                roomLists.get(position).setMc(newName);
                adapter.notifyDataSetChanged();
                toast(R.string.update_room_seccuss);
                Log.i("netty", "更新房间成功");
                SocketOperations.getRoomList("0");
            } else {
                toast(R.string.update_failed);
            }
            // The progress dialog is closed on both success and failure.
            pDialog.dismiss();
        }
    }
}
