/*
 * Loads a native library when the class is initialised, then reads a file named
 * Assembly-CSharp.dll from a directory saved in default shared preferences and passes its bytes to
 * native LoadDll. initUnityDataPath must store that directory before PreLoadDll or StartHook can
 * do anything, since both read it back and append the file name. LoadDllTask runs PreLoadDll on a
 * background thread. StartHook deletes the file when CheckFirstRun sees a higher versionCode than
 * the stored one. getUUID returns an id cached in private preferences, falling back to a config
 * file on external storage, and otherwise creates a random id.
 */
package com.Albedor.Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class FragonLib {
	/**
	 * Appended to the stored directory, so a directory saved without a trailing slash yields
	 * "dir/Assembly-CSharp.dll".
	 */
	private static final String libPath = "/Assembly-CSharp.dll";
	
	private static final String VERSION_KEY = "VersionCode";
	private static final String UUID_KEY = "UUID_KEY";
	
	/**
	 * Key written by initUnityDataPath and read by PreLoadDll and StartHook.
	 */
	private static final String DataPath_key = "UnityDataPathKey";
	
	public FragonLib(){
	}
	
	private static native int TestAdd(int a,int b);
	private static native int LoadDll(byte[] data);
	static{
		// Runs before any native method can be called; if the library cannot be found, class
		// initialisation throws UnsatisfiedLinkError.
		System.loadLibrary("fragonlib");
	}
	
	public static int test() {
		// Returns whatever native TestAdd gives for the fixed arguments 1 and 2; a return at all
		// shows the native library is linked.
		return TestAdd(1,2);
	}
	
	public static void LoadDllTask(Context context,Handler handler) {
		LoadDllThread thread = new LoadDllThread(context,handler);
		// The string argument is ignored by doInBackground; completion is reported by
		// LoadDllThread sending message 1 to the handler.
		thread.execute("");
	}
	
	//获取并保存Unity数据目录
	public static void initUnityDataPath(Context context,String UnityDataPath){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so a PreLoadDll started right after this call reads the new
		// value.
		sp.edit().putString(DataPath_key, UnityDataPath).commit();	
	}
	
    public static void PreLoadDll(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String str = sp.getString(DataPath_key,"");
		// With no saved directory there is nothing to load, and the method returns without
		// logging.
		if(str == ""){
			return;
		}
		str += libPath;
		Log.d("preload", str);
        File f = new File(str);
        if (f.exists()) {
        	Log.d("file exists:", str);
            try (FileInputStream input = new FileInputStream(f)) {
                // The whole file is read into one array for native LoadDll; any exception is
                // printed and swallowed, so LoadDllThread still reaches onPostExecute.
                byte[] data=new byte[input.available()];  
                input.read(data);  
                LoadDll(data);
            } catch (Exception e) {  
                e.printStackTrace();
            }
        }else{
        	Log.d("file not exists : ", str);
        }
		
    }
    
    public static void StartHook(Context context ) {
        // CheckFirstRun also stores the new versionCode, so the deletion happens once per upgrade:
        // stored 0 and versionCode 5 deletes the file, and the next call compares 5 with 5 and
        // does nothing.
        boolean isFirst = CheckFirstRun(context);
        if (isFirst) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    		String str = sp.getString(DataPath_key,"");
    		if(str == ""){
    			return;
    		}
    		str += libPath;
            File file = new File(str);
            deleteFile(file);
        }
    }
	
	/**
	 * Recursive because File.delete fails on a non-empty directory: children go first, then the
	 * directory itself.
	 */
	private static void deleteFile(File file){
		if(file.exists()){
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				File files[] = file.listFiles();
				for(int i=0; i<files.length;i++){
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
    
    public static boolean CheckFirstRun(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int version = packageInfo.versionCode;

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The default of 0 makes a fresh install count as a first run for any positive
			// versionCode.
			int oldVersion = sp.getInt(VERSION_KEY, 0);
			 // Only a strictly greater code counts; the same or a lower code returns false and
			 // leaves the stored value unchanged.
			 if (version > oldVersion) {
				sp.edit().putInt(VERSION_KEY, version).commit();
                return true;
            }
			 
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }
		return false;
	}
    
    /**
     * Looks in private preferences first, then in dest/config, then creates "android_" plus a
     * random UUID; whichever is found is cached in preferences. The config file is written only
     * for a newly created id, so a later call with empty preferences but the file present returns
     * the same id.
     */
    public static String getUUID(Context context) {
        boolean saveFile = false;
        SharedPreferences sp = context.getSharedPreferences("com.Albedor.MagicSchool.UUID",Context.MODE_PRIVATE);
        String savedstr = sp.getString(UUID_KEY, "");
        File file = null;
        String dest = Environment.getExternalStorageDirectory().getPath()+"/FragonGame";
        if(savedstr.equals("")){
        	saveFile = true;
        	//读文件
        	file = new File(dest + "/config");
        	if(file.exists()){
        		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
					byte[] buff = new byte[(int)raf.length()];
					raf.readFully(buff);
					savedstr = new String(buff);
					// A successful file read means the id already exists on storage, so no write
					// is needed.
					saveFile = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	if(saveFile){
        		savedstr = "android_"+UUID.randomUUID().toString();
        	}
    		// Caching here lets later calls skip both the file read and the write.
    		sp.edit().putString(UUID_KEY, savedstr).commit();
        }
        // Writing requires both a newly created id and mounted external storage.
        saveFile = (saveFile && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
                
        //是否需要保存文件
        if(saveFile){
        	file = new File(dest);
        	// 目录不存在，则创建
        	if (!file.exists()) {
        	    // mkdir creates only the last path segment; if it fails the write is skipped, but
        	    // the id is still returned.
        	    if(!file.mkdir()){
        	    	saveFile = false;
        	    }	
        	}

        	if(saveFile){
        		try (FileOutputStream outputStream = new FileOutputStream(dest+"/config")) {
        			outputStream.write(savedstr.getBytes());
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        return savedstr;
	}
}
