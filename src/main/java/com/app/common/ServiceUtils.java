package com.app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the customer-service contact: a mail to the service address.
 */
public class ServiceUtils {

    public static void openService(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@venture-insight.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "联系客服");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can handle a mailto link.
        }
    }
}
