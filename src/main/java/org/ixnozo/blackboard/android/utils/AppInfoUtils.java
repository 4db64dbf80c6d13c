/*
 * Holds one process-wide instance bound to an Application and maps each app directory role to a
 * location supplied by BlackboardFileUtils or to the Application's own cache directory. init5 must
 * run before getInstance, which otherwise throws.
 */
package org.ixnozo.blackboard.android.utils;

import android.app.Application;

import java.io.File;

public class AppInfoUtils {
	
	private Application application ;
	
	private static AppInfoUtils instance;
	
	private AppInfoUtils(Application application){
		this.application = application;
	}
	
	/**
	 * Only the first call stores its Application; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static AppInfoUtils init5(Application application){
		if ( instance == null ) {
			instance = new AppInfoUtils(application);
		}
		return instance;
	}
	
	public static synchronized AppInfoUtils getInstance(){
		if(instance==null){
			throw new NullPointerException("FileUtils does not init,call init(\uff09in your application");
		}
		return instance;
	}
	
	/**
	 * Resolved through BlackboardFileUtils on each call, so no directory is cached here.
	 */
	public File getRootDir(){
		return BlackboardFileUtils.getInstance().getInternalLogDir(application);
	}
	
	/** Where the logger writes (the same directory as getRootDir). */
	public File getLogDir(){
		return getRootDir();
	}

	/** The other logs on external storage (the log folder, with the call logs under it). */
	public File getExtraLogDir(){
		return BlackboardFileUtils.getInstance().getLogDir();
	}
	
	public File getTempDir(){
		return BlackboardFileUtils.getInstance().getFlutterDir(application);
	}
	
	public File getDataDir(){
		return BlackboardFileUtils.getInstance().getOssRecordDir(application);
	}
	
	public File getCacheDir(){
		return application.getCacheDir();
	}
	
	public File getFilesDir(){
		return BlackboardFileUtils.getInstance().getXpDir(application);
	}
}
