/*
 * Runs a camera scanning screen in which a RemoteView scanner fills the rim frame, and each
 * decoded code beeps, vibrates and is dispatched by the "type" extra read in onResume. Types 1 and
 * 4 return the raw text, while 2 and 3 go through parseResult, which classifies it and returns a
 * handleType. Both paths first let weexUrlHandler claim Weex debug links or "v_pn" results. A
 * toolbar built from the "scanCodeData" remote config lists function buttons that open bridge
 * pages, and a torch toggle is added last. RemoteView receives every lifecycle step, and the
 * screen closes through thisFinish.
 */
package com.fenvolin.jalbelor.scancode.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.fenvolin.android.lib.wdutils.WDStringUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.hybrid.bridge.IBridgeHandler;
import com.fenvolin.jalbelor.hybrid.util.WDBridgeUtil;
import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.scancode.R;
import com.fenvolin.jalbelor.scancode.model.ScanCodeData;
import com.fenvolin.jalbelor.scancode.util.ScanResultRouter;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.qualator.framework.Framework;
import com.qualator.lib.imagehunter.impl.DrawableTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * scanToolLayout and mFrameLayout are assigned by CaptureActivity_ViewBinding; onCreate adds views
 * to both, so they must be bound before it runs.
 */
public class CaptureActivity extends BaseCompatActivity {

    /**
     * Scanner view created in onCreate and forwarded each lifecycle callback; every other method
     * that touches it assumes onCreate has already run.
     */
    private RemoteView mRemoteView;
    /**
     * Screen size in pixels, used only to centre the scan box.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * 声音播放器
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set in onResume: false while the ringer is silent or vibrate-only, which also keeps
     * initBeepSound from creating a player.
     */
    private boolean playBeep;
    /**
     * Set true in onResume and never cleared in this class.
     */
    private boolean vibrate;
    private Logger mLogger = LoggerFactory.getLogger("scancode");

    private int scanType; //1、4:直接回调扫码结果 2、3:解析结果后回调
    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Toolbar icons loaded once in onCreate; setImgWithBounds resizes these shared instances each
     * time they are shown.
     */
    private Drawable scanLightOn;
    private Drawable scanLightOff;
    private Drawable scanHandle;

    /**
     * Value of the "source" extra, replaced in onResume and sent with every toolbar click
     * statistic; it becomes null if the extra is absent.
     */
    private String source = "";

    @BindView(R.id.scan_tool_layout)
    LinearLayout scanToolLayout;

    @BindView(R.id.rim)
    FrameLayout mFrameLayout;

    private Camera.Parameters parameters = null;

    /**
     * Side of the square scan box in dp; onCreate multiplies it by the screen density to get
     * pixels.
     */
    final int SCAN_FRAME_SIZE = 240;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get screen density to calculate viewfinder's rect
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        //get screen width and height
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // Converts dp to pixels, e.g. 240 at density 3.0 gives 720 px.
        int scanRectSize = (int)(SCAN_FRAME_SIZE * density);

        //set view finder's rect
        Rect rect = new Rect();
        // Centres the box on the screen: width 1080, height 2340 and a 720 px box give left 180,
        // right 900, top 810, bottom 1530.
        rect.left = mScreenWidth / 2 - scanRectSize / 2;
        rect.right = mScreenWidth / 2 + scanRectSize / 2;
        rect.top = mScreenHeight / 2 - scanRectSize / 2;
        rect.bottom = mScreenHeight / 2 + scanRectSize / 2;

