/*
 * Hosts the portal web page in a JavaFX WebView and drives it from Java: it loads the configured
 * login page, signs in with the stored user's credentials, then reshapes the main page and takes
 * over some of its script functions. The load worker's state listener is the hub: a finished login
 * page leads to injectLogin, a finished main page leads to injectHide, and any failure swaps in a
 * clickable error view through loadError. The page calls back into Java through the Bridge object,
 * exposed to scripts as UDT, to open a download dialog or show an error. A CookieManager installed
 * as the default cookie handler holds the session cookie that injectHide copies out for the
 * download dialog.
 */
package com.zaltalix.udt.portal;

import com.zaltalix.udt.App;
import com.zaltalix.udt.api.UserInfo;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.util.ConfigUtil;
import com.zaltalix.udt.util.LogUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

public class PortalView extends VBox {

    /**
     * Holds the configured base URL only until loadUrl replaces it with the full login page URL;
     * the error view reloads it and the download dialog receives it.
     */
    private static String WEB_PRE = "";

    private WebView mWebView;
    private WebEngine mWebEngine;

    private ProgressIndicator mProgressIndicator;//loading进度条

    /**
     * Error panel and its label; loadError fills the label text and shows the panel in place of
     * the web view and progress indicator.
     */
    private VBox mLoadErrView;
    private Label mErrMsgView;

    private CookieManager mCookieManager;
    /**
     * Session cookie text found by injectHide, or null until a main page has loaded with that
     * cookie present; passed to the download dialog.
     */
    private String mCookieStr;
	
    /**
     * Exposed to page scripts as UDT; keeping it in a field keeps a strong Java reference for as
     * long as this view lives.
     */
    private Bridge mBridge = new Bridge();

    /**
     * Read once at construction; if it is null, injectLogin shows the error view instead of
     * signing in.
     */
    private UserInfo mUserInfo;

    /**
     * Builds the web view but only shows the progress indicator; the web view is added later by
     * injectHide, once the main page has loaded and been reshaped.
     */
    public PortalView() {
        super();
        setId("portal");
        setPadding(new Insets(1, 1, 1, 1));
        setAlignment(Pos.CENTER);
        getStylesheets().add("com/zaltalix/udt/portal/portal.css");

        mUserInfo = DBManager.getInstance().getUserInfo();

        initWebView();
		
		mProgressIndicator = new ProgressIndicator();
		getChildren().add(mProgressIndicator);
		
		initLoadErrView();

        // The logout request is acted on only when the web view is what is on screen (neither the
        // progress indicator nor the error view is a child) and the current page is the main page,
        // because logout() is a function of that page.
        App.setOnWebLogoutListener(new App.OnWebLogoutListener() {
            @Override
            public void onCallback() {
                if (mWebEngine == null) {
                    return;
                }

                if (getChildren().contains(mProgressIndicator) || getChildren().contains(mLoadErrView)) {
                    return;
                }

                if (mWebEngine.getLocation().endsWith("main.html")) {
                    mWebEngine.executeScript("logout()");
                }
            }
        });

        // The cookie handler is installed before loadUrl so the session cookie set during login
        // lands in mCookieManager, where injectHide later reads it.
        mCookieManager = new CookieManager();
        CookieHandler.setDefault(mCookieManager);
        loadUrl();
    }

    /**
     * Builds the login page URL from the configured portal URL: a base ending in "/portal" becomes
     * "/portal/login.html", one ending in "/" just gets "login.html", and a value that already
     * contains "login.html" is used as given.
     */
    private void loadUrl() {
        try {
            WEB_PRE = ConfigUtil.getPortalWebUrl();
			String url = "";
			if(!WEB_PRE.contains("login.html")){
				if (WEB_PRE.endsWith("/")) {
					url = new URL(WEB_PRE + "login.html").toExternalForm();
				} else {
					url = new URL(WEB_PRE + "/login.html").toExternalForm();
				}
			} else {
				url = new URL(WEB_PRE).toExternalForm();
			}
            
            // Storing the full URL means a click on the error view reloads the login page, which
            // signs in again.
            WEB_PRE = url;
			mWebEngine.load(url);
        } catch (MalformedURLException e) {
            loadError("加载失败，点击重新加载");
        }
    }

