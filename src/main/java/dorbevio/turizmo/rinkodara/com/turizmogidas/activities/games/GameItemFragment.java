/*
 * Shows one game as a card in a carousel; tapping the card opens GameDetailActivity for the same
 * game id. newInstance puts only the game id and a scale factor into the arguments, and
 * onCreateView reloads the game from GameDao by that id. The card is sized to half the screen
 * width and height and scaled, and filled with the name, difficulty, distance, a short duration
 * and the photo. The lock status is redrawn on each onResume from UnlockedGamesRepo, so an unlock
 * made on the detail screen shows on return.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CarouselLinearLayout;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedGamesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.LockableItemLockStatusDisplayer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GameItemFragment extends Fragment
{
    private static final String SCALE = "scale";

    public static int position;
    private int screenHeight, screenWidth;
    private GameModel game;
    private Context context;
    private UnlockedGamesRepo unlockedGamesRepo;
    private ImageView unlockedStatusIcon;
    private TextView unlockedStatusText;

    /**
     * Only the id goes into the arguments; the model itself is reloaded in onCreateView.
     */
    public static Fragment newInstance(Context context, float scale, GameModel game)
    {
        Bundle b = new Bundle();
        b.putFloat(SCALE, scale);
        b.putInt(GameModel.GAME_ID, game.getId());
        return Fragment.instantiate(context, GameItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = requireContext();
        unlockedGamesRepo = new UnlockedGamesRepo(context);
        // Screen size is read once here through the host activity, which must already be attached.
        getWidthAndHeight();
    }

    private void getWidthAndHeight()
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container no view is built, and the game and the status views stay unset.
        if(container == null) {
            return null;
        }

        float scale = getArguments().getFloat(SCALE);
        int id = getArguments().getInt(GameModel.GAME_ID);
        GameDao gameDao = new GameDao();
        game = gameDao.get(id);

        // Half the screen in each direction: a 1080 by 1920 screen gives a 540 by 960 card.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout linearLayoutCard = (LinearLayout) inflater.inflate(R.layout.game_list_item_frgm, container, false);
        CarouselLinearLayout root = linearLayoutCard.findViewById(R.id.root_container);
        CardView cardView = root.findViewById(R.id.gameCard);
        KenBurnsView img = cardView.findViewById(R.id.img);
        TextView nameTxt = cardView.findViewById(R.id.gameName);
        TextView distTxt = cardView.findViewById(R.id.gameDist);
        TextView timeTxt = cardView.findViewById(R.id.gameTime);
        MaterialRatingBar rate = cardView.findViewById(R.id.gameRate);

        cardView.setLayoutParams(params);
        root.setScaleBoth(scale);

        rate.setRating(game.getDifficulty());
        nameTxt.setText(game.getNameForUI());
        distTxt.setText(game.getFormatedDistance());
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity().getApplicationContext(), GameDetailActivity.class);
                intent.putExtra(GameModel.GAME_ID, game.getId());
                startActivity(intent);
            }
        });

        // Uses the short duration format to fit the card.
        PrettyTime pt = new PrettyTime();
        pt.setFormat(PrettyTime.FORMAT_SHORT);
        timeTxt.setText(pt.getDurationString(game.getDuration()));

        // The photo loads only when the game has photo media and a context was captured in
        // onCreate.
        if(game.getPhotoMedia() != null && context != null) {
            Glide.with(context)
                    .load(game.getPhotoMedia().getAnyUrl())
                    .into(img);
        }

        unlockedStatusIcon = root.findViewById(R.id.unlockedStatusIcon);
        unlockedStatusText = root.findViewById(R.id.unlockedStatusText);

        return linearLayoutCard;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, not only once after creation, so the icon and text follow unlocks
        // made elsewhere.
        displayLockStatus(game);
    }

    private void displayLockStatus(GameModel model)
    {
        View iconContainer = (View) unlockedStatusIcon.getParent();
        // Shrinks the icon's container to 60%, and Y copies X so both axes stay equal.
        iconContainer.setScaleX(0.6f);
        iconContainer.setScaleY(iconContainer.getScaleX());
        new LockableItemLockStatusDisplayer(unlockedStatusText, unlockedStatusIcon, unlockedGamesRepo).display(model);
    }
}