        // The scanner gets the centred rectangle as its bounding box, while the view itself is
        // sized below to fill mFrameLayout.
        mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        // 开启扫码结果回调
        mRemoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first decoded code is used; null or empty arrays and blank values are
                // ignored, so no beep fires for them.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    //震动和播放提示音
                    playBeepSoundAndVibrate();
                    String code = result[0].getOriginalValue();
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }
                    // Feedback has already played, so it happens even when dispatch then finishes
                    // the activity or fails.
                    dealwithBarCode(code);
                }
            }
        });

        // RemoteView needs onCreate with the saved state before it is attached, and later receives
        // onStart, onResume, onPause, onStop and onDestroy.
        mRemoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mRemoteView, params);

        scanLightOn = getResources().getDrawable(R.drawable.scan_light_on);
        scanLightOff = getResources().getDrawable(R.drawable.scan_light_off);
        scanHandle = getResources().getDrawable(R.drawable.scan_handle);

        // Runs after the scanner and icons exist, because the torch button uses both.
        initScanToolBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notify activity lifecycle through the onStart() method of RemoteView.
        mRemoteView.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Notify activity lifecycle through the onResume() method of RemoteView.
        mRemoteView.onResume();

        // Extras are read again on every resume; a missing "type" falls back to 1, which returns
        // the raw text.
        Intent intent = getIntent();
        this.scanType = intent.getIntExtra("type", 1);
        this.source = intent.getStringExtra("source");

        // 启动拍照时初始化参数
        playBeep = true;
        AudioManager audioService = (AudioManager) this
                .getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only once: a player kept from an earlier resume is reused, and none
        // is made while playBeep is false.
        initBeepSound();
        vibrate = true;
    }

    /**
     * 当activity被暂停的时候函数,释放相机,停止识别
     */
    @Override
    protected void onPause() {
        super.onPause();

        mRemoteView.onPause();
        // Turns the torch off when leaving so it does not stay lit in the background.
        if(mRemoteView.getLightStatus()) {
            mRemoteView.switchLight();
        }
        // The torch button is the last child because addLightFunc runs after all config buttons,
        // so its icon is reset to off here.
        if(scanToolLayout.getChildCount()>=1) {
            final TextView lightViewTemp = (TextView)scanToolLayout.getChildAt(scanToolLayout.getChildCount()-1);
            setImgWithBounds(scanLightOff, lightViewTemp);
        }
    }

    /**
     * 当activity被销毁的时候函数,停止camera预览
     */
    @Override
    protected void onDestroy() {
        // Any Throwable from the base class or RemoteView is printed and swallowed so the media
        // player below is still released.
        try {
            super.onDestroy();
            mRemoteView.onDestroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Nulling the field lets a later initBeepSound build a fresh player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Notify activity lifecycle through the onStop() method of RemoteView.
        mRemoteView.onStop();
    }

    /**
     * 播放提示音和震动
     */
    private void playBeepSoundAndVibrate() {
        // Stays silent when the ringer was not normal at resume, or when preparing the player
        // failed and left it null.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * 根据扫码条码进行业务处理
     *
     * @param code
     */
    private void dealwithBarCode(String code) {
        // Any exception from routing or parsing goes to the shared handler so the scan callback
        // never throws; the activity is not finished in that case.
        try {
            scannerJump(code, scanType);
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
    }

    private void initBeepSound() {
        // Guarded by mediaPlayer == null, so repeated resumes keep one prepared player.
        if (playBeep && mediaPlayer == null) {
            try {
                // Ties the hardware volume keys to the music stream the beep plays on.
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(beepListener);

                // The raw resource is read through its file descriptor with offset and length,
                // because it sits inside the package file; the descriptor is closed once the data
                // source is set.
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare() is synchronous, so the player is ready for start() in
                // playBeepSoundAndVibrate.
                mediaPlayer.prepare();
            } catch (Throwable e) {
                // On any failure the player is dropped, which disables the beep instead of failing
                // the screen.
                mediaPlayer = null;
                WDBusinessUtils.dealWithException(e);
            }
        }
    }

    /**
     * 播放完成后跳转到起始位置
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    /**
     * 扫码跳转
     *
     * @param code
     * @param type
     */
    private void scannerJump(String code, int type) {
        // 判断结果是否有效
        if(TextUtils.isEmpty(code)) {
            return;
        }
        // Any other type value matches no case, so the code is dropped and the activity stays
        // open.
        switch (type) {
            case 1:
                // 直接调用回调函数
                scanCallBack(code);
                break;
            case 2:
                // 需要解析处理
                parseResult(code);
                break;
            case 3:
                // 根据字符串类型判断回调
                parseResult(code);
                break;
            case 4:
                scanCallBack(code);
                break;
        }

    }


    private void parseResult(String result) {
        // 处理Weex
        if(weexUrlHandler(result)) return;
        try {
            logger.d(result);
            // 校验TEXT格式正确性
            Pattern p = Pattern.compile(".+://.+");
            Matcher m = p.matcher(result);
            if(m.matches() || URLUtil.isValidUrl(result)) {
                Uri uri = Uri.parse(result);
                // Only links with a kdcontent query parameter can yield handleType 1; its value is
                // URL-decoded and parsed as a JSON object with fields pf, t, c and ce.
                String kdcontent = uri.getQueryParameter("kdcontent");
                if (!TextUtils.isEmpty(kdcontent)) {
                    String decodedContent = WDHttpUtils.urlDecode(kdcontent);
                    try {
                        JSONObject obj = JSON.parseObject(decodedContent);
                        String pf = obj.getString("pf");
                        if (!TextUtils.isEmpty(pf)) {
                            // Only pf "1" is understood; any other value returns the whole link
                            // with handleType 2.
                            if ("1".equals(pf)) {
                                String t = obj.getString("t");
                                String c = obj.getString("c");
                                String ce = obj.getString("ce");
                                if (!TextUtils.isEmpty(t) && !TextUtils.isEmpty(c) && !TextUtils.isEmpty(ce)) {
                                    // ce must equal, ignoring case, the MD5 of c followed by a
                                    // fixed salt string; only then can c be returned on its own.
                                    if (ce.equalsIgnoreCase(WDStringUtils.md5(c + "KDCONTENT_SALT_PLACEHOLDER"))) {
                                        // A verified entry with t "JSBridge" returns c with
                                        // handleType 1 and no text; any other t returns the whole
                                        // link as handleType 2.
                                        if ("JSBridge".equals(t)) {
                                            scanCallBackWithType(c, "", 1);
                                        } else {
                                            scanCallBackWithType("", result, 2);
                                        }
                                    } else {
                                        logger.e("kdcontent协议中c值校验出错");
                                        scanCallBackWithType("", result, 2);
                                    }
                                } else {
                                    scanCallBackWithType("", result, 2);
                                }
                            } else {
                                scanCallBackWithType("", result, 2);
                            }
                        } else {
                            logger.e("kdcontent协议中关键字段缺失：pf");
                            scanCallBackWithType("", result, 2);
                        }
                    } catch (Exception e) {
                        WDBusinessUtils.dealWithException(e);
                        logger.e("kdcontent格式不符合规范");
                        scanCallBackWithType("", result, 2);
                    }
                } else {
                    scanCallBackWithType("", result, 2);
                }
            }else{
                scanCallBackWithType("", result, 3);
            }
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
            logger.e("uri不符合规范");
        }
    }

    /**
     * 扫码结果回调
     *
     * @param result
     */
    private void scanCallBack(String result) {
        // 处理Weex
        if(weexUrlHandler(result)) return;
        // The text is stored under both "scanResult" and "text" so that callers reading either key
        // receive it.
        Intent data = new Intent();
        data.putExtra("scanResult", result);
        data.putExtra("text", result);
        setSupportCallbackResult(Activity.RESULT_OK, data);
        thisFinish();
    }

    /**
     * c and text are added only when non-empty, so handleType 1 carries only c and handleTypes 2
     * and 3 carry only the text; handleType is always present.
     */
    private void scanCallBackWithType(String c, String text, int handleType) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(c)) {
            intent.putExtra("c", c);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("scanResult", text);
            intent.putExtra("text", text);
        }
        intent.putExtra("handleType", handleType);
        setSupportCallbackResult(Activity.RESULT_OK, intent);
        thisFinish();
    }

    private void initScanToolBar() {
        // Toolbar entries come from the remote config value "scanCodeData", a JSON object whose
        // "functions" array holds id, imageUrl, jumpJSBUrl and title for each button.
        String jsonString = AppConfigAgent.getConfigParams(Framework.appContext(), "scanCodeData");
        final List<ScanCodeData> list = new ArrayList<>();
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            JSONArray functions = object.getJSONArray("functions");
            for (int i = 0; i < functions.size(); i++) {
                JSONObject temp = functions.getJSONObject(i);
                ScanCodeData tempData = new ScanCodeData();
                tempData.setId(temp.getString("id"));
                tempData.setImageUrl(temp.getString("imageUrl"));
                tempData.setJumpJSBUrl(temp.getString("jumpJSBUrl"));
                tempData.setTitle(temp.getString("title"));
                list.add(tempData);
            }
        } catch (Exception e){
            WDBusinessUtils.dealWithException(e);
        }

        for (int j = 0; j < list.size(); j++) {
            final TextView textView = new TextView(this);
            textView.setText(list.get(j).getTitle());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.scan_color_dddddd));
            // Weight 1 on every button, the torch included, makes them share the toolbar width
            // equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textView.setLayoutParams(layoutParams);

            // An entry with no icon URL and the manual-input title gets the bundled scanHandle
            // icon; every other entry loads its icon from imageUrl through the image service.
            if (TextUtils.isEmpty(list.get(j).getImageUrl()) && list.get(j).getTitle().equals("手动输入")) {
                setImgWithBounds(scanHandle, textView);
            } else {
                IImageService service = (IImageService) Framework.service("image_service");
                service.with(this).load(list.get(j).getImageUrl()).into(new DrawableTarget() {
                    @Override
                    public void onLoadCompleted(Object model, Drawable drawable) {
                        // The icon is applied only if loading produced a drawable, otherwise the
                        // button shows text only; it uses the same 140 px size and 10 px padding
                        // as setImgWithBounds.
                        if(drawable != null) {
                            drawable.setBounds(0, 0, 140, 140);
                            textView.setCompoundDrawablePadding(10);
                            textView.setCompoundDrawables(null, drawable, null, null);
                        }
                    }
                });
            }
            // Copies the loop index into a final local so each click listener keeps its own entry.
            final int position = j;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the click with the source extra and the button title before jumping.
                    SendStatisticsLog.sendUserLog(LogModule.SCANCODE, R.string.flurry_050588, null, source, list.get(position).getTitle());
                    handleJumpUrl(list.get(position).getJumpJSBUrl(),list.get(position));
                }
            });
            scanToolLayout.addView(textView);
        }
        // Added after the config buttons so the torch is always the last child, which onPause
        // relies on.
        addLightFunc();
    }


    private void addLightFunc() {
        final TextView lightView = new TextView(this);
        lightView.setText("手电筒");
        lightView.setGravity(Gravity.CENTER);
        lightView.setTextColor(getResources().getColor(R.color.scan_color_dddddd));
        setImgWithBounds(scanLightOff, lightView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lightView.setLayoutParams(layoutParams);
        lightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendStatisticsLog.sendUserLog(LogModule.SCANCODE, R.string.flurry_050588, null, source, "手电筒");
                // Flips the light and shows the icon for the new state.
                if(!mRemoteView.getLightStatus()) {
                    mRemoteView.switchLight();
                    setImgWithBounds(scanLightOn, lightView);
                } else {
                    mRemoteView.switchLight();
                    setImgWithBounds(scanLightOff, lightView);
                }

            }
        });
        scanToolLayout.addView(lightView);
        // Whenever the scanner reports the light control's visibility changing, the icon is
        // re-synced to getLightStatus so it matches the real light state.
        mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if(mRemoteView.getLightStatus()) {
                    setImgWithBounds(scanLightOn, lightView);
                } else {
                    setImgWithBounds(scanLightOff, lightView);
                }
            }
        });

    }

    private void setImgWithBounds(Drawable drawable, TextView view) {
        // Sizes the icon to 140 by 140 px and places it above the text with 10 px padding; because
        // the drawables are shared, these bounds apply wherever they are shown.
        drawable.setBounds(0, 0, 140, 140);
        view.setCompoundDrawablePadding(10);
        view.setCompoundDrawables(null, drawable, null, null);
    }


    protected void handleJumpUrl(final String bridgeUrl,final ScanCodeData data) {
        // The configured link is URL-decoded first; anything that is not a bridge URL is ignored
        // and the click does nothing.
        String urlValue = WDHttpUtils.urlDecode(bridgeUrl);

        if (WDBridgeUtil.isBridgeUrl(urlValue)) {
            WDBridgeUtil.handleBridgeUrl(urlValue, new IBridgeHandler() {
                @Override
                public boolean handle(String action, String parameters, JSONObject userParams) {
                    // Handles only "page" actions whose target JumpHelper supports; returning
                    // false leaves all other actions unhandled.
                    if ("page".equals(action) && JumpHelper.isSupport(parameters)) {
                        Bundle urlParamMap = new Bundle();
                        // The "webView" target opens the decoded "url" from the bridge parameters;
                        // if reading or decoding it fails, the error is printed and the page opens
                        // without that key.
                        if (parameters.equals("webView")) {
                            try {
                                urlParamMap.putString("url", WDHttpUtils.urlDecode(userParams.getString("url")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            WDWebPageHelper.openWebPage(getApplicationContext(), urlParamMap);
                        } else {
                            // Other targets receive all bridge parameters as a Bundle plus the
                            // entry's id and title, which overwrite any parameters of the same
                            // name, and open through boostbus.
                            urlParamMap = WDHttpUtils.parseJSONObjToBundle(userParams);
                            urlParamMap.putString("id",data.getId());
                            urlParamMap.putString("title",data.getTitle());
                            IBoostbusService service = (IBoostbusService) Framework.service("boostbus_service");
                            service.openPage(getApplicationContext(), parameters, urlParamMap);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * weex 页面处理
     */
    private boolean weexUrlHandler(String result) {
        mLogger.d("result: " + result);
        Uri data = Uri.parse(result);
        // urlParts[0] is the text before the first "?", so the ".js" check below looks at the path
        // without its query.
        String[] urlParts = result.split("\\?");
        mLogger.d(urlParts[0]);
        // The Weex debug tools answer scanned codes only in a debuggable build.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Weex bundle links, marked by "_wx_tpl" or a ".js" path, open WeexDebugPage with the link
        // as url_js and close the scanner.
        if (debuggable && (result.contains("_wx_tpl") || urlParts[0].endsWith(".js"))) {
            WDToastUtils.show(CaptureActivity.this, result, Toast.LENGTH_SHORT);
            Bundle bundle = new Bundle();
            bundle.putString("url_js", result);
            IBoostbusService boostbusService = (IBoostbusService) Framework.service("boostbus_service");
            boostbusService.openPage(CaptureActivity.this, "WeexDebugPage", bundle);
            thisFinish();
            return true;
        }
        // A "_wx_devtool" query parameter turns on remote debugging against the proxy URL it gives
        // and reloads the Weex engine.
        if (debuggable && data.getQueryParameterNames().contains("_wx_devtool")) {
            WXEnvironment.sRemoteDebugMode = true;
            WXEnvironment.sDebugServerConnectable = true;
            WXEnvironment.sRemoteDebugProxyUrl = data.getQueryParameter("_wx_devtool");
            WXSDKEngine.reload();
            WDToastUtils.show(CaptureActivity.this, "devtool", Toast.LENGTH_SHORT);
            thisFinish();
            return true;
        }
        // Text containing "v_pn" anywhere goes to ScanResultRouter in any build; unlike the debug
        // branches, this one does not call thisFinish.
        if(result.contains("v_pn")){
            ScanResultRouter.openScanResult(CaptureActivity.this, result);
            return true;
        }
        // false tells the caller to carry on with its own handling.
        return false;
    }

    /**
     * 退出当前页面
     */
    private void thisFinish(){
        // The scanner is destroyed before finish(), and onDestroy calls mRemoteView.onDestroy
        // again; any Throwable from either call is printed and swallowed.
        try {
            mRemoteView.onDestroy();
            finish();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
