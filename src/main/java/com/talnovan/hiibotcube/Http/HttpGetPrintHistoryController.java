/*
 * Requests one range of the print-record list for a model. ModelInfo, given at construction,
 * supplies the user, model and type ids. setData supplies the start and stop pair, and getUrl puts
 * all of them into the query string.
 */
package com.talnovan.hiibotcube.Http;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.Http.HttpController;

public class HttpGetPrintHistoryController extends HttpController {
    private int[] step = new int[2];
    private ModelInfo modelInfo;

   public HttpGetPrintHistoryController(HttpCallBack callBack,ModelInfo modelInfo){
       super(callBack);
       this.modelInfo = modelInfo;
    }

    /**
     * step[0] is the start and step[1] the stop. The array is kept by reference, so later changes
     * by the caller show up in the next URL.
     */
    public void setData(int[] step){
       this.step = step;
    }

    @Override
    protected String getUrl() {
        return "http://cube-service.example:8080/user/slicefile/list/?user_id="+modelInfo.user_id
                +"&model_id="+modelInfo.model_id+"&model_type="+modelInfo.model_type+"&start="+step[0]+"&stop="+step[1];
    }

    public static class ModelInfo{
       public int user_id;
       public int model_id;
       public int model_type;
    }


}
