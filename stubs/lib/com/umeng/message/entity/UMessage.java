// Stand-in for the Umeng push SDK's UMessage (not served): a push message with its custom payload.
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}
