// Stand-in for the vivo push SDK's IPushActionListener (not served): told the state of a push action.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
