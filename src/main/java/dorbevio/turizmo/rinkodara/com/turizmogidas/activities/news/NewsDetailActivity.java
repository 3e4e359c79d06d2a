package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * One news item: photo, title, publish time and text.
 */
public class NewsDetailActivity extends BaseActivity {

    private static final String TAG = "NewsDetailActivity";
    private static final String BUNDLE_NEWS_ID = "newsId";
    private static final int NEWS_LIMIT = 100;

    public static Intent getInstance(Context context, String newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(BUNDLE_NEWS_ID, newsId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_act);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String newsId = getIntent().getStringExtra(BUNDLE_NEWS_ID);
        // There is no lookup by id here. Up to NEWS_LIMIT (100) items are loaded and searched, and
        // an item outside them is reported as not found and the screen closes.
        FirestoreHandler.getNewsList(NEWS_LIMIT, list -> {
            // The list can arrive after the screen is gone; then no views are filled and no toast
            // is shown.
            if (isDestroyed()) return;
            for (NewsModel news : list) {
                // The first item with a matching id is shown and the search stops.
                if (news.getId().equals(newsId)) {
                    showNews(news);
                    return;
                }
            }
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    private void showNews(NewsModel news) {
        // The placeholder shows while the photo loads and when there is none.
        Glide.with(this).load(news.getPhoto()).placeholder(R.drawable.no_photo).centerCrop()
                .into((ImageView) findViewById(R.id.news_photo));
        ((TextView) findViewById(R.id.news_title)).setText(news.getName());
        ((TextView) findViewById(R.id.news_date)).setText(news.getPublishDateTime());
        ((TextView) findViewById(R.id.news_text)).setText(Utils.fromHtml(news.getText()));
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }
}
