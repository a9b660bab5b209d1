/*
 * Image view that loads URLs through an injected Picasso, choosing the URL from an ImageSet or
 * ImageMap by the view's current width. When the width is still 0, the load waits for the next
 * layout change, then removes its listener. ImageMap loads add one retry with a smaller size after
 * a failure. A successful load that did not come from a cache plays a 680 ms animation that fades
 * the image in from transparent, dark and desaturated to its plain colours.
 */
package co.selrania.android.medi.core.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.core.TvDaggerAppController;
import co.selrania.android.orm.type.ImageSet;
import co.selrania.android.ui.widget.NoveImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import javax.inject.Inject;

public class VtmImageView extends NoveImageView {
    /**
     * Loads that finish within this many milliseconds count as cached when the drawable cannot be
     * inspected.
     */
    private static final long IS_CACHE_THRESSHOLD_MS = 70;

    /**
     * Called once per load, on success and also after an error.
     */
    public interface EventsListener {
        void onImageLoaded();
    }

    /**
     * Receives the URL that failed, or null when the ImageMap itself was null.
     */
    public interface FailureListener {
        void onImageFailed(String url);
    }

    /**
     * Set by the object graph in init; stays null in edit mode.
     */
    @Inject Picasso mPicasso;
    /**
     * Set just before each Picasso request and read by the timing fallback in isFromCache.
     */
    private long mStartLoadingImageTimestamp = 0;

    public VtmImageView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public VtmImageView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VtmImageView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The layout editor skips injection; otherwise the application must be a
        // TvDaggerAppController, or the cast throws ClassCastException.
        if (!isInEditMode()) {
            final TvDaggerAppController app = (TvDaggerAppController) context.getApplicationContext();
            app.getObjectGraph().inject(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void cancel() {
        mPicasso.cancelRequest(this);
    }

    public void load(@Nullable final ImageSet set, final @Nullable EventsListener listener) {
        // A null set clears the image without notifying the listener.
        if (set == null) {
            setImageBitmap(null);
            return;
        }
        // The width is passed to the ImageSet to pick a URL, so it needs a laid-out view; no
        // failure listener is passed here, so errors get no retry.
        if (getWidth() != 0) {
            final String imageUrl = set.getUrl(getWidth());
            load(imageUrl, listener, null);
        } else {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final String imageUrl = set.getUrl(getWidth());
                    load(imageUrl, listener, null);
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }
    public void load(@Nullable final ImageMap map, final @Nullable EventsListener listener) {
        load(map, listener, null);
    }

    public void load(@Nullable final ImageMap map, final @Nullable EventsListener listener, final @Nullable FailureListener failureListener) {
        // A null map clears the image and reports failure with a null URL, but the EventsListener
        // is not called.
        if (map == null) {
            setImageBitmap(null);
            if (failureListener!= null) {
                failureListener.onImageFailed(null);
            }
            return;
        }
        if (getWidth() != 0) {
            final String imageUrl = map.get(getWidth());
            // An empty URL, for example from an empty map, loads nothing and notifies neither
            // listener.
            if (!TextUtils.isEmpty(imageUrl)) {
                load(imageUrl, listener, new FailureListener() {
                    @Override
                    public void onImageFailed(String failedUrl) {
                        // Retries once with the thumb URL, or with medium when thumb is what just
                        // failed; e.g. width 800 picks full, and if full fails, thumb is loaded.
                        // The caller's failureListener is passed on, so a second failure goes to
                        // it with no further retry.
                        String newUrl = map.getImage(ImageMap.THUMB);
                        if (failedUrl.equals(newUrl)) {
                            newUrl = map.getImage(ImageMap.MEDIUM);
                        }
                        load(newUrl, listener, failureListener);
                    }
                });
            }
        } else {
            // Wait until we have a size
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reloads through the three-argument overload once a size is known.
                    load(map, listener, failureListener);
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    public void load(@Nullable final String url, @Nullable final EventsListener listener, @Nullable final FailureListener failureListener) {
        // Success animates only for images not from a cache; error reports the URL first and then
        // still calls onImageLoaded, so the listener learns the load ended either way.
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                if (!isFromCache()) {
                    onLoadedAnimated();
                }

                if (listener != null) {
                    listener.onImageLoaded();
                }
            }

            @Override
            public void onError() {
                if (failureListener != null) {
                    failureListener.onImageFailed(url);
                }

                if (listener != null) {
                    listener.onImageLoaded();
                }
            }
        };

        // Keep a strong reference to this callback on the view
        setTag(callback);
        // Clears the previous image so it is not shown while the new URL loads.
        setImageResource(0);

        mStartLoadingImageTimestamp = System.currentTimeMillis();
        // The image is resized to the current view size and scaled to fit inside it.
        mPicasso.load(url)
                .centerInside()
                .resize(getWidth(), getHeight())
                .into(this, callback);
    }

    /**
     * Reads the {@code loadedFrom} field of the current drawable via reflection to find out
     * whether the image came from the network. If that fails, a load that finished within
     * {@link #IS_CACHE_THRESSHOLD_MS} is treated as cached.
     *
     * @return true if the image was not loaded from the network.
     */
    private boolean isFromCache() {
        // A null drawable, or a field missing from the drawable's own class (getDeclaredField does
        // not search superclasses), ends in the catch; e.g. a load that took 50 ms is then treated
        // as cached, since 50 ≤ 70.
        final Drawable drawable = getDrawable();
        try {
            Class<?> claz = drawable.getClass();
            Field field = claz.getDeclaredField("loadedFrom");

            field.setAccessible(true);
            Object loadedFrom = field.get(drawable);

            return loadedFrom != Picasso.LoadedFrom.NETWORK;

        } catch (Exception e) {
            // Fall back to the loading duration
            return System.currentTimeMillis() - mStartLoadingImageTimestamp <= IS_CACHE_THRESSHOLD_MS;
        }
    }

    private void onLoadedAnimated() {
        final Drawable effectiveDrawable = getDrawable();
        // An image with no drawable gets no animation.
        if (effectiveDrawable == null) {
            return;
        }

        // The evaluator and the filter start from the same ColorMatrix; each frame, the animator
        // passes the evaluator's result to filter.setColorMatrix through the colorMatrix property,
        // and the update listener applies the new filter to whatever drawable is current.
        final AlphaSatColorMatrixEvaluator colorMatrixEvaluator = new AlphaSatColorMatrixEvaluator();
        final AlphaSatColorMatrixEvaluator.AnimateColorMatrixColorFilter filter = new AlphaSatColorMatrixEvaluator.AnimateColorMatrixColorFilter(colorMatrixEvaluator.getColorMatrix());
        final ObjectAnimator anim = ObjectAnimator.ofObject(filter, "colorMatrix", colorMatrixEvaluator, colorMatrixEvaluator.getColorMatrix());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                Drawable effectiveDrawable = getDrawable();
                if (effectiveDrawable == null) {
                    return;
                }
                effectiveDrawable.setColorFilter(filter.getColorFilter());
            }
        });
        // Clearing the filter at start, end and cancel leaves the drawable unfiltered once the
        // animation stops.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                reset();
            }

