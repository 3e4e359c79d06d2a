/*
 * Builds the video question layout and cues the question's YouTube video in it. create inflates
 * the layout and registers the player view with the fragment's lifecycle. initPlayer must be
 * called after it, since it uses the view that create found. Once the player reports ready, the
 * listener cues the video.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

class YoutubePlayerViewCreator {

    private ViewGroup fragmentContainerView;
    private YouTubePlayerView youTubePlayerView;
    private Fragment fragment;
    private GameQuestionModel questionModel;

    YoutubePlayerViewCreator(Fragment fragment, ViewGroup fragmentContainerView, GameQuestionModel questionModel) {
        this.fragment = fragment;
        this.fragmentContainerView = fragmentContainerView;
        this.questionModel = questionModel;
    }

    ViewGroup create() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.game_task_quest_video, fragmentContainerView, false);
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);
        // The player view observes the fragment lifecycle, so the library can react to the
        // fragment's lifecycle events.
        fragment.getLifecycle().addObserver(youTubePlayerView);
        return view;
    }


    void initPlayer() {
        youTubePlayerView.initialize(getYouTubePlayerListener(), false);
    }

    private AbstractYouTubePlayerListener getYouTubePlayerListener() {
        return new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                String url = questionModel.getYoutubeUrl();

                // Video id is the part after "=" in the URL
                if (url != null) {
                    String[] arr = url.split("=");
                    if (arr.length == 2) {
                        String code = arr[1];
                        youTubePlayer.cueVideo(code, 0);
                    }

                }

            }
        };
    }


}
