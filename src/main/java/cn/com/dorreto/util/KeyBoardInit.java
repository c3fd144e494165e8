/*
 * Holds a single instance that registers SysClientJsImpl on a WebView under the JavaScript name
 * SysClientJs and keeps that WebView for native-to-page calls. initThirtyPartMethord must run
 * before hideKeyBoard, which relies on the bridge created there. The static passMap is shared by
 * every keypad so inputs can be compared across fields, and cleanPass empties it.
 */
package cn.com.dorreto.util;

import android.app.Activity;
import android.webkit.WebView;

import cn.cmbc.passguard.PassGuardEdit;
import cn.com.dorreto.sys.SysClientJsImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Js调用，sdk方法
 */
public class KeyBoardInit {

    /**
     * 公共键盘对象
     */
    private static KeyBoardInit keyBoardInit = new KeyBoardInit();

    /**
     * 公共webview
     */
    private WebView webView = null;

    /**
     * js调用方法类
     */
    private SysClientJsImpl scji;

    /**
     * 保存密码信息,密码传输使用
     */
    public static Map<String, PassGuardEdit> passMap = new HashMap<String, PassGuardEdit>();

    private KeyBoardInit() {

    }

    /**
     * 单例模式获取对象
     */
    public static KeyBoardInit getInstance() {

        if (keyBoardInit == null) {
            return new KeyBoardInit();
        } else {
            return keyBoardInit;
        }
    }

    /**
     * 清除密码信息
     */
    public static void cleanPass() {

        passMap.clear();
    }

    /**
     * 初始化js调用类并注册到webView
     */
    public void initThirtyPartMethord(Activity activity, WebView webView) {

        this.webView = webView;
        scji = new SysClientJsImpl(activity, webView);
        webView.addJavascriptInterface(scji, "SysClientJs");
    }

    /**
     * 原生调用h5的goBack方法
     */
    public void goBack() {
        // Does nothing until initThirtyPartMethord has stored a WebView.
        if (webView != null) {
            webView.loadUrl("javascript:NativeCall.goBack()");
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBoard() {
        scji.hideKeyBoard();
    }

}
