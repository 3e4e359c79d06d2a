/*
 * Shows a quiz question whose body depends on its type: text, photo, audio or YouTube video.
 * onCreateView loads the question by the id in the arguments, gets the GameViewModel shared with
 * the host activity, and adds the matching layout to quiz_layout. If the layout cannot be built,
 * the quiz moves to the next question. The audio controller, when there is one, follows the
 * fragment's resume and destroy, and is also released when the view model's current question
 * changes to another task. A successful QR scan result is pushed through the view model with a
 * callback that shows the correct-answer dialog, and OK in that dialog releases the audio and
 * advances the quiz.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

public class TaskQuestionFragment extends Fragment {

    private final static String TAG = "TaskQuestionFragment";
    private GameQuestionModel questionData;
    private AudioController audioController;
    /**
     * Set only for video questions; its create must run before initPlayer.
     */
    private YoutubePlayerViewCreator youtubePlayerViewCreator;
    /**
     * Obtained with the activity as owner, so the same instance is shared with the other quiz
     * fragments of that activity.
     */
    private GameViewModel viewModel;
    final private static int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (!loadData()) {
            Log.e(TAG, "Did not load question data :/");
        }
        View v = inflater.inflate(R.layout.game_task_act, container, false);

        LinearLayout quizLayout = v.findViewById(R.id.quiz_layout);
        viewModel = new ViewModelProvider(getActivity()).get(GameViewModel.class);
        initObservers();
        // loadQuestionTemplate returns null for an unknown type, and addView rejects a null child
        // with IllegalArgumentException; the catch then moves the quiz to the next question.
        try {
            quizLayout.addView(loadQuestionTemplate(container));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            ((QuizActivity) getActivity()).goNext();
        }
        return v;
    }

    private void initObservers() {
        // Observed with the view lifecycle owner, so the observer is dropped with the view. Audio
        // stops as soon as the current question is cleared or belongs to a different task id.
        viewModel.getCurrentQuestion().observe(getViewLifecycleOwner(), model -> {
            Log.d(TAG, "getCurrentQuestion->onChanged()");
            if ((model == null) || (!this.questionData.getTaskID().equals(model.getTaskID()))) {
                if (audioController != null) audioController.onDestroy();
            }
        });
    }


    /**
     * Picks a builder by comparing the question type with the four type constants; any other type
     * gives null.
     */
    private View loadQuestionTemplate(ViewGroup container) {
        Log.d(TAG, "loadQuestionTemplate(): " + questionData.getQuestionType());
        if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_TEXT)) {
            return createTextQuestionView(container);
        } else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_PHOTO)) {
            return createPhotoQuestionView(container);
        } else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_AUDIO)) {
            return createAudioQuestionView(container);
        } else if (questionData.getQuestionType().equals(GameQuestionModel.QUESTION_TYPE_YOUTUBE_VIDEO)) {
            return createVideoQuestionView(container);
        }
        return null;
    }


    /**
     * Load argument what is passed
     *
     * @return true if params load success
     */
    private boolean loadData() {
        Bundle b = getArguments();

        if (b != null) {
            // getInt yields 0 when the key is absent; the dao result for that id is stored as is.
            int questionId = b.getInt(GameQuestionModel.QUESTION_ID);
            questionData = new GameQuestionDao().get(questionId);

            return true;
        }

        return false;
    }

    /**
     * Create view if question type is text.
     *
     * @return view to display
     */
    private LinearLayout createTextQuestionView(ViewGroup container) {
        LinearLayout v = (LinearLayout) LayoutInflater
                .from(getContext())
                .inflate(R.layout.game_task_quest_text_layout, container, false);

        setQuestionTextWithinContainerView(v);
        return v;
    }

    /**
     * Creates YouTube player instances and displays them or shows no internet dialog.
     *
     * @param container Parent container for creating view.
     * @return View where video (No internet dialog window) will be displayed
     */
    private ViewGroup createVideoQuestionView(ViewGroup container) {
        // The player layout is built before the connectivity check, so a view can be returned in
        // both cases. On the dialog path the player stays uninitialised until a later retry finds
        // a network.
        youtubePlayerViewCreator = new YoutubePlayerViewCreator(this, container, questionData);
        ViewGroup view = youtubePlayerViewCreator.create();
        showQuestrionOrNoInternetDialog(view);
        return view;
    }


    /**
     * Init video player or displays no-internet dialog.
     *
     * @param container Container where question fragment (QuizActivity) is displayed.
     */
    private void showQuestrionOrNoInternetDialog(ViewGroup container) {
        // Only with a network are the question text set and the player initialised; otherwise the
        // retrying dialog is shown.
        boolean isInternetAvaliable = InternetState.isNetworkAvailable(container.getContext());
        if (isInternetAvaliable) {
            setQuestionTextWithinContainerView(container);
            youtubePlayerViewCreator.initPlayer();
        } else showNoInternetDialog(container);
    }


    /**
     * Displays no intenet dialog, which informs user about requared internet connection. Repeats after 2 sec.
     *
     * @param container Container where question fragment (QuizActivity) is displayed.
     */
    private void showNoInternetDialog(ViewGroup container) {
        NoInternetDialog.newInstance(R.string.question_requires_connection, () -> {
            // Each dismissal checks again after 2000 ms, repeating the dialog for as long as the
            // network is down and the question is still shown.
            new Handler().postDelayed(() -> { if (isAdded()) showQuestrionOrNoInternetDialog(container); }, 2000);
        }, null).show(getActivity().getFragmentManager(), null);
    }

    /**
     * Create view if question type is photo.
     *
     * @return view to display
     */
    private View createPhotoQuestionView(ViewGroup container) {
        Log.d(TAG, "LoadPhotoQuestion()");
        RelativeLayout v = (RelativeLayout) LayoutInflater
                .from(getContext())
                .inflate(R.layout.game_task_quest_textfoto_layout, container, false);

        // Without photo media only the question text is filled in. With it, Glide shows no_photo
        // until the image loads and center-crops the result.
        if (questionData.getPhotoMedia() != null) {

            ImageView img = v.findViewById(R.id.img);
            ImageView imgBackground = v.findViewById(R.id.imgBackground);
            Glide.with(getContext())
                    .load(questionData.getPhotoMedia().getAnyUrl())
                    .placeholder(R.drawable.no_photo)
                    .centerCrop()
                    .into(img);
            Log.d(TAG, "questionData.getShowFullPhoto(): " + questionData.getShowFullPhoto());

        }
        setQuestionTextWithinContainerView(v);
        return v;
    }


    /**
     * Create view if question type is audio.
     *
     * @return view to display
     */
    private View createAudioQuestionView(ViewGroup container) {
        Log.d(TAG, "LoadAudioQuestion() for resId: " + questionData.getAudioResID());

        // A missing audio id is only logged; the layout is still built, and a failed load below
        // ends in the catch.
        if (questionData.getAudioResID() <= 0) {
            Log.e(TAG, "No audio provided for question: " + questionData.getText());
        }


        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.game_task_quest_audio_layout, container, false);

        setQuestionTextWithinContainerView(v);

        // Created before the load, so onResume and onDestroy can reach the controller even when
        // loading fails.
        audioController = new AudioController(v.findViewById(R.id.audio_player_frame), "AudioQuestion");

        // Any exception while getting the audio file or loading it is printed, and the question is
        // shown without working audio.
        try {
            MediaFileModel file = questionData.getAudioMedia().getFile();


            audioController.loadAudio(file, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Each question layout must contain question_text; a null text leaves that view as it was
     * inflated.
     */
    private void setQuestionTextWithinContainerView(View container) {
        Spanned labelSpannable = questionData.getTextForUI();
        if (labelSpannable == null) return;

        Log.d("QUESTIONTEXT", labelSpannable.toString());


        ((TextView) container.findViewById(R.id.question_text)).setText(labelSpannable);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only audio questions have a controller to resume.
        if (audioController != null) audioController.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (audioController != null) {
            audioController.onDestroy();
        }
    }

    /**
     * Shows correct answer dialog
     */
    protected void createAnswerDialog() {

        final GameCorrectAnswerDialog dialog;
        dialog = GameCorrectAnswerDialog.newInstance(questionData);
        // OK leads to nextQuestion, which stops the audio before advancing.
        dialog.setOnOkClickListener(this::nextQuestion);
        dialog.show(getActivity());
    }

    /**
     * Move to next question
     */
    private void nextQuestion() {
        Log.d(TAG, "nextQuestion()");
        if (audioController != null) audioController.onDestroy();
        ((QuizActivity) getActivity()).goNext();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            int a = grantResults[0];
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the QR answer activity

        if (requestCode == TaskAnswerFragment.QR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Boolean tryAgain = data.getBooleanExtra("firstAnswerWasIncorrect", false);
                if (tryAgain) {
                    ((QuizActivity) getActivity()).incrementIncorrectAnswers();
                }
            }
            // createAnswerDialog is passed as the callback that runs after the push.
            viewModel.pushAnswer(PushAnswerType.QR, true, "", this::createAnswerDialog);
        }
    }
}
