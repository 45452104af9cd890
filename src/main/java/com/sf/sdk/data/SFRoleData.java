/*
 * Carries one role event's data as a mutable bean whose fields are set one by one through setters,
 * with no checks of its own. type and channelID are Integer, so they stay null until set, while
 * the two times are primitive longs that read 0 until set. The class never checks the type against
 * the range 1 to 4 or the times against the seconds format; SdkUtils.isValidRoleDataType is where
 * a type is tested.
 */
package com.sf.sdk.data;

/**
 * The game role reported by submit. type is the role event: 1 create, 2 enter game, 3 level up,
 * 4 exit game. Times are 10-digit Unix timestamps in seconds.
 */
public class SFRoleData {

    /**
     * Integer rather than int, so an unset type is null; SdkUtils.isValidRoleDataType returns
     * false for null and for any value outside 1 to 4, such as 0 or 5.
     */
    private Integer type;
    private String uid;
    private Integer channelID;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vipLevel;
    /**
     * Seconds, not milliseconds: a value from System.currentTimeMillis() has 13 digits and needs
     * dividing by 1000, as SdkUtils.buildSignedUrl does for its time, to give the 10 digits
     * expected here.
     */
    private long createTime;
    /**
     * Same seconds rule as createTime; it stays 0 until setLastLevelUpTime is called.
     */
    private long lastLevelUpTime;
    private String extraData;

    public long getCreateTime() {
        return createTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public long getLastLevelUpTime() {
        return lastLevelUpTime;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public Integer getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setChannelID(Integer channelID) {
        this.channelID = channelID;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastLevelUpTime(long lastLevelUpTime) {
        this.lastLevelUpTime = lastLevelUpTime;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
