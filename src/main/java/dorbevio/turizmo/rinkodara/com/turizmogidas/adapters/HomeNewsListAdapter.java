/*
 * Shows home-screen news cards from a list of NewsModel, each with a Glide photo, an optional
 * title and an optional publish date. Tapping a card opens NewsDetailActivity for that item's id,
 * found by the holder's current adapter position. Holders are reused, so bind sets every view's
 * visibility on each call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.NewsModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.news.NewsDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomeNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the news items despite its name. It must be non-null, since getItemCount calls size()
     * on it.
     */
    private final List<NewsModel> eventList;

    private static final String TAG = HomeNewsListAdapter.class.getSimpleName();

    public HomeNewsListAdapter(Context context, List<NewsModel> eventList) {
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.home_news_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(eventList.get(position));
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView title;
        private TextView date;

        private ItemViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.photo);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            // Set once per holder. The position is read when the card is clicked, so the id always
            // matches the item now bound.
            v.setOnClickListener(view -> {
                String newsId = eventList.get(getAdapterPosition()).getId();
                context.startActivity(NewsDetailActivity.getInstance(context, newsId));
            });
        }

        private void bind(NewsModel news) {
            Log.d(TAG, "bind()");
            Glide.with(context).load(news.getPhoto())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(photo);
            // An empty name hides the title, so a recycled card never shows another item's title.
            if(!Utils.isEmpty(news.getName())) {
                title.setVisibility(View.VISIBLE);
                title.setText(news.getName());
            } else {
                title.setVisibility(View.GONE);
            }
            // Only an exactly empty publish date hides the row. A null value makes "".equals
            // return false, so the date view is shown. The check reads getPublishDate, but the
            // text shown comes from getPublishDateTime.
            if (!"".equals(news.getPublishDate())) {
                Log.d(TAG, "getPublishDate NOT EMPTY");
                date.setVisibility(View.VISIBLE);
                date.setText(news.getPublishDateTime());
            } else {
                Log.d(TAG, "getPublishDate empty");
                date.setVisibility(View.GONE);
            }

        }
    }
}
