/*
 * Lets the user register a camera by ID, name and password, and changes the device password before
 * the camera is stored. Clicking next or ensure runs check(), which validates the passwords and
 * sends an encrypted password change through P2PHandler. The replies come back as broadcasts to
 * mReceiver, and a success reply calls next(). next() validates the ID and name, fills
 * saveContact, stores it in FList and announces it. A later friend-state broadcast for that ID
 * starts InsertTask, which saves the camera on the server, adds it to the app's camera list and
 * closes the activity.
 */
package com.example.smarthome.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.HttpInterfaces;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.camera.entity.Camera;
import com.jwkj.data.Contact;
import com.jwkj.data.DataManager;
import com.jwkj.global.FList;
import com.jwkj.global.NpcCommon;
import com.jwkj.utils.T;
import com.jwkj.utils.Utils;
import com.jwkj.widget.NormalDialog;
import com.p2p.core.P2PHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class AddContactActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Contact read from the intent's "contact" extra in onCreate; it can be null if the caller
     * sent no such extra.
     */
    Contact  mContact;
    Context mContext;
    /**
     * Shared between next(), mReceiver and InsertTask: next() fills ID, type, user, name and
     * password, the friend-state branch overwrites contactType, and InsertTask reads the result.
     */
    Contact saveContact = new Contact();
    /**
     * Set before InsertTask starts and reset only by a failed upload, so an IOException lets the
     * next matching state report retry the save.
     */
    boolean isSaved = false; // every online-state report would save the camera again
    private ImageView mBack;
    private TextView mNext;
    Button ensure;
    EditText contactId;
    EditText input_device_id;
    EditText input_device_name;
    EditText input_device_password;
    EditText input_new_pwd1;
    EditText input_new_pwd2;
    /**
     * Progress dialog shared by check(), mReceiver, next() and InsertTask; whoever dismisses it
     * sets it to null so check() builds a fresh one next time.
     */
    NormalDialog dialog;
    /**
     * Guards onDestroy so the receiver is unregistered only when regFilter actually registered it.
     */
    private boolean isRegFilter = false;

    /**
     * Handles the asynchronous replies to the password change started in check() and the
     * friend-state reports that trigger the server save.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("cam","mReceiver action == "+intent.getAction());
            if (intent.getAction().equals("com.example.smarthome.RET_SET_DEVICE_PASSWORD"))
            {
                int result = intent.getIntExtra("result", -1);
                // Only result 0 counts as success; any other value, including the -1 default for a
                // missing extra, is ignored here and leaves the dialog showing.
                if (result == 0)
                {
                  next();
                }

            }
            else if (intent.getAction().equals("com.example.smarthome.ACK_RET_SET_DEVICE_PASSWORD"))
            {
                int result = intent.getIntExtra("result", -1);
                // 9999 is shown as a wrong old password and 9998 as a network or operator fault;
                // other ACK codes do nothing.
                if (result == 9999)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    T.showShort(mContext, R.string.old_pwd_error);
                }
                else if (result == 9998)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                        dialog = null;
                    }
                    T.showShort(mContext, R.string.net_error_operator_fault);
                }
            }
            else if (intent.getAction().equals("com.example.smarthome.RET_DEVICE_NOT_SUPPORT"))
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                // The dialog is dismissed before finish() so the window is not left attached to a
                // finishing activity.
                finish();

                T.showShort(mContext, R.string.not_support);
            }
            else if (intent.getAction().equals("com.example.smarthome.GET_FRIENDS_STATE"))
            {
                // Both arrays are read as parallel: types[i] is the type reported for
                // contactIDs[i].
                String[] contactIDs = intent.getStringArrayExtra("contactIDs");
                int[] types = intent.getIntArrayExtra("types");
                for (int i = 0; i < contactIDs.length; i++) {
                    // A match is only possible after next() has set saveContact.contactId, so
                    // reports arriving earlier are ignored.
                    if(contactIDs[i].equals(saveContact.contactId) && !isSaved){  //保存摄像机
                        isSaved = true;
                        // The reported type replaces the 0 set in next(); InsertTask later maps
                        // type 5 to "video_door" and anything else to "ip_cam".
                        int cam_type = types[i];
                        saveContact.contactType = cam_type;
                        Log.i("CameraInsLog","befor type == "+saveContact.contactType);
                        new InsertTask(AddContactActivity.this.context,saveContact).execute();//把摄像机的信息保存到服务器
                    }
                }

            }


        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        mContext = this;
        initCompent();
        regFilter();
        // Only logs when the DCIM/Camera folder exists; nothing else depends on the result.
        String dirPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera";
        File file = new File(dirPath);
        if(file.exists()){
            Log.e("file","------");
        }
    }

    public void initCompent(){
        mBack = (ImageView) findViewById(R.id.btn_back);
        mNext = (TextView) findViewById(R.id.next);
        ensure = (Button) findViewById(R.id.bt_ensure);
        input_device_id = (EditText)findViewById(R.id.input_device_id);
        input_device_name = (EditText)findViewById(R.id.input_contact_name);
        input_device_password = (EditText)findViewById(R.id.input_contact_pwd);
        input_new_pwd1 = (EditText)findViewById(R.id.input_new_pwd1);
        input_new_pwd2 = (EditText)findViewById(R.id.input_new_pwd2);
        input_device_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mBack.setOnClickListener(this);
        mNext.setOnClickListener(this);
        ensure.setOnClickListener(this);


    }

    public void regFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.smarthome.ACK_RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.example.smarthome.RET_SET_DEVICE_PASSWORD");
        filter.addAction("com.example.smarthome.RET_DEVICE_NOT_SUPPORT");
        filter.addAction("com.example.smarthome.GET_FRIENDS_STATE");
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.next:
                Log.i("cyj's log","next");
                // Both the next label and the ensure button start the same path; neither saves
                // anything until the password change reply arrives.
                check();
                break;
            case R.id.bt_ensure:
                check();
                break;
            default:
                break;
        }
    }


    /**
     * Runs the two server calls off the UI thread: it returns "error" on IOException and null
     * otherwise, and onPostExecute picks between a retry toast and finishing on that value.
     */
    private class InsertTask extends AsyncTask<Void,Integer,String> {

        private Context context;
        private Contact contact; //要添加的摄像机对象

        public InsertTask(Context context,Contact contact) {
            this.context = context;
            this.contact = contact; //摄像机对象
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // First asks the server for the next free ID, read from the "result" field of the
                // JSON reply; that ID becomes the new camera's key in the insert URL and in the
                // local Camera object.
                String new_id = JsonUtils.jsonStringToString(OkHttpUtils.get().url(HttpInterfaces.api_get_max_id).build().execute().body().string(),"result");
                // When no ID comes back the insert is skipped but null is still returned, so
                // onPostExecute finishes the activity without a server record.
                if(new_id != null){
                    String url = HttpInterfaces.api_ins_cam.replace("[id]",new_id);
                    url = url.replace("[gw_mac]",MyApplication.getInstance().getGw_mac());
                    url = url.replace("[cam_id]",contact.contactId);
                    // Only the name is URL-encoded; the ID, gateway MAC and password go into the
                    // URL as they are.
                    url = url.replace("[cam_name]",Uri.encode(contact.contactName));
                    url = url.replace("[cam_pwd]",contact.contactPassword);
                    // Room is always "13", both in the URL and in the Camera added to the local
                    // list.
                    url = url.replace("[room_id]","13");
                    Log.i("CameraInsLog","contact.contactType == "+contact.contactType);
                    String cam_type;
                    // Example: a friend-state report with type 5 gives cam_type "video_door"; type
                    // 0 or 7 gives "ip_cam".
                    if(contact.contactType == 5){ //门铃
                        url = url.replace("[cam_type]","video_door");
                        cam_type = "video_door";
                    }else{
                        url = url.replace("[cam_type]","ip_cam");
                        cam_type = "ip_cam";
                    }
                    Log.i("CameraInsLog","type == "+cam_type);
                    // The server reply is only logged; whatever it says, the camera is still added
                    // to the local list below.
                    String re = OkHttpUtils.get().url(url).build().execute().body().string();
                    Log.i("abcd","result == "+re);
                    // Appends to the application's shared camera list, the same list next()
                    // searches for duplicate IDs and names.
                    List<Camera> list =  MyApplication.getInstance().getCameraList();
                    list.add(new Camera(new_id,MyApplication.getInstance().getGw_mac(),contact.contactName,contact.contactId,contact.contactPassword,"13",cam_type));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            // A non-null result means an IOException; isSaved is cleared so a later friend-state
            // report can start the upload again, and the activity stays open.
            if (s != null) {
                isSaved = false;
                T.showShort(context, R.string.net_error_operator_fault);
                return;
            }
            AddContactActivity.this.finish();
        }
    }



    private void check(){
        // The ID is read here only for the duplicate check and setDevicePassword; next() validates
        // its format later.
        String id = input_device_id.getText().toString();
        String password_old = input_device_password.getText().toString();
        String password_new = input_new_pwd1.getText().toString();
        String password_re_new = input_new_pwd2.getText().toString();
        if ("".equals(password_old.trim()))
        {
            T.showShort(mContext, R.string.input_old_device_pwd);
        }
        else if ("".equals(password_new.trim()))
        {
            T.showShort(mContext, R.string.input_new_device_pwd);
        }
        else if ((password_new.length() > 30) || (password_new.charAt(0) == '0'))
        {
            T.showShort(mContext, R.string.device_password_invalid);
        }
        else if ("".equals(password_re_new.trim()))
        {
            T.showShort(mContext, R.string.input_re_new_device_pwd);
        }
        else if (!password_re_new.equals(password_new))
        {
            T.showShort(mContext, R.string.pwd_inconsistence);
        }
        else
        {
            // Only passwords with status 2 or higher from Utils.getPassWordStatus go on to the
            // device; weaker ones stop here with the simple_password message.
            if (isWeakpassword(password_new) == false)
            {
                List<Contact> lists = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
                Iterator<Contact> iterator = lists.iterator();
                while (iterator.hasNext()) {
                    Contact c = (Contact) iterator.next();
                    if (c.contactName.equals(mContact)) {
                        T.showShort(mContext, R.string.device_name_exist);
                        return;
                    }
                }


                if (    (saveContact.contactType != 3)

                        && (password_new != null)
                        && (!password_new.trim().equals(""))
                        && ((password_new.charAt(0) == '0') || (password_new.length() > 30)))
                {
                    T.showShort(mContext, R.string.device_password_invalid);
                    return;
                }

                // Rejects an ID already saved among the local contacts of the active user
                // NpcCommon.mThreeNum.
                List<Contact> contactlist = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
                Iterator<Contact> iterator1 = contactlist.iterator();
                while (iterator1.hasNext()) {
                    Contact contact = (Contact) iterator1.next();
                    if (contact.contactId.equals(id)) {
                        T.showShort(mContext, R.string.contact_already_exist);
                        return;
                    }
                }

                // The dialog stays up until a reply broadcast or InsertTask dismisses it.
                if (dialog == null)
                {
                    dialog = new NormalDialog(this, getResources().getString(R.string.verification), "", "", "");
                    dialog.setStyle(2);
                }
                dialog.showDialog();
                // Both passwords go through EntryPassword before the request; the outcome comes
                // back later to mReceiver, not as a return value.
                password_old = P2PHandler.getInstance().EntryPassword(password_old);
                password_new = P2PHandler.getInstance().EntryPassword(password_new);
                P2PHandler.getInstance().setDevicePassword(id, password_old, password_new);
            }
            else
            {
                // Both branches show the same simple_password toast, and no request is sent in
                // either case.
                if (password_new.length() < 6)
                {
                    T.showShort(mContext, R.string.simple_password);
                }
                else
                {


                    T.showShort(mContext, R.string.simple_password);
                }
            }
        }
    }

    /**
     * Called from mReceiver after a successful password change; every validation failure dismisses
     * the dialog and returns without storing anything.
     */
    public void next(){

        List<Camera> list = MyApplication.getInstance().getCameraList();
        String input_id = input_device_id.getText().toString();
        String input_name = input_device_name.getText().toString();
        String input_pwd = input_device_password.getText().toString();
        String password_new = input_new_pwd1.getText().toString();

        if(input_id != null && (input_id.trim().equals(""))) {
            T.showShort(mContext, R.string.input_contact_id);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return ;
        }else if( (input_id.charAt(0) == '0') || ( (input_id.length() > 9) || (!(Utils.isNumeric(input_id))))){
            T.show(mContext,R.string.device_id_invalid,0);
            if(dialog!=null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }else {

            //判断ID是否已存在
            for (int i = 0; i < list.size(); i++) {
                // Duplicate IDs are checked against the app's camera list, not against local
                // contacts as check() does.
                if(list.get(i).getCam_id().equals(input_id)){
                    T.showShort(mContext, R.string.contact_already_exist);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return;
                }
            }




            // Type starts at 0; the friend-state broadcast later replaces it before InsertTask
            // reads it.
            int type = 0;
            if(input_id.charAt(0) == '0'){
                type = 3;
            }


             if(input_name != null&& (input_name.trim().equals(""))){
                 T.showShort(mContext, R.string.input_contact_name);
                 if (dialog != null) {
                     dialog.dismiss();
                     dialog = null;
                 }
                 return;
            }else if(input_name.length() > 5 ){
                 T.showShort(mContext, R.string.over_five_word);
                 if (dialog != null) {
                     dialog.dismiss();
                     dialog = null;
                 }
                 return;
            }


            saveContact.contactId = input_id;
            saveContact.contactType = type;
            saveContact.activeUser = NpcCommon.mThreeNum;
            saveContact.messageCount = 0;
            DataManager.findContactByActiveUser(mContext,NpcCommon.mThreeNum);

            //判断名字是否已经存在
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).getCam_name().equals(input_name)){
                    T.showShort(mContext,R.string.device_name_exist);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    return;
                }
            }

            // The old password field is only checked here; the password stored below comes from
            // the new-password field.
            if(input_pwd == null || input_pwd.trim().equals("")){
                if (dialog != null)
                {
                    dialog.dismiss();
                    dialog = null;
                }
                T.showShort(this, R.string.input_password);
                return;
            }else{
                if (    (saveContact.contactType != 3)
                        && (input_pwd != null)
                        && (!input_pwd.trim().equals(""))
                        && ((input_pwd.charAt(0) == '0') || (input_pwd.length() > 30))) {
                    T.showShort(mContext, R.string.device_password_invalid);
                    return;
                }
                saveContact.contactName = input_name;
                // Stores the encrypted new password, because the device now uses it after the
                // change made in check(); InsertTask sends this same value as cam_pwd.
                String pwd =  P2PHandler.getInstance().EntryPassword(password_new);
                saveContact.contactPassword = pwd;
                // Saves the contact locally before the broadcasts announce it; the server save
                // waits for the friend-state report.
                FList.getInstance().insert(saveContact,mContext,false);
                FList.getInstance().updateLocalDeviceWithLocalFriends();
                sendSuccessBroadcast();
            }
        }
    }


    //添加联系人成功，发出广播刷新界面
    public void sendSuccessBroadcast(){
        //刷新联系人
        Intent refreshContans = new Intent();
        // Sends three broadcasts: a contact refresh and an add-success notice, both carrying
        // saveContact, and a refresh request with no extras, followed by a success toast. The
        // server save has not happened yet at this point.
        refreshContans.setAction("com.example.smarthome.refresh.contants");
        refreshContans.putExtra("contact",saveContact);
        mContext.sendBroadcast(refreshContans);

        Intent add_success = new Intent();
        add_success.setAction("com.example.smarthome.ADD_CONTACT_SUCCESS");
        add_success.putExtra("contact", saveContact);
        mContext.sendBroadcast(add_success);

        Intent refreshNearlyTell = new Intent();
        refreshNearlyTell.setAction("com.example.smarthome.ACTION_REFRESH_NEARLY_TELL");
        mContext.sendBroadcast(refreshNearlyTell);
        T.showShort(mContext, R.string.add_success);
    }





    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters only if registration happened and clears the flag, so a second call does
        // nothing.
        if (isRegFilter)
        {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }

    public boolean isWeakpassword(String password)
    {
        int flag = Utils.getPassWordStatus(password);
        // Example: status 2 or 3 returns false (not weak), while 0 or 1 returns true.
        if (flag >= 2)
        {
            return false;
        }

        return true;
    }



}
