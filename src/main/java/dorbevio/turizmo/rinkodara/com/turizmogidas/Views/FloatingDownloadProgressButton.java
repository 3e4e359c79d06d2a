/*
 * A floating action button whose taps are routed by an int state: listeners get download() in
 * state 1, play() in state 3 and nothing otherwise. setState swaps the icon and resets progress.
 * setDownloadProgress stores a clamped percentage that onDraw paints as a clockwise arc from the
 * top, only in state 2. The click handler is installed in the constructor, so callers register
 * through addOnClickListener; calling setOnClickListener would replace that dispatcher.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Game download/play button. States: 1 not downloaded (tap = download), 2 downloading (progress
 * ring, taps ignored), 3 downloaded (tap = play), 4 locked (taps ignored).
 */
public class FloatingDownloadProgressButton extends FloatingActionButton {

    public interface onClickListener {
        void download();
        void play();
    }

    /**
     * Every registered listener is called; duplicates are not filtered, so adding one listener
     * twice calls it twice.
     */
    private final List<onClickListener> listeners = new ArrayList<>();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int state;
    private int progress;

    public FloatingDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the button's image tint so the state drawables keep their own colours.
        setSupportImageTintList(null);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The ring is 4 dp wide in pixels: on a screen with density 3 that is 12 px.
        progressPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        setState(1);
        setOnClickListener(v -> {
            // Walks a copy, so a listener can add listeners during dispatch. state is read for
            // each listener, so a listener that changes the state changes what the following
            // listeners receive.
            for (onClickListener l : new ArrayList<>(listeners)) {
                if (state == 1) l.download();
                else if (state == 3) l.play();
            }
        });
    }

    public void addOnClickListener(onClickListener listener) {
        listeners.add(listener);
    }

    public void setState(int state) {
        this.state = state;
        // Every state change clears the progress, so after a return to state 2 the ring stays
        // hidden until setDownloadProgress gives a value above 0.
        progress = 0;
        switch (state) {
            case 2: setImageResource(R.drawable.ic_game_downloading); break;
            case 3: setImageResource(R.drawable.ic_game_play); break;
            case 4: setImageResource(R.drawable.ic_game_locked); break;
            // State 1 and any unknown value show the download icon; unknown values also make taps
            // do nothing.
            default: setImageResource(R.drawable.ic_game_download); break;
        }
        invalidate();
    }

    /** @param progress 0..100, drawn as a ring while downloading */
    public void setDownloadProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 2 && progress > 0) {
            // The arc is inset by one stroke width on each side so the stroke stays inside the
            // view. The sweep is 360 × progress / 100 degrees from -90 (12 o'clock), so 25 draws a
            // quarter ring ending at 3 o'clock.
            float inset = progressPaint.getStrokeWidth();
            arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(arcBounds, -90, 360f * progress / 100, false, progressPaint);
        }
    }
}
