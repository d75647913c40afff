package c.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

/**
 * Stand-in for the RenderScript blur helper. RenderScript is a renderer that is not rebuilt here,
 * so every call refuses, and BlurTransformation falls back to the software blur in {@link a_2}.
 */
public class b_2 {

    public static Bitmap a(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        throw new RSRuntimeException("RenderScript is not available");
    }
}
