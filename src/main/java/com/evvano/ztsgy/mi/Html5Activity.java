/*
 * Shows a full-screen web page inside an activity. onCreate reads the base URL and channel from
 * the app's manifest meta-data, adds a black web view that fills the layout, and loads the page
 * only when the network is connected. Otherwise a dialog that cannot be cancelled retries on its
 * button. Lifecycle events go to the SDK singleton, and the back key is consumed.
 */
package com.evvano.ztsgy.mi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvano.sdk.SDK;

public class Html5Activity extends FragmentActivity {
    private FrameLayout mLayout;
    private Html5WebView mWebView;
    private String mUrl;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDK.getInstance().activityInit(this);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.activity_web);

        // Must run before loadUrlIfConnected, since mUrl and channel go into the loaded URL.
        getParameter();

        mLayout = findViewById(R.id.web_layout);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView = new Html5WebView(this);
        mWebView.setLayoutParams(layoutParams);
        mWebView.setBackgroundColor(Color.BLACK);
        mLayout.addView(mWebView);

        loadUrlIfConnected();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.getInstance().activityOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.getInstance().activityOnPause();
    }

    private void loadUrlIfConnected() {
        if (NetStatusUtil.isConnected(this)) {
            // The timestamp makes every load URL different, e.g. mUrl "A", time 1700, channel "c"
            // gives "A?i=1700&td_channelid=c". A null channel is written as "null".
            String url = String.format("%s?i=%s&td_channelid=%s", mUrl, System.currentTimeMillis(), channel);
            mWebView.loadUrl(url);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Being non-cancelable, the dialog closes only via its button, which checks the
            // network again and may show a fresh dialog.
            builder.setCancelable(false).setTitle("提示")
                    .setMessage("请检查网络后重试!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadUrlIfConnected();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    public void getParameter() {
        String packageName = this.getPackageName();
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("get rootUrl failed.");
        }
        // This needs the manifest to declare meta-data. A missing key yields null.
        mUrl = applicationInfo.metaData.getString("rootUrl");
        channel = applicationInfo.metaData.getString("CHANNEL");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back key is swallowed so the page cannot be left
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // A back press reaches this without calling super, so the default back handling never
        // runs.
        return false;

    }

}
