/*
 * Runs in the background, watches connectivity broadcasts and shows a toast at the top of the
 * screen describing the current network. onCreate registers NetConnectionReceiver for
 * CONNECTIVITY_ACTION and onDestroy unregisters it. Each broadcast is classified as Wi-Fi, mobile
 * or none and posted as a Message to MyHandler, which calls the matching handle method on the
 * service. Wi-Fi wins when both Wi-Fi and mobile report connected. Binding returns NetBinder,
 * whose getService hands callers the service instance itself.
 */
package com.garsarel.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;

import com.garsarel.common.widget.ToastController;

import java.lang.ref.WeakReference;

/**
 * 网络监听服务
 */

public class NetService extends Service {


    //NETWORK STATUS
    private static final int WIFI_CONNECTED = 1;
    /**
     * These what codes are only produced by NetConnectionReceiver and consumed by MyHandler, so
     * their values just need to be distinct.
     */
    private static final int MOBILE_NET_CONNECTED = 3;
    private static final int NO_NET_CONNECTED = 4;


    //Binder
    private NetBinder binder = new NetBinder();

    NetConnectionReceiver receiver;

    /**
     * The handler is static and reaches the service through a WeakReference, so queued messages
     * don't hold a strong reference to the service. Being built during field initialization, it
     * uses the looper of the thread that constructs the service.
     */
    MyHandler myHandler = new MyHandler(this);

    ToastController toastController = new ToastController(this);



    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The receiver is registered here and released in onDestroy, so each service instance
        // registers exactly one receiver.
        InitReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Unregisters the same instance that InitReceiver registered, so the receiver is not left
        // registered after the service is gone.
        unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * Init Receiver
     */
    private void InitReceiver(){
        receiver = new NetConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * 处理用户已连接到WIFI网络
     */
    private void handleWifiConnected(){
        // The SSID is read when the message is handled, not when the broadcast arrived.
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSSID = wifiInfo.getSSID();
        toastController.showToast("已连接到Wi-Fi网络：【"+wifiSSID+" 】");
        toastController.setGravity(Gravity.TOP,0,0);
    }

    /**
     * 处理用户已连接Mobile网络
     */
    private void handleMobileConnected(){
        toastController.showToast("当前正使用数据流量，请切换到Wi-Fi网络后继续使用");
        toastController.setGravity(Gravity.TOP,0,0);
    }

    /**
     * 处理用户网络连接出现异常
     */
    private void handleNoConnected(){
        toastController.showToast("网络异常或已断开，请确认Wi-Fi网络正常连接！");
        toastController.setGravity(Gravity.TOP,0,0);
    }


    /**
     * 网络连接广播接收器
     */
    public class NetConnectionReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both Wi-Fi and mobile states are read on every broadcast, whichever network changed.
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取WIFI网络连接状态
            NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            //GetMoible Net State
            NetworkInfo mobileNet = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without mobile network info keeps UNKNOWN here and falls through to the
            // no-network branch unless Wi-Fi is connected.
            NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
            if (mobileNet != null) {
                mobileState =  mobileNet.getState();
            }

            // 判断是否正在使用WIFI网络
            if (NetworkInfo.State.CONNECTED == state) {
                // Wi-Fi is tested first, so when both networks are connected only the Wi-Fi toast
                // appears.
                Message message = new Message();
                message.what = WIFI_CONNECTED;
                myHandler.sendMessage(message);
            } else if (NetworkInfo.State.CONNECTED == mobileState) { // 判断是否正在使用GPRS网络
                Message message = new Message();
                message.what = MOBILE_NET_CONNECTED;
                myHandler.sendMessage(message);
            } else{
                // Any state other than CONNECTED, CONNECTING included, ends up here and shows the
                // disconnected toast.
                Message message = new Message();
                message.what = NO_NET_CONNECTED;
                myHandler.sendMessage(message);
            }
        }
    }


    /**
     * myHandler
     */
    private static class MyHandler extends Handler {
        WeakReference<NetService> mService;

        MyHandler(NetService service){
            mService = new WeakReference<NetService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            NetService theService = mService.get();
            // Maps each what code to its handle method; any other code is ignored.
            switch (msg.what){
                case WIFI_CONNECTED:
                    theService.handleWifiConnected();
                    break;
                case NO_NET_CONNECTED:
                    theService.handleNoConnected();
                    break;
                case MOBILE_NET_CONNECTED:
                    theService.handleMobileConnected();
                    break;
                default:break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 下面是服务绑定接口
     */
    public class NetBinder extends Binder{
        /**
         * Returns the instance itself, so bound clients in the same process call its methods
         * directly.
         */
        public NetService getService(){
            return NetService.this;
        }
    }
}
