/*
 * Builds the GET request URL for the app upgrade check by appending the binary type and device
 * type set through setData as query parameters to a fixed server path on top of HttpController.
 */
package com.garsarel.common.module.versionCheck;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

/**
 * 版本升级Controller
 */

public class HttpGetAppVersionController extends HttpController {

    //二进制文件类型 COURSE_AR
    private String bintype;
    //设备类型
    private int devicetype;

    public HttpGetAppVersionController(HttpCallBack httpCallBack) {
        super(httpCallBack);
    }

    /**
     * 设置二进制类型和设备类型
     * @param bintype
     * @param devicetype
     */
    public void setData(String bintype, int devicetype){
        // Both values are stored until getUrl reads them, so setData has to run before the request
        // is issued.
        this.bintype = bintype;
        this.devicetype = devicetype;
    }


    @Override
    protected String getUrl() {
        // The values are plain string concatenation; without setData, bintype appears as the text
        // null and devicetype as 0.
        return "http://www.printer-vendor.example:8080/main/system/upgrade/?bintype="+bintype+"&devicetype="+devicetype;
    }


}
