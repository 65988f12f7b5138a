// Stand-in for the style type of Google's native-ad templates (nativetemplates NativeTemplateStyle), which
// no registry serves. The app's JalrerixTemplateView only names it in a method it does not support.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
}
