/*
 * Stand-in for the okhttputils library (com.zhy:okhttputils), which no registry here serves:
 * the callback of a request, called on the main thread with the body as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
