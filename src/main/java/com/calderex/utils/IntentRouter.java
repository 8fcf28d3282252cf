package com.calderex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.StringUtils;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;

/**
 * Maps a deep link to the screen it names, as the push routing does: "companyCode" opens the
 * company detail, otherwise "newsId" opens the news page. Any other link gives null.
 */
public class IntentRouter {

    public static Intent buildIntent(Context context, String url, String name) {
        Uri uri = Uri.parse(url);
        String companyCode = uri.getQueryParameter("companyCode");
        String newsId = uri.getQueryParameter("newsId");
        if (!StringUtils.isEmpty(companyCode)) {
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", companyCode);
            intent.putExtra("name", name);
            intent.putExtra("id", 0);
            return intent;
        }
        if (!StringUtils.isEmpty(newsId)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("type", "news_detail");
            intent.putExtra("newsLink", newsId);
            return intent;
        }
        return null;
    }
}
