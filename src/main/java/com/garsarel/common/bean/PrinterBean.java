/*
 * Printer state merged from several sources. modify(UserPrinterJson) fills identity and binding
 * data from the user's printer list. modify(IPInfoJson) fills address and live status from a local
 * network reply and records the sighting. modify(PrinterBean) copies another instance's state into
 * this one. The scan counter rises through ScanCountAdd when a local reply arrives and falls
 * through ScanCountReduce, so callers can judge from getScanCount how recently the printer was
 * seen.
 */
package com.garsarel.common.bean;

import com.garsarel.common.contants.Config;
import com.garsarel.common.contants.Contants;
import com.garsarel.common.json.IPInfoJson;
import com.garsarel.common.json.UserPrinterJson;

import java.io.Serializable;

/**
 * 打印机数据
 *
 */
public class PrinterBean extends BaseBean implements Serializable {
	
	private String Name = "";
	/**
	 * Placeholder nickname shown until data arrives; modify(IPInfoJson) checks for this exact text
	 * to decide whether it may replace the nickname.
	 */
	private String NickName = "loading......";
	private boolean bIsUser = true;			//打印机是否已经和用户绑定
	private boolean bOnLine = false;		//打印机是否已经连接服务器
	private int printer_id = 0;				//绑定的ID
	private float Zvaule = 0;				//绑定时设置的z值
	private float sizeX;
	private float sizeY;
	private float sizeZ;
	/**
	 * 添加本地模式需要
	 */
	private String IP = "";
	private int Status = Contants.STATUS_MY;
	private int currentTemperature  = 0;
	private int printProgress = 0;
	private int errorCode = 0;
	private boolean bIsLocal = false;				//打印机是否本地加入的
	private long lastClickTime=0;
	private boolean bTurnOnLamp = false;			//代表打印机灯是否常亮
	private int ScanCount = 0;						  //添加本地打印机时记录未能扫描到的次数，过多，自动删除
	private String ModelName = "";
	
	private boolean bSelect = false;				//代表是否操作区被点击
	
	/**
	 * The counter jumps from 0 straight to 2, then rises by one up to
	 * SCAN_PRINTER_FREE_INTERVAL_COUNT (3). Successive sightings therefore give 0, 2, 3, 3.
	 */
	public void ScanCountAdd(){
		if(ScanCount==0){						//扫到后立马设置为2,防止三次机制导致的一屏闪烁
			ScanCount = 2;
		}else{
			if(ScanCount<Config.SCAN_PRINTER_FREE_INTERVAL_COUNT){
				ScanCount += 1;
			}
		}
	}
	
	/**
	 * Stops at 0, so a printer missed for many rounds stays at 0 instead of going negative.
	 */
	public void ScanCountReduce(){
		if(ScanCount>0){
			ScanCount -= 1;
		}
	}
	
	public int getScanCount(){
		return ScanCount;
	}
	
	
	public boolean isbTurnOnLamp() {
		return bTurnOnLamp;
	}

	public void setbTurnOnLamp(boolean bTurnOnLamp) {
		this.bTurnOnLamp = bTurnOnLamp;
	}
	
	public long getLastClickTime() {
		return lastClickTime;
	}

	public void setLastClickTime(long lastClickTime) {
		this.lastClickTime = lastClickTime;
	}
	
	public boolean isbIsLocal() {
		return bIsLocal;
	}

	public void setbIsLocal(boolean bIsLocal) {
		this.bIsLocal = bIsLocal;
	}
	

	public void setbIsUser(boolean bIsUser) {
		this.bIsUser = bIsUser;
	}

	public boolean getbIsUser() {
		return bIsUser;
	}
	
    public boolean isbOnLine() {
		return bOnLine;
	}

	public void setbOnLine(boolean bOnLine) {
		this.bOnLine = bOnLine;
	}

	public String getModelName() {
		return ModelName;
	}

	public void setModelName(String modelName) {
		ModelName = modelName;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public int getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(int currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public int getPrintProgress() {
		return printProgress;
	}

	public void setPrintProgress(int printProgress) {
		this.printProgress = printProgress;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		this.NickName = nickName;
	}

	public int getPrinter_id() {
		return printer_id;
	}

	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}

	public float getZvaule() {
		return Zvaule;
	}

	public void setZvaule(float zvaule) {
		Zvaule = zvaule;
	}
	
	/**
	 * When no nickname is given, the last six characters of the name become the suffix. The name
	 * must then have at least six characters or substring throws. Example: name "ABC123DEF456"
	 * with an empty nickname gives NickName "HiiBot_DEF456". The printer is always marked as
	 * bound.
	 */
	public void modify(UserPrinterJson mUserPrinterJson){
		String name = "HiiBot_";
		if(mUserPrinterJson.nickName!=null&&mUserPrinterJson.nickName.length()>0){
			NickName = mUserPrinterJson.nickName;
		}else{
			int name_len = mUserPrinterJson.name.length();
			NickName = name + mUserPrinterJson.name.substring(name_len-6, name_len);
		}
		Name = mUserPrinterJson.name;
		printer_id = mUserPrinterJson.printer_id;
		Zvaule = mUserPrinterJson.zvalue;
		bIsUser = true;
	}
	
	/**
	 * Takes the network address, temperature, progress, status and error code from a local reply,
	 * marks the printer as local and counts one more sighting. Name is overwritten even for a
	 * bound printer.
	 */
	public void modify(IPInfoJson mIPInfoJson){
		String name = "HiiBot_";
		Name = mIPInfoJson.name;
		int name_len = mIPInfoJson.name.length();
		// A nickname replaced here also needs a name of at least six characters, since its last
		// six form the suffix.
		if (!bIsUser || NickName.equals("loading......")) {	// a bound printer keeps its nickname from the cloud
			NickName = name + mIPInfoJson.name.substring(name_len-6, name_len);
		}
		IP = mIPInfoJson.IPAddr;
		currentTemperature = mIPInfoJson.currentTemperature;
		printProgress = mIPInfoJson.printProgress;
		Status = mIPInfoJson.statusCode;
		errorCode = mIPInfoJson.errorCode;
		bIsLocal = true;
		ScanCountAdd();
	}
	
	/**
	 * Copies state from another instance but leaves NickName, printer_id, the size fields and the
	 * inherited flags unchanged, so those keep this object's own values.
	 */
	public void modify(PrinterBean mPrinterBean){
		Name = mPrinterBean.getName();
		bIsUser = mPrinterBean.getbIsUser();
		bOnLine = mPrinterBean.isbOnLine();
		Zvaule = mPrinterBean.getZvaule();
		IP = mPrinterBean.getIP();
		Status = mPrinterBean.getStatus();
		currentTemperature = mPrinterBean.getCurrentTemperature();
		printProgress = mPrinterBean.getPrintProgress();
		errorCode = mPrinterBean.getErrorCode();
		bIsLocal = mPrinterBean.isbIsLocal();
		lastClickTime = mPrinterBean.getLastClickTime();
		bTurnOnLamp = mPrinterBean.isbTurnOnLamp();
		ScanCount = mPrinterBean.getScanCount();
		ModelName = mPrinterBean.getModelName();
	}
	
	/**
	 * 返回打印机尺寸 {x, y, z}
	 */
	public float[] getSize(){
		// Builds a new array on each call, so changes the caller makes to it do not reach the
		// bean's fields.
		float[] size = new float[3];
		size[0] = sizeX;
		size[1] = sizeY;
		size[2] = sizeZ;
		
		return size;
	}
	
}
