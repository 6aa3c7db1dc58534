/*
 * Opens a bottom pop-up with open, stop and close buttons for a curtain device; each button sends
 * a fixed status right away. It holds a BottomView rather than extending one, and keeps no saved
 * status or receiver, so there is no cancel and no live update from pushes.
 */
package com.example.smarthome.device.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.tandong.bottomview.view.BottomView;

public class CurtainView2 {
    private final String TAG = "app's logCurtainView";
    private Context context;
    private Device device;
    private BottomView bottomView;
    private View view;
    private LinearLayout open, stop, close;

    public CurtainView2(Context context, Device device) {
        this.context = context;
        this.device = device;
        bottomView = new BottomView(this.context, R.style.BottomViewTheme_Defalut, R.layout.layout_curtain2);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.showBottomView(true);
        view = bottomView.getView();
        open = (LinearLayout) view.findViewById(R.id.open);
        close = (LinearLayout) view.findViewById(R.id.close);
        stop = (LinearLayout) view.findViewById(R.id.stop);
        // Icon names are the device's picture name plus "_SEL" for close and "_ON" for open,
        // lower-cased to match drawable resource names.
        String close_str = (device.getPic() + "_SEL").toLowerCase();
        String open_str = (device.getPic() + "_ON").toLowerCase();
        int close_res = MyApplication.getInstance().getResources().getIdentifier(close_str, "drawable", MyApplication.getInstance().getPackageName());
        int open_res = MyApplication.getInstance().getResources().getIdentifier(open_str, "drawable", MyApplication.getInstance().getPackageName());
        // getIdentifier returns 0 when no drawable has that name. Local images are used only if
        // both exist; otherwise both icons are fetched from the image server under the same names.
        if (close_res != 0 && open_res != 0) {
            ((ImageView) open.getChildAt(0)).setImageResource(open_res);
            ((ImageView) close.getChildAt(0)).setImageResource(close_res);
        } else {
            String url_open = "http://www.smarthome-images.example/jsimg/android/phone/" + open_str + ".png";
            // While loading, or if the download fails, Glide shows the built-in horizontal curtain
            // images instead.
            Glide.with(context).load(url_open).placeholder(R.drawable.cl_hor_on).error(R.drawable.cl_hor_on).into(((ImageView) open.getChildAt(0)));
            String url_close = "http://www.smarthome-images.example/jsimg/android/phone/" + close_str + ".png";
            Glide.with(context).load(url_close).placeholder(R.drawable.cl_hor_off).error(R.drawable.cl_hor_off).into(((ImageView) close.getChildAt(0)));
        }
        open.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        stop.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Status codes sent to the device: "00" opens, "01" stops and "02" closes.
            switch (v.getId()) {
                case R.id.close:
                    DeviceControlUtils.setByStatus(device, "02");
                    break;
                case R.id.open:
                    DeviceControlUtils.setByStatus(device, "00");
                    break;
                case R.id.stop:
                    DeviceControlUtils.setByStatus(device, "01");
                    break;
                default:
                    break;
            }
        }
    };
}
