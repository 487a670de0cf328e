/*
 * Hosts a web page whose URL comes from the launching intent, with a progress dialog shown until
 * the page finishes loading. Links stay inside the WebView, except three URL patterns that open
 * native screens instead. The add-patient screen is started for a result, and a RESULT_OK return
 * reloads a checkIdentity page built from the logged-in user's phone, password and uuid. The
 * on-screen back button and the system back key both step back through web history before closing
 * the activity.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.CustomWebView;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.toolclass;

public class GradeActivity extends Activity {
	private ImageView back;
	private CustomWebView webView;
	/**
	 * Progress dialog created in start and dismissed in onPageFinished.
	 */
	private Dialog dialog;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		webView = findViewById(R.id.webView);
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (webView.canGoBack())
                {
                    webView.goBack();
                }
				else
				{
					finish();
				}
			}
		});

		String url = getIntent().getStringExtra("url");
		start(url);
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT < 18) {
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		// Every link returns true, so the WebView never follows a link by itself: each link either
		// opens a native screen or is loaded explicitly in the else branch.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("/ap/Apply/AddPatientView")) {
					Intent intent = new Intent(GradeActivity.this, BookorderActivity.class);
					intent.putExtra("book_order_cid",0);
					startActivityForResult(intent, BookorderActivity.REFRESH_WEB_PAGE);

				} else if (url.contains("/ap/Apply/PatientInfo")) {  //取出链接中的uid参数
					// Takes the uid parameter from the link and passes it on as the patient id,
					// together with open_type 1.
					String patientId = toolclass.getRightPart(url, "uid");

					Intent intent = new Intent(GradeActivity.this, BookorderActivity.class);
					intent.putExtra("open_type", 1);

					intent.putExtra("patience_id", patientId);
					startActivity(intent);
				} else if (url.contains("ap/Apply/PatientExplain")) {
					Intent intent = new Intent(GradeActivity.this, BookDescriptionActivity.class);
					startActivity(intent);
				} else {
					webView.loadUrl(url);
				}
				return true;
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs each time a page finishes loading, including later in-view loads, and
				// dismisses the dialog created in start.
				dialog.dismiss();
			}

		});

	}

	
	private void start(String url) {
		
		this.dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
		
		 Log.d("reg","url:"+url);

		webView.getSettings().setDomStorageEnabled(true);

		webView.setHorizontalScrollBarEnabled(false);

		webView.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true); // 启用JS脚本
		
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		Log.d("1111111111","outside");
		webView.loadUrl(url);
	}

	@Override
	public void finish() {
		if (webView != null){
			// Replaces the current page with a blank one before the activity closes.
			webView.loadUrl("about:blank");
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == BookorderActivity.REFRESH_WEB_PAGE && resultCode == RESULT_OK) {  //添加成功后重新校验身份并加载页面
			User user = App.me().getLoginUser();
			webView.loadUrl(HttpUtil.getUrl("nurse.grade", "http://203.0.113.10:802/") + "ap/Login/checkIdentity?phone="+user.getCustomPhone()+
					"&password="+user.getPassword()+"&uuid="+user.getUuid());
		}
	}

}
