/*
 * Blurs a Glide bitmap by first drawing it shrunk by the sampling factor into a pooled or new
 * ARGB_8888 bitmap, then blurring that smaller copy with the given radius, and returns it wrapped
 * so Glide can give it back to the pool. The blur goes through RenderScript on API 18 and above,
 * and through the software blur before that or when RenderScript throws.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

public class BlurTransformation implements Transformation<Bitmap> {

    private static int                   DEFAULT_RADIUS = 25;
    private static int                   DEFAULT_SAMPLING = 1;

    private Context context;
    private BitmapPool bitmapPool;

    private int radius;
    private int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this(context, Glide.get(context).getBitmapPool(), radius, sampling);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampling) {
        // Only the application context is kept, so a transformation held by Glide does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division: a 1000x600 source with sampling 4 gives 250x150, and the result keeps
        // that smaller size. Sampling must be at least 1, as 0 throws ArithmeticException.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        // The pool returns null when it holds no bitmap of this size and config, and then a new
        // one is created.
        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/sampling (0.25 for sampling 4) makes drawing the full source at 0,0 fill
        // exactly the smaller bitmap. FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        // RenderScript blur where available, falling back to the software blur
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try{
                bitmap = RSBlur.blur(context, bitmap, radius);
            }catch(RSRuntimeException e){
                bitmap = FastBlur.blur(bitmap, radius, true);
            }
        }else{
            bitmap = FastBlur.blur(bitmap, radius, true);
        }

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache key, so it must change with every parameter that
        // changes the output; radius and sampling are both in it.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
