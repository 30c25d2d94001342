/*
 * Chained builder for a role upload, each setter returning this. After KyzhManager.post serializes
 * it, its field names travel as request keys, which is why the tests read roleName, level and
 * serverId back from the backend; unset fields are left out by Gson's default null handling.
 */
package com.tellerel.sdk2.beans;

public class RoleBean {
    private String roleName;
    private String charId;
    private String level;
    private String power;
    private String serverId;
    private String serverName;

    public RoleBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public RoleBean setCharId(String charId) {
        this.charId = charId;
        return this;
    }

    public RoleBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public RoleBean setPower(String power) {
        this.power = power;
        return this;
    }

    public RoleBean setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public RoleBean setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }
}
