/*
 * Receives the server's replies on a Netty channel, splits them into JSON messages and turns each
 * one into app state, cached files, follow-up requests and broadcasts. Each read is appended to a
 * byte cache until the accumulated text ends with the two-character delimiter backslash-n; then
 * the cache is split, each message is dispatched on its api_name, and the cache is emptied.
 * Connecting requests the gateway list, and that reply picks a gateway and logs in. The login
 * reply runs an HTTP check and requests device, type, room and quick-key data, and the device-list
 * reply requests statuses. Data versions live in one preferences store and the last logged-in
 * gateway MAC in another; together they decide whether cached versions are sent or reset.
 */
package com.example.smarthome.app.socket;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.DataIntFaceEnum;
import com.example.smarthome.app.utils.FileUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.MD5Utils;
import com.example.smarthome.app.utils.SharedPreferencesUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.utils.DeviceOperations;
import com.example.smarthome.gateway.entity.Gateway;
import com.zhy.http.okhttp.OkHttpUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NettyClientHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Bytes received so far that do not yet end in the backslash-n delimiter; null when nothing is
     * pending. It is kept per handler instance and survives across reads until decode finds a
     * complete block.
     */
    private byte[] cache;  //缓存解包结果
    /**
     * Holds "gw_mac", written only after a successful app_client_id login, so it names the gateway
     * of the last login and is compared against the newly chosen one.
     */
    private SharedPreferencesUtils spu_data = new SharedPreferencesUtils(MyApplication.getInstance(), "SmartHomeData");
    /**
     * Holds the data versions dev_list_ver, dev_type_ver and room_type_ver; it is cleared when the
     * chosen gateway differs from the stored one, so later list requests fall back to the default
     * "0".
     */
    private SharedPreferencesUtils spu_ver = new SharedPreferencesUtils(MyApplication.getInstance(), "SmartHomeVer");

    /**
     * On connect, stamps MainActivity.lastClickTime, which each pong also refreshes, then asks for
     * the user's gateway list; that reply drives gateway selection and login.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Log.i("nettyConnect", "channelActive");
        MainActivity.lastClickTime=System.currentTimeMillis();

        // Blocks the calling thread for 200 ms before the first request is written.
        Thread.sleep(200);
        SocketOperations.getGWList(MyApplication.getInstance().getUnionid());

    }

    /**
     * SimpleChannelInboundHandler releases the message after this method returns by default, so
     * decode copies the bytes out before then.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object b) {
        //读取message
        ByteBuf buf = (ByteBuf) b;
        decode(buf);
    }

    /**
     * On disconnect, marks the user logged out and the gateway offline and broadcasts
     * UPDATE_WARNING, so the UI reflects the lost link.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.i("nettyConnect", "channelInactive");
        MyApplication.getInstance().setLogin(false);
        NettyClient.getInstance().disconnect();
        MyApplication.getInstance().setGwOnline(false);

        Intent intent =new Intent(ConstantUtils.ACTION_NAME.UPDATE_WARNING);
        BroadcastUtils.sendBroadcast(intent);
    }

    /**
     * The super call passes the exception on down the pipeline; this handler itself only prints
     * it.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        System.out.println("出现异常了。。。。。。。。。。。。。");

        cause.printStackTrace();
    }


    /**
     * 处理message
     *
     * @param buf 消息
     */
    public void decode(ByteBuf buf) {
        // Both catch levels only log. An error in one message is logged and the loop moves on to
        // the next, while an error outside the loop leaves the cache as it stands.
        try {
            // Copies the readable bytes into a new array, because the buffer is released after
            // channelRead0 returns.
            byte[] b = new byte[buf.readableBytes()];
            buf.readBytes(b);
            String msg;

            // A JSON block may arrive over several reads, so the new bytes are appended to
            // whatever earlier reads left. For example, a read ending in `}\` is kept, and the
            // next read, `n`, completes the delimiter.
            if (cache == null) {
                cache = b;
            }
            else{
                cache=byteAdd(cache, b);
            }

            // The whole cache is decoded each time rather than just the new chunk, so a multi-byte
            // UTF-8 character split across two reads is still decoded whole. The trim means
            // trailing whitespace after the delimiter does not hide it.
            msg = new String(cache, "UTF-8").trim();

            // The delimiter is the literal text backslash followed by n, not a newline character.
            // Text shorter than two characters makes substring throw, which the outer catch logs.
            String temp=msg.substring(msg.length()-2, msg.length());
            if (temp.equals("\\n")){
                // The block ends with the delimiter, so getMsgList leaves no trailing fragment
                // behind.
                List<String> msg_list=getMsgList(msg);
                for (int i=0; i<msg_list.size(); i++){
                    String data=msg_list.get(i);
                    try {
                        messageHandler(data);
                    }
                    catch (Exception e){
                        Log.i("nettyException", e.toString());
                    }
                }
                // The cache is cleared only after a complete block has been handled; a block
                // without the delimiter stays cached and grows with the next read.
                cache=null;
            }

        } catch (Exception e) {
            Log.i("netty exception", e.toString());
        }
    }

    //合并两个byte数组
    private byte[] byteAdd(byte[] pre, byte[] data){
        // Returns a new array of pre followed by data; neither input is changed. For example,
        // lengths 5 and 3 give an array of 8 with data starting at index 5.
        byte[] tempdata = new byte[pre.length + data.length];
        System.arraycopy(pre, 0, tempdata, 0, pre.length);
        System.arraycopy(data, 0, tempdata, pre.length, data.length);
        return tempdata;
    }

    //从string中提取出单个json串
    private List<String> getMsgList(String str){
        // Cuts the string after each backslash-n and keeps the delimiter on each piece. For
        // example, `A\nB\n` gives `A\n` and `B\n`, where i+2 skips both delimiter characters. Any
        // text after the last delimiter is dropped.
        List<String> msg_list=new ArrayList<>();
        while (str.contains("\\n")){
            int i=str.indexOf("\\n");
            String msg=str.substring(0, i+2);
            str=str.substring(i+2, str.length());
            msg_list.add(msg);
        }
        return msg_list;
    }

    /**
     * 从服务器获取的数据
     *
     * @param msg 数据
     */
    public synchronized void messageHandler(String msg) {

        // Synchronized on this handler, so messages are handled one at a time even when called
        // from several threads. Exceptions thrown here, such as from a missing retcode or a bad
        // number, reach the catch in decode.
        Log.i("nettyGet", "msg == " + msg);
        String api_name = JsonUtils.jsonStringToString(msg, "api_name");
        String retcode = JsonUtils.jsonStringToString(msg, "retcode");

        // A retcode of "0" means success in every branch that checks it. Some branches act on
        // "100" instead, and a few act whatever the retcode is.
        switch (DataIntFaceEnum.getDataIntFace(api_name)) {
            case pong:
                Log.i("PING", "收到心跳反馈");
                MainActivity.lastClickTime=System.currentTimeMillis();
                break;
            case app_get_gw_list:
                // A retcode of "100", like an empty list, sends the user back to the scan screen.
                if (retcode.equals("0")) {
                    Log.i("dev's log mian ", "获取网关列表成功");
                    FileUtils.writeFile(ConstantUtils.FILE_PATH, "/GatewayList.txt", msg);
                    List<Gateway> gatewayList = MyApplication.getInstance().getGatewayList();
                    Map<String, Gateway> gatewayMap = MyApplication.getInstance().getGatewayMap();
                    List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg,
                            ConstantUtils.ENTITY_KEYWORD.GW_LIST_KEYWORD, "data");
                    // The list is rebuilt from scratch, but the map is not cleared, so its entries
                    // are only added or replaced by wg_mac, and gateways from earlier replies stay
                    // in it.
                    gatewayList.clear();
                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String, Object> dataMap = dataList.get(i);
                        Gateway gateway = new Gateway(dataMap);
                        gatewayMap.put(gateway.getWg_mac(), gateway);
                        gatewayList.add(gateway);
                    }
                    if (gatewayList.size() != 0) {
                        // While the user is changing house, only the list screen is refreshed and
                        // no login is sent; the screen makes the choice.
                        if (MyApplication.getInstance().isChangeingHouse()){
                            Intent intent=new Intent(ConstantUtils.ACTION_NAME.UPDATE_GW_LIST);
                            BroadcastUtils.sendBroadcast(intent);
                        }
                        else {
                            String gw_mac = null;
                            // The loop does not break, so if several gateways carry tag "1" the
                            // last one wins; when none does, the first gateway in the list is
                            // used.
                            for (int i = 0; i < gatewayList.size(); i++) {
                                Gateway g = gatewayList.get(i);
                                if (g.getTag().equals("1")) {
                                    gw_mac = g.getWg_mac();
                                }
                            }
                            if (TextUtils.isEmpty(gw_mac)) {
                                gw_mac = gatewayList.get(0).getWg_mac();
                            }
                            MyApplication.getInstance().setGw_mac(gw_mac);
                            // If the gateway differs from the one last logged in, the cached data
                            // versions belong to another gateway. Clearing them makes the next
                            // list requests send "0" instead of a stale version.
                            if (!gw_mac.equals(spu_data.getString("gw_mac", ""))) {
                                spu_ver.clear();
                            }
                            // The reply to this login arrives as app_client_id.
                            SocketOperations.login(gw_mac, MyApplication.getInstance().getUnionid());

                        }
                    } else {   //收到的网关列表为空，返回到扫描界面
                        Intent intent = new Intent(ConstantUtils.ACTION_NAME.BACK_TO_SCAN);
                        BroadcastUtils.sendBroadcast(intent);
                    }
                } else if (retcode.equals("100")) {   //返回到扫描界面
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.BACK_TO_SCAN);
                    BroadcastUtils.sendBroadcast(intent);
                }
                break;
            case app_client_id:
                if (retcode.equals("0")) {
                    // Login counts as done here, before the HTTP check below; the verify flag is
                    // set only later.
                    MyApplication.getInstance().setLogin(true);
                    String is_online = JsonUtils.jsonStringToString(msg, "is_online", "data");
                    String cid = JsonUtils.jsonStringToString(msg, "stamp", "data");
                    if (is_online.equals("1")) {
                        MyApplication.getInstance().setGwOnline(true);
                    } else {
                        MyApplication.getInstance().setGwOnline(false);
                    }
                    String auth_id = JsonUtils.jsonStringToString(msg, "auth_id", "data");
                    // user_level must be an integer string, otherwise Integer.valueOf throws and
                    // the rest of this branch is skipped.
                    int userLevel = Integer.valueOf(JsonUtils.jsonStringToString(msg, "user_level", "data"));
                    String nickname = JsonUtils.jsonStringToString(msg, "user_name", "data");//用户昵称
                    String imgurl = JsonUtils.jsonStringToString(msg, "imgurl", "data");
                    MyApplication.getInstance().setAuth_id(auth_id);
                    MyApplication.getInstance().setUserLevel(userLevel);

                    String mac = JsonUtils.jsonStringToString(msg, "gw_mac", "data");
                    MyApplication.getInstance().setGw_mac(mac);
                    // Recorded as the last logged-in gateway, which the gateway-list branch
                    // compares against.
                    spu_data.putString("gw_mac", mac);

                    try {
                        // Each push tag is the MD5 of a value plus a fixed suffix: one for the
                        // gateway MAC and one for the user's unionid. A failure here is only
                        // logged, so login handling goes on.
                        String tag1= MD5Utils.getMD5(mac+"example-tag-salt");
                        String tag2= MD5Utils.getMD5(MyApplication.getInstance().getUnionid()+"example-tag-salt");
                        Set<String> tags=new HashSet<>();
                        tags.add(tag1);
                        tags.add(tag2);

                        JPushInterface.setTags(MyApplication.getInstance(),1, tags);
                    }
                    catch (Exception e){
                        Log.i("JPushLog", e.toString());
                        e.printStackTrace();
                    }

                    String gw_name = JsonUtils.jsonStringToString(msg, "gw_name", "data");
                    String ver = JsonUtils.jsonStringToString(msg, "ver", "data");
                    String ver_name = JsonUtils.jsonStringToString(msg, "ver_name", "data");
                    MyApplication.getInstance().setVer(ver);
                    MyApplication.getInstance().setVer_name(ver_name);

                    String home_page_num = JsonUtils.jsonStringToString(msg, "home_page_num", "data");
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_AFTER_LOGIN);
                    intent.putExtra("gw_name", gw_name);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("imgurl", imgurl);
                    // home_page_num holds two integers joined by a comma. For example, "3,7" gives
                    // page_num 3 and ad_ver 7; a value without a comma makes substring throw,
                    // ending this branch before the broadcast.
                    if (!TextUtils.isEmpty(home_page_num)){
                        int page_num=Integer.valueOf(home_page_num.substring(0, home_page_num.indexOf(",")));
                        intent.putExtra("page_num", page_num);
                        int ad_ver=Integer.valueOf(home_page_num.substring(home_page_num.indexOf(",")+1));
                        intent.putExtra("ad_ver", ad_ver);
                    }

                    BroadcastUtils.sendBroadcast(intent);

                    String timestemp = System.currentTimeMillis() + "";
                    // The stamp is the MD5 of the stored stemp, the text "1026" and the current
                    // millisecond timestamp, and that same timestamp goes into the URL beside it.
                    String stamp = MD5Utils.getMD5(MyApplication.getInstance().getStemp() + "1026" + timestemp);
                    String url = HttpInterfaces.api_client_id.replace("[timestamp]", timestemp);
                    url = url.replace("[stamp]", stamp);
                    url = url.replace("[cid]", cid);
                    Log.i("LoginLog", "url == " + url);
                    try {
                        // The request runs synchronously on this thread, and messageHandler is
                        // synchronized, so later messages wait until the response arrives.
                        String result = OkHttpUtils
                                .get()
                                .url(url)
                                .build()
                                .execute()
                                .body().string();
                        Log.i("LoginLog", "result == " + result);
                        String code = JsonUtils.jsonStringToString(result, "retcode");
                        if (code.equals("0")) {
                            // After the HTTP check succeeds, the stored stemp is cleared and the
                            // data requests are sent with the cached versions, or "0" when none
                            // are cached.
                            MyApplication.getInstance().setStemp("");

                            SocketOperations.getDeviceList(spu_ver.getString("dev_list_ver", "0"));
                            SocketOperations.getDeviceType(spu_ver.getString("dev_type_ver", "0"));
                            SocketOperations.getRoomList(spu_ver.getString("room_type_ver", "0"));

                            SocketOperations.getUserKey();

                            // The verify flag and VERIFY_FINISH are set only when the HTTP check
                            // returns "0". An IOException leaves both unset and drops the link, as
                            // a dropped link does, so the heartbeat connects and logs in again.
                            MyApplication.getInstance().setVerify(true);
                            Intent verifyIntent = new Intent(ConstantUtils.ACTION_NAME.VERIFY_FINISH);
                            verifyIntent.putExtra("retcode", code);
                            BroadcastUtils.sendBroadcast(verifyIntent);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        NettyClient.getInstance().disconnect();
                    }

                    // Sent whether or not the HTTP check succeeded, including after an
                    // IOException.
                    Intent warningIntent=new Intent(ConstantUtils.ACTION_NAME.UPDATE_WARNING);
                    BroadcastUtils.sendBroadcast(warningIntent);

                } else if (retcode.equals("100")) {

                }
                break;
            case app_get_dev_list:
                if (retcode.equals("0")) {
                    DeviceOperations.initDeviceList(msg);
                    String ver = JsonUtils.jsonStringToString(msg, "data_ver");
                    // The version is saved only if the file write succeeds, so a cached version is
                    // stored only together with its file.
                    if (FileUtils.writeFile(ConstantUtils.FILE_PATH, "/DeviceList.txt", msg)){
                        spu_ver.putString("dev_list_ver", ver);
                    }
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_DEVICE_LIST);
                    BroadcastUtils.sendBroadcast(intent);
                }
                // Status requests go out on every device-list reply, even a failed one, so
                // statuses are refreshed either way.
                SocketOperations.getHWDevSta();
                SocketOperations.getDevSta();
                break;
            case app_get_dev_type:
                // Same pattern as the device list: parse, save the file, save the version only if
                // the write succeeded, then refresh.
                if (retcode.equals("0")) {
                    DeviceOperations.initDeviceType(msg);
                    String ver = JsonUtils.jsonStringToString(msg, "data_ver");
                    if (FileUtils.writeFile(ConstantUtils.FILE_PATH, "/DeviceType.txt", msg)){
                        spu_ver.putString("dev_type_ver", ver);
                    }
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_TYPE_LIST);
                    BroadcastUtils.sendBroadcast(intent);
                }
                break;
            case app_get_room_list:
                if (retcode.equals("0")) {
                    DeviceOperations.initRoomList(msg);
                    // The version key is named room_type_ver even though it holds the room list's
                    // data_ver.
                    String ver = JsonUtils.jsonStringToString(msg, "data_ver");
                    if (FileUtils.writeFile(ConstantUtils.FILE_PATH, "/RoomList.txt", msg)){
                        spu_ver.putString("room_type_ver", ver);
                    }
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_ROOM_LIST);
                    BroadcastUtils.sendBroadcast(intent);
                }
                break;
            case app_get_dev_status:
                // Both kinds of status reply share the UPDATE_DEV_STA broadcast.
                if (retcode.equals("0")) {
                    DeviceOperations.initDeviceSta(msg);
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_DEV_STA);
                    BroadcastUtils.sendBroadcast(intent);
                }
                break;
            case app_get_hw_status:
                if (retcode.equals("0")) {
                    DeviceOperations.initHWSta(msg);
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_DEV_STA);
                    BroadcastUtils.sendBroadcast(intent);
                }
                break;
            case app_push_dev_sta:
                if (retcode.equals("0")) {
                    // Errors from a pushed status update are logged here so that the retcode
                    // branch does not pass them on to decode.
                    try {
                        DeviceOperations.updateDeviceSta(msg);
                    } catch (Exception e) {
                        Log.i("NettyExce", e.toString());
                    }
                }
                break;
            case app_get_user_key:
                if (retcode.equals("0")) {
                    // On any retcode other than "0" the quick list is emptied instead. Either way
                    // the reply is written to the file and a refresh is broadcast.
                    DeviceOperations.initQuickList(msg);
                }
                else {
                    MyApplication.getInstance().getQuickList().clear();
                }
                FileUtils.writeFile(ConstantUtils.FILE_PATH, "/QuickList.txt", msg);
                Intent intent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST);
                BroadcastUtils.sendBroadcast(intent);
                break;
            case app_set_user_key:
                // Only a retcode of "100" triggers a refresh; success sends nothing here.
                if (retcode.equals("100")){
                    Intent intent1 = new Intent(ConstantUtils.ACTION_NAME.UPDATE_QUICK_LIST);
                    BroadcastUtils.sendBroadcast(intent1);
                }

                break;
            case app_gw_is_online:
                if (retcode.equals("0")) {
                    // This reply only ever marks the gateway online; going offline is handled by
                    // the login and disconnect paths.
                    MyApplication.getInstance().setGwOnline(true);
                    Intent warningIntent=new Intent(ConstantUtils.ACTION_NAME.UPDATE_WARNING);
                    BroadcastUtils.sendBroadcast(warningIntent);
                }
                break;
            case app_hw_learn_code:
                // The raw message is forwarded whatever its retcode, so the receiver must check
                // the result itself.
                Intent learnCodeIntent = new Intent(ConstantUtils.ACTION_NAME.HW_LEARN_CODE);
                learnCodeIntent.putExtra("msg", msg);
                BroadcastUtils.sendBroadcast(learnCodeIntent);
                break;
            case app_set_hw_yxbz:
                if (retcode.equals("0")) {
                    Intent yxbzIntent = new Intent(ConstantUtils.ACTION_NAME.SET_HW_YXBZ);
                    BroadcastUtils.sendBroadcast(yxbzIntent);
                }
                break;
            case app_get_hw_yxbz:
                if (retcode.equals("0")) {
                    // The data field is forwarded as a string for the receiver to parse.
                    String data = JsonUtils.jsonStringToString(msg, "data");
                    Intent getYxbzIntent = new Intent(ConstantUtils.ACTION_NAME.GET_HW_YXBZ);
                    getYxbzIntent.putExtra("data", data);
                    BroadcastUtils.sendBroadcast(getYxbzIntent);
                }
                break;
            case app_get_weather_data:
                if (retcode.equals("0")){
                    // data is itself JSON, so weather and temp are read from it in a second pass.
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    String weather=JsonUtils.jsonStringToString(data, "weather");
                    String temp=JsonUtils.jsonStringToString(data, "temp");
                    Intent weatherIntent=new Intent(ConstantUtils.ACTION_NAME.GET_WEATHER);
                    weatherIntent.putExtra("weather", weather);
                    weatherIntent.putExtra("temp", temp);
                    BroadcastUtils.sendBroadcast(weatherIntent);
                }
                break;
            case app_set_video_sta:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    Intent voiceFbIntent=new Intent(ConstantUtils.ACTION_NAME.VOICE_FEEDBACK);
                    voiceFbIntent.putExtra("data", data);
                    BroadcastUtils.sendBroadcast(voiceFbIntent);
                }
                break;
            case app_music_get_list:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    Intent voiceListIntent=new Intent(ConstantUtils.ACTION_NAME.UPDATE_MUSIC_LIST);
                    voiceListIntent.putExtra("data", data);
                    BroadcastUtils.sendBroadcast(voiceListIntent);
                }
                break;
            case app_music_get_sta:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    Intent intent1=new Intent(ConstantUtils.ACTION_NAME.PUSH_MUSIC_STA);
                    intent1.putExtra("data", data);
                    BroadcastUtils.sendBroadcast(intent1);
                }
                break;
            case app_set_gw_id:
                if (retcode.equals("0")){
                    // Reconnecting runs channelActive again, which requests the gateway list and
                    // logs in anew.
                    NettyClient.getInstance().disconnect();
                    NettyClient.getInstance().connect();
                }
                break;
            case app_push_dev_sig:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    String m=JsonUtils.jsonStringToString(data, "m");
                    String s=JsonUtils.jsonStringToString(data, "s");
                    Intent weatherIntent=new Intent(ConstantUtils.ACTION_NAME.PUSH_DEV_SIGNAL);
                    weatherIntent.putExtra("m", m);
                    weatherIntent.putExtra("s", s);
                    BroadcastUtils.sendBroadcast(weatherIntent);
                }
                break;
            case app_set_gw_enable_add:
                // retcode, retmsg and data are all forwarded whatever the result, so the receiver
                // handles both success and failure.
                String retmsg=JsonUtils.jsonStringToString(msg, "retmsg");
                Intent enableIntent=new Intent(ConstantUtils.ACTION_NAME.GW_ENABLE_TO_ADD);
                enableIntent.putExtra("retcode", retcode);
                enableIntent.putExtra("data", JsonUtils.jsonStringToString(msg, "data"));
                enableIntent.putExtra("retmsg", retmsg);
                BroadcastUtils.sendBroadcast(enableIntent);
                break;
            case app_del_dev:
                if (retcode.equals("0")){
                    Intent delIntent=new Intent(ConstantUtils.ACTION_NAME.DELETE_DEV_SUCCESS);
                    BroadcastUtils.sendBroadcast(delIntent);
                }
                break;
            case app_push_dev_add:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    Intent voiceListIntent=new Intent(ConstantUtils.ACTION_NAME.PUSH_DEV_ADD);
                    voiceListIntent.putExtra("data", data);
                    BroadcastUtils.sendBroadcast(voiceListIntent);
                }
                break;
            case app_push_upd_user:
                if (retcode.equals("0")){
                    // A push only signals that the user changed; the details come in the
                    // app_get_push_upd_user reply.
                    SocketOperations.getPushUpdUser();
                }
                break;
            case app_get_push_upd_user:
                if (retcode.equals("0")){
                    List<Map<String, Object>> list=JsonUtils.jsonStringToList(msg,
                            new String[] {"mc", "yxrq", "user_level", "user_name", "imgurl"}, "data");
                    // Only the first entry is read, and an empty list makes get(0) throw. The
                    // user_name value is sent as the "mc" extra and imgurl as "url"; mc and yxrq
                    // are requested but not used.
                    String level=list.get(0).get("user_level").toString();
                    String mc=list.get(0).get("user_name").toString();
                    String imgurl=list.get(0).get("imgurl").toString();

                    Log.i("new log", "我的新level == "+level);
                    MyApplication.getInstance().setUserLevel(Integer.valueOf(level));
                    Intent intent2= new Intent(ConstantUtils.ACTION_NAME.UPDATE_USER_LEVEL);
                    intent2.putExtra("mc", mc);
                    intent2.putExtra("url", imgurl);
                    BroadcastUtils.sendBroadcast(intent2);
                }
                break;
            case app_get_upload_file_name:
                if (retcode.equals("0")){
                    String data=JsonUtils.jsonStringToString(msg, "data");
                    // file_name is read from the nested data JSON.
                    String fileName=JsonUtils.jsonStringToString(data, "file_name");
                    Intent intent3 = new Intent(ConstantUtils.ACTION_NAME.GET_FILE_NAME);
                    intent3.putExtra("file_name", fileName);
                    BroadcastUtils.sendBroadcast(intent3);
                }
                break;
            case app_upd_user_name:
                if (retcode.equals("0")){
                    Intent nameIntent=new Intent(ConstantUtils.ACTION_NAME.UPDATE_USER_NAME);
                    BroadcastUtils.sendBroadcast(nameIntent);
                }
                break;
            case app_upd_user_imgurl:
                if (retcode.equals("0")){
                    Intent imgurlIntent = new Intent(ConstantUtils.ACTION_NAME.UPDATE_USER_ICON);
                    BroadcastUtils.sendBroadcast(imgurlIntent);
                }
                break;
        }
    }
}
