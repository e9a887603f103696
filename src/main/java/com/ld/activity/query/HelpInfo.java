/*
 * Shows the help page named by the appHelpUrl string in a WebView. initView opens the inherited
 * progress dialog and starts the load when the network check passes, and onCreate calls
 * proDialogClose right after. From then on newsWebViewClient shows progressBar while each page
 * loads and dismisses it when the page finishes. newsWebChromeClient posts each progress value as
 * a message with what 200 to handler, which sets it on progressBar, and the back key steps back
 * through the page history before leaving.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.util.ActivityManager;

public class HelpInfo  extends CommonActivity{
	private WebView webView;
	/**
	 * Separate from the inherited proDialog; created on the first page start and replaced only
	 * when it is not showing.
	 */
	private ProgressDialog progressBar;
	private TextView mTitleView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webview);
        findViewsById();
        initView();
        proDialogClose();//  因为不需要直接关闭 加载框
    }
    
    /**
     *  初始化
     */
    private void findViewsById(){
    	mTitleView = (TextView)this.findViewById(R.id.header_title_name);
    	webView = (WebView) this.findViewById(R.id.webview);
    }

    /**
     * 初始化
     */
    private void initView(){
    	mTitleView.setText(R.string.title_xnh_app_help);
    	if(checkNetworkState()){
    		proDialog = ProgressDialog.show(HelpInfo.this,getString(R.string.connecting)
					, getString(R.string.connectAndWait),true,true);  
    		webView.loadUrl(getText(R.string.appHelpUrl).toString());
	        webView.setWebViewClient(new newsWebViewClient());
	        webView.setWebChromeClient(new newsWebChromeClient());
    	}
    	//返回按钮事件
        ImageButton backBtn = (ImageButton)getWindow().getDecorView().findViewById(R.id.title_imgbtn_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        ActivityManager.getInstance().addActivity(this);
    }
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
            // 200 is the what value set in onProgressChanged; other messages are ignored.
            case 200:
                int progress = (Integer) msg.obj;
                // progressBar is null until the first page start, and the catch absorbs the
                // exception that setProgress then throws.
                try {
                    progressBar.setProgress(progress);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
        }

    };

    private class newsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView; returning true keeps the system from handing
            // the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @SuppressWarnings("unused")
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reusing a dialog that is still showing keeps one dialog on screen when a new page
            // starts before the last one finished.
            if(progressBar == null || !progressBar.isShowing()){
                progressBar = new ProgressDialog(HelpInfo.this);
                progressBar.setMessage(getText(R.string.connectAndWait).toString());
            }
            progressBar.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.dismiss();
            super.onPageFinished(view, url);

        }


    }

    private class newsWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Message msg = new Message();
            msg.what = 200;
            msg.obj = newProgress;
            handler.sendMessage(msg);
        }

    }
  //设置回退
  //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // When the page history is empty, the key falls through to the default handling, which
      // leaves the screen.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键
          webView.goBack(); //后退
          return true; //已处理
      }
      return super.onKeyDown(keyCode, event);
  }
}
