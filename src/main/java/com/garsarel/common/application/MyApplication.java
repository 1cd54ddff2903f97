/*
 * Application-wide holder that creates one user controller and one toast controller in onCreate,
 * then runs the Init hook. Other code reaches the shared user, token and toast helpers through
 * this object. Each toast call does nothing when its message or controller is null, and the login
 * check answers false when no user controller is set.
 */
package com.garsarel.common.application;

import android.app.Application;
import android.view.Gravity;

import com.garsarel.common.module.user.UserController;
import com.garsarel.common.widget.ToastController;

public class MyApplication extends Application  {
	private UserController userController;
	private ToastController toastController;
	private String Token;
	
	public void onCreate() {
		super.onCreate();
		userController = new UserController(this);
		toastController = new ToastController(this);
		// Runs after both controllers exist, so an override of Init may use them.
		Init();
	}
	
	protected void Init(){
		
	}
	
	public UserController getUserController(){
		return userController;
	}
	
	public void setUser(UserController o){
		userController = o;
	}
    
	public void setToken(String token){
		Token = token;
	}
	
	public String getToken(){
		return Token;
	}
	
	/**
     * 显示ToastMessage,纵向在最下方
     */
    public void showToast(String msg) {
        if (msg != null && toastController != null){
        	// Bottom placement is set again on every call because the other overload leaves its
        	// own gravity on the shared controller.
        	toastController.setGravity(Gravity.BOTTOM, 0, 0);
        	toastController.showToast(msg);
        }
    }
    
    /**
     * 显示ToastMessage,可指定位置
     */
    public void showToast(String msg, int gravity, int xOffset, int yOffset) {
        if (msg != null && toastController != null){
        	toastController.setGravity(gravity, xOffset, yOffset);
        	toastController.showToast(msg);
        }
    }
    
    /**
     * 检查消息控制器是否可用
     */
    public boolean getToast(){
    	if(toastController!=null){
    		return true;
    	}else{
    		return false;
    	}
    	
    }
    
    /**
     * 检测用户是否已经登录
     */
    public boolean isLogin(){
    	if(userController!=null){
    		return userController.isLogin();
    	}else{
    		return false;
    	}
    }
	
}
