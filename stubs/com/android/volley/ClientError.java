/*
 * Stand-in for com.android.volley.ClientError (Volley 1.1.x): the served com.mcxiaoke.volley:library 1.0.19 has the
 * rest of Volley but not this class. Volley 1.1 reports HTTP 4xx responses with it; the app only tests
 * "error instanceof ClientError" (MessageSender). 1.0.19's BasicNetwork never creates one, so such errors arrive
 * there as ServerError/AuthFailureError.
 */
package com.android.volley;

@SuppressWarnings("serial")
public class ClientError extends ServerError {

    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
        super();
    }
}
