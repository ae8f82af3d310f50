// Stand-in for the QQ open SDK's UiError (QQ sharing not served): what a failed share reports; the app reads
// nothing from it.
package com.tencent.tauth;

public class UiError {
}
