// Stand-in for afinal's AjaxCallBack: what a request reports, onStart first, then one of the others.
package net.tsz.afinal.http;

/**
 * This stub lacks afinal's onLoading progress callback.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
