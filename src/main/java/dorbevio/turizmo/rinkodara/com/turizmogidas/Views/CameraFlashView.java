/*
 * Keeps the chosen flash mode and shows its icon; setMode is where both change, so the stored mode
 * and the picture match. The view does not change the mode on a tap itself: callers read getMode
 * and call setMode.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.otaliastudios.cameraview.controls.Flash;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Camera flash button showing the icon of the current flash mode.
 */
public class CameraFlashView extends AppCompatImageView {

    private Flash mode = Flash.OFF;

    public CameraFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the OFF icon while the view is built, so the image matches the field's initial
        // value.
        setMode(Flash.OFF);
    }

    public Flash getMode() {
        return mode;
    }

    public void setMode(Flash mode) {
        this.mode = mode;
        switch (mode) {
            case ON: setImageResource(R.drawable.ic_flash_on); break;
            case AUTO: setImageResource(R.drawable.ic_flash_auto); break;
            case TORCH: setImageResource(R.drawable.ic_flash_torch); break;
            // Any mode without its own case, OFF included, falls back to the off icon.
            default: setImageResource(R.drawable.ic_flash_off); break;
        }
    }
}
