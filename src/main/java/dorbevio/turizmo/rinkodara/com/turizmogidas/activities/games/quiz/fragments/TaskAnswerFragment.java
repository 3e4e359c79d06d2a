/*
 * Shows the answer part of one quiz question and reports the player's answer through a view model
 * shared with the hosting QuizActivity. onCreateView loads the question by the id in the fragment
 * arguments and binds the four image slots. loadAnswerTemplate then builds one of six layouts
 * based on the answer type: lettered text options, a 2x2 photo grid, a free-text button, a photo
 * or video capture view, or a QR scan button. Camera, capture and scanner flows run in other
 * activities and resume in onActivityResult or onRequestPermissionsResult. Accepted answers go to
 * viewModel.pushAnswer and end in showCorrectAnswerDialog, whose OK button moves the activity to
 * the next question.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.PhotoTakeResultView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.VideoTakeResultView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakeVideoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameTextAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Objects;

import timber.log.Timber;

public class TaskAnswerFragment extends Fragment implements PhotoTakeResultView.OnTakePhotoClickListener, VideoTakeResultView.OnTakeVideoClickListener {
    private static final String TAG = "TaskAnswerFragment";
    /**
     * Photo-option slots in reading order, two in the top row and two in the bottom row, so a
     * slot's index equals the option index compared with getCorrectOption.
     */
    private final ImageView[] images = new ImageView[4];
    /**
     * Backgrounds behind the photo slots, with the same indices as images; answerABCDHandler tints
     * them green or red.
     */
    private final ImageView[] backgrounds = new ImageView[4];
    /**
     * Set in onViewCreated, after onCreateView has built the layout, so every click handler that
     * uses it runs only once it is assigned.
     */
    private GameViewModel viewModel;
    /**
     * At most one of these two capture views is created, depending on the answer type; the other
     * stays null, and the upload observer relies on that to pick its target.
     */
    private PhotoTakeResultView takePhotoResultView;
    private VideoTakeResultView takeVideoResultView;
    private QuizActivity quizActivity;
    private GameQuestionModel questionData;
    private LinearLayout answerLayout, top_horizontal, bottom_horizontal;
    /**
     * Request codes separate the camera permission request from the photo, video and QR activity
     * results handled below.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    public final int TAKE_PHOTO_REQUEST_CODE = 1222;
    private final int TAKE_VIDEO_REQUEST_CODE = 1223;
    public static final int QR_REQUEST_CODE = 1224;

    /**
     * Fragments are recreated through this no-argument constructor, so the question must come in
     * through the arguments Bundle rather than constructor parameters.
     */
    public TaskAnswerFragment() {
        Log.d(TAG, "TaskAnswerFragment()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView()");
        // Without arguments questionData stays null; loadAnswerTemplate then throws a
        // NullPointerException, which is caught below, and the quiz skips ahead.
        if (!loadData()) {
            Timber.e("!loadData()");
        }
        // The cast requires the host to be a QuizActivity; every answer path calls back into it.
        quizActivity = (QuizActivity) getActivity();
        View layout = inflater.inflate(R.layout.fragment_answer_quiz, container, false);
        answerLayout = layout.findViewById(R.id.answer_layout);
        top_horizontal = layout.findViewById(R.id.top_horizontal);
        bottom_horizontal = layout.findViewById(R.id.bottom_horizontal);
        images[0] = top_horizontal.findViewById(R.id.firstImg);
        images[1] = top_horizontal.findViewById(R.id.secondImg);
        images[2] = bottom_horizontal.findViewById(R.id.thirdImg);
        images[3] = bottom_horizontal.findViewById(R.id.fourthImg);

        backgrounds[0] = top_horizontal.findViewById(R.id.answerBackground1);
        backgrounds[1] = top_horizontal.findViewById(R.id.answerBackground2);
        backgrounds[2] = bottom_horizontal.findViewById(R.id.answerBackground3);
        backgrounds[3] = bottom_horizontal.findViewById(R.id.answerBackground4);
        // Any NullPointerException while building the answers, such as missing question data,
        // skips this question through goNext instead of showing an empty screen.
        try {
            loadAnswerTemplate(container);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Timber.e("FAILED LOADING ANSWERS");
            quizActivity.goNext();
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to the activity, so this is the same GameViewModel instance that
        // QuizActivity and its other fragments see.
        viewModel = new ViewModelProvider(quizActivity).get(GameViewModel.class);

        // The observer is bound to the view lifecycle, so it stops when the view is destroyed. It
        // switches the submitting animation on whichever capture view exists and ignores null
        // values.
        viewModel.getPushAnswerUploading().observe(getViewLifecycleOwner(), isSubmitting -> {
            Timber.d("getPushAnswerUploading observe: %s", isSubmitting);
            if (isSubmitting == null) return;

            if (takePhotoResultView != null) {
                takePhotoResultView.setSubmittingAnimation(isSubmitting);
            } else if (takeVideoResultView != null) {
                takeVideoResultView.setSubmittingAnimation(isSubmitting);
            }
        });
    }

    private boolean loadData() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing id looks up question 0
            // rather than failing here.
            int id = args.getInt(GameQuestionModel.QUESTION_ID);
            questionData = new GameQuestionDao().get(id);
            return true;
        }
        return false;
    }

    public void loadAnswerTemplate(ViewGroup container) {
        Timber.d("loadAnswerTemplate(): " + questionData.getAnswerType());

        // A switch on a String throws NullPointerException for a null answer type; onCreateView
        // catches that. Unknown types show an error toast and move on.
        switch (questionData.getAnswerType()) {
            case "text":
                loadTextAnswers(container);
                break;
            case "freetext":
                loadTextInputAnswers(container);
                break;
            case "foto":
                loadPhotoAnswers(container);
                break;
            case "video":
                loadTakeVideoAnswers();
                break;
            case "selfie":
                loadTakePhotoAnswers();
                break;
            case "qr":
                loadQRAnswer(container);
                break;
            default:
                Timber.e("Unknown answer type: %s", questionData.getAnswerType());
                Toast.makeText(quizActivity, R.string.error_game_bad_question, Toast.LENGTH_LONG).show();
                quizActivity.goNext();
                break;
        }
    }

    /**
     * Inflates one row per option. Each row shows a letter from getLetter and the option text with
     * HTML stripped.
     */
    public void loadTextAnswers(ViewGroup container) {
        answerLayout.setVisibility(View.VISIBLE);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);
        answerLayout.setGravity(Gravity.TOP);
        View line = null;
        for (int i = 0; i < questionData.getOptions().size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(quizActivity);
            final View answerLayoutItem = inflater.inflate(R.layout.game_task_answer_text_layout, container, false);
            final ImageView ansBackground = answerLayoutItem.findViewById(R.id.answerBackground);
            TextView ansLetter = answerLayoutItem.findViewById(R.id.answerLetter);
            final TextView ansText = answerLayoutItem.findViewById(R.id.answerText);
            // Every row's divider is hidden here. After the loop, line refers only to the last row
            // inflated, so only that row's divider is shown: with three options, only row C shows
            // it.
            line = answerLayoutItem.findViewById(R.id.background_line);
            line.setVisibility(View.GONE);


            ansLetter.setText(Utils.stripHtml(getLetter(i)));
            ansText.setText(Utils.stripHtml(questionData.getOptions().get(i)));
            // The view id holds the option index, so tapping the second row passes 1 to
            // answerABCDHandler for comparison with the correct option.
            answerLayoutItem.setId(i);
            answerLayoutItem.setOnClickListener(v -> answerABCDHandler(answerLayoutItem.getId(), ansBackground, ansText, questionData.getCorrectOption()));
            answerLayout.addView(answerLayoutItem);
        }
        if (line != null) {
            line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the two-row image grid and hides the text list. Slots beyond the number of photo
     * options keep no click listener and their backgrounds keep their layout visibility.
     */
    public void loadPhotoAnswers(ViewGroup container) {
        answerLayout.setVisibility(View.GONE);
        top_horizontal.setVisibility(View.VISIBLE);
        bottom_horizontal.setVisibility(View.VISIBLE);
        for (int i = 0; i < questionData.getPhotoOptions().size(); i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int finalI = i;
            images[i].setOnClickListener(v -> {
                images[finalI].setId(finalI);
                answerABCDHandler(finalI, backgrounds[finalI], null, questionData.getCorrectOption());
            });
            backgrounds[i].setVisibility(View.VISIBLE);

            // Glide loads each option's media into its slot with center cropping. A missing media
            // entry or a failing lookup leaves that slot without a picture instead of aborting the
            // whole grid.
            try {
                if (questionData.getPhotoOptionsMedia().get(i) != null) {
                    Glide.with(quizActivity)
                            .load(questionData.getPhotoOptionsMedia().get(i).getAnyUrl())
                            .centerCrop()
                            .into(images[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a scan button and a skip link. Scanning first checks for a camera; on API 23 (M) and
     * above it also needs the runtime CAMERA permission. When that permission is missing, the scan
     * continues in onRequestPermissionsResult.
     */
    public void loadQRAnswer(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(quizActivity);
        final View answerLayoutItem = inflater.inflate(R.layout.game_task_answer_qr_layout, container, false);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);
        Button enter = answerLayoutItem.findViewById(R.id.openCamera);
        enter.setOnClickListener(v -> {
            Log.d(TAG, "QR clicked");
            if (!Utils.checkCameraSensor(quizActivity, true)) {
                return;
            }
            // Below Android M, permissions are granted at install time, so the scanner opens
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startCamera();
            } else {
                if (Objects.requireNonNull(quizActivity).checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    startCamera();
                }
            }
        });

        TextView skip = answerLayoutItem.findViewById(R.id.skip);
        // Skipping is left to the activity, which asks the player to confirm.
        skip.setOnClickListener(v -> {
            if (quizActivity != null) {
                quizActivity.createSkipConfirmDialog();
            }
        });

        // Full-size params with weight 1 let this item fill the remaining space in answerLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Margins are given in pixels
        params.setMargins(0, 20, 0, 10);
        answerLayout.addView(answerLayoutItem, params);
    }

    /**
     * Free text has no right or wrong answer here. Whatever the player types in the dialog is
     * pushed as correct, with the success sound passed as pushAnswer's callback.
     */
    private void loadTextInputAnswers(ViewGroup container) {
        View answerLayoutItem = LayoutInflater.from(quizActivity).inflate(R.layout.game_task_answer_text_input_layout, container, false);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);
        Button enter = answerLayoutItem.findViewById(R.id.enter);
        enter.setOnClickListener(v -> {
            GameTextAnswerDialog dialog = new GameTextAnswerDialog();
            dialog.setCallback(textAnswer -> {
                showCorrectAnswerDialog();
                viewModel.pushAnswer(PushAnswerType.TEXT_INPUT, true, textAnswer, this::playSuccessSound);
            });
            dialog.show(getParentFragmentManager(), "input_dialog");
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Margins are given in pixels
        params.setMargins(0, 20, 0, 10);
        answerLayout.addView(answerLayoutItem, params);
    }

    /**
     * The capture view calls back into this fragment for its take, discard and submit buttons.
     */
    private void loadTakePhotoAnswers() {
        answerLayout.setVisibility(View.VISIBLE);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);
        answerLayout.setGravity(Gravity.TOP);
        takePhotoResultView = new PhotoTakeResultView(quizActivity, this);
        answerLayout.addView(takePhotoResultView);
    }

    @Override
    public void onTakePhotoBtnClick() {
        // The chosen photo comes back in onActivityResult under TAKE_PHOTO_REQUEST_CODE and is
        // handed to the view with setResult.
        startActivityForResult(new Intent(quizActivity, TakePhotoActivity.class), TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onDiscardPhotoBtnClick() {
        // Discarding returns the view to its empty state and clears the answer time the view model
        // has tracked, so the next photo is timed afresh.
        takePhotoResultView.setPhotoIsEmpty(true);
        viewModel.clearAnswerDuration();
    }

    @Override
    public void onSubmitPhotoBtnClick() {
        // Photo answers carry no text payload and always count as correct.
        viewModel.pushAnswer(PushAnswerType.PHOTO, true, null, this::playSuccessSound);

        showCorrectAnswerDialog();
    }

    private void loadTakeVideoAnswers() {
        answerLayout.setVisibility(View.VISIBLE);
        top_horizontal.setVisibility(View.GONE);
        bottom_horizontal.setVisibility(View.GONE);
        answerLayout.setGravity(Gravity.TOP);
        takeVideoResultView = new VideoTakeResultView(quizActivity, this);
        answerLayout.addView(takeVideoResultView);
    }

    @Override
    public void onTakeVideoBtnClick() {
        // When the recording finishes with RESULT_OK, onActivityResult asks the view to show the
        // video.
        startActivityForResult(new Intent(quizActivity, TakeVideoActivity.class), TAKE_VIDEO_REQUEST_CODE);
    }

    @Override
    public void onDiscardVideoBtnClick() {
        takeVideoResultView.setVideoIsEmpty(true);
        viewModel.clearAnswerDuration();
    }

    @Override
    public void onSubmitVideoBtnClick() {
        viewModel.pushAnswer(PushAnswerType.VIDEO, true, null, this::playSuccessSound);
        showCorrectAnswerDialog();
    }

    /**
     * Passes the expected QR value to the scanner as the correctAnswer extra. The scanner reports
     * back through the firstAnswerWasIncorrect extra in onActivityResult.
     */
    private void startCamera() {
        Intent intent = new Intent(quizActivity, QRscannerActivity.class);
        intent.putExtra("correctAnswer", questionData.getCorrectQrValue());

        startActivityForResult(intent, QR_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != MY_CAMERA_REQUEST_CODE) return;
        // An empty grantResults array, as when the request is cancelled, is handled like a denial
        // and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
        else Toast.makeText(quizActivity, R.string.error_no_permission_camera, Toast.LENGTH_LONG).show();
    }

    /**
     * Compares the tapped index with the correct option index. A correct answer is pushed as
     * "[index]", for example "[2]" when the third option is right, and opens the correct-answer
     * dialog. A wrong answer only counts a miss and plays the fail sound, so the player can tap
     * again, and each wrong tap adds another miss.
     */
    private void answerABCDHandler(int clicked_id, ImageView ansBackground, TextView ansText, int correctAnswer) {
        int answerColor;
        if (clicked_id == correctAnswer) {
            viewModel.pushAnswer(PushAnswerType.ABCD, true, "[" + correctAnswer + "]", null);
            onCorrectAnswer();
            // These colors are opaque ARGB values. SRC_IN replaces the background's visible pixels
            // with the color while keeping its shape.
            answerColor = 0xFF4FAE50;
        } else {
            onBadAnswer();
            answerColor = 0xFFFE1944;
        }
        ansBackground.setColorFilter(answerColor, PorterDuff.Mode.SRC_IN);
        // Photo options pass a null text view, so only their background is tinted.
        if (ansText != null) {
            ansText.setTextColor(answerColor);
        }
    }

    /**
     * Adds one to the activity's incorrect-answer count before playing the fail sound.
     */
    private void onBadAnswer() {
        quizActivity.incrementIncorrectAnswers();
        final MediaPlayer player = MediaPlayer.create(quizActivity, R.raw.fail);
        player.setVolume(90, 90);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each answer creates a new player, so it is released once its sound completes.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    private void onCorrectAnswer() {
        showCorrectAnswerDialog();
        playSuccessSound();
    }

    private void playSuccessSound() {
        final MediaPlayer player = MediaPlayer.create(quizActivity, R.raw.success);
        player.setVolume(90, 90);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // As with the fail sound, each call creates its own player and releases it when playback
        // completes.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult()");
        // Cancelled or failed results are ignored, so the question stays open for another try.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_VIDEO_REQUEST_CODE:
                    Timber.d("onActivityResult. takeVideo");
                    takeVideoResultView.showVideo();
                    break;
                case TAKE_PHOTO_REQUEST_CODE:
                    Uri path = data.getData();
                    Timber.d("onActivityResult. takePhoto. path = %s", path);
                    takePhotoResultView.setResult(path);
                    break;
                case TaskAnswerFragment.QR_REQUEST_CODE:
                    // A scanner run whose first scan was wrong still ends as a correct answer but
                    // adds one miss. The QR answer is pushed with an empty payload, and the
                    // correct-answer dialog is passed as the callback.
                    if (data != null && data.getBooleanExtra("firstAnswerWasIncorrect", false)) {
                        quizActivity.incrementIncorrectAnswers();
                    }
                    viewModel.pushAnswer(PushAnswerType.QR, true, "", this::showCorrectAnswerDialog);
                    break;
            }
        }
    }

    /**
     * The dialog shows this question's data; pressing OK advances the quiz, so each answer path
     * that calls this moves on only after confirmation.
     */
    protected void showCorrectAnswerDialog() {
        GameCorrectAnswerDialog dialog = GameCorrectAnswerDialog.newInstance(questionData);
        dialog.setOnOkClickListener(() -> quizActivity.goNext());
        dialog.show(quizActivity);
    }

    /**
     * Maps option indices 0 to 3 to the letters A to D; any other index gives an empty string, so
     * a fifth option would show no letter.
     */
    private String getLetter(int i) {
        String res = "";
        switch (i) {
            case 0:
                res = "A";
                break;
            case 1:
                res = "B";
                break;
            case 2:
                res = "C";
                break;
            case 3:
                res = "D";
                break;
        }
        return res;
    }
}
