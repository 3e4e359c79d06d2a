/*
 * Full-screen activity that pages through a list of media in an ImageSliderView. newInstance packs
 * the media as an integer list, using MediaModel.toIntList, along with a start position. onCreate
 * reads both back, fills the slider, then moves it to that position. The close button finishes the
 * activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.ImageSliderView;

import java.util.ArrayList;
import java.util.List;

public class MediaSliderActivity extends BaseActivity {

    private static final String TAG = MediaSliderActivity.class.getSimpleName();
    private static String BUNDLE_FOTO_LIST = "foto_list";
    private static String BUNDLE_POS = "pos";

    public static Intent newInstance(Context context, List<MediaModel> mediaList, int currentPos) {
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, MediaSliderActivity.class);
        intent.putExtra(BUNDLE_POS, currentPos);
        // Media are passed as an integer list rather than as model objects; onCreate reads them
        // back with getIntegerArrayListExtra.
        intent.putExtra(BUNDLE_FOTO_LIST, MediaModel.toIntList(mediaList));
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        //FULLSCREEN
        View decorView = getWindow().getDecorView();
        // Hides the status bar for the slider.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.media_slider_layout);

        //INIT DATA
        ArrayList<Integer> fotoList = getIntent().getIntegerArrayListExtra(BUNDLE_FOTO_LIST);
        int pos = getIntent().getIntExtra(BUNDLE_POS, 0);
        Log.d(TAG, "fotoList: " + fotoList.toString());

        ImageSliderView imageSliderView = findViewById(R.id.sliderView);
        imageSliderView.addMediaList(fotoList);
        // Called after addMediaList so the position refers to frames that have already been added;
        // it defaults to 0 when the extra is absent.
        imageSliderView.setCurrentFrame(pos);


        //INIT MENU
        setOnClickListener();
    }


    private void setOnClickListener() {
        findViewById(R.id.closeButton).setOnClickListener(view -> finish());
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }
}