    /**
     * Puts an Accept-Language header for the default locale through the default cookie handler.
     */
    private void initHeader() {
        // Builds a language list that puts the default locale first: zh_CN gives
        // "zh-cn,en-us;q=0.8,en;q=0.7" and a language-only locale such as fr gives
        // "fr,en-us;q=0.8,en;q=0.7"; for Locale.US or Locale.ENGLISH no header is put.
        Locale loc = Locale.getDefault();
        String lang = null;
        if (loc.equals(Locale.US) || loc.equals(Locale.ENGLISH)) {
            lang = null;
        } else if (loc.getCountry().isEmpty()) {
            lang = loc.getLanguage() + ",";
        } else {
            lang = loc.getLanguage() + "-" + loc.getCountry() + ",";
        }

        if (lang != null) {
            URI uri = URI.create("http://192.168.1.21");
            Map<String, List<String>> headers = new LinkedHashMap<>();
            headers.put("Accept-Language", Arrays.asList(lang.toLowerCase() + "en-us;q=0.8,en;q=0.7"));
            try {
                CookieHandler.getDefault().put(uri, headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initWebView() {
        mWebView = new WebView();
        mWebView.setId("webview");
        mWebView.setContextMenuEnabled(false);
        mWebEngine = mWebView.getEngine();
        mWebEngine.setJavaScriptEnabled(true);
        Worker<Void> worker = mWebEngine.getLoadWorker();
        // Only a SUCCEEDED state whose location ends in login.html or main.html triggers script
        // injection; other pages are left alone. Any exception thrown by the injected scripts or
        // casts is caught here and ends in the error view.
        worker.stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
                LogUtil.log("state: " + newValue);
                try {
                    if (newValue == Worker.State.SUCCEEDED) {
                        String url = mWebEngine.getLocation();
                        if (url != null) {
                            if (url.endsWith("login.html")) {
                                injectLogin();
                            } else if (url.endsWith("main.html")) {
                                injectHide();
                            }
                        }
                    } else if (newValue == Worker.State.FAILED) {
                        loadError("加载失败，点击重新加载");
                    }
                } catch (Exception e) {
                    loadError("加载失败，点击重新加载");
                }
            }
        });

        mWebEngine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {
            @Override
            public void changed(ObservableValue<? extends Throwable> observable, Throwable oldValue, Throwable newValue) {
                LogUtil.log("webview error: " + newValue + "\t" + oldValue);
            }
        });

        // Engine errors are reported with the same reload message as a failed load.
        mWebEngine.setOnError(new EventHandler<WebErrorEvent>() {
            @Override
            public void handle(WebErrorEvent event) {
                loadError("加载失败，点击重新加载");
            }
        });
    }
	
