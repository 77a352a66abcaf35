package com.umeng.facebook;

/**
 * Stand-in for a Facebook Graph request (see FacebookSdk). Without an account there is no token
 * to ask with, so the reply carries no body.
 */
public class GraphRequest {

    private final Callback callback;

    private GraphRequest(Callback callback) {
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        callback.onCompleted(new GraphResponse(null));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
