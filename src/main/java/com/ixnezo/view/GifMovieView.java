package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

import java.io.InputStream;

/**
 * Plays an animated GIF (android.graphics.Movie) in a loop, centred and scaled to fit the view.
 * The GIF comes from a raw/drawable resource (setMovieResource, or the gif attribute) or as a
 * decoded Movie (setMovie). setPaused(true) holds the current frame.
 */
public class GifMovieView extends View {

    private static final int DEFAULT_MOVIE_DURATION = 1000;

    private Movie movie;
    private long movieStart = 0;
    private int currentAnimationTime = 0;
    private boolean paused = false;

    private float left;
    private float top;
    private float scale = 1f;
    private int measuredMovieWidth;
    private int measuredMovieHeight;

    public GifMovieView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Movie only draws in software
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, 0);
        int movieResourceId = array.getResourceId(R.styleable.GifMoviewView_gif, -1);
        paused = array.getBoolean(R.styleable.GifMoviewView_paused, false);
        array.recycle();
        if (movieResourceId != -1) {
            setMovieResource(movieResourceId);
        }
    }

    public void setMovieResource(int movieResId) {
        Movie m = null;
        try {
            InputStream in = getResources().openRawResource(movieResId);
            m = Movie.decodeStream(in);
            in.close();
        } catch (Exception e) {
            m = null;
        }
        setMovie(m);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // continue from where it stopped, not from where the clock has got to
        if (!paused) {
            movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float scaleH = 1f;
            float scaleW = 1f;
            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && movieWidth > maximumWidth) {
                scaleW = (float) movieWidth / (float) maximumWidth;
            }
            int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && movieHeight > maximumHeight) {
                scaleH = (float) movieHeight / (float) maximumHeight;
            }
            scale = 1f / Math.max(scaleH, scaleW);
            measuredMovieWidth = (int) (movieWidth * scale);
            measuredMovieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(
                    resolveSize(measuredMovieWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(measuredMovieHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        left = (getWidth() - measuredMovieWidth) / 2f;
        top = (getHeight() - measuredMovieHeight) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        if (!paused) {
            updateAnimationTime();
        }
        movie.setTime(currentAnimationTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, left / scale, top / scale);
        canvas.restore();
        if (!paused && getVisibility() == View.VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int dur = movie.duration();
        if (dur <= 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }
        currentAnimationTime = (int) ((now - movieStart) % dur);
    }
}
