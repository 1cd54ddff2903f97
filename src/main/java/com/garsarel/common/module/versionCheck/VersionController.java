/*
 * Checks whether the server lists a build different from the installed one, and if so hands the
 * download to UpdateApkManager's notice dialog. startCheckVersion sends a GET through
 * HttpGetAppVersionController, and versionCallBack parses the reply into SystemJson and passes it
 * to checkVersion. Every path that doesn't open the dialog ends in noNewVersion, including a
 * request error or a reply that can't be parsed. UpdateApkManager's cancel events come back
 * through this class and are forwarded as updateCancel or forceUpdateCancel. A listener still null
 * when a result arrives means the result is dropped silently.
 */
package com.garsarel.common.module.versionCheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.json.SystemJson;
import com.garsarel.common.utils.FastJsonTools;

public class VersionController implements UpdateApkManager.UpdateApkListener {

    private Context context;

    private UpdateApkManager updateManager;

    public VersionController(Context context) {
        this.context = context;

        // The manager is created once and reports back to this instance, so its cancel events
        // reach cancel and force_cancel below.
        updateManager = new UpdateApkManager(context);
        updateManager.setUpdateListener(this);
    }

    /**
     * 启动检查网络版本
     */
    public void startCheckVersion(){
        getAppVersionFromNetWork();
    }

    /**
     * 从网络中检查版本
     */
    private void getAppVersionFromNetWork(){
        HttpGetAppVersionController getAppVersionController = new HttpGetAppVersionController(versionCallBack);
        // A new request controller is built for every check, with COURSE_AR and 200 sent as
        // bintype and devicetype.
        getAppVersionController.setData("COURSE_AR",200);
        getAppVersionController.Get();
    }

    /**
     * 版本检查回调
     */
    HttpCallBack versionCallBack = new HttpCallBack() {
        @Override
        public void finish(String recStr) {
            // A null bean is routed to error(), so a reply that can't be parsed is handled the
            // same way as a failed request.
            SystemJson systemJson = FastJsonTools.createJsonBean(recStr, SystemJson.class);

            if (systemJson != null) {
                checkVersion(systemJson);
            } else {
                error();
            }
        }

        @Override
        public void error() {
            if(mListener != null){
                mListener.noNewVersion();
            }
        }
    };

    /**
     * 检查版本
     */
    private void checkVersion(SystemJson systemJson) {
        int iVersionCode = getVersionCode();


        // An index of 0 in the reply, or a version code of 0 after a failed package lookup, ends
        // the check without offering an update.
        if(systemJson.index == 0 || iVersionCode <= 0){
            if(mListener != null)
                mListener.noNewVersion();
            return;
        }

        // For installed versionCode 15 the marker is "200.15."; the trailing dot stops it from
        // matching "200.150.". An update is offered whenever binVersion lacks this marker, whether
        // the server build is older or newer.
        String StrVersionCode = "200."+iVersionCode+".";

        Log.e("version",StrVersionCode);

        if(!systemJson.binVersion.contains(StrVersionCode)){
            handleUpdateApk(systemJson);
        }else {
            if(mListener != null)
                mListener.noNewVersion();
        }
    }

    /**
     * 软件升级处理
     */
    private void handleUpdateApk(SystemJson systemJson){
        //软件升级系统
        updateManager.updateUrl = "http://www.printer-vendor.example:8080/" + systemJson.upgradeURL;
        // The force flag chooses between the blocking and the optional prompt; updateUrl,
        // bForceUpgrade and updateMessage are all assigned before showNoticeDialog runs.
        if(systemJson.force){
            updateManager.bForceUpgrade = true;
            updateManager.updateMessage = "有新版本，需要更新才能继续使用";
        }else {
            updateManager.bForceUpgrade = false;
            updateManager.updateMessage = "有新版本，是否立即更新？";
        }
        updateManager.showNoticeDialog();
    }

    /**
     * 获取私有版本号
     */
    private int getVersionCode() {
        // Stays 0 when the lookup throws or returns null, and checkVersion treats 0 as no update.
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if(pi != null){
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 非强制升级取消监听
     */
    @Override
    public void cancel() {
        // Called by UpdateApkManager when the user dismisses an optional upgrade.
        if(mListener != null)
            mListener.updateCancel();
    }

    /**
     * 强制升级取消监听
     */
    @Override
    public void force_cancel() {
        // Called by UpdateApkManager when a forced upgrade is refused.
        if(mListener != null)
            mListener.forceUpdateCancel();
    }

    /**
     * 升级过程回调接口
     */
    private VersionControlListener mListener;

    /**
     * The three results a caller can get from a check: already current (which also covers errors),
     * optional update declined, forced update declined.
     */
    public interface VersionControlListener{
        //最新版本回调
        void noNewVersion();
        //升级取消回调
        void updateCancel();
        //强制升级取消回调
        void forceUpdateCancel();
    }

    /**
     * 设置升级过程回调
     */
    public void setVersionListener(VersionControlListener versionListener){
        this.mListener = versionListener;
    }
}
