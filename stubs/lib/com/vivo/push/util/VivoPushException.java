// Stand-in for the vivo push SDK's VivoPushException (not served): a failed vivo push set-up.
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
