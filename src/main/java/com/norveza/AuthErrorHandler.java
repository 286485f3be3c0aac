/*
 * Turns a failed Retrofit call into a plain Exception that carries the error's message. When the
 * server answered with a status above 500, a localized service-unavailable text replaces that
 * message.
 */
package com.norveza;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AuthErrorHandler implements ErrorHandler {
    private AuthenticatorActivity activity;
    
    AuthErrorHandler(final AuthenticatorActivity activity) {
        super();
        
        this.activity = activity;
    }
    
    @Override
    public final Throwable handleError(final RetrofitError e) {
        String msg = e.getMessage();
        
        Response response = e.getResponse();
        // A null response means no HTTP answer arrived, so the original message is kept; status
        // 500 itself also keeps it, while 502 gets the string.
        if (response != null && response.getStatus() > 500) {
            msg = this.activity.getString(R.string.service_unavailable);
        }
        
        return new Exception(msg);
    }
}
