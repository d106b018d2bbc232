/*
 * Connects the native side of a web app to analytics and ad libraries through one lazily created
 * instance. activityInit must run first: it stores the activity and creates the ad loader that
 * later calls use, then starts AppsFlyer, TeaAgent and TalkingData. The activity's resume and
 * pause hooks forward to TeaAgent, and resume also asks for phone-state permission at most once
 * per instance. showAd builds a reward-video request from the page's arguments, shows the loaded
 * ad and reports the outcome through the bridge Callback. The event and mission methods pass
 * straight to TalkingData.
 */
package com.evvano.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TalkingDataGA;
import com.evvano.ztsgy.mi.Html5Activity;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class SDK {

    /**
     * Created on the first getInstance call; SdkBridge reaches it only from runnables posted to
     * the main looper.
     */
    private static SDK instance;

    public static SDK getInstance() {
        if (instance == null) {
            instance = new SDK();
        }
        return instance;
    }

    private static final String TOU_TIAO_APP_NAME = "zhuantashigeyiandroid";
    private static final String TOU_TIAO_CHANNEL = "xiaomi";
    private static final int TOU_TIAO_AID = 0;

    public static final String CHUAN_SHAN_JIA_APP_NAME = "赚他十个亿";
    public static final String CHUAN_SHAN_JIA_APP_ID = "YOUR_CHUAN_SHAN_JIA_APP_ID";

    private static final String TALKING_DATA_APP_ID = "YOUR_TALKING_DATA_APP_ID";
    private static final String TALKING_DATA_CHANNEL = "xiaomi";

    /**
     * Passed to AppsFlyer's setDebugLog in initAppsFlyer; because it is public and not final, it
     * can be changed before activityInit runs.
     */
    public static boolean IS_DEBUG = true;

    /**
     * Must run before activityOnResume, activityOnPause or showAd, because those read the activity
     * and mTTAdNative fields set here. After setup, TalkingData's device id is used as the account
     * id.
     */
    public void activityInit(Html5Activity activity) {
        TTAdManagerHolder.init(activity);
        this.activity = activity;
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step3:创建TTAdNative对象,用于调用广告请求接口
        ttAdManager.requestPermissionIfNecessary(activity);
        mTTAdNative = ttAdManager.createAdNative(activity);

        // initAppsFlyer and initTouTiao both read this.activity, so they must come after the
        // assignment above.
        initAppsFlyer();

        initTouTiao();

        TalkingDataGA.init(activity, TALKING_DATA_APP_ID, TALKING_DATA_CHANNEL);
        TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this.activity));
    }

    /**
     * Chooses collection settings by Android version, registers a listener whose callbacks all
     * ignore their data, then starts tracking with the application rather than the activity.
     */
    private void initAppsFlyer() {
        // Both branches turn on IMEI and Android ID collection; only the API 23 and later branch
        // also sets a minimum time between sessions of 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initAppsFlyer22();
        } else {
            initAppsFlyer23();
        }

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        AppsFlyerLib.getInstance().setDebugLog(IS_DEBUG);
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, activity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
    }

    private void initAppsFlyer22() {
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
    }

    private void initAppsFlyer23() {
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
    }

    /**
     * Builds the TeaAgent configuration from the fixed app name, channel and id constants, and
     * needs activity to be set already.
     */
    private void initTouTiao() {
        TeaConfig config = TeaConfigBuilder.create(activity)
                .setAppName(TOU_TIAO_APP_NAME)
                .setChannel(TOU_TIAO_CHANNEL)
                .setAid(TOU_TIAO_AID)
                .createTeaConfig();
        TeaAgent.init(config);
    }

    /**
     * Shared by the download listeners of every ad shown; onIdle clears it so the "downloading"
     * toast appears once per active download run.
     */
    private boolean mHasShowDownloadActive = false;
    private Html5Activity activity;
    /**
     * Stays true for the life of this instance once a request has been made, so the permission is
     * asked for at most once.
     */
    private boolean keyPermissionDialogHasShow = false;

    /**
     * Forwards resume to TeaAgent, then requests READ_PHONE_STATE only if it is not yet granted
     * and no request has been made before.
     */
    public void activityOnResume() {
        TeaAgent.onResume(activity);

        RxPermissions rxPermissions = new RxPermissions(activity);
        if (keyPermissionDialogHasShow) {
            return;
        }
        boolean granted = rxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE);
        if (granted) {
            return;
        }
        // Set before the request so that a resume arriving while the system dialog is open, or
        // after a denial, does not ask again.
        keyPermissionDialogHasShow = true;
        // Local copy for the Consumer. On a grant, AppsFlyer is told again to collect IMEI and
        // Android ID, and reportTrackSession reports a session.
        Html5Activity activity = this.activity;
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            AppsFlyerLib.getInstance().setCollectIMEI(true);
                            AppsFlyerLib.getInstance().setCollectAndroidID(true);
                            AppsFlyerLib.getInstance().reportTrackSession(activity.getApplication());
                        }
                    }
                });
        // Reached only on the call that makes the request, because the early returns skip it. It
        // runs right after subscribe, so it does not wait for the user's answer.
        TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this.activity));
    }

    public void activityOnPause() {
        TeaAgent.onPause(activity);
    }

    /**
     * The name and map come from the page's JSON through SdkBridge.onEvent.
     */
    public void onEvent(String eventName, Map<String, String> arg) {
        TalkingDataGA.onEvent(eventName, arg);
    }

    public void onMissionCompleted(String missionName) {
        TDGAMission.onCompleted(missionName);
    }

    public void onMissionBegin(String missionName) {
        TDGAMission.onBegin(missionName);
    }

    /**
     * Loads a reward video using the request fields from the page, then shows it. Whichever of
     * onError, onVideoError, onSkippedVideo, onAdClose or onInstalled runs first settles the
     * callback; Callback drops any later result.
     */
    public void showAd(SdkBridge.LoadAdArg loadAdArg, final SdkBridge.Callback callback) {
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(loadAdArg.getCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(loadAdArg.getWidth(), loadAdArg.getHeight())
                .setRewardName(loadAdArg.getRewardName()) //奖励的名称
                .setRewardAmount(loadAdArg.getRewardAmount())  //奖励的数量
                .setUserID(loadAdArg.getUserId())//用户id
                .setMediaExtra(loadAdArg.getMediaExtra()) //附加参数
                .setOrientation(loadAdArg.getOrientation()) //期望视频的播放方向
                .build();
        // Captured in a local so the listeners use the activity that was current when the request
        // was made.
        final Activity activity = this.activity;
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("showAd", "showAd onError:" + message);
                // A load failure rejects with the ad library's message, and no ad is shown.
                callback.reject(message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                TToast.show(activity, "rewardVideoAd loaded");
                // The listeners are attached before showRewardVideoAd is called, so no show, close
                // or download event can arrive without a listener.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Set by onVideoComplete, and by onRewardVerify to its verdict. onAdClose
                    // reads it to choose between resolve and reject.
                    private boolean isSucceed = false;

                    @Override
                    public void onAdShow() {
                        TToast.show(activity, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        TToast.show(activity, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        TToast.show(activity, "rewardVideoAd close");
                        // Example: onVideoComplete followed by onRewardVerify(false) leaves
                        // isSucceed false, so closing rejects with "not complete";
                        // onRewardVerify(true) with no complete event still resolves.
                        if (isSucceed) {
                            callback.resolve(null);
                        } else {
                            callback.reject("not complete");
                        }

                    }

                    @Override
                    public void onVideoComplete() {
                        TToast.show(activity, "rewardVideoAd complete");
                        isSucceed = true;
                    }

                    @Override
                    public void onVideoError() {
                        // This reject, and the one in onSkippedVideo, settles the tag; the result
                        // of the later onAdClose is then dropped by the callback.
                        callback.reject("error");
                        TToast.show(activity, "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        TToast.show(activity, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                        // Overwrites what onVideoComplete set, so whichever of the two runs later
                        // decides the result at close.
                        isSucceed = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {
                        callback.reject("skipped");
                        TToast.show(activity, "rewardVideoAd has onSkippedVideo");
                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Clearing the shared flag lets the next active download show its toast
                        // again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            TToast.show(activity, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        TToast.show(activity, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                 String appName) {
                        TToast.show(activity, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        TToast.show(activity, "下载完成，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        // A finished install resolves the tag unless onAdClose already settled it.
                        callback.resolve(null);
                        TToast.show(activity, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
                    }
                });
                //step6:在获取到广告后展示
                if (ad != null) {
                    // Passes the custom-scene constant with the label "scenes_test" when showing
                    // the ad.
                    ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                }
            }

            @Override
            public void onRewardVideoCached() {
                // Caching only shows a toast; it never settles the callback.
                TToast.show(activity, "rewardVideoAd video cached");
            }
        });
    }

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Null until activityInit creates it; showAd calls it without checking.
     */
    private TTAdNative mTTAdNative;
}
