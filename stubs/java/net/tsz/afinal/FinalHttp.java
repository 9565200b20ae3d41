// Stand-in for afinal's FinalHttp: HTTP GET and form POST on a worker thread, answers on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * This stub offers only GET and form POST; afinal's FinalHttp also has request headers, PUT,
 * DELETE and file download.
 */
public class FinalHttp {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private int timeout = 10 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, callBack);
	}

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		if (params != null && !params.getParamString().equals("")) {
			url += (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		send(url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? "" : params.getParamString(), callBack);
	}

	private <T> void send(final String url, final String form, final AjaxCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					if (form != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					code = connection.getResponseCode();
					if (code >= 300) {
						throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
					}
					final String body = read(connection.getInputStream());
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess((T) body);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
