package com.huawei.location.base.activity.entity;

/**
 * Stand-in for the Huawei location kit's client record. The app only stores and hands it back
 * (app.activity.ActivityRecord / ActivityRegistry), so it needs no members.
 */
public class ClientInfo {
}
