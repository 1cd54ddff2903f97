/*
 * Starts a print job as a chain of three asynchronous HTTP steps, each begun from the previous
 * step's success callback: fetch the model's print file, post the start record, then download the
 * parameter file of the chosen printer config. All setters and setStartListener must be called
 * before startPrint, since every step reads the selected model, printer, config and user index,
 * and every failure path calls the listener. A request error or a non-zero server error code ends
 * the chain with fail. The last step hands the printer's IP and a rewritten command string to
 * success.
 */
package com.garsarel.common.module.printer.controller;

import com.garsarel.common.Http.HttpCallBack;
import com.garsarel.common.bean.ModelBean;
import com.garsarel.common.bean.PrinterBean;
import com.garsarel.common.bean.PrinterConfigBean;
import com.garsarel.common.json.PrintCommandJSON;
import com.garsarel.common.json.PrintContentJSON;
import com.garsarel.common.json.ResponseJson;
import com.garsarel.common.module.printer.channel.http.HttpDownLoadParamController;
import com.garsarel.common.module.printer.channel.http.HttpLoadGcodeFileController;
import com.garsarel.common.module.printer.channel.http.HttpUpLoadStartInfoController;
import com.garsarel.common.utils.FastJsonTools;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PrinterStartController {

    private ModelBean selectModel;

    private PrinterBean selectPrinter;

    private PrinterConfigBean selectPrinterConfig;

    private int userIndex;

    public void setSelectModel(ModelBean selectModel) {
        this.selectModel = selectModel;
    }

    public void setSelectPrinter(PrinterBean selectPrinter) {
        this.selectPrinter = selectPrinter;
    }

    public void setSelectColor(PrinterConfigBean selectPrinterConfig) {
        this.selectPrinterConfig = selectPrinterConfig;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    /**
     * Only starts the first step and returns at once; the outcome arrives later through the
     * listener.
     */
    public void startPrint(){

        checkGcodeFile();
    }

    private PrinterStartListener listener;

    /**
     * The reply body is never inspected: any finish counts as success and moves on to
     * upLoadPrintInfo.
     */
    private void checkGcodeFile(){

        HttpLoadGcodeFileController httpLoadGcodeFileController = new HttpLoadGcodeFileController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                upLoadPrintInfo();
            }

            @Override
            public void error() {
                listener.fail();
            }
        });

        httpLoadGcodeFileController.setData(selectModel.getPrintFile());

        httpLoadGcodeFileController.Get();
    }

    /**
     * Only a reply that parses with errorCode 0 continues to downLoadParamFile; an unparsable
     * reply or any other code calls fail.
     */
    private void upLoadPrintInfo(){

        HttpUpLoadStartInfoController upLoadStartInfoController = new HttpUpLoadStartInfoController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {

                ResponseJson responseJson = FastJsonTools.createJsonBean(recStr,ResponseJson.class);
                if(responseJson != null && responseJson.errorCode == 0){
                    downLoadParamFile();
                }else{
                    listener.fail();
                }
            }

            @Override
            public void error() {
                listener.fail();
            }
        });

        HttpUpLoadStartInfoController.Builder builder = new HttpUpLoadStartInfoController.Builder();

        builder.setModelIndex(selectModel.getModelId());
        builder.setColor(selectPrinterConfig.getColor());
        builder.setPrinterName(selectPrinter.getName());
        builder.setUserIndex(userIndex);
        builder.setModelType(selectModel.getModelType());

        upLoadStartInfoController.setData(builder);

        upLoadStartInfoController.Post();
    }

    private void downLoadParamFile(){

        HttpDownLoadParamController httpDownLoadParamController = new HttpDownLoadParamController(new HttpCallBack() {
            @Override
            public void finish(String recStr) {
                listener.success(selectPrinter.getIP(),handleParamFile(recStr));
            }

            @Override
            public void error() {
                listener.fail();
            }
        });

        httpDownLoadParamController.setData(selectPrinterConfig.getParamsFilePath());

        httpDownLoadParamController.Get();
    }

    /**
     * Turns the raw parameter file into the command string: its bytes are XORed, read back as
     * UTF-8, parsed as PrintCommandJSON, edited and serialised again. Returns an empty string if
     * UTF-8 is reported unsupported.
     */
    private String handleParamFile(String content){
        // getBytes uses the platform default charset, while the next step decodes as UTF-8.
        byte[] recByte = content.getBytes();
        String printContent = "";
        try {
            String tempContent = new String(bytesBCC(recByte),"UTF-8");
            PrintCommandJSON commandJSON = FastJsonTools.createJsonBean(tempContent,PrintCommandJSON.class);
            // Edits commandParams in place, so the serialised command below carries the changed Z
            // value and model URL.
            dealPrintContent(commandJSON.commandParams);
            printContent = FastJsonTools.createJsonString(commandJSON);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return printContent;
    }

    // XORs every byte in place with 0x58
    private byte[] bytesBCC(byte[] recByte){

        // The array is changed in place and the same array is returned; applying the loop twice
        // restores the input.
        for(int i = 0; i < recByte.length; i++){
            recByte[i] ^= 0x58;
        }

        return recByte;
    }

    private void dealPrintContent(PrintContentJSON printContentJSON){

        dealZvalue(printContentJSON.arrayStartPart1CMD);
        dealGcodePath(printContentJSON);
    }

    // Adds the printer's Z offset to the number following "G92 Z", if the file has that line
    private void dealZvalue(List<String> contentlist){
        // Example: for "G92 Z0.5 E0" position[1] is 5 and end is the space at 8, so "0.5" plus a Z
        // offset of 1.5 gives "G92 Z2.0 E0". Only the first matching line is changed.
        int[] position = getPosAboutStringInContent("G92 Z",contentlist);
        // position[0] is -1 when no line contains the marker, and the list is left as it was.
        if(position[0] < 0){
            return;
        }
        String content = contentlist.get(position[0]);
        int end = content.indexOf(' ', position[1]);
        end = end < 0 ? content.length() : end;
        String modifyContent = content.substring(position[1],end);
        // Float.valueOf throws NumberFormatException when the text after the marker is not a
        // number, for example an empty string when the marker ends the line.
        float orgZvalue = Float.valueOf(modifyContent);
        float Zalue = orgZvalue + selectPrinter.getZvaule();
        content = content.substring(0, position[1]) + Float.toString(Zalue) + content.substring(end);

        contentlist.set(position[0],content);
    }

    private void dealGcodePath(PrintContentJSON printContentJSON){

        // Replaces modelUrl with a fixed server prefix plus the model's print file path, whatever
        // the downloaded file held.
        printContentJSON.modelUrl = "http://www.printhub.example:8080/" + selectModel.getPrintFile();
    }

    /**
     * Returns the index of the first line containing content and the index just past that
     * occurrence. When nothing matches it returns -1 and content.length() - 1, so callers must
     * test the first element.
     */
    private int[] getPosAboutStringInContent(String content, List<String> contentlist){
        int position = -1;
        int offset = -1;
        for(int i = 0; i < contentlist.size(); i++){

            if(contentlist.get(i).contains(content)){
                position = i;
                offset = contentlist.get(i).indexOf(content);
                break;
            }
        }

        offset += content.length();

        return new int[]{position,offset};

    }



    public void setStartListener(PrinterStartListener listener) {
        this.listener = listener;
    }

    /**
     * fail carries no detail; success gets the printer IP and the rewritten command JSON.
     */
    public interface PrinterStartListener{

        public void fail();

        public void success(String ip,String cmd);
    }
}
