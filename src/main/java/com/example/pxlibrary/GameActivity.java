/*
 * Connects a Unity game to the SF platform SDK. Each request method hands its arguments to the
 * SFPlatform singleton. Results come back later through the single listener registered in InitSDK.
 * That listener forwards each outcome to the Unity object "SofishAccountSDK" with
 * UnitySendMessage. Callbacks therefore reach Unity only after InitSDK has run. The volatile
 * initialized flag is the only shared state, and onDestroy releases the platform when the activity
 * goes away.
 */
package com.example.pxlibrary;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity so the Unity player runs inside this activity and Unity can reach
 * the public methods below on it.
 */
public class GameActivity extends UnityPlayerActivity
{
    private static final String TEST_EVENT = "event_test";
    /**
     * Written only from onInitSuccess and read in InitSDK; volatile makes a write from the SDK's
     * callback thread visible to later callers. It stays false after a failed init, so InitSDK can
     * be retried.
     */
    private volatile boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the Unity teardown in super.onDestroy, releasing the platform instance that
        // init bound to this activity.
        SFPlatform.getInstance().destroy();
    }

    private void InitSDK()
    {
        // Only a completed success stops a second init. A call made before onInitSuccess has
        // arrived still starts another init with a new listener.
        if (this.initialized) return;
        // Debug mode and platform are set before init so init runs with them.
        SFPlatform.getInstance().setDebugMode(true);
        SFPlatform.getInstance().setPlatform("2", "GooglePlay");
        SFPlatform.getInstance().init(this, new SFSDKListener() {
            @Override
            public void onInitSuccess() {
                initialized = true;
                SFPlatform.getInstance().isFeatureSupported("shareOpen");
                SFPlatform.getInstance().isFeatureSupported("reviewOpen");
                Log.e("Sofish","Sofish GameActivity initSDK Suc:"+1);
                // Success is reported as the single token "1". Every failure callback instead
                // sends a string that starts with "2|".
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "InitCallBack", String.valueOf(1));
            }
            @Override
            public void onInitFailed(int code, String msg) {
                // Failure format is "2|code|msg", so code 1001 with msg "timeout" gives
                // "2|1001|timeout". Unity tells success from failure by the first token.
                String info = 2 + "|" + code + "|" + msg;
                Log.e("Sofish","Sofish GameActivity initSDK fail:"+info);
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "InitCallBack", String.valueOf(info));
            }
            @Override
            public void onExitGame() {
            }
            //登陆成功
            @Override
            public void onLoginSuccess(SFUser user) {
                // Login success sends "token|uid" with no status prefix, unlike the "2|code|msg"
                // failure string sent on the same LoginCallBack method.
                String info = user.getToken() + "|" + user.getUid();
                Log.e("Sofish","Sofish GameActivity Login Suc:"+user.getUid());
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "LoginCallBack", String.valueOf(info));
            }
            //登陆失败
            @Override
            public void onLoginFailed(int code, String msg) {
                String info = 2 + "|" + code + "|" + msg;
                Log.e("Sofish","Sofish GameActivity Login Fail:"+info);
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "LoginCallBack", String.valueOf(info));
                // A banned account gets a native dialog as well as the Unity callback above, so
                // Unity sees the failure either way.
                if(code == ErrorCode.USER_FORBID){
                    StringBuilder message = new StringBuilder();
                    message.append("您的账号因异常行为暂时被封禁，我们致力于保持游戏的公平体验。如有疑问，请联系我们，访问粉丝页获取帮助。感谢您的支持与理解!");
                    message.append("可能的异常行为 1充值退款 2违规登录操作");
                    // The third underscore-separated segment of msg becomes the shown ID, so
                    // "a_b_X123" appends "ID:X123". With fewer than three segments no ID is added.
                    String [] arr = msg.split("_");
                    if (arr.length > 2) {
                        String reason = arr[2];
                        message.append("ID:").append(reason);
                    }
                    showMessageDialog("账号异常", message.toString());
                }
            }
            //绑定账号成功
            @Override
            public void onLinkSuccess(SFUser user) {
                // Link success carries no user data, only "1".
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "LinkAccountCallBack", String.valueOf(1));
            }
            //绑定账号失败
            @Override
            public void onLinkFailed(int code, String msg) {
                String info = 2 + "|" + code + "|" + msg;
                Log.e("Sofish","Sofish GameActivity Link Fail:"+info);
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "LinkAccountCallBack", String.valueOf(info));
            }
            //支付成功
            @Override
            public void onPaymentSuccess(SFOrder order) {
                Log.e("Sofish", "Sofish GameActivity initSDK fail:" + 1);
                // Only "1" is forwarded; no order details from SFOrder reach Unity.
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "DoPaymentCallBack", String.valueOf(1));
            }
            //支付失败
            @Override
            public void onPaymentFailed(int code, String msg) {
                String info = 2 + "|" + code + "|" + msg;
                Log.e("Sofish", "Sofish GameActivity onPayment fail:" + info);
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "DoPaymentCallBack", String.valueOf(info));
            }
            @Override
            public void onLogout() {
                // Logout and account deletion send an empty payload; the method name alone tells
                // Unity what happened.
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "LogoutCallBack", String.valueOf(""));
            }
            @Override
            public void onDeleted() {
                UnityPlayer.UnitySendMessage("SofishAccountSDK", "DeleteAccountCallBack", String.valueOf(""));
            }
        });
    }
    

    private void Login()
    {
        SFPlatform.getInstance().login(this);
    }


    private void Logout()
    {
        SFPlatform.getInstance().logout(this);
    }

    public void UserCenter()
    {
        Log.e("Sofish","Sofish GameActivity UserCenter");
        SFPlatform.getInstance().userCenter(this);
    }

    /**
     * Names are matched case-sensitively against the four AccountType values. Any other value,
     * including null, logs and then does nothing, so no LinkAccountCallBack follows.
     */
    public void LinkAccount(String PlatformID)
    {
        Log.e("Sofish","Sofish GameActivity LinkAccount : " + PlatformID);
        if("Visitor".equals(PlatformID)){
            SFPlatform.getInstance().linkAccount(this, AccountType.Visitor);
        }
        else if("Email".equals(PlatformID)){
            SFPlatform.getInstance().linkAccount(this, AccountType.Email);
        }
        else if("Google".equals(PlatformID)){
            SFPlatform.getInstance().linkAccount(this, AccountType.Google);
        }
        else if("Facebook".equals(PlatformID)){
            SFPlatform.getInstance().linkAccount(this, AccountType.Facebook);
        }
    }



    /**
     * Same name-to-AccountType mapping as LinkAccount, with the same silent no-op for unknown
     * names.
     */
    public void SwitchAccount(String PlatformID)
    {
        Log.e("Sofish","Sofish GameActivity SwitchAccount : " + PlatformID);
        if("Visitor".equals(PlatformID)){
            SFPlatform.getInstance().switchAccount(this, AccountType.Visitor);
        }
        else if("Email".equals(PlatformID)){
            SFPlatform.getInstance().switchAccount(this, AccountType.Email);
        }
        else if("Google".equals(PlatformID)){
            SFPlatform.getInstance().switchAccount(this, AccountType.Google);
        }
        else if("Facebook".equals(PlatformID)){
            SFPlatform.getInstance().switchAccount(this, AccountType.Facebook);
        }
    }




    public void DeleteAccount()
    {
        Log.e("Sofish","Sofish GameActivity DeleteAccount");
        SFPlatform.getInstance().deleteAccount(this);
    }

    public void Service()
    {
        Log.e("Sofish","Sofish GameActivity Service");
        SFPlatform.getInstance().service(this);
    }
    public void Community()
    {
        Log.e("Sofish","Sofish GameActivity Community");
        SFPlatform.getInstance().community(this);
    }
    /**
     * Each event goes to both the "thinkingdata" and "firebase" channels with the same parameter
     * map.
     */
    private void trackEvent(String eventName, Map<String, Object> params) {
        Log.e("Sofish","Sofish GameActivity  map param");
        SFPlatform.getInstance().trackEvent("thinkingdata", eventName, params);
        SFPlatform.getInstance().trackEvent("firebase", eventName, params);
    }
    /**
     * Parses on the caller's thread and tracks on the UI thread. Invalid JSON throws JSONException
     * before anything is tracked. Only top-level keys are copied, so nested objects and arrays
     * stay JSONObject or JSONArray values in the map.
     */
    public void trackEvent(String EventName, String paramsJson) throws JSONException {
        Log.e("Sofish","Sofish GameActivity trackEvent String param"+paramsJson);

        Map<String, Object> map_params = new HashMap<String, Object>();
        JSONObject jsonObject = new JSONObject(paramsJson);
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next().toString());
            Object value = jsonObject.get(key);
            map_params.put(key, value);
        }
        // The event name and the filled map are captured by the Runnable and used unchanged when
        // it runs.
        GameActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.this.trackEvent(EventName,map_params);
            }
        });
    }


    /**
     * Sends the role snapshot to the platform; type is passed through unchanged to SFRoleData.
     */
    private void SubmitGameData(int type,String roleID, String roleName, String roleLevel,String serverID,String  serverName,String  vipLevel)
    {
        SFRoleData sfRoleData = new SFRoleData();
        sfRoleData.setType(type);
        sfRoleData.setRoleID(roleID);
        sfRoleData.setRoleName(roleName);
        sfRoleData.setRoleLevel(roleLevel);
        sfRoleData.setServerID(serverID);
        sfRoleData.setServerName(serverName);
        sfRoleData.setVipLevel(vipLevel);
        // Milliseconds divided by 1000 give the 10-digit seconds value, so 1700000000123 ms
        // becomes 1700000000.
        sfRoleData.setCreateTime(System.currentTimeMillis() / 1000); //必填项 角色创建时间,10位时间戳,秒
        // The level-up time is set to the same submission moment as the creation time, so both
        // fields always match.
        sfRoleData.setLastLevelUpTime(sfRoleData.getCreateTime()); //必填项 等级提升时间，最近一次等级提升时间,10位时间戳,秒
        SFPlatform.getInstance().submit(this,sfRoleData);
    }

    /**
     * Fills an SFOrder field by field and starts payment. The outcome arrives later at
     * onPaymentSuccess or onPaymentFailed and is forwarded as DoPaymentCallBack. The price is
     * passed on as the given int without conversion.
     */
    private void DoPayment(String p_productID,String p_productName,String p_productDesc, String serverID,String  serverName,
                           String  roleID, String roleName, String roleLevel,String  vipLevel,
                           int p_price, String p_currencyType, String p_cpOrderID, String extra, String payNotifyUrl)
    {
        SFOrder sfOrder = new SFOrder();
        sfOrder.setProductID(p_productID);
        sfOrder.setProductName(p_productName);
        sfOrder.setProductDesc(p_productDesc);
        sfOrder.setServerID(serverID);
        sfOrder.setServerName(serverName);
        sfOrder.setRoleID(roleID);
        sfOrder.setRoleName(roleName);
        sfOrder.setRoleLevel(roleLevel);
        sfOrder.setVipLevel(vipLevel);
        sfOrder.setPrice(p_price);
        sfOrder.setCurrency(p_currencyType);
        sfOrder.setCpOrderID(p_cpOrderID);
        sfOrder.setExtra(extra);
        sfOrder.setPayNotifyUrl(payNotifyUrl);
        SFPlatform.getInstance().pay(this,sfOrder);

    }

    /**
     * These getters return the platform's value directly, logging first; they add no caching or
     * null handling.
     */
    private String GetAdvertisingId(){
        Log.e("Sofish","Sofish GameActivity getAdvertisingId");
        return SFPlatform.getInstance().getAdvertisingId();
    }

    private String GetSdkVersion(){
        Log.e("Sofish","Sofish GameActivity getSdkVersion");
        return SFPlatform.getInstance().getSdkVersion();
    }

    private String GetDeviceID(){
        Log.e("Sofish","Sofish GameActivity getDeviceID");
        return SFPlatform.getInstance().getDeviceID();
    }

    /**
     * Parameters are passed to openWebUrl in the opposite order, with the screen name first and
     * then the URL.
     */
    public void OpenWebView(String wUrl,String scrName){
        SFPlatform.getInstance().openWebUrl(this,scrName,wUrl);
    }

    private void showToast(String msg) {
        // Null or empty messages are skipped, so no blank toast is shown.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The cancel button has a null listener, so it only dismisses the dialog and calls nothing.
     */
    private void showSelectorDialog(CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, listener)
                .setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }
    /**
     * Used for the ban notice; OK only dismisses, and no callback is sent.
     */
    private void showMessageDialog(CharSequence title, CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(getString(android.R.string.ok), null);
        builder.create().show();
    }

    /**
     * The positive button labelled by left reports "left" and the negative button labelled by mid
     * reports "right", each to _componentName._callbackFun.
     */
    public void ShowDialog(String text,String left,String mid,String _callbackFun,String _componentName,boolean autoClose) {
        Log.e("Sofish", "Sofish ShowDialog");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage(_componentName, _callbackFun, String.valueOf("left"));
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(mid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UnityPlayer.UnitySendMessage(_componentName, _callbackFun, String.valueOf("right"));
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // When autoClose is false, back press and outside touches cannot close the dialog, so only
        // a button closes it and Unity gets exactly one reply. When it is true, cancelling closes
        // the dialog with no reply.
        dialog.setCancelable(autoClose);
        dialog.show();
    }
}
