/*
 * Reports a game role's state to the backend. uploadRole copies the SFRoleData fields into a POST
 * to the role upload endpoint and adds the channel ID from the shared SdkSession. The caller
 * learns only whether the call succeeded.
 */
package com.sf.sdk.api;

import android.text.TextUtils;

import com.sf.sdk.net.ApiClient;
import com.sf.sdk.callback.ResultCallback;
import com.sf.sdk.net.JsonCallback;
import com.sf.sdk.app.SdkSession;
import com.sf.sdk.data.SFRoleData;

import org.json.JSONObject;

public abstract class RoleApi {

    /**
     * 上报角色信息
     *
     * @param data     用户信息对象
     * @param callback 上报结果回调
     */
    public static void uploadRole(SFRoleData data, final ResultCallback callback) {
        new ApiClient.ApiRequest("/user/role/upload")
                .addParam("type", String.valueOf(data.getType()))
                .addParam("uid", data.getUid())
                .addParam("serverID", TextUtils.isEmpty(data.getServerID()) ? "" : data.getServerID())
                .addParam("serverName", TextUtils.isEmpty(data.getServerName()) ? "" : data.getServerName())
                .addParam("roleID", TextUtils.isEmpty(data.getRoleID()) ? "" : data.getRoleID())
                .addParam("roleName", TextUtils.isEmpty(data.getRoleName()) ? "" : data.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(data.getRoleLevel()) ? "0" : data.getRoleLevel())
                .addParam("vip", TextUtils.isEmpty(data.getVipLevel()) ? "0" : data.getVipLevel())
                .addParam("createTime", String.valueOf(data.getCreateTime()))
                .addParam("lastLevelUpTime", String.valueOf(data.getLastLevelUpTime()))
                .addParam("extraData", TextUtils.isEmpty(data.getExtraData()) ? "" : data.getExtraData())
                .addParam("channelID", String.valueOf(SdkSession.getInstance().getChannelId()))
                .build().post(new JsonCallback() {

            @Override
            public void onSuccess(JSONObject object) {
                // The response body is ignored, and success carries a null result.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