            private void reset() {
                Drawable effectiveDrawable = getDrawable();
                if (effectiveDrawable == null) {
                    return;
                }
                effectiveDrawable.setColorFilter(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                reset();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(680);
        anim.start();
    }

    /**
     * This {@link TypeEvaluator} can be used inside an {@link ObjectAnimator} to animate the alpha
     * and saturation of an {@link Drawable#setColorFilter(ColorFilter)} setter method.
     */
    public static class AlphaSatColorMatrixEvaluator implements TypeEvaluator {
        /**
         * Row-major 4x5 ColorMatrix values reused every frame; entries never written here stay 0.
         */
        float[] elements = new float[20];
        private ColorMatrix colorMatrix = new ColorMatrix();

        public ColorMatrix getColorMatrix() {
            return colorMatrix;
        }

        /**
         * Ignores startValue and endValue and builds the matrix from fraction alone, returning the
         * same ColorMatrix instance each frame.
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // Rises to 1 at two thirds of the animation
            float alpha = Math.min(fraction * 3, 2) / 2;
            // Index 18 scales alpha; e.g. fraction 0.5 gives min(1.5, 2)/2 = 0.75.
            elements[18] = alpha;

            // Darkening offset fades from -100 to 0 by five sixths of the animation
            final float output = 2.5f;
            // E.g. fraction 0.5 gives sat 0.6, desatCoef 0.4 and an offset of -40 on red, green
            // and blue.
            float sat = Math.min(fraction * 3, output) / output;
            float desatCoef = 1f - sat; // From 1 to 0
            sat = Math.round(100 * desatCoef);
            elements[4] = elements[9] = elements[14] = -sat;

            // At fraction 0.5, invSat is 0.5 and the red diagonal is 0.5*0.213+0.5 = 0.6065; at
            // fraction 1, invSat is 0, leaving the identity colour rows.
            float invSat = 1f - Math.max(0.2f, fraction);

            // Standard luminance weights for saturation
            float rWeight = 0.213f;
            float gWeight = 0.715f;
            float bWeight = 0.072f;
            elements[0] = invSat * rWeight + fraction;
            elements[1] = invSat * gWeight;
            elements[2] = invSat * bWeight;

            elements[5] = invSat * rWeight;
            elements[6] = invSat * gWeight + fraction;
            elements[7] = invSat * bWeight;

            elements[10] = invSat * rWeight;
            elements[11] = invSat * gWeight;
            elements[12] = invSat * bWeight + fraction;
            colorMatrix.set(elements);
            return colorMatrix;
        }

        /**
         * Hold a instance of the {@link ColorMatrixColorFilter} in here for use in an Animator.
         */
        public static class AnimateColorMatrixColorFilter {
            private ColorMatrixColorFilter mFilter;
            private ColorMatrix mMatrix;

            /**
             * Specify the matrix that we're animating.
             *
             * @param cm The matrix
             */
            public AnimateColorMatrixColorFilter(ColorMatrix cm) {
                setColorMatrix(cm);
            }

            public ColorMatrixColorFilter getColorFilter() {
                return mFilter;
            }

            /**
             * Called by the animator each frame; a new filter is built so getColorFilter reflects
             * the matrix values at that moment.
             */
            public void setColorMatrix(ColorMatrix cm) {
                mMatrix = cm;
                mFilter = new ColorMatrixColorFilter(cm);
            }

            public ColorMatrix getColorMatrix() {
                return mMatrix;
            }
        }
    }

}
