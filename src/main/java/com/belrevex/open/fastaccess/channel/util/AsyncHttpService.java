package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.open.fastaccess.channel.HttpService;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the UI thread and hands each result to its AsyncHttpResponse on the UI
 * thread. HttpTask runs its requests here too.
 */
public class AsyncHttpService {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private HttpService httpService;

	public AsyncHttpService(int readTimeout, int connectTimeout, int triedCount) {
		httpService = new HttpService(readTimeout, connectTimeout, triedCount);
	}

	/**
	 * GET url, with the query (already encoded) appended when there is one.
	 */
	public void doGet(String url, String query, final Map<String, String> headers, Loadding loadding, AsyncHttpResponse response) {
		final String fullUrl = HttpService.appendQuery(url, query);
		execute(new Callable<String>() {
			@Override
			public String call() {
				return httpService.doGet(fullUrl, headers);
			}
		}, fullUrl, loadding, response);
	}

	/**
	 * Shows the loading dialog (when given), runs the request on the executor, then dismisses the
	 * dialog and delivers the answer on the UI thread: status 1 with the body, or 0 with why it
	 * failed.
	 */
	static void execute(final Callable<String> request, final String url, final Loadding loadding, final AsyncHttpResponse response) {
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		if (loadding != null) {
			loadding.show();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = request.call();
				} catch (Exception e) {
					LogUtil.e("request " + url, e);
					body = null;
				}
				final int status = body == null ? 0 : 1;
				final String msg = body == null ? "failed to connect to " + url : body;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loadding != null && loadding.isShowing()) {
							loadding.dismiss();
						}
						response.getMsg(status, msg);
					}
				});
			}
		});
	}

}
