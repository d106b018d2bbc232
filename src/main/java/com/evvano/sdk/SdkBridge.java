/*
 * Exposes native calls as JavaScript interface methods to the page in a WebView, and sends ad
 * results back by running script in the same WebView. Each entry point logs its argument, parses
 * JSON on the calling thread where needed, and posts the work to the main looper before calling
 * into SDK. showAd pairs each request with a Callback keyed by the page's tag, which answers at
 * most once through window.__bridgeResolve or window.__bridgeReject.
 */
package com.evvano.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;

import lombok.Data;

public class SdkBridge {

    private final WebView webView;

    public SdkBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Runs the text by loading a javascript: URL, so it must already be valid script; Callback
     * escapes its values for this.
     */
    void runJavascript(String javascript) {
        webView.loadUrl("javascript:" + javascript);
    }

    /**
     * The Callback is created before posting, so even an argument that fails to parse gets an
     * answer: a rejection with "invalid arg".
     */
    @JavascriptInterface
    public void showAd(String arg, String tag) {
        String message = "showAd: arg: " + arg + ",tag: " + tag;
        Log.i("SdkBridge", message);
        // Parsed on the calling thread before posting; toObject returns null on error.
        LoadAdArg loadAdArg = (LoadAdArg) JsonUtil.toObject(arg, LoadAdArg.class);
        Callback callback = new Callback(tag, this);
        // Posted to the main looper because WebView calls JavaScript interface methods on a
        // background thread, while SDK.showAd works with the activity and the ad library.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("MainSdkBridge", message);
                if (loadAdArg == null) {
                    callback.reject("invalid arg");
                    return;
                }
                SDK.getInstance().showAd(loadAdArg, callback);
            }
        });
    }

    @JavascriptInterface
    public void onEvent(String arg) {
        String message = "onEvent: arg: " + arg;
        Log.i("SdkBridge", message);
        // An event that fails to parse is dropped without any reply, since the call has no tag to
        // answer.
        OnEventArg onEventArg = (OnEventArg) JsonUtil.toObject(arg, OnEventArg.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("MainSdkBridge", message);
                if (onEventArg == null) {
                    return;
                }
                SDK.getInstance().onEvent(onEventArg.getEventName(), onEventArg.getArg());
            }
        });
    }

    @JavascriptInterface
    public void onMissionCompleted(String arg) {
        // The mission name is the raw argument string, not JSON.
        String message = "showAd: arg: " + arg;
        Log.i("SdkBridge", message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("MainSdkBridge", message);
                SDK.getInstance().onMissionCompleted(arg);
            }
        });
    }

    @JavascriptInterface
    public void onMissionBegin(String arg) {
        String message = "showAd: arg: " + arg;
        Log.i("SdkBridge", message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("MainSdkBridge", message);
                SDK.getInstance().onMissionBegin(arg);
            }
        });
    }

    @Data
    static class OnEventArg {
        private String eventName;
        private Map<String, String> arg;

        public OnEventArg() {
        }
    }

    @Data
    static class LoadAdArg {
        private String codeId;
        private int width;
        private int height;
        private String rewardName;
        private int rewardAmount;
        private String userId;
        private String mediaExtra;
        private int orientation;

        public LoadAdArg() {
        }
    }

    @Data
    static class CallbackInfo {
        private String tag;
    }

    /**
     * Holds one request's tag. resolve and reject both check and set settled, so only the first of
     * them reaches the page.
     */
    static class Callback {
        private final String tag;
        private final SdkBridge sdkBridge;
        // A request is settled once; later results for the same tag are dropped.
        private boolean settled;

        public Callback(String tag, SdkBridge sdkBridge) {
            this.tag = tag;
            this.sdkBridge = sdkBridge;
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal.
        private static String escapeJs(String value) {
            // Example: a'b becomes a\'b. A null value becomes the text null through
            // String.valueOf.
            return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
        }

        public void resolve(Object arg) {
            if (settled) {
                return;
            }
            settled = true;
            // With no argument the page receives the quoted text 'null', not a JavaScript null;
            // otherwise it receives the JSON as a string it must parse itself.
            String argJsonString = "null";
            if (arg != null) {
                argJsonString = JsonUtil.getJsonString(arg);
            }
            String javascript = String.format("window.__bridgeResolve('%s', '%s')", escapeJs(this.tag),
                    escapeJs(argJsonString));
            this.sdkBridge.runJavascript(javascript);
        }

        public void reject(String message) {
            if (settled) {
                return;
            }
            settled = true;
            String javascript = String.format("window.__bridgeReject('%s', '%s')", escapeJs(this.tag),
                    escapeJs(message));
            this.sdkBridge.runJavascript(javascript);
        }
    }
}
