// Stand-in for the customer-service chat SDK's ChatClient (chat service not served): init is accepted,
// and login always reports an error, since there is no chat service here.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {
    /** Error code passed to Callback.onError: the chat service cannot be reached. */
    private static final int ERROR_SERVICE_UNAVAILABLE = 2;

    private static final ChatClient INSTANCE = new ChatClient();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, Options options) {
        return true;
    }

    public void login(String userName, String password, Callback callback) {
        if (callback != null) {
            callback.onError(ERROR_SERVICE_UNAVAILABLE, "客服服务不可用");
        }
    }

    /** Settings an application passes to init; nothing reads them here. */
    public static class Options {
        public Options setAppkey(String appkey) {
            return this;
        }

        public Options setTenantId(String tenantId) {
            return this;
        }
    }
}
