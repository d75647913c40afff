/*
 * Static helpers that load an album cover from a path or URL string through Glide, each with
 * animation off and the transformed result cached on disk. loadRoundedCover shows a rounded
 * default cover while loading and rounds the loaded image. loadBlurredCover blurs the image and
 * sets no placeholder. loadBitmap hands a plain bitmap to a caller's target instead of a view.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import app.blur.BlurTransformation;
import app.blur.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yep.offline.music.player.R;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;

/**
 * 加载专辑封面的工具类
 *
 */

public final class CoverLoader {

    /**
     * 加载圆角专辑图片
     */
    public static final void loadRoundedCover(Context context, ImageView imageView, String cover) {
        // The placeholder is decoded from the default cover resource anew on every call and
        // rounded with a 10 dp radius, while the loaded cover gets 4 dp corners.
        RoundedBitmapDrawable placeHolder = RoundedBitmapDrawableFactory.create(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_cover));

        placeHolder.setCornerRadius(DisplayUtils.dpToPx(context,10));

        Glide
                .with(context)
                .load(cover)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(placeHolder)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context, (int) DisplayUtils.dpToPx(context, 4), 4)})
                .into(imageView);
    }

    /**
     * 加载高斯模糊专辑图片
     */
    public static final void loadBlurredCover(Context context, ImageView imageView, String cover) {
        Glide
                .with(context)
                .load(cover)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new Transformation[]{new BlurTransformation(context, 25, 4)}).into(imageView);
    }

    /**
     * 加载图片
     */
    public static final void loadBitmap(Context context, String cover, SimpleTarget<Bitmap> target) {
        // asBitmap makes the target receive a Bitmap, which NotificationPresenter writes into
        // RemoteViews.
        Glide
                .with(context)
                .load(cover)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(target);
    }
}
