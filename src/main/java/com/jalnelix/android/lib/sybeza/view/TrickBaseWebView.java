/*
 * A transparent WebView overlay that loads a URL with extra query parameters, keeps a bit-field
 * state that decides whether it is visible, and decides on each touch-down whether to take the
 * touch by sampling the drawn pixels around the finger. Every constructor runs init, which wires
 * the JS bridge and web creator and allocates the small bitmap, canvas and clear paint that
 * dispatchTouchEvent reuses on each touch-down. Every state change goes through setState, which
 * sets visibility and then tells the LoadStatusListener and the size listeners; loadUrlWithParams
 * updates that state before each load.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.config.FilterSybeZaTitleHelper;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.plugin.SybeZaJsPlugin;
import com.jalnelix.android.lib.sybeza.view.impl.ErrorListener;
import com.jalnelix.android.lib.sybeza.view.impl.LoadListener;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.lib.sybeza.view.impl.SybeZaWebSettings;
import com.jalnelix.android.lib.sybeza.view.impl.ViewSizeListener;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrickBaseWebView extends WDWebView {
    //使用逐像素点判断的方式
    private Bitmap pixelBitmap;
    //像素
    private int[] pixels;
    //绘制像素
    private Canvas drawCanvas;
    //绘制像素
    private Paint paint;

    /**
     * Listeners told by setState of every change, with the old and new state; created empty in
     * init.
     */
    private List<ViewSizeListener<TrickBaseWebView>> stateListeners;
    /**
     * Bit field read by setState: the view shows only when bits 0x1, 0x4 and 0x10 are all set.
     */
    private int state;
    private String originUrl;
    private String redirectString;
    private LoadStatusListener loadStatusListener;
    /**
     * Full URL last passed to loadUrl, including the appended query parameters, as opposed to
     * originUrl without them.
     */
    private String loadOriginalUrl;
    //点击事件域拦截透明度,0~255
    private int minInterceptTouchAlpha = 255 * 3 / 10;
    //总的点击事件类型
    private int touchType;

    //WebView创建者
    private WDBWebCreator webCreator;
    //js与native通信工具
    private WDBJSBridge jsBridge;

    public TrickBaseWebView(Context context) {
        super(context);
        init();
    }

    public TrickBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrickBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getLoadOriginalUrl() {
        return loadOriginalUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getRedirectString() {
        return redirectString;
    }

    public void clearRedirectString() {
        redirectString = null;
    }

    public void setRedirectString(String redirectString) {
        this.redirectString = redirectString;
    }

    public LoadStatusListener getLoadStatusListener() {
        return loadStatusListener;
    }

    public void setLoadStatusListener(LoadStatusListener listener) {
        loadStatusListener = listener;
    }

    /**
     * Returns true only when a load was started. When SybeZa.INSTANCE.isAppExamine() reports true,
     * it clears bit 0x1 and loads nothing. A null originUrl reloads the stored one, and an
     * unchanged URL loads again only with forceLoad.
     */
    public boolean loadUrlWithParams(String originUrl, Map<String, String> params, boolean forceLoad) {
        if (SybeZa.INSTANCE.isAppExamine()) {
            clearStateBit1();
            return false;
        } else {
            if (null == originUrl) {
                // setState(4) replaces the whole state, so the later mask drops bit 0x10 too: 0x15
                // becomes 4 here, then 2 below.
                setState(4);
                if (TextUtils.isEmpty(this.originUrl)) {
                    return false;
                }
                originUrl = this.originUrl;
            } else if ((originUrl.equals(this.originUrl)) && !forceLoad) {
                return false;
            }
            // Clears bits 0x1, 0x4 and 0x8 and sets 0x2, which always hides the view. For example,
            // 0x15 & ~0xd is 0x10, and ORing in 2 gives 0x12.
            this.setState(state & ~0xd | 2);

            this.originUrl = originUrl;

            Uri.Builder builder = Uri.parse(originUrl).buildUpon();

            // Maps whose values are all null add no parameters. In a mixed map, a null value goes
            // through String.valueOf and is appended as the text "null".
            if (!TextUtils.isEmpty(originUrl) && null != params && !params.isEmpty()
                    && !hasOnlyNullParams(params)) {
                try {
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        //跳过隐藏域wfr参数
                        if ("wfr".equals(key)) {
                            continue;
                        } else if (params.get(key) instanceof String) {
                            builder.appendQueryParameter(key, params.get(key));
                        } else {
                            builder.appendQueryParameter(key, String.valueOf(params.get(key)));
                        }
                    }
                } catch (Exception ignored) {

                }
                builder.appendQueryParameter("apptrick", "1");
            } else {
                builder.appendQueryParameter("apptrick", "1");
            }
            // Stored before loading so getLoadOriginalUrl reports exactly what was requested.
            loadOriginalUrl = builder.toString();
            loadUrl(loadOriginalUrl);
            return true;
        }
    }

    /**
     * True for an empty map as well, since the loop finds no non-null value.
     */
    private boolean hasOnlyNullParams(Map<String, String> params) {
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            if (null != params.get(key)) {
                return false;
            }
        }
        return true;
    }

    public int getTouchType() {
        return touchType;
    }

    public void setTouchType(int touchType) {
        this.touchType = touchType;
    }

    /**
     * Null only if init did not set webCreator.
     */
    public WebLifeCycle getLifeCycle() {
        if (webCreator != null) {
            return webCreator.getWebLifeCycle();
        }
        return null;
    }

    @Override
    public void destroy() {
        // Plugins are removed before teardown so the page can no longer reach them.
        if (jsBridge != null) {
            jsBridge.removeAllPlugins();
        }
        try {
            // Swaps the view's mContext for the application context by reflection before
            // destroying the view.
            Context applicationContext = getContext().getApplicationContext();
            Field f = View.class.getDeclaredField("mContext");
            if (f != null) {
                f.setAccessible(true);
                f.set(this, applicationContext);
            }
            Log.e("sybeza", "destroy");
            loadUrl("about:blank");
            setWebChromeClient(null);
            setWebViewClient(null);
            clearCache(true);
            destroyDrawingCache();
            removeAllViews();
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearStateBit16() {
        setState(state & ~0x10);
    }

    public void setStateBit16() {
        setState(state | 0x10);
    }

    public void setStateBit1() {
        setState(state | 1);
    }

    public void clearStateBit1() {
        setState(state & ~1);
    }

    public void hide() {
        clearStateBit1();
    }

    public void display() {
        setStateBit1();
    }

    public int getState() {
        return state;
    }

    /**
     * All requested bits must be set: hasStateBits(0x11) is true for 0x15 but false for 0x05.
     */
    public boolean hasStateBits(int stateBits) {
        return (this.state & stateBits) == stateBits;
    }

    public void setMinInterceptTouchAlpha(int minInterceptTouchAlpha) {
        this.minInterceptTouchAlpha = minInterceptTouchAlpha;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchType == BuyerSybeZaConfig.Action.TOUCH_TYPE_INTERCEPT) {
            return super.dispatchTouchEvent(ev);
        } else if (touchType == BuyerSybeZaConfig.Action.TOUCH_TYPE_UN_INTERCEPT) {
            return false;
        } else {
            // For any type other than 0 (intercept) or 1 (pass through), a touch-down is taken
            // only if the page is drawn at that spot.
            int action = ev.getActionMasked();
            // Only the touch-down is tested. If it returns false, Android sends the rest of that
            // gesture elsewhere, while later events of a gesture that was taken go straight to
            // super.
            if (action == MotionEvent.ACTION_DOWN) {
                // When the view is not visible, the touch-down falls through to return false.
                if (getVisibility() == View.VISIBLE) {
                    //请求重绘
                    postInvalidate();
                    //截取某个区域显示，保持要显示的区域不变，其余部分透明
                    int saveCount = drawCanvas.save();
                    //使用clear模式进行绘制,即清除canvas上面的所有内容
                    drawCanvas.drawPaint(paint);

                    int width = pixelBitmap.getWidth();
                    int height = pixelBitmap.getHeight();
                    // Centres the sampling bitmap on the touch point in content coordinates. With
                    // scrollX 0, a touch at x 100 and a width of 30, curX is 85, so content
                    // columns 85 to 114 land in the bitmap.
                    int curX = (int) (getScrollX() + ev.getX() - width / 2);
                    int curY = (int) (getScrollY() + ev.getY() - height / 2);

                    drawCanvas.translate(-curX, -curY);
                    // Draws the whole view through the translated canvas; only the patch under the
                    // finger fits in the small bitmap.
                    draw(drawCanvas);
                    //去前面保存的画布的状态
                    drawCanvas.restoreToCount(saveCount);
                    pixelBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    //判断像素是否在透明区域内
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            if (Color.alpha(pixels[x * height + y]) > minInterceptTouchAlpha) {
                                return super.dispatchTouchEvent(ev);
                            }
                        }
                    }
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return false;
    }

    protected void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        jsBridge = WDBJSBridge.create(this)
                .addPlugin(new SybeZaJsPlugin(this));
        FilterSybeZaTitleHelper.getInstance().init();
        webCreator = WDBWebCreator.with(this)
                .setWebSettings(new SybeZaWebSettings())
                .setLoadListener(new LoadListener())
                .setErrorListener(new ErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(jsBridge)
                .createWDWeb();

        // The sampling patch is 10 dp square. At a density of 3.0 that is 30 by 30 pixels, and
        // pixels holds 900 ints to match.
        pixelBitmap = Bitmap.createBitmap((int) (10 * getResources().getDisplayMetrics().density),
                (int) (10 * getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        pixels = new int[(int) (10 * getResources().getDisplayMetrics().density) *
                (int) (10 * getResources().getDisplayMetrics().density)];
        drawCanvas = new Canvas(pixelBitmap);
        paint = new Paint();
        // CLEAR mode makes drawPaint wipe the bitmap to transparent before each sample, so an
        // earlier touch leaves no pixels behind.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The default is to take every touch until setTouchType picks pixel testing or
        // pass-through.
        touchType = BuyerSybeZaConfig.Action.TOUCH_TYPE_INTERCEPT;

        stateListeners = new ArrayList<>();
        // setState skips the unchanged state 0, so its hidden visibility is set here.
        setVisibility(INVISIBLE);
        clearStateBit1();
    }

    public void setState(int state) {
        // An unchanged state returns at once, so neither listener fires.
        if (state == this.state) {
            return;
        }
        int oldState = this.state;
        // The view is shown only when bits 0x1, 0x4 and 0x10 are all set; any other state hides
        // it with INVISIBLE, so it keeps its layout space.
        this.state = state;
        if ((this.state & 0x15) == 0x15) {
            setVisibility(VISIBLE);
            if (loadStatusListener != null) {
                loadStatusListener.onWebViewShowStatus(true, this.state);
            }
        } else {
            setVisibility(INVISIBLE);
            if (loadStatusListener != null) {
                loadStatusListener.onWebViewShowStatus(false, this.state);
            }
        }
        // Size listeners run after the visibility change and the LoadStatusListener call.
        for (ViewSizeListener<TrickBaseWebView> stateListener : stateListeners) {
            stateListener.onSizeChanged(this, oldState, state);
        }
    }
}
