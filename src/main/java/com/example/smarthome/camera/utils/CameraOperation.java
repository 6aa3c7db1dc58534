/*
 * Logs a camera account in with credentials derived from the app's unionid, then loads the
 * gateway's camera list over HTTP and records each camera as a local contact. login() builds the
 * name and password and starts LoginTask. When the reply's error code is 0, LoginTask saves the
 * account, sets NpcCommon.mThreeNum, initialises P2PHandler, starts the main service through
 * connect() and runs InitTask. InitTask rebuilds the camera list shared through MyApplication,
 * replaces the matching contacts and sends refresh broadcasts. NpcCommon.mThreeNum must be set
 * before InitTask runs, because every contact lookup and insert is keyed by it.
 */
package com.example.smarthome.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.MD5Utils;
import com.example.smarthome.camera.entity.Camera;
import com.jwkj.P2PListener;
import com.jwkj.SettingListener;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.Utils;
import com.p2p.core.P2PHandler;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CameraOperation {

    /**
     * Action of the service intent; connect() builds its intent from the same literal rather than
     * from this field.
     */
    public static final String MAIN_SERVICE_START = "com.example.smarthome.service.MAINSERVICE";

    /**
     * Returns true only when a persisted active account exists. As a side effect it copies that
     * account's three_number into NpcCommon.mThreeNum.
     */
    public static boolean verifyLogin(Context context) {
        boolean result = false;
        Account mAccount = AccountPersist.getInstance().getActiveAccountInfo(context);
        if (mAccount != null) {
            NpcCommon.mThreeNum = mAccount.three_number;
            result = true;
        }
        return result;
    }

    /**
     * The name is the last 22 characters of the unionid plus a fixed mail suffix, so a
     * 28-character unionid contributes characters 6 to 27. The password is the first 10 characters
     * of MD5Utils.getMD5 over the unionid plus a fixed suffix. A unionid shorter than 22
     * characters makes substring throw.
     */
    public static void login() {
        String userName = MyApplication.getInstance().getUnionid();
        String Name = userName.substring(userName.length() - 22 , userName.length());
        String mInputName =  Name + "@163.com";
        userName = userName+ "PASSWORD_SALT";
        String Pwd = MD5Utils.getMD5(userName);
        String mInputPwd = Pwd.substring(0,10);
        new LoginTask(mInputName,mInputPwd, MyApplication.getInstance()).execute();
    }
    //发送广播
    public static void sendSuccessBroadcast(Contact contact) {
        // A new Intent is built for each broadcast, so the third one carries no contact extra left
        // over from the first two.
        Intent intent = new Intent();
        intent.setAction("com.example.smarthome.refresh.contants");
        intent.putExtra("contact", contact);
        MyApplication.getInstance().sendBroadcast(intent);
        intent = new Intent();
        intent.setAction("com.example.smarthome.ADD_CONTACT_SUCCESS");
        intent.putExtra("contact", contact);
        MyApplication.getInstance().sendBroadcast(intent);
        intent = new Intent();
        intent.setAction("com.example.smarthome.ACTION_REFRESH_NEARLY_TELL");
        MyApplication.getInstance().sendBroadcast(intent);
    }
    public static void connect(){
        Log.i("ServiceLog", "MAIN_SERVICE_START == " + MAIN_SERVICE_START);
        Intent intent = new Intent("com.example.smarthome.service.MAINSERVICE");

        // setPackage makes the intent explicit, which Android 5.0 and later require for
        // startService; an implicit service intent throws IllegalArgumentException.
        intent.setPackage(MyApplication.getInstance().getPackageName());
        MyApplication.getInstance().startService(intent);
    }
    /**
     * Runs the network login off the main thread and acts on the reply's error code on the main
     * thread.
     */
    public static class LoginTask extends AsyncTask<Object, Void, Object> {

        String username;
        String password;
        private Context context;

        public LoginTask(String mIusername,String mIPassword,Context context){
            username=mIusername;
            password=mIPassword;
            this.context = context;
        }

        /*
         * 正在登录
         */
        @Override
        protected Object doInBackground(Object... params) {
            // Waits one second, then returns the raw JSON reply from NetManager; onPostExecute
            // casts it back to JSONObject.
            Utils.sleepThread(1000);
            return NetManager.getInstance(context)
                    .login(username, password);
        }



        /*
         * post result
         */
        @Override
        protected void onPostExecute(Object obj) {

            // error_code must be numeric or parseInt throws. Codes other than 0, 23 and 998 fall
            // through the switch with no action.
            LoginResult result = NetManager.createLoginResult((JSONObject)obj);
            Log.i("ServiceLog","result == "+result);
            switch (Integer.parseInt(result.error_code))
            {
                //登录成功
                case 0:
                    //记录用户名和密码
                    SharedPreferencesManager.getInstance().putData(
                            context, "gwell",
                            "recentName_email", username);
                    SharedPreferencesManager.getInstance().putData(
                            context, "gwell", "recentPass_email",
                            password);
                    // Login type 1 is recorded next to the name and password saved under the email
                    // keys.
                    SharedPreferencesManager.getInstance()
                            .putRecentLoginType(context, 1);

                    // Both codes go through Long.parseLong and back, so "007" is stored as "7". A
                    // non-numeric code throws before the account is saved.
                    String rCode1 = String.valueOf(Long
                            .parseLong(result.rCode1));
                    String rCode2 = String.valueOf(Long
                            .parseLong(result.rCode2));
                    Account account = AccountPersist.getInstance()
                            .getActiveAccountInfo(context);
                    // The stored account is reused when present, so any fields not assigned below
                    // keep their persisted values.
                    if (account == null)
                        account = new Account();

                    account.three_number = result.contactId;
                    account.phone = result.phone;
                    account.email = result.email;
                    account.sessionId = result.sessionId;
                    account.rCode1 = rCode1;
                    account.rCode2 = rCode2;
                    account.countryCode = result.countryCode;
                    AccountPersist.getInstance().setActiveAccount(context, account);
                    // mThreeNum is read back from the account just saved, so InitTask sees the new
                    // user id.
                    NpcCommon.mThreeNum =  AccountPersist.getInstance().getActiveAccountInfo(context).three_number;
                    // Created before InitTask, which reaches it through FList.getInstance().
                    new FList();
                    P2PHandler.getInstance().p2pInit(context, new P2PListener(),
                            new SettingListener());
                    // The main service is started before InitTask loads cameras and inserts
                    // contacts.
                    connect();
                    new InitTask(context).execute();
                    break;
                //session id 过期
                case 23:
                    // Session expiry only broadcasts an error; the stored account is left
                    // unchanged.
                    Intent intent = new Intent();
                    intent.setAction(
                            "com.example.smarthome.SESSION_ID_ERROR");
                    MyApplication.getInstance().sendBroadcast(intent);
                    break;
                //重新登录
                case 998:
                    // Each 998 reply starts another attempt with the same credentials, and each
                    // attempt again waits one second.
                    new LoginTask(username,password,MyApplication.getInstance()).execute();
                    break;
            }
        }
    }


    /**
     * Fetches the gateway's cameras and turns each one into a contact for the current
     * NpcCommon.mThreeNum.
     */
    public static class InitTask extends AsyncTask<Void,Integer,String>{
        private Context context;
        public InitTask(Context context) {
            Log.i("new log", "InitTask");
            this.context=context;
        }


        @Override
        protected String doInBackground(Void... voids) {
            // With no gateway MAC nothing is fetched and the list is left as it was.
            if(MyApplication.getInstance().getGw_mac() !=null) {
                Log.i("camera", "获取摄像头");
                String url = HttpInterfaces.api_sel_cam_list.replace("[gw_mac]", MyApplication.getInstance().getGw_mac());
                try {
                    // A blocking call, acceptable here because it runs on the background thread.
                    // An IOException skips to the catch below before clear(), so the previous
                    // camera list survives a failed request.
                    String result = OkHttpUtils.get().url(url).build().execute().body().string();
                    List<Map<String, Object>> list = JsonUtils.jsonStringToList(result, ConstantUtils.ENTITY_KEYWORD.CAMERA_LIST_KEYWORD, "result");
                    List<Camera> cameraList = MyApplication.getInstance().getCameraList();
                    int i = 0;
                    // The list is shared through MyApplication and is cleared and refilled in
                    // place on this background thread.
                    cameraList.clear();
                    for (; i < list.size(); ++i) {
                        Map<String, Object> map = list.get(i);
                        cameraList.add(new Camera(map));
                    }
                    // With no cameras only the refresh broadcast is sent. Contacts for cameras
                    // that are no longer listed are not removed here.
                    if (cameraList.size() == 0) {
                        Intent intent = new Intent();
                        intent.setAction("com.example.smarthome.refresh.contants");
                        MyApplication.getInstance().sendBroadcast(intent);
                    } else {
                        i = 0;
                        for (; i < cameraList.size(); ++i) {
                            Camera cam = cameraList.get(i);
                            // Any existing contact with this id is deleted so that the insert
                            // below replaces it rather than duplicating it.
                            if (DataManager.findContactByActiveUserAndContactId(MyApplication.getInstance(), NpcCommon.mThreeNum, cam.getCam_id()) != null)
                                DataManager.deleteContactByActiveUserAndContactId(MyApplication.getInstance(), NpcCommon.mThreeNum, cam.getCam_id());
                            Contact contact = new Contact();
                            int contactType = 0;
                            // An id starting with '0' gets type 3; any other id, or an empty one,
                            // keeps 0. For example "0123" gives 3 and "123" gives 0.
                            if (cam.getCam_id().length() != 0) {
                                if (cam.getCam_id().charAt(0) == '0') {
                                    contactType = 3;
                                } else {
                                    contactType = 0;
                                }
                            }
                            // The contact id is the camera's index in this pass, so ids restart
                            // from 0 on every run.
                            contact.id = i;
                            contact.contactId = cam.getCam_id();
                            contact.contactType = contactType;
                            contact.activeUser = NpcCommon.mThreeNum;
                            contact.messageCount = 0;
                            boolean isChangeName = false;
                            for (Contact c : DataManager.findContactByActiveUser(MyApplication.getInstance(), NpcCommon.mThreeNum)) {
                                if (c.contactName.equals(cam.getCam_name()))
                                    isChangeName = true;
                            }
                            if (isChangeName){
                                contact.contactName = cam.getCam_name();
                            }
                            else{
                                contact.contactName = cam.getCam_name();
                            }
                            contact.contactPassword = cam.getCam_pwd();
                            Log.i("abcd","FList.getInstance().inserts");
                            // Each camera is inserted, the local device list is refreshed and a
                            // success broadcast is sent before the next camera is handled.
                            FList.getInstance().insert(contact, MyApplication.getInstance(), true);
                            FList.updateLocalDeviceWithLocalFriends();
                            sendSuccessBroadcast(contact);
                        }
                        // One list-changed broadcast is sent after all cameras have been inserted.
                        BroadcastUtils.sendBroadcast(new Intent(ConstantUtils.ACTION_NAME.UPDATE_CAMERA_LIST));
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Runs after the two-second pause above, so the online-state and mode
                        // queries follow the inserts.
                        FList.getInstance().updateOnlineState();
                        FList.getInstance().getModeState();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // Always returns null, and onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


}
