package jp.wasabeef.glide.transformations.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

/**
 * Stand-in for the RenderScript blur helper. RenderScript is a renderer that is not rebuilt here,
 * so every call refuses, and BlurTransformation falls back to the software blur in {@link FastBlur}.
 */
public class RSBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        throw new RSRuntimeException("RenderScript is not available");
    }
}
