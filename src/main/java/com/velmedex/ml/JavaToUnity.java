/*
 * Sends native results to the Unity runtime as UnitySendMessage calls. Each call names the method
 * to invoke on the object held in unityObjectName and passes one string. Every sender returns
 * without sending while that field still holds its initial empty value. Purchase and failed-order
 * data are wrapped in a small JSON object and URL-encoded. The other senders pass their string
 * through as given.
 */
package com.velmedex.ml;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JavaToUnity {

    /**
     * Target object for every message; it is public and mutable so it can be assigned from outside
     * this class before any result has to be delivered.
     */
    public static String unityObjectName = "";
    /**
     * Each Message* constant is the method name invoked on the target object for one kind of
     * result.
     */
    public static final String MessageLogin = "login_callback";
    public static final String MessagePurchase = "purchase";
    public static final String MessageFaildOrders = "faild_orders";
    public static final String MessagePurchaseFaild = "purchase_faild";
    public static final String MessageFbLogin = "fb_login_callback";
    public static final String MessageFbShare = "fb_share_callback";
    public static final String MessageFbInvit = "fb_invit_callback";
    public static final String MessageFbLike = "fb_like_callback";
    public static final String MessageSdkInit = "sdk_init";
    /**
     * Payloads for send_sdk_Init: true maps to "1" and false to "0".
     */
    public static final String str_Success = "1";
    public static final String str_Faild = "0";

    public static void send_sdk_Init(Activity activity, boolean success){
        // With no target assigned yet, the result is dropped rather than sent.
        if(unityObjectName == "")
            return;
        String v = str_Faild;
        if(success){
            v = str_Success;
        }
        UnityPlayer.UnitySendMessage(unityObjectName, MessageSdkInit, v);
    }

    public static void send_login(Activity activity, String jsonstr){
        if(unityObjectName == "")
            return;
        UnityPlayer.UnitySendMessage(unityObjectName, MessageLogin, jsonstr);
    }

    public static void send_purchase_faild(){
        if(unityObjectName == "")
            return;
        // The failure carries no details, so the argument is an empty string.
        UnityPlayer.UnitySendMessage(unityObjectName, MessagePurchaseFaild, "");
    }


    public static void send_purchase(String jsonstr, String signature) {
        if(unityObjectName == "")
            return;
        // Builds a JSON object with the keys signature and orijson, then URL-encodes its text as
        // UTF-8, so the receiver must decode it before parsing; for example, a double quote
        // becomes %22 and a space becomes +. Any exception in the block, including one from the
        // send, is printed and the message is dropped.
        JSONObject json= new JSONObject();
        try {
            json.put("signature",signature);
            json.put("orijson",jsonstr);
            String jsonData = URLEncoder.encode(json.toString(),"UTF-8");
            UnityPlayer.UnitySendMessage(unityObjectName, MessagePurchase,jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void send_faild_orders(String jsonstr, String signature) {
        if(unityObjectName == "")
            return;
        // Same payload shape and encoding as send_purchase, delivered under the faild_orders
        // method name.
        JSONObject json= new JSONObject();
        try {
            json.put("signature",signature);
            json.put("orijson",jsonstr);
            String jsonData = URLEncoder.encode(json.toString(),"UTF-8");
            UnityPlayer.UnitySendMessage(unityObjectName, MessageFaildOrders,jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void send_facebook_login(String str){
        if(unityObjectName == "")
            return;
        // The Facebook senders log under the tag "tag" and then pass the string on unchanged.
        Log.d("tag", "send_facebook_login " + str);
        UnityPlayer.UnitySendMessage(unityObjectName, MessageFbLogin, str);
    }

    public static void send_facebook_share(String str){
        if(unityObjectName == "")
            return;
        Log.d("tag", "send_facebook_share " + str);
        UnityPlayer.UnitySendMessage(unityObjectName, MessageFbShare, str);
    }

    public static void send_facebook_invit(String str){
        if(unityObjectName == "")
            return;
        Log.d("tag", "send_facebook_invit " + str);
        UnityPlayer.UnitySendMessage(unityObjectName, MessageFbInvit, str);
    }

    public static void send_facebook_like(String str){
        if(unityObjectName == "")
            return;
        Log.d("tag", "send_facebook_like " + str);
        UnityPlayer.UnitySendMessage(unityObjectName, MessageFbLike, str);
    }

    /**
     * Here the caller picks the receiving method name, so any method on the target object can be
     * reached, not only the constants above.
     */
    public static void send_unity_common_msg(String messageStr, String msgStr){
        if(unityObjectName == "")
            return;
        Log.d("tag", messageStr + ":" + msgStr);
        UnityPlayer.UnitySendMessage(unityObjectName, messageStr, msgStr);
    }
}
