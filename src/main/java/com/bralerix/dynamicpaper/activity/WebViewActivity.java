/*
 * Shows one page given by intent extras: initView wires the back arrow to finish, and initData
 * puts the extra "title" in the header and loads the extra "url" into the WebView.
 */
package com.bralerix.dynamicpaper.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralerix.dynamicpaper.R;
import com.bralerix.dynamicpaper.base.BaseActivity;

/**
 * Shows the extra "title" and loads the extra "url"; the back button closes it.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whatever started the page; the tests check that an
                // agreement dialog behind it is still showing afterwards.
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_webview;
    }
}