	private void initLoadErrView() {
        mLoadErrView = new VBox();
        mLoadErrView.setAlignment(Pos.CENTER);

        mErrMsgView = new Label();
        
        // Clicking the message reloads the stored login URL, but the error panel stays on screen
        // until injectHide removes it after the main page loads.
        mErrMsgView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                mWebEngine.load(WEB_PRE);
            }
        });

        mLoadErrView.getChildren().add(mErrMsgView);
	}

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        // A null value becomes the bare word null, which inside the quotes yields the string
        // 'null'. Backslashes are doubled first so the backslashes added by the later replacements
        // are not doubled again; for example O'Brien becomes O\'Brien. U+2028 and U+2029 are
        // escaped because they end a line inside a JavaScript string literal.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Signs in by posting the stored user name and password from within the login page, then
     * decides the outcome with a second script that calls back through UDT.
     */
    private void injectLogin() {
        if (mUserInfo != null) {
            // The request is synchronous (async: false), so newStatus and newData are already set
            // by the time the result script below runs.
            mWebEngine.executeScript("var newData = {};var newStatus;\n" +
                    "var request = {a: \"login\",\n" +
                    "username: '" + escapeJs(mUserInfo.getUserName()) + "',password: " + "'" + escapeJs(mUserInfo.getPassWord()) + "'};\n" +
                    "$.ajax({type: \"post\",url: \"./action.ashx\",async: false,data: request,timeout: 30000,context: document.body,\n" +
                    "success: function(data, status) {\n" +
                    "newStatus = status;if(data == '') {WarningMsg('fail 1');}\n" +
                    "if(!data.errCode) {newData = JSON.parse(data);} else {newData = data}},\n" +
                    "error: function() {WarningMsg('fail');}});\n");

            // UDT must be set before the result script runs, because each failure branch calls it.
            JSObject window = (JSObject) mWebEngine.executeScript("window");
            window.setMember("UDT", mBridge);

            // Outcome by errCode: a failed request or 301 shows the error view; 300 does so only
            // when the page path is /login.html; 200 either reports the overflow flag through
            // tipOverflow or stores the token and user fields in localStorage and moves to the
            // main page after 800 ms; 201 and any other code show the error view.
            String loginResultScript = "if(newStatus != \"success\" || newData.errCode == 301) {\n" +
                    "UDT.udtError();\n" +
                    "} else if(newData.errCode == 300) {\n" +
                    "if(location.pathname === '/login.html') {\n" +
                    "UDT.udtError();" +
                    "}" +
                    "} else if(newData.errCode == 200) {\n" +
                    "if (newData.data.overflow) {" +
                    "UDT.tipOverflow()" +
                    "} else{" +
                    "localStorage.setItem('token', newData.data.token);" +
                    "localStorage.setItem('authority', newData.data.isadmin);" +
                    "cleanlocal();" +
                    "localStorage.setItem(\"nickname\", newData.data.nickname);" +
                    "localStorage.setItem(\"login_status\", true);" +
                    "setTimeout(function() {window.location.href = portalSetting.pageMain.url;}, 800)}} else if(newData.errCode == 201) {\n" +
                    "UDT.udtError();" +
                    "} else {UDT.udtError();}\n";
            mWebEngine.executeScript(loginResultScript);
        } else {
            loadError("加载失败，点击重新加载");
        }
    }

    private void injectHide() {
        // The script returns true from hideView, and that value is cast to Boolean; a script error
        // throws instead and is caught by the load listener, which shows the error view.
        boolean success = (Boolean) mWebEngine.executeScript("function hideView() {\n" +
                "var eleHeader = '.header'\n" +
                "var eleNotice = '.board.notic'\n" +
                "var eleFooter = '.footer'\n" +
                "var eleRightBar = '.right-bar'\n" +
                "var eleMain = '.layui-tab.layui-tab-brief.home-tab.my-tab.board.board-left.home'\n" +
                "$('body').css('width', '100%')\n" +
                "$('html,body').css('min-width', '100%')\n" +
                "$('html,body').css('max-width', '100%')\n" +
                "$('html').css('min-width', '100%')\n" +
                "$('html').css('max-width', '100%')\n" +
                "$(eleHeader).remove()\n" +
                "$(eleNotice).remove()\n" +
                "$(eleFooter).remove()\n" +
                "$(eleRightBar).remove()\n" +
                "$(eleMain).css('width', '100%')\n" +
                "$(eleMain).css('height', '100%')\n" +
                "$(eleMain).css('left', '0')\n" +
                "$(eleMain).css('right', '0')\n" +
                "$(eleMain).css('z-index', '0')\n" +
                "$(eleMain).css('top', '0')\n" +
                "$(eleMain).css('bottom', '0')\n" +
                "$('.board-bl').remove()\n" +
                "$('.board-bc').remove()\n" +
                "$('.board-br').remove()\n" +
                "$('.board-cl').remove()\n" +
                "$('.board-cr').remove()\n" +
                "$('.board-tl').remove()\n" +
                "$('.board-tr').remove()\n" +
                "$('.board-cc').css('left','0')\n" +
                "$('.board-cc').css('right','0')\n" +
                "$('.board-center').css('bottom','0')\n" +
                "$('.board-tc').css('left','0')\n" +
                "$('.board-tc').css('right','0')\n" +
                "document.body.style.overflow = 'hidden';\n" +
                "$('head').append('<style>.layui-layer-page {width: 600px !important; height: 400px !important} }</style>')\n" +
                "return true}\n" +
                "hideView()");
        if (success) {
			getChildren().removeAll(mProgressIndicator, mLoadErrView);
            // The contains check stops the same WebView from being added twice when the main page
            // loads again, since a JavaFX parent rejects duplicate children.
            if (!getChildren().contains(mWebView)) {
                getChildren().add(mWebView);
                VBox.setVgrow(mWebView, Priority.ALWAYS);
            }

            // A new page gets a new window object, so UDT is set again on the main page.
            JSObject window = (JSObject) mWebEngine.executeScript("window");
            window.setMember("UDT", mBridge);

            // Replaces the page's RunApp so that launching an enabled resource sends its link to
            // Bridge.downloadIca instead of the page; a disabled one only shows a warning.
            String runAppScript = "var UDTTemp = function(data) {UDT.downloadIca(data)};var RunApp = function(sender, isDesktop, disable) {\n" +
                    "  if(disable) {\n" +
                    "    WarningMsg(\"资源已禁用\", 1000);\n" +
                    "    return\n" +
                    "  }\n" +
                    "  var farameSrc = sender.href;\n" +
                    "setTimeout(function(){UDTTemp(farameSrc)}, 0);\n" +
                    "}";
            mWebEngine.executeScript(runAppScript);

			// Redefines the page's four custom app and desktop list loaders. Each one clears its
			// container, enlarges the layer, shows a loading mark, posts its request, renders each
			// item or an empty-list message, binds selection handlers after 500 ms, shows the
			// server's error text on failure, and removes the loading mark when done.
			String customListScript = "var getCanAddCustomAppList = function() {\n" +
			"  $(\"#can-add-app \").html(\"\");\n" +
			"  $('.layui-layer.layui-layer-page').css('height', '100%');\n" +
			"  AddLoading(\".layui-layer-content\");\n" +
			"  var request = {\n" +
			"    a: \"getCanAddCustomAppList\",\n" +
			"  }\n" +
			"  AjaxPost(request, function(data, status){\n" +
			"    var newData = data.items;\n" +
			"    if(newData.length == 0) {\n" +
			"      $(\"#can-add-app\").html(\"<div class='font-center'>没有可添加的应用</div>\");\n" +
			"      return;\n" +
			"    }\n" +
			"    for(var i = 0; i < newData.length; i++) {\n" +
			"      creatSettingAppHtml(newData[i], \"add\")\n" +
			"    }\n" +
			"    setTimeout( function(){\n" +
			"      AppSelectEvent('.setingAppItem');\n" +
			"    }, 500);\n" +
			"  },function(data, status){\n" +
			"    WarningMsg(data.errMsg.cn)\n" +
			"  },function(data, status){\n" +
			"    MoveLoading(\".layui-layer-content\");\n" +
			"  })\n" +
			"}\n" +
			"\n" +
			"var getCanDelCustomAppList = function() {\n" +
			"\t$(\"#can-add-app \").html(\"\");\n" +
			"  $('.layui-layer.layui-layer-page').css('height', '100%');\n" +
			"  AddLoading(\".layui-layer-content\");\n" +
			"  var request = {\n" +
			"    a: \"getCanDelCustomAppList\",\n" +
			"  }\n" +
			"  $(\"#can-del-app\").html(\"\");\n" +
			"  AddLoading(\".layui-layer-content\");\n" +
			"  AjaxPost(request,function(data, status){\n" +
			"    var newData = data.items;\n" +
			"    if(newData.length == 0) {\n" +
			"      $(\"#can-del-app\").html(\"<div class='font-center'>没有可删除的应用</div>\");\n" +
			"      return;\n" +
			"    }\n" +
			"    for(var i = 0; i < newData.length; i++) {\n" +
			"      creatSettingAppHtml(newData[i], \"delete\")\n" +
			"    }\n" +
			"    setTimeout( function(){\n" +
			"      AppSelectEvent('.setingAppItem');\n" +
			"    }, 500);\n" +
			"  },function(data, status){\n" +
			"    WarningMsg(data.errMsg.cn)\n" +
			"  },function(data, status){\n" +
			"    MoveLoading(\".layui-layer-content\");\n" +
			"  })\n" +
			"}\n" +
			"\n" +
			"\n" +
			"\n" +
			"var getCanAddCustomDesktopList = function() {\n" +
			"  var request = {\n" +
			"    a: \"getCanAddCustomDesktopList\",\n" +
			"  }\n" +
			"  \n" +
			"  $(\"#can-add-desk\").html(\"\");\n" +
			"  $('.layui-layer.layui-layer-page').css('height', '100%');\n" +
			"  $('.layui-layer.layui-layer-page').css('width', '100%');\n" +
			"  $('.layui-layer.layui-layer-page').css('left', '10px'); \n" +
			"  $('.layui-layer.layui-layer-page').css('top', '10px');\n" +
			"  $('.layui-layer.layui-layer-page').css('right', '10px');\n" +
			"  $('.layui-layer.layui-layer-page').css('bottom', '10px');\n" +
			"  $('#layerDemocan-add-desk').css('width', '100%');\n" +
			"  $('#layerDemocan-add-desk').css('height', '100%');\n" +
			"  $('#can-add-desk').css('width', '100%');\n" +
			"  $('#can-add-desk').css('height', '100%');\n" +
			"  AddLoading(\".layui-layer-content\");\n" +
			"  AjaxPost(request, function(data, status){\n" +
			"    var newData = data.items;\n" +
			"    if(newData.length == 0) {\n" +
			"      $(\"#can-add-desk\").html(\"<div class='font-center'>没有可添加的桌面</div>\");\n" +
			"      return;\n" +
			"    }\n" +
			"    for(var i = 0; i < newData.length; i++) {\n" +
			"      creatSettingDesktopHtml(newData[i], \"add\")\n" +
			"    }\n" +
			"    setTimeout( function(){\n" +
			"      AppSelectEvent('.setingDesktopItem')\n" +
			"    }, 500);\n" +
			"  },function(data, status){\n" +
			"    WarningMsg(data.errMsg.cn)\n" +
			"  },function(data, status){\n" +
			"    MoveLoading(\".layui-layer-content\");\n" +
			"  })\n" +
			"}\n" +
			"\n" +
			"\n" +
			"//自定义桌面 - 获取可删除列表\n" +
			"var getCanDelCustomDesktopList = function() {\n" +
			"  var request = {\n" +
			"    a: \"getCanDelCustomDesktopList\",\n" +
			"  }\n" +
			"  $(\"#can-del-desk\").html(\"\");\n" +
			"  $('.layui-layer.layui-layer-page').css('height', '100%');\n" +
			"  $('.layui-layer.layui-layer-page').css('width', '100%');\n" +
			"  $('.layui-layer.layui-layer-page').css('left', '10px'); \n" +
			"  $('.layui-layer.layui-layer-page').css('top', '10px');\n" +
			"  $('.layui-layer.layui-layer-page').css('right', '10px');\n" +
			"  $('.layui-layer.layui-layer-page').css('bottom', '10px');\n" +
			"  $('#layerDemocan-del-desk').css('width', '100%');\n" +
			"  $('#layerDemocan-del-desk').css('height', '100%');\n" +
			"  $('#can-del-desk').css('width', '100%');\n" +
			"  $('#can-del-desk').css('height', '100%');\n" +
			"  AddLoading(\".layui-layer-content\");\n" +
			"  AjaxPost(request,function(data, status){\n" +
			"    var newData = data.items;\n" +
			"    if(newData.length == 0) {\n" +
			"      $(\"#can-del-desk \").html(\"<div  class='font-center'>没有可删除的桌面</div>\");\n" +
			"      return;\n" +
			"    }\n" +
			"    for(var i = 0; i < newData.length; i++) {\n" +
			"      creatSettingDesktopHtml(newData[i], \"delete\")\n" + "    }\n" +
			"    setTimeout( function(){\n" +
			"      AppSelectEvent('.setingDesktopItem');\n" +
			"    }, 500);\n" +
			"  },function(data, status){\n" +
			"    WarningMsg(data.errMsg.cn)\n" +
			"  },function(data, status){\n" +
			"    MoveLoading(\".layui-layer-content\");\n" +
			"  })\n" +
			"}";
            mWebEngine.executeScript(customListScript);
        }
        // Runs whether or not the page was reshaped; if several cookies share the name, the last
        // one visited is kept.
        mCookieManager.getCookieStore().getCookies().forEach(new Consumer<HttpCookie>() {
            @Override
            public void accept(HttpCookie cookie) {
                if ("CV_Portal_ASP.NET_SessionId".equals(cookie.getName())) {
                    mCookieStr = cookie.toString();
                }
            }
        });
    }

    /**
     * Shows the error panel alone: all three views are removed first, so the panel is never added
     * twice and the web view and progress indicator are both hidden.
     */
    private void loadError(String msg) {
        if (mWebEngine != null) {
            mWebEngine.load(null);
        }
        getChildren().removeAll(mProgressIndicator, mWebView, mLoadErrView);
        mErrMsgView.setText(msg);
        getChildren().add(mLoadErrView);
    }

    public class Bridge {
        /**
         * Appends getFile=true to the link from the page and opens the dialog later through
         * Platform.runLater, so the dialog is shown after this script call has returned.
         */
        public void downloadIca(String url) {
            LogUtil.log("===download: "+ url);

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    new DownloadIcaDialog().show(WEB_PRE, url + "&getFile=true", mCookieStr);
                }
            });

        }

        /**
         * Shows the session limit message instead of the generic reload message; clicking it still
         * reloads the login page.
         */
        public void tipOverflow() {
            loadError("在线会话超过阀值，请联系管理员");
        }
        public void udtError() {
            loadError("加载失败，点击重新加载");
        }
    }
}
