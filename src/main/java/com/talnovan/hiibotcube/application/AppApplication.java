/*
 * Process-wide Application that, on creation, builds the user and toast controllers, sets up the
 * universal image loader with its cache directory, and starts NetService. Screens use it to check
 * login, which shows a dialog leading to LoginActivity when no user is logged in, and to show
 * toasts through a single shared controller. It also holds the STL info, model and printer
 * controller for a print as plain fields. Callers set and read these fields, so the values are
 * shared across activities for as long as the process lives.
 */
package com.talnovan.hiibotcube.application;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.garsarel.common.module.printer.controller.PrinterController;
import com.garsarel.common.module.user.UserController;
import com.garsarel.common.service.NetService;
import com.garsarel.common.widget.CustomDialog;
import com.garsarel.common.widget.ToastController;
import com.talnovan.hiibotcube.R;
import com.talnovan.hiibotcube.activity.LoginActivity;
import com.talnovan.hiibotcube.json.StlInfoBean;
import com.talnovan.hiibotcube.json.StlModelBean;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class AppApplication extends Application{
	public UserController userController;
	ToastController toastController;

	/**
	 * Stays empty until initImageLoader runs during onCreate; it then holds the image cache
	 * directory path.
	 */
	public static String strFilePath = "";

	/**
	 * These print selections are held until a setter replaces them; nothing in this class clears
	 * them.
	 */
	private StlInfoBean printStl;
	private StlModelBean printModel;
	private PrinterController printPrinter;
	
    @Override  
    public void onCreate() {  
    	
        super.onCreate();  
        // The controllers are created first so that isLogin and showToast find them before any
        // activity uses them.
        init();
        initImageLoader(getApplicationContext());
        startService(new Intent(this, NetService.class));
    }  
    
    private void init(){
    	// The null checks mean a second call to init keeps the existing controllers instead of
    	// replacing them.
    	if(null == userController){
    		userController = new UserController(this);
    	}
    	
    	if(null == toastController){
    		
    		toastController = new ToastController(this);
    	}
    	
    }
    
    /**
     * Returns false at once when no user is logged in; the dialog it shows stays up on its own.
     * The given context both builds the dialog and starts LoginActivity, so it must be one that
     * can show a dialog.
     */
    public boolean isLogin(final Context context){
    	boolean loginFlag = false;
    	if(null != userController && userController.isLogin()){
    		loginFlag = true;
    	}else{
    		showNoLoginDialog(context);
    	}
    	return loginFlag;
    }
    
    private void showNoLoginDialog(final Context context){
    	CustomDialog.Builder builder = new CustomDialog.Builder(context);
		// Not cancelable, so the user has to press Login or Cancel to close it.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.layout_title_no_login));
		builder.setTitle(getString(R.string.dialog_title));
		builder.setPositiveButton(getString(R.string.layout_btn_login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
			}
		});
		
		builder.setNegativeButton(getString(R.string.layout_btn_cancel_), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
    }
    
    /**
     * Does nothing for a null message or a missing controller. Gravity is reset to bottom on each
     * call because the other overload changes the same shared controller.
     */
    public void showToast(String msg){
    	if(msg!=null){
    		if(toastController != null){
    			toastController.setGravity(Gravity.BOTTOM, 0, 0);
    			toastController.showToast(msg);
    		}
    	}
    }
    public void showToast(String msg,int gravity,int xOffset,int yOffset){
		if(msg!=null){
			if(toastController != null){
				toastController.setGravity(gravity, xOffset, yOffset);
				toastController.showToast(msg);
			}
		}
    }
    
    /**
     * Static, so it can be called with any context; it must run before ImageLoader is used
     * anywhere, which onCreate ensures.
     */
    public static void initImageLoader(Context context) {
		//定义缓存路径
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"lbkjCube");
		strFilePath = cacheDir.getPath();
		
		
		// Uses 3 loader threads at reduced priority and a 5 MB LRU memory cache holding one size
		// per image. The disk cache has no size limit and uses MD5-based file names, the newest
		// requests are served first, and connect and read timeouts are 5 seconds each.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
			.memoryCacheSize(5 * 1024 * 1024)
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000, 5 * 1000))
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
    


	public void setPrintStl(StlInfoBean printStl) {
		this.printStl = printStl;
	}

	public StlInfoBean getPrintStl() {
		return printStl;
	}

	public void setPrintPrinter(PrinterController printPrinter) {
		this.printPrinter = printPrinter;
	}

	public PrinterController getPrintPrinter() {
		return printPrinter;
	}

	public void setPrintModel(StlModelBean printModel) {
		this.printModel = printModel;
	}

	public StlModelBean getPrintModel() {
		return printModel;
	}
    


}
