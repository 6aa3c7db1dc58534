/*
 * Lets the user edit one device out of a batch passed in the arguments: its name, room, picture,
 * type and infrared brand. onCreate picks the current device from the batch. onResume loads the
 * full picture catalogue from the server and, only in the callback, fills the settings panel and
 * calls the subclass's initLayout to build the device tiles. Subclasses bind widgets with
 * finViewById and setListener and draw each tile with initDeviceView; layoutListener moves the
 * selection between tiles and IconAdapter writes the chosen picture or type into curDevice.
 * curDevice is the shared mutable state that every editor writes into.
 */
package com.example.smarthome.device.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.widget.EditDialog;
import com.example.smarthome.app.widget.StaDialog;
import com.example.smarthome.device.activity.ChoseBrandActivity;
import com.example.smarthome.device.activity.ChoseRoomActivity;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.EditDevice;
import com.example.smarthome.device.entity.Pic;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.device.utils.DeviceTypeEnum;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 描述: 编辑设备的Fragment共有的父类
 */
public abstract class EditingDeviceFragmentBase extends Fragment {

    /**
     * Toggle state sent by test(); it starts false, so the first tap on the selected tile sends
     * true. It belongs to the fragment, not to any one device.
     */
    private boolean open = false;
    /**
     * One element of editDevices, the same reference, so edits made here are visible through that
     * list too.
     */
    protected EditDevice curDevice;//当前设备
    protected List<Pic> picList;//设备图片列表
    /**
     * Maps a picture code to its catalogue entry; it stays null until the catalogue request
     * finishes.
     */
    protected Map<String, Pic> picmap;
    protected List<Room> roomList;

    private ProgressDialog pDialog;

    protected ArrayList<EditDevice> editDevices;//点击一键配置设备列表
    private Context context;
    /**
     * Chooses what the icon grid edits: 0 sets the picture within the device's own type, 1 picks a
     * model from "AF" pictures and renames the device, 2 picks an HW_ type and clears the brand.
     */
    protected int type;

    protected EditDialog editDialog;

