/*
 * Prepares an app folder on external storage once, when the shared instance is first created, and
 * hands out paths under it. The constructor creates the folder if needed, replaces LvdaoFolder
 * with the absolute path and records success in mIsGood. getRideStorage then returns a rideRecord
 * subfolder, creating it if needed.
 */
package com.dorronix.lvdao.data;

import android.os.Environment;

import java.io.File;

public class StorageTool {

	private static StorageTool mInstance;
	
	// 当前可用
	private boolean mIsGood;
	/**
	 * Holds just the folder name until the constructor succeeds, then the absolute path.
	 */
	private String LvdaoFolder = "lvdaoqixing";

	public static StorageTool getInstance() {
		if (mInstance == null)
			mInstance = new StorageTool();
		return mInstance;
	}

	private StorageTool() {
		try {
			File lvdao = new File(Environment.getExternalStorageDirectory()
					+ "/" + LvdaoFolder);
			if (lvdao.exists() != true) {
				if (lvdao.mkdirs() != true)
					throw new Exception("Can't make dirs");
			}
			LvdaoFolder = Environment.getExternalStorageDirectory() + "/"
					+ LvdaoFolder;
			mIsGood = true;
		} catch (Exception e) {
			mIsGood = false;
		}
	}

	/**
	 * 获取骑行记录存放目录
	 * 
	 * @return 骑行记录存放目录，模式为：lvdaoFolder+"/"+"rideRecord"
	 */
	public String getRideStorage() {
		// Returns null if the base folder could not be made, or if rideRecord is missing and
		// mkdirs fails.
		if (mIsGood != true)
			return null;
		String rideRecordString = LvdaoFolder + "/" + "rideRecord";
		File recordFolder = new File(rideRecordString);
		if (recordFolder.exists() != true)
		{
			if(recordFolder.mkdirs()!=true)
				rideRecordString=null;
		}
		return rideRecordString;
	}
	
	public boolean isFileExisted(String fileAbsoPath)
	{
		File file=new File(fileAbsoPath);
		return file.exists();
	}
}
