package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One asynchronous request through AccessHttpService (so the shared headers go with it): GET
 * unless setPost(true). A loading dialog shows on the Activity while it runs unless
 * setShowProgressDialog(false); the answer reaches the AsyncHttpResponse on the UI thread.
 */
public class HttpTask {

	private Activity activity;
	private AsyncHttpResponse response;
	private String url;
	private Map<String, String> params;
	private boolean post = false;
	private boolean showProgressDialog = true;
	private int retiesTimes = 1;

	public HttpTask(Activity activity, AsyncHttpResponse response) {
		this.activity = activity;
		this.response = response;
	}

	public HttpTask setUrl(String url) {
		this.url = url;
		return this;
	}

	public HttpTask setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public HttpTask setPost(boolean post) {
		this.post = post;
		return this;
	}

	public HttpTask setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
		return this;
	}

	/**
	 * How many times the whole request is made before it counts as failed.
	 */
	public HttpTask setRetiesTimes(int retiesTimes) {
		this.retiesTimes = retiesTimes;
		return this;
	}

	public void executeOnHttpTaskExecutor() {
		AsyncHttpService.execute(new Callable<String>() {
			@Override
			public String call() {
				String body = null;
				for (int i = 0; i < retiesTimes && body == null; i++) {
					if (post) {
						body = AccessHttpService.doPost(url, params, null);
					} else {
						body = AccessHttpService.doGet(url, params, null);
					}
				}
				return body;
			}
		}, url, showProgressDialog ? new Loadding(activity) : null, response);
	}

}