    /**
     * Set by subclasses to draw tile frames with the alternative _2 drawables.
     */
    protected boolean isFour;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "datas" list must be non-empty because the fallback below takes element 0; a missing
        // "type" reads as 0.
        Bundle bundle = getArguments();
        editDevices = bundle.getParcelableArrayList("datas");//获取一键配置设备列表
        type = bundle.getInt("type");
        String curPort = bundle.getString("curPort");
        // The whole list is scanned, so if several devices share the port the last one wins; every
        // device needs a non-null port.
        for (int i = 0; i < editDevices.size(); i++) {
            if (editDevices.get(i).getDev_port().equals(curPort)) {
                curDevice = editDevices.get(i);//获取当前显示设备信息
            }
        }
        // Used when curPort is null or matches no device.
        if (curDevice == null) {
            curDevice = editDevices.get(0);
        }
        roomList = MyApplication.getInstance().getRoomList();//获取房间列表
        // Kept for the adapter and dialogs; it is the hosting activity.
        context = getActivity();
    }

    /**
     * 子视图通用控件
     */
    protected TextView tv_set_device_name, tv_set_device_room, tv_set_device_brand;
    protected TextView tv_set_device_type;
    protected LinearLayout ll_set_device_brand;//设置品牌型号布局
    protected RelativeLayout rl_set_device_name, rl_set_device_room;
    protected RelativeLayout curDeviceLayout;//当前设备界面布局，用于记录和加载相关数据
    protected GridView gv_device_icons;
    protected IconAdapter adapter;
    protected ImageView line_brand;//品牌分界线

    /**
     * Must run on the subclass's inflated view before initSettingData, setListener or
     * initDeviceView, since they all use these fields.
     */
    public void finViewById(View v) {
        tv_set_device_name = (TextView) v.findViewById(R.id.tv_set_device_name);
        tv_set_device_room = (TextView) v.findViewById(R.id.tv_set_device_room);
        rl_set_device_name = (RelativeLayout) v.findViewById(R.id.rl_set_device_room);
        rl_set_device_room = (RelativeLayout) v.findViewById(R.id.rl_set_device_name);
        ll_set_device_brand = (LinearLayout) v.findViewById(R.id.ll_set_device_brand);
        tv_set_device_brand = (TextView) v.findViewById(R.id.tv_set_device_brand);
        tv_set_device_type = (TextView) v.findViewById(R.id.tv_set_device_type);
        gv_device_icons = (GridView) v.findViewById(R.id.gv_device_icons);
        line_brand = (ImageView) v.findViewById(R.id.line_brand);
        gv_device_icons.setFocusable(false);
    }

    /**
     * Draws one tile. Child 0 must be a RelativeLayout frame whose first child is the icon, child
     * 1 the name text and child 2 the type text. A device with no picture gets a default code
     * based on its type, written back into the device so it persists.
     */
    public void initDeviceView(RelativeLayout v, EditDevice device) {
        Log.i("abc", device.toString());
        ImageView icon;
        // Null, empty and the literal text "null" all count as having no picture.
        if (device.getPic() == null || device.getPic().equals("") || device.getPic().equals("null")) {
            DeviceTypeEnum dte = DeviceTypeEnum.getDeviceTypeEnum(device.getDev_type());
            switch (dte) {
                case KTG:
                    device.setPic("KTG_LIG");
                    break;
                case RGB:
                    device.setPic("RGB_LIG");
                    break;
                // HW_KT falls through into HW_ZYKT; both end with HW_KT_HAN.
                case HW_KT:
                    device.setPic("HW_KT_HAN");
                case HW_ZYKT:
                    device.setPic("HW_KT_HAN");
                    break;
                case KG:
                    device.setPic("KG_LIG");
                    break;
                case CZ:
                    device.setPic("KG_LIG");
                    break;
                case CL:
                    device.setPic("CL_HOR");
                    break;
                case WKQ:
                    device.setPic("WKQ_KT_ZF");
                    break;
                case LOCK:
                    device.setPic("LOCK_MS");
                    break;
                case ZT_RTGY:
                    device.setPic(device.getDev_type());
                    break;
                case ZT_MC:
                    device.setPic(device.getDev_type());
                    break;
                default:
                    device.setPic(device.getDev_type());//机器人和音乐主机
                    break;
            }
            // Runs only in the no-picture branch: every HW_ type is folded to HW_KT, so HW_ZYKT
            // ends with picture HW_KT_HAN and type HW_KT.
            if (device.getDev_type().contains("HW_")) {
                Log.i("abc", "set new type");
                device.setDev_type("HW_KT");
            }
            // Removes the ZB_ segment, so "AF_ZB_MC" becomes "AF_MC".
            if (device.getPic().contains("AF_ZB") || device.getPic().contains("AQ_ZB")) {
                device.setPic(device.getPic().replace("ZB_", ""));
            }
            if (device.getPic().equals("ZT_NH")) {
                device.setPic("CJQ_NH");
            }
        }
        // layoutListener and later redraws read the device back from this tag.
        v.setTag(device);//将device设为相响应布局的tag
        // Tiles are matched by port. The matching tile is remembered in curDeviceLayout so renames
        // and redraws can reach it; it uses icon mode 1 for AF/AQ types and 2 for the rest, and
        // other tiles use mode 0.
        if (device.getDev_port().equals(curDevice.getDev_port())) {
            curDeviceLayout = v;
            if (isFour) {
                v.getChildAt(0).setBackgroundResource(R.drawable.frame_select_2);//选中布局
            } else {
                v.getChildAt(0).setBackgroundResource(R.drawable.frame_select);//选中布局
            }
            icon = (ImageView) ((RelativeLayout) v.getChildAt(0)).getChildAt(0);//图标
            if (device.getDev_type().contains("AF") || device.getDev_type().contains("AQ")) {
                DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getDev_type(), icon, 1, context);
            } else {
                DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getDev_type(), icon, 2, context);
            }
        } else {
            if (isFour) {
                v.getChildAt(0).setBackgroundResource(R.drawable.frame_normal_2);//未选中布局
            } else {
                v.getChildAt(0).setBackgroundResource(R.drawable.frame_normal);//未选中布局
            }
            icon = (ImageView) ((RelativeLayout) v.getChildAt(0)).getChildAt(0);//图标
            DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getDev_type(), icon, 0, context);
        }
        ((TextView) v.getChildAt(1)).setText(device.getDev_name());
        // The same ZB_ stripping applied to a local copy, used only for the catalogue lookup key.
        String picStr = device.getPic();
        if (picStr.contains("AQ_ZB") || picStr.contains("AF_ZB")) {
            picStr = picStr.replace("ZB_", "");
        }
        Log.i("PicLog", "device.getPic() == " + picStr);
        Pic pic = picmap.get(picStr);
        ((TextView) v.getChildAt(2)).setText(getTypeName(device.getDev_type()));


        Log.i("abc", "curDevice.getDev_type() == " + curDevice.getDev_type());
        // This depends on curDevice rather than the tile's device, so each tile draw refreshes the
        // brand row for the current device.
        if (curDevice.getDev_type().contains("HW_")) {
            ll_set_device_brand.setVisibility(View.VISIBLE);
            line_brand.setVisibility(View.VISIBLE);
            // With no stored brand the row shows empty text.
            if (curDevice != null && curDevice.getHw_brand() != null) {
                tv_set_device_brand.setText(curDevice.getHw_brand());
            } else {
                tv_set_device_brand.setText("");
            }
        } else {
            line_brand.setVisibility(View.GONE);
            ll_set_device_brand.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the panel from curDevice and rebuilds the grid adapter, so the icon filter is
     * recomputed whenever the current device changes. The room label keeps its previous text if no
     * room id matches, and getRoom_id must not be null.
     */
    public void initSettingData() {
        Log.i("abcde", "initSettingData()");
        tv_set_device_name.setText(curDevice.getDev_name());
        for (int i = 0; i < roomList.size(); i++) {
            if (curDevice.getRoom_id().equals(roomList.get(i).getRoom_id())) {
                tv_set_device_room.setText(roomList.get(i).getMc());
            }
        }
        // Any type other than 0 shows the choose-type label.
        if (type == 0) {//编辑设备图标
            tv_set_device_type.setText(R.string.chose_icon);
        } else {//编辑设备类型
            tv_set_device_type.setText(R.string.chose_type);
        }
        // The adapter reads picList in its constructor, so this must run only after the catalogue
        // has been assigned.
        adapter = new IconAdapter(context);
        gv_device_icons.setAdapter(adapter);
    }

    /**
     * Must follow finViewById, or the rows are still null.
     */
    public void setListener() {
        rl_set_device_name.setOnClickListener(listener);
        rl_set_device_room.setOnClickListener(listener);
        ll_set_device_brand.setOnClickListener(listener);
    }

    /**
     * Dispatches on view id. The room and brand pickers are started from the activity with request
     * codes 1 and 2, so their results arrive in the activity's onActivityResult, not in this
     * fragment's.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.rl_set_device_name://改名
                    // The dialog is rebuilt on each click so its field starts with the current
                    // name.
                    initNameDialog();
                    editDialog.show();
                    break;
                case R.id.rl_set_device_room://选择房间
                    intent = new Intent(getActivity(), ChoseRoomActivity.class);
                    intent.putExtra("room_id", curDevice.getRoom_id());
                    getActivity().startActivityForResult(intent, 1);
                    break;
                case R.id.ll_set_device_brand://选择品牌
                    intent = new Intent(getActivity(), ChoseBrandActivity.class);
                    // The brand picker gets the device's mac, port and current type.
                    intent.putExtra("dev_mac", curDevice.getDev_mac());
                    intent.putExtra("dev_port", curDevice.getDev_port());
                    intent.putExtra("type", curDevice.getDev_type());
                    getActivity().startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the label and curDevice change; the tile shows no room, so it needs no redraw.
     */
    public void setSettingRoom(String roomId, String roomName) {
        tv_set_device_room.setText(roomName);
        curDevice.setRoom_id(roomId);
    }

    /**
     * A null model becomes the localized intelligent-matching text. Brand "X" with model null
     * stores "X / " plus that text as hw_brand, so the label and the stored value always match.
     */
    public void setSettingHwBrand(String brand, String model, String hw_code) {
        if (model == null) {
            model = getString(R.string.intelligent_matching);
        }
        String brandModel = brand + " / " + model;
        tv_set_device_brand.setText(brandModel);
        curDevice.setHw_brand(brandModel);
        curDevice.setHw_code(hw_code);
    }

    /**
     * Builds the rename dialog with a six-character input limit. Confirm rejects an empty entry
     * with a toast and leaves the dialog open; otherwise it writes the name to the label, to
     * curDevice and to the selected tile.
     */
    @SuppressLint("NewApi")
    private void initNameDialog() {
        final EditText et = new EditText(getActivity());
        et.setBackgroundResource(R.drawable.input_frame);
        et.setPadding(10, 0, 10, 0);
        et.setTextSize(16);
        et.setText(curDevice.getDev_name());

        et.setHint(R.string.input_device_name_tips);
        EditDialog.Builder editDialogBuilder = new EditDialog.Builder(getActivity());
        editDialogBuilder.setTitle(R.string.edit_name)
                .setEditText(et)
                .setMaxInput(6)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editDialog.dismiss();
                    }
                })
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();
                        // Only the empty string is rejected; a name made of spaces is accepted.
                        if (text == null || text.equals("")) {
                            Toast.makeText(getActivity(), R.string.you_have_not_entered_any_content, Toast.LENGTH_SHORT).show();
                        } else {
                            tv_set_device_name.setText(text);
                            curDevice.setDev_name(text);
                            ((TextView) curDeviceLayout.getChildAt(1)).setText(text);
                            editDialog.dismiss();
                        }
                    }
                });
        // The button handlers and the row click listener both read this field.
        editDialog = editDialogBuilder.create();
    }

    /**
     * 选择图标后更新View
     */
    private void updateView(Pic icon) {
        // Rebinds the grid so each _ON/_OFF icon follows the new curDevice picture, then redraws
        // the selected tile.
        adapter.notifyDataSetChanged();
        initDeviceView(curDeviceLayout, curDevice);
        if (curDevice.getDev_type().contains("HW_")) {
            ll_set_device_brand.setVisibility(View.VISIBLE);
        } else {
            ll_set_device_brand.setVisibility(View.GONE);
        }

        // In model mode the name is the text between the first and last "-" of the note, so
        // "a-Door-b" gives "Door". The note needs at least two dashes for substring to succeed.
        if (type == 1) {
            String note = icon.getNote();
            String text = note.substring(note.indexOf("-") + 1, note.lastIndexOf("-"));
            tv_set_device_name.setText(text);
            curDevice.setDev_name(text);
            ((TextView) curDeviceLayout.getChildAt(1)).setText(text);
        }
    }

    /**
     * Tags itself onto the row so getView can reuse it; the name label stays hidden.
     */
    public class ViewHolder {
        ImageView iv_icon;
        TextView tv_icon_name;

        public ViewHolder(View v) {
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            tv_icon_name = (TextView) v.findViewById(R.id.tv_name);
            tv_icon_name.setVisibility(View.GONE);
            v.setTag(this);
        }
    }

    /**
     * Builds the filtered icon list once, at construction. The filter depends on type and on the
     * batch's first device, not on curDevice.
     */
    private class IconAdapter extends BaseAdapter {

        private List<Pic> datas;
        private Context context;
        private String deviceType;

        public IconAdapter(Context context) {
            this.context = context;
            // deviceType is matched as a substring of Pic.getType(): with type 0 and device type
            // "KG", pictures whose type contains "KG" are kept.
            if (type == 0) {
                deviceType = curDevice.getDev_type();
            } else if (type == 1) {
                deviceType = "AF";
            } else if (type == 2) {
                deviceType = "HW_";
            }
            Log.i("PICTest", "deviceType == " + deviceType);
            this.datas = new ArrayList<>();
            for (int i = 0; i < picList.size(); i++) {
                Pic pic = picList.get(i);
                // A batch led by plain "HW" keeps only type "HW". An HW_ device with id "0000"
                // uses the deviceType filter, other HW_KT devices keep HW_KT types, and any other
                // HW_ device keeps only its own picture. Every non-HW batch uses deviceType.
                // picContains removes duplicates, so the first catalogue entry for each code wins.
                if (editDevices.get(0).getDev_type().equals("HW")) {
                    if (pic.getType().equals("HW") && !picContains(datas, pic)) {
                        datas.add(pic);
                    }
                } else if (editDevices.get(0).getDev_type().contains("HW_")) {
                    if (editDevices.get(0).getDev_id().equals("0000")) {
                        if (pic.getType().contains(deviceType) && !picContains(datas, pic)) {
                            datas.add(pic);
                        }
                    } else {
                        if (editDevices.get(0).getDev_type().equals("HW_KT")) {
                            if (pic.getType().contains("HW_KT") && !picContains(datas, pic)) {
                                datas.add(pic);
                            }
                        } else {
                            if (pic.getPic().equals(editDevices.get(0).getPic()) && !picContains(datas, pic)) {
                                datas.add(pic);
                            }
                        }
                    }
                } else {
                    if (pic.getType().contains(deviceType) && !picContains(datas, pic)) {
                        Log.i("PICTest", pic.toString());
                        datas.add(pic);
                    }
                }
            }
            Log.i("abcde", "datas.size() == " + datas.size());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_device, null);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Pic icon = datas.get(position);
            // Fills missing codes on the shared Pic objects, so the change lasts in picList. The
            // AF, AQ and HW_ checks run after the switch, so type "AF_X" ends as AF_MC whatever
            // the switch chose.
            if (icon.getPic() == null || icon.getPic().equals("")) {
                DeviceTypeEnum dte = DeviceTypeEnum.getDeviceTypeEnum(icon.getType());
                switch (dte) {
                    case KTG:
                        icon.setPic("KTG_LIG");
                        break;
                    case RGB:
                        icon.setPic("RGB_LIG");
                        break;
                    case HW_KT:
                        icon.setPic("HW_KT_HAN");
                    case HW_ZYKT:
                        icon.setPic("HW_KT_HAN");
                        break;
                    case KG:
                        icon.setPic("KG_LIG");
                        break;
                    case CZ:
                        icon.setPic("KG_LIG");
                        break;
                    case CL:
                        icon.setPic("CL_HOR");
                        break;
                    case WKQ:
                        icon.setPic("WKQ_KT_ZF");
                        break;
                    case LOCK:
                        icon.setPic("LOCK_MS");
                        break;
                    default:
                        icon.setPic("KG_LIG");
                        break;
                }
                if (icon.getType().contains("AF")) {
                    icon.setPic("AF_MC");
                }
                if (icon.getType().contains("AQ")) {
                    icon.setPic("AQ_YWGY");
                }
                if (icon.getType().contains("HW_")) {
                    icon.setPic("HW_KT_HAN");
                }
            }


            // Builds the drawable name from the code without dots plus _ON when it matches
            // curDevice's picture, else _OFF, in lower case: a selected "KG_LIG" gives
            // "kg_lig_on".
            String name;
            if (icon.getPic().equals(curDevice.getPic())) {
                name = icon.getPic().replace(".", "") + "_ON";
            } else {
                name = icon.getPic().replace(".", "") + "_OFF";
            }
            name = name.toLowerCase();
            // getIdentifier returns 0 when no bundled drawable has that name; Glide then loads a
            // remote PNG of the same name.
            int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (res == 0) {
                String url = "http://icons.example/jsimg/android/phone/" + name + ".png";
                Glide.with(context).load(url).into(viewHolder.iv_icon);
            } else {
                viewHolder.iv_icon.setImageResource(res);
            }
            // getIconName uses the same dash rule as updateView, so every shown note needs two
            // dashes.
            viewHolder.tv_icon_name.setText(getIconName(icon));
            // A new listener is bound on each draw so it captures this row's icon.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("abc", "icon.pic dsadsadsadsada == " + icon.getPic());
                    // Model mode stores the picture code as the device type and leaves the picture
                    // unchanged.
                    if (type == 1) {
                        curDevice.setDev_type(icon.getPic());//选择型号
                        updateView(icon);
                    } else if (type == 2) {
                        // Takes the part after the last comma, so "HW,HW_KT" gives "HW_KT"; with
                        // no comma the whole type is used.
                        final String type = icon.getType().substring(icon.getType().lastIndexOf(",") + 1); //选择品牌字符串
                        // Applies at once when the type is unchanged or no infrared code is set.
                        // Otherwise it asks first, because the change clears the brand and code;
                        // cancel changes nothing.
                        if (curDevice.getDev_type().equals(type) || TextUtils.isEmpty(curDevice.getHw_code())) {
                            curDevice.setPic(icon.getPic());//选择图标
                            curDevice.setDev_type(type); //选择品牌
                            curDevice.setHw_code("");
                            curDevice.setHw_brand("");
                            updateView(icon);
                        } else {
                            new StaDialog.Builder(context)
                                    .setTitle("\u6539\u53d8\u8bbe\u5907\u7c7b\u578b\u540e\u9700\u8981\u91cd\u65b0\u9009\u62e9\u54c1\u724c\u548c\u578b\u53f7\uff0c\u662f\u5426\u786e\u5b9a\u66f4\u6539\uff1f")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            curDevice.setPic(icon.getPic());//选择图标
                                            curDevice.setDev_type(type); //选择品牌
                                            curDevice.setHw_code("");
                                            curDevice.setHw_brand("");
                                            updateView(icon);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    } else {
                        // Type 0 and any other value change only the picture.
                        curDevice.setPic(icon.getPic());//选择图标
                        updateView(icon);
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public int getCount() {
            return datas.size();
        }
    }

    /**
     * Linear match on picture code, so building the filtered list costs time quadratic in the
     * catalogue size.
     */
    public boolean picContains(List<Pic> datas, Pic pic) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getPic().equals(pic.getPic())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the display name by exact type match in the app's type list. If none matches, MUSIC
     * and ROBOT get fixed names and any other type gets the unknown-device text; type must not be
     * null.
     */
    public String getTypeName(String type) {
        Log.i("new log", "type == " + type);
        List<DeviceType> list = MyApplication.getInstance().getTypeList();
        for (int i = 0; i < list.size(); i++) {
            DeviceType t = list.get(i);
            if (t.getType().equals(type)) {
                return t.getMc();
            }
        }
        return type.equals("MUSIC") ? "音乐主机" : type.equals("ROBOT") ? "机器人" : "未知设备";
    }

    /**
     * Returns the text between the first and last dash: "x-Light-y" gives "Light" and "a-b-c-d"
     * gives "b-c".
     */
    public String getIconName(Pic pic) {
        String note = pic.getNote();
        String text = note.substring(note.indexOf("-") + 1, note.lastIndexOf("-"));
        return text;
    }

    /**
     * Runs on every resume, including the return from the room and brand pickers. The catalogue is
     * then reloaded and the panel and tiles rebuilt from curDevice, which keeps edits already
     * made.
     */
    @Override
    public void onResume() {
        super.onResume();
        pDialog = new ProgressDialog(context);
        pDialog.setTitle(R.string.loading);
        pDialog.setMessage(getString(R.string.loading_tips));
        pDialog.setCanceledOnTouchOutside(false);

        OkHttpUtils
                .get()
                .url(HttpInterfaces.api_sel_dev_pic_all)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("EditingDevice", "load pic list failed", e);
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
                        // Only a first load that fails gets empty data so the page can still lay
                        // out; a later failure keeps the earlier catalogue and skips rebuilding.
                        if (picList == null) {
                            picList = new ArrayList<>();
                            picmap = new HashMap<>();
                            initSettingData();
                            initLayout();
                        }
                        pDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("TypeType", "result == " + response);
                        // Each map from the "result" array becomes a Pic. picList keeps every
                        // entry, while picmap keeps only the last entry for a repeated code.
                        List<Map<String, Object>> list = JsonUtils.jsonStringToList(response, ConstantUtils.ENTITY_KEYWORD.PIC_LIST_KEYWORD, "result");
                        picList = new ArrayList<>();
                        picmap = new HashMap<>();
                        for (int i = 0; i < list.size(); i++) {
                            Pic pic = new Pic(list.get(i));
                            picList.add(pic);
                            picmap.put(pic.getPic(), pic);
                        }
                        // Order matters: the adapter built in initSettingData needs picList, and
                        // initLayout's tiles read picmap.
                        initSettingData();
                        initLayout();
                        pDialog.dismiss();
                    }
                });
    }

    //初始化布局
    protected abstract void initLayout();


    /**
     * Tapping the selected tile toggles the device through test(). Tapping another tile makes it
     * current, redraws the old tile from its tag as unselected, then draws the new one as
     * selected. curDevice must change before both redraws, since initDeviceView compares ports
     * with it; the second call also moves curDeviceLayout to the tapped tile.
     */
    protected View.OnClickListener layoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditDevice device = (EditDevice) v.getTag();
            if (device != null) {
                if (device.getDev_port().equals(curDevice.getDev_port())) {
                    test();
                } else {
                    curDevice = device;
                    initDeviceView(curDeviceLayout, (EditDevice) curDeviceLayout.getTag());
                    initDeviceView((RelativeLayout) v, curDevice);
                    initSettingData();
                }
            }
        }
    };


    //切换当前设备的开关状态
    public void test() {
        // The flag is shared by all tiles, so after switching devices the next toggle continues
        // from the last state sent.
        open = !open;
        DeviceControlUtils.openOrClose(curDevice, getActivity(), open);
    }
}
