// Stand-in for the customer-service chat SDK's IntentBuilder (chat service not served): there is no
// chat screen, so build() returns an Intent back to the calling activity itself (single top), which
// can be started safely.
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
    private final Context context;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        return this;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
