/*
 * Carries one role report to JDCore.submitRoleInfo. That method sends event and roleLevel as plain
 * numbers and URL-encodes the three strings, so a null string goes out empty.
 */
package com.jallafen.ysdkh5.entity;

/**
 * H5 角色上报数据
 */
public class RoleEntity {
    // 1:创建角色 3:角色升级
    private int event;
    private String roleID;
    private String roleName;
    private String serverID;
    private int roleLevel;

    public int getEvent() {
        return event;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
