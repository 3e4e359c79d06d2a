/*
 * Shows what follows a correctly answered game question: a title chosen from the answer type and
 * question type, plus optional appendix text, photo and audio taken from the question model. The
 * model travels in the fragment arguments under the key "answer" and is read back in onCreate.
 * onCreateView then hides each appendix view whose value is null or empty. An AudioController made
 * alongside the view drives the player. When the dialog is dismissed, the controller is released
 * first and then the registered OK listener is notified, so closing the dialog by any route, not
 * only the next button, triggers that callback.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;

/*
 * Dialog shown when the user successfully answers a game question.
 *
 */
public class GameCorrectAnswerDialog extends DialogFragment {

    /**
     * Kept in a field so onDismiss can release it. It stays null if the dialog is dismissed before
     * onCreateView runs.
     */
    AudioController audioController;
    public static final String TAG = "GameCorrectAnswerDialog";

    GameQuestionModel gameQuestionModel;

    /**
     * Set through setOnOkClickListener; when it is null, dismissal only releases the audio.
     */
    private onOkClickListener callback;

    /**
     * Stores the model as a Serializable argument so it survives fragment recreation. onCreate
     * reads it back with the same "answer" key, so the two keys must match.
     */
    public static GameCorrectAnswerDialog newInstance(GameQuestionModel model) {
        Bundle args = new Bundle();
        args.putSerializable("answer", model);
        GameCorrectAnswerDialog dialog = new GameCorrectAnswerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.CorrectAnswerDialog);
        // Depends on the arguments that newInstance sets. getArguments() returns null if the
        // dialog was built any other way.
        gameQuestionModel = (GameQuestionModel) getArguments().getSerializable("answer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.game_task_answ_ok_layout_new, container, false);

        TextView tvAppendixText = root.findViewById(R.id.tvAppendixText);
        ImageView appendixPhoto = root.findViewById(R.id.appendixPhoto);
        AudioPlayerView audioPlayerView = root.findViewById(R.id.audio_player_frame);
        // A new controller is made each time the view is created, bound to the player view found
        // just above.
        audioController = new AudioController(audioPlayerView, "Answer");
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        setTitle(tvTitle);

        // appendix text
        if(gameQuestionModel != null && gameQuestionModel.getAppendixText() != null && !gameQuestionModel.getAppendixText().isEmpty()){
            // The appendix text is treated as HTML, so its markup becomes styled text instead of
            // showing as raw tags.
            tvAppendixText.setText(HtmlCompat.fromHtml(gameQuestionModel.getAppendixText(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else{
            tvAppendixText.setVisibility(View.GONE);
        }

        // appendix photo
        if(gameQuestionModel != null && gameQuestionModel.getAppendixPhotoUrl() != null && !gameQuestionModel.getAppendixPhotoUrl().isEmpty()){
            // Glide loads the photo into the view with a center crop. Any exception thrown while
            // starting the load is printed, and the photo view is left visible but empty.
            try {
                Glide.with(getActivity())
                        .load(gameQuestionModel.getAppendixPhotoUrl())
                        .centerCrop()
                        .into(appendixPhoto);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            appendixPhoto.setVisibility(View.GONE);
        }

        // appendix audio
        if(gameQuestionModel != null && gameQuestionModel.getAppendixAudioUrl() != null && !gameQuestionModel.getAppendixAudioUrl().isEmpty()){
            // The builder runs outside the try. Only loadAudio and setDisplayDuration are guarded,
            // and if either throws, the player view stays visible.
            MediaModel mediaModel = new MediaModel.Builder()
                    .addFile(gameQuestionModel.getAppendixAudioUrl())
                    .build();
            try {
                audioController.loadAudio(mediaModel.getFile(), true);
                audioPlayerView.setDisplayDuration(true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            audioPlayerView.setVisibility(View.GONE);
        }

        // next button
        Button nextBtn = root.findViewById(R.id.nextBtn);
        // The button only dismisses. The OK callback itself runs from onDismiss.
        nextBtn.setOnClickListener(v -> dismiss());

        return root;
    }



    /**
     * Goes through the platform FragmentManager, in line with the android.app.DialogFragment base.
     * Because of the tag check, a second call while a fragment with this tag is attached does
     * nothing, and a null activity also does nothing.
     */
    public void show(Activity activity) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // don't show dialog if one is already added
            if(fragmentManager.findFragmentByTag(TAG) == null)
                super.show(fragmentManager, TAG);
        }
    }



    /**
     * Called once per dismissal, after the audio has been released.
     */
    public interface onOkClickListener {
        void onOkClick();
    }

    public void setOnOkClickListener(onOkClickListener callback){
        this.callback = callback;
    }


    /**
     * The controller is released before the listener runs. Both are null-checked because a
     * dismissal can come before the view was created or without any listener set.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss()");
        if(audioController != null)
            audioController.onDestroy();
        if(callback != null)
            callback.onOkClick();
    }

    /**
     * Needs gameQuestionModel to be set, since it is read here without a null check. Free-text,
     * photo ("foto"), selfie and video answers always get the submitted message, even on a
     * navigation question. Any other answer type on a navigation question shows "location
     * reached", and everything else shows "answer right".
     */
    private void setTitle(TextView tvTitle) {
        String answerType = gameQuestionModel.getAnswerType();
        String questionType = gameQuestionModel.getType();
        if("freetext".equals(answerType) || "foto".equals(answerType)
                || "selfie".equals(answerType) || "video".equals(answerType)){
            tvTitle.setText(R.string.game_answer_submitted_successfully);
        }
        else
        {
            if(GameQuestionModel.TYPE_NAVIGATION.equals(questionType)){
                tvTitle.setText(R.string.game_location_reached);
            }
            else {
                tvTitle.setText(R.string.game_answer_right);
            }
        }

    }

}
