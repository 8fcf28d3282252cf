// Stand-in for the Honor push SDK's HonorPushDataMsg (not served): a data message from Honor push.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
