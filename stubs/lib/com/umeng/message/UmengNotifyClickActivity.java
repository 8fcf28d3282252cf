// Stand-in for the Umeng push SDK's notification click activity (not served): the host would pass
// the click's intent to onMessage, which does nothing here.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
