/*
 * Runs FragonLib.PreLoadDll with the stored context on a background thread, then sends empty
 * message 1 to the handler on the UI thread. The message is sent whether or not loading worked,
 * because PreLoadDll swallows its own exceptions.
 */
package com.Albedor.Lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

class LoadDllThread extends AsyncTask<Object,Object,Object> {  
	  
	private Handler mHandler;
	private Context mContext;
	
	public LoadDllThread(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}		
	
    @Override
    protected Object doInBackground(Object... args) {    
    	FragonLib.PreLoadDll(mContext);
        // The returned value is not read by onPostExecute.
        return 0;   
    }  
	
    @Override
    protected void onPreExecute() {  
        super.onPreExecute();  
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	// Reaches the handler only after doInBackground has returned.
    	mHandler.sendEmptyMessage(1);
        super.onPostExecute(result);  
    }  	    
}
