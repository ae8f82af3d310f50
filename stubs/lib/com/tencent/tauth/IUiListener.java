// Stand-in for the QQ open SDK's IUiListener (QQ sharing not served): the share result callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
