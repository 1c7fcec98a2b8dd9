/*
 * Stand-in for RenderScriptBlur of the BlurView library (eightbitlab.com.blurview), which no
 * registry here serves: the RenderScript blur algorithm, a renderer effect. The plain stand-in
 * controllers blur nothing (see BlockingBlurController), so this holds no state.
 */
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {
    public RenderScriptBlur(Context context) {
    }
}
