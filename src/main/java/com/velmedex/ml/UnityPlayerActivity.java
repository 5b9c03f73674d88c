/*
 * Hosts the Unity player as the activity's whole content view and relays lifecycle, focus,
 * configuration and input events to it. onCreate builds the player through initUnity, then
 * registers this activity with GameMiscSingleton before initializing it. Most public methods are
 * thin wrappers that forward to that singleton; a few call FragonLib or read preferences directly.
 * Permission requests go through PermissionsManager, and onRequestPermissionsResult passes the
 * results back to it. Each event relay checks mUnityPlayer for null, and isExit with mHandler
 * implements a two-press back exit that only runs while no player exists.
 */
package com.velmedex.ml;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.Albedor.Lib.FragonLib;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
    {
        /**
         * Created once by initUnity and null until then; every lifecycle and input relay checks it
         * before use.
         */
        protected UnityPlayer mUnityPlayer;

        /**
         * Any message, in practice the one exitGame posts 2000 ms after a first back press, clears
         * isExit so the next press starts the sequence over.
         */
        Handler mHandler = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    isExit = false;
                    super.handleMessage(msg);
                }

        };
		
	/**
	 * Set to this in onCreate before initUnity, which builds the player with it; it is also passed
	 * to FragonLib, PermissionsManager and the preference lookup.
	 */
	private Activity curActivity;

        /**
         * True during the 2-second window after a first back press in exitGame.
         */
        private boolean isExit;
        // Setup activity layout
        @Override protected void onCreate (Bundle savedInstanceState)
        {
                // Window features must be requested before any content is set, so this call comes
                // before super.onCreate and before the setContentView inside initUnity.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                super.onCreate(savedInstanceState);
                // RGBX_8888 gives a 32-bit window surface with no alpha channel.
                getWindow().setFormat(PixelFormat.RGBX_8888);
		curActivity = this;
                initUnity();
                // The singleton receives the activity first, so its init runs with the activity
                // already set.
                GameMiscSingleton.getInstance().setActivity(this);
                GameMiscSingleton.getInstance().init();
        }

    public void clear_notify(int id){
        GameMiscSingleton.getInstance().clear_notify(id);
    }

    public void add_notify(int id,String title ,int delay,int smallIcon){
        GameMiscSingleton.getInstance().add_notify(id,title,delay,smallIcon);
    }
    public void reset_notify(){
        GameMiscSingleton.getInstance().reset_notify();
    }

    public void RestartApp() {
        GameMiscSingleton.getInstance().RestartApp();
    }


    public void onCreateRole(){
        GameMiscSingleton.getInstance().onCreateRole();
    }
    public void onJoinGame(){
        GameMiscSingleton.getInstance().onJoinGame();
        // After forwarding the join event, asks for every manifest permission not yet granted; the
        // callbacks in request_permission do nothing with the outcome.
        request_permission();
    }
    public void onTutorialComplete(){
        GameMiscSingleton.getInstance().onTutorialComplete();
    }
	
    /**
     * This method and getUUID call FragonLib directly instead of the singleton, passing the
     * activity.
     */
    public void initUnityDataPath(String path){
        FragonLib.initUnityDataPath(curActivity, path);
    }
    public void onLevelup(int level){
        GameMiscSingleton.getInstance().onLevelUp(level);
    }

    public void consumeLog(String orderId, String productId){
        GameMiscSingleton.getInstance().consumeLog(orderId, productId);
    }

    public void appsflyer_log(String name){
        GameMiscSingleton.getInstance().appsflyer_log(name);
    }

    public String getUUID(){
	return FragonLib.getUUID(this);
    }
    public void firebase_log(String name, String json){
        GameMiscSingleton.getInstance().firebase_event(name, json);
    }
    public void OpenFacebookIntent(String url, String pageId) {
				try {
			curActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+ pageId));
			startActivity(intent);
			} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent);
		 }
	    }

    public void OpenMarket(){
	String packageName = getPackageName();
	try {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+packageName));
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
                                        startActivity(intent); 
		}
	    }

        public void initUnity()
        {
            // The null guard makes a repeated call reuse the existing player, so at most one
            // player is attached to this activity.
            if (mUnityPlayer == null) {
                mUnityPlayer = new UnityPlayer(curActivity);
                setContentView(mUnityPlayer);
                mUnityPlayer.requestFocus();
                // The new player is told it has focus right away rather than waiting for the first
                // onWindowFocusChanged.
                mUnityPlayer.windowFocusChanged(true);
                // hide_status_bar defaults to true when the player settings lack it, so the window
                // goes fullscreen unless the setting is explicitly false.
                boolean hide = mUnityPlayer.getSettings().getBoolean("hide_status_bar", true);
                if (hide) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }

        public void init_Iab(){
            GameMiscSingleton.getInstance().Iab_init();
        }

        public void add_sku(String sku, String type){
            GameMiscSingleton.getInstance().addSku(sku, type);
        }

        public String getSkuPriceStr(String sku){
            return GameMiscSingleton.getInstance().getSkuPriceStr(sku);
        }

        public void purchase(String skuId,String cbs){
             GameMiscSingleton.getInstance().purchase(skuId, cbs);
        }

        public void consume(String jsonstr){
            GameMiscSingleton.getInstance().consume(jsonstr);
        }
        public void check_order(){
            GameMiscSingleton.getInstance().check_order();
        }

        public void init(String server_id){
            GameMiscSingleton.getInstance().init(server_id);
        }
        public void login(){
            GameMiscSingleton.getInstance().google_play_login();
        }
        public void logout(){
            GameMiscSingleton.getInstance().google_play_logout();
        }
        public int isLogin(){
            return GameMiscSingleton.getInstance().google_play_isLogin();
        }
        public String getAccountId(){
            return GameMiscSingleton.getInstance().google_play_getAccountId();
        }
        public boolean achievementsUnlock(String achievement){
            return GameMiscSingleton.getInstance().achievementsUnlock(achievement);
        }
        public boolean achievementsIncrement(String achievement, int numSteps){
            return GameMiscSingleton.getInstance().achievementsIncrement(achievement, numSteps);
        }
        public boolean achievementsShow(){
            return GameMiscSingleton.getInstance().achievementsShow();
        }
        public boolean submitScore(String leaderboard, int score){
            return GameMiscSingleton.getInstance().submitScore(leaderboard, score);
        }
        public boolean leaderboardsShow(String leaderboard){
            return GameMiscSingleton.getInstance().leaderboardsShow(leaderboard);
        }
        public boolean showVideoOverlay(){
            return GameMiscSingleton.getInstance().showVideoOverlay();
        }

        public void facebook_login(){
            GameMiscSingleton.getInstance().login_facebook();
        }
        public void facebook_logout(){
            GameMiscSingleton.getInstance().logout_facebook();
        }
        public void facebook_share(String title, String desc, String url, String img){
            GameMiscSingleton.getInstance().facebook_share(title, desc, url, img);
        }
        public void facebook_firends_invite(String title, String desc, String json){
            GameMiscSingleton.getInstance().facebook_firends_invite(title, desc, json);
        }
        public void facebook_check_pagelike(){
            GameMiscSingleton.getInstance().facebook_like_page_check();
        }
        public boolean facebook_is_login(){
           return GameMiscSingleton.getInstance().facebook_is_login();
        }


        /**
         * The download wrappers return the singleton's status codes and strings as they are;
         * nothing is interpreted here.
         */
        public int StartDownLoadObb(){
            return GameMiscSingleton.getInstance().StartDownLoadObb();
        }
        public int StartDownLoad(String url, String path, String fileName){
            return GameMiscSingleton.getInstance().StartDownLoad(url, path, fileName);
        }

        public String GetDownLoadStatus(){
            return GameMiscSingleton.getInstance().GetDownLoadStatus();
        }
        public String GetObbDownLoadStatus(){
            return GameMiscSingleton.getInstance().GetObbDownLoadStatus();
        }
        public void ClearDownLoad(){
            GameMiscSingleton.getInstance().ClearDownLoad();
        }


        @Override
        protected void onStart() {
            super.onStart();
            GameMiscSingleton.getInstance().onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            GameMiscSingleton.getInstance().onStop();
        }

        @Override
        protected void onDestroy ()
        {
            // The singleton is notified before the player quits, and super.onDestroy runs last.
            GameMiscSingleton.getInstance().onDestroy();
            if(mUnityPlayer != null) {
                mUnityPlayer.quit();
            }
            super.onDestroy();
        }

        // Pause Unity
        @Override protected void onPause()
        {
            // Order: super first, then the player, then the singleton; onResume follows the same
            // order.
            super.onPause();

            if(mUnityPlayer != null)
                mUnityPlayer.pause();
            GameMiscSingleton.getInstance().onPause();
        }

        @Override
        public void onBackPressed() {

            super.onBackPressed();
        }
        // Resume Unity
        @Override protected void onResume()
        {
            super.onResume();

            if(mUnityPlayer != null)
                mUnityPlayer.resume();
            GameMiscSingleton.getInstance().onResume();
        }

        // Pass configuration changes on to Unity.
        @Override public void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);
            if(mUnityPlayer != null)
                mUnityPlayer.configurationChanged(newConfig);
        }

        // Notify Unity of the focus change.
        @Override public void onWindowFocusChanged(boolean hasFocus)
        {
            super.onWindowFocusChanged(hasFocus);
            if(mUnityPlayer != null)
                mUnityPlayer.windowFocusChanged(hasFocus);
        }

        // Force event injection by overriding dispatchKeyEvent().
        @Override public boolean dispatchKeyEvent(KeyEvent event)
        {
            // Only ACTION_MULTIPLE events go straight to the player here. All other key events
            // take normal dispatch and reach onKeyDown or onKeyUp, which inject them.
            if(mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
                return mUnityPlayer.injectEvent(event);
            return super.dispatchKeyEvent(event);
        }

        @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            GameMiscSingleton.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        void exitGame(){

            // The first press shows the exit hint and schedules the reset; a second press within
            // 2000 ms starts the home screen and ends the process. For example, presses at 0 ms
            // and 1500 ms exit, while presses at 0 ms and 2500 ms only show the hint twice.
            if(!isExit){
                isExit = true;
                Toast.makeText(getApplicationContext(), R.string.exit_tips,
                        Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }else{
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }

        }

        // Pass any events not handled by (unfocused) views straight to UnityPlayer
        @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
            if(mUnityPlayer != null)
                return mUnityPlayer.injectEvent(event);
            return super.onKeyUp(keyCode, event);
        }
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Without a player, the back key runs the two-press exit and is reported as unhandled
            // by returning false. With a player, every key down, back included, is injected into
            // it instead.
            if(mUnityPlayer == null){
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    exitGame();
                    return false;
                }

                return super.onKeyDown(keyCode, event);
            }
            return mUnityPlayer.injectEvent(event);

        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            if(mUnityPlayer == null)
                return super.onTouchEvent(event);
            return mUnityPlayer.injectEvent(event);
        }

        @Override public boolean onGenericMotionEvent(MotionEvent event) {
            if(mUnityPlayer == null)
                return super.onGenericMotionEvent(event);
            return mUnityPlayer.injectEvent(event);
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the results to PermissionsManager so it can complete the pending
        // PermissionsResultAction callbacks.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void request_permission(){
        // Requests every manifest permission not yet granted; both callbacks are empty, so the
        // outcome has no effect here.
        PermissionsManager.getInstance()
                .requestAllManifestPermissionsIfNecessary(curActivity, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /**
     * type is final so the anonymous callbacks can capture it. Only type 1 reacts: a grant starts
     * login(), and a denial sends "0" to the login callback instead. Any other type only triggers
     * the request.
     */
    public void request_permission_with_type(final int type){
        PermissionsManager.getInstance()
                .requestAllManifestPermissionsIfNecessary(curActivity, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if(type == 1){
                            login();
                        }

                    }

                    @Override
                    public void onDenied(String permission) {
                        if(type == 1){
                            JavaToUnity.send_login(curActivity, "0");
                        }
                    }
                });
    }

    public String get_gcm_token(){
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(curActivity);
        // Returns an empty string when nothing is stored under GCM_TOKEN in the default
        // preferences.
        return sp.getString("GCM_TOKEN", "");
    }

    public boolean checkPlayServices(){
        return GameMiscSingleton.getInstance().checkPlayServices();
    }

    public String get_imei(){
        // Each device identifier getter returns the singleton's value unchanged.
        return GameMiscSingleton.getInstance().getImei();
    }

    public String get_android_id(){
        return GameMiscSingleton.getInstance().getAndroidId();
    }

    public String get_ad_id(){
        return GameMiscSingleton.getInstance().getAdId();
    }

    public String get_serial(){
        return GameMiscSingleton.getInstance().getSerial();
    }

    // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // The base version passes the arguments through unchanged.
        return cmdLine;
    }
}
