/*
 * Describes a game role and the event being reported for it: server, role id, name, level, power,
 * union, server start time and a report type. Most setters return this so calls can be chained,
 * but setTag returns void and must be called on its own. isValid accepts only the five report type
 * constants, so a new instance, whose type is -1, is invalid until setReportType is called.
 */
package com.dradavik.gamesdk.open;

public class RoleInfo {
  public static final int CREATE_ROLE = 2;     //2.创建角色request;
  public static final int ENTER_SERVER = 1;    //1.进入服务器request;
  public static final int JOIN_UNION = 4;      //4. 加入公会 request;
  public static final int ROLE_UPDATE = 3;     //3. 角色升级 request;
  public static final int START_GAME = 5;     //5. 开始游戏 request;


  /**
   * Defaults to -1, which matches no constant, so isValid stays false until a type from 1 to 5 is
   * set.
   */
  private int reportType = -1;//1.进入服务器 2.创建角色 3.角色升级 4.加入公会 5.开始游戏

  private String serverID = "";        // 区服id
  private String serverName = "";   // 区服名称
  private String roleId = ""; //角色id
  private String roleName = "";
  private int roleLevel = 0;        //角色等级

  private String power = "";         //角色战力
  private String union = "";       //角色所属公会

  /**
   * -1 marks a start time that has not been set.
   */
  private long serverStartTime = -1;     //服务器开服时间，时间戳

  /**
   * GameActivityLifecycleCallbacks compares this with an Activity's simple class name to decide
   * when to record the start time and report duration. The empty default matches no named Activity
   * class.
   */
  private String tag="";


  public String getPower() {
    return power;
  }

  public int getReportType() {
    return reportType;
  }

  public String getRoleId() {
    return roleId;
  }

  public int getRoleLevel() {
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

  public long getServerStartTime() {
    return serverStartTime;
  }

  public String getTag() {
    return tag;
  }

  public String getUnion() {
    return union;
  }

  /**
   * 进行有效性检测
   */
  public boolean isValid() {
    // Each constant is checked explicitly rather than as a range, so a new report type must be
    // added both as a constant and here.
    return reportType == ENTER_SERVER ||
            reportType == CREATE_ROLE ||
            reportType == ROLE_UPDATE ||
            reportType == JOIN_UNION||
            reportType == START_GAME;
  }

  public RoleInfo setPower(String power) {
    this.power = power;
    return this;
  }

  public RoleInfo setReportType(int reportType) {
    this.reportType = reportType;
    return this;
  }

  public RoleInfo setRoleId(String roleId) {
    this.roleId = roleId;
    return this;
  }

  public RoleInfo setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
    return this;    
  }

  public RoleInfo setRoleName(String roleName) {
    this.roleName = roleName;
    return this;
  }

  public RoleInfo setServerID(String serverID) {
    this.serverID = serverID;
    return this;    
  }

  public RoleInfo setServerName(String serverName) {
    this.serverName = serverName;
    return this;    
  }

  public RoleInfo setServerStartTime(long serverStartTime) {
    this.serverStartTime = serverStartTime;
    return this;    
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public RoleInfo setUnion(String union) {
    this.union = union;
    return this;
  }
  
  @Override 
  public String toString() {
    // The report type is printed under the label reportID, and tag is left out.
    return "RoleInfo{" + 
        "serverID='" + serverID + '\'' +    
        ", serverName='" + serverName + '\'' +   
        ", roleId='" + roleId + '\'' +
        ", roleName='" + roleName + '\'' +  
        ", roleLevel='" + roleLevel + '\'' + 
        ", power='" + power + '\'' + 
        ", union='" + union + '\'' + 
        ", serverStartTime=" + serverStartTime + 
        ", reportID=" + reportType +
        '}';
  }
}
