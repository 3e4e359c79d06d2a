/*
 * Scans QR codes from the camera and acts on the text: in game mode, when the caller passed an
 * expected answer, it checks the scan and returns a result, otherwise it opens a POI or route
 * screen for this app's own codes, or an outside web address. The ZXingScannerView runs the camera
 * between onResume and onPause and hands each decoded text to handleResult, which picks a parser
 * by whether correctAnswer is set. A wrong game answer sets a flag that stays set for the rest of
 * this screen and is returned with the final success.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRscannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = QRscannerActivity.class.getSimpleName();

    private static final String TYPE_POI = "p";
    private static final String TYPE_ROUTE = "r";

    private ZXingScannerView mScannerView;
    private SQLiteDatabase db;
    /**
     * Non-null only when the caller sent a "correctAnswer" extra; that alone switches the screen
     * into game mode.
     */
    private String correctAnswer = null;
    /**
     * Once set to true by a wrong scan it is never reset, so a later correct scan still reports
     * that an earlier try failed.
     */
    private boolean firstAnswerWasIncorrect = false;

    @Override
    protected String tag() {return TAG;  }


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d(TAG, "onCreate()");
        db = DbHelper.getInstance(getApplicationContext()).getReadableDatabase();

        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);

        Intent callerIntent = getIntent();
        if (callerIntent != null) {
            // A missing extra leaves this null, so the screen runs in the normal tourism mode.
            correctAnswer = callerIntent.getStringExtra("correctAnswer");
            Log.d(TAG, String.valueOf(correctAnswer));
        }

        setTitle(getString(R.string.qr_title_qr_scanner));
        if (getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The request code 8 must match the one checked in onRequestPermissionsResult, which
        // starts the camera once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The handler is set again on every resume because the camera is restarted here after each
        // onPause stopped it.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mScannerView.stopCamera();
    }


    @Override
    protected boolean usesGPS() { return false; }


    @Override
    public void handleResult(Result rawResult) {
        Log.d(TAG, "handleResult() ");
        // Only the decoded text is used; format and other result data are ignored.
        handleInnerQRCode(rawResult.getText());
    }


    /**
     * Checks the scanned text against the expected game answer if one was given,
     * otherwise treats it as a POI/route code or a web address.
     */
    private void handleInnerQRCode(String fullQRcode){
        Log.d(TAG, "handleInnerQRCode(): " + fullQRcode);
        Log.d(TAG, "String from QR: " + fullQRcode);
        Log.d(TAG, "String from DB: " + correctAnswer);
            if(correctAnswer != null) {
                    parseScannedGameCode(fullQRcode);
            } else {
                    parseTourismOrOther(fullQRcode);
            }

    }

    private void parseTourismOrOther(String numbersStringFromQR) {
        Log.d(TAG, "parseTourismOrOther()");
        Pattern pattern = Pattern.compile("(" + getDomain() + ")/qr/(.)([0-9]+)");
        Matcher matcher  = pattern.matcher(numbersStringFromQR);
        String domain = null;
        String type = null;
        int id = -1;
        // find() matches anywhere in the text, so extra characters before or after the code do not
        // stop a match.
        boolean found = matcher.find();
        if(found){
            Log.d(TAG, "RASTAS bendras " + matcher.group());
            Log.d(TAG, "RASTAS 1 " + matcher.group(1));
            Log.d(TAG, "RASTAS 2 " + matcher.group(2));
            Log.d(TAG, "RASTAS 3 " + matcher.group(3));
            domain = matcher.group(1);
            type = matcher.group(2);
            id = Integer.valueOf(matcher.group(3));
            }
        // No match, or an id of 0 such as "/qr/p0", sends the text down the web address path
        // instead.
        if(domain == null || type == null || id <= 0){


            //check if first word is looking like a domain.
            Pattern patWordDig = Pattern.compile("^[a-zA-Z0-9-]+[.].*[.].*");
            Matcher matchWordDig = patWordDig.matcher(numbersStringFromQR);
            if(matchWordDig.find()){
                numbersStringFromQR = "https://" + numbersStringFromQR;

            }

            // starts with www.
            pattern = Pattern.compile("^www[.]");
            matcher = pattern.matcher(numbersStringFromQR);
            if(matcher.find()){
                numbersStringFromQR = "https://" + numbersStringFromQR;
            }

            // check if url is good
            if(URLUtil.isNetworkUrl(numbersStringFromQR)) {
                Log.d(TAG, "VALID URL");
                Intent dIntent = new Intent(Intent.ACTION_VIEW);
                dIntent.setData(Uri.parse(numbersStringFromQR));
                startActivity(dIntent);
            } else {
                Log.d(TAG, "Peace of crap");
                Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
            }
            // The scanner closes whether or not a browser was opened.
            finish();
        } else {
            Log.d(TAG, "Scanned URL is from this app, opening activity");
            // A type other than "p" or "r" is a bad code: toast and close, like other unusable scans.
            if(type.equals(TYPE_POI)){
                // No finish() here or for routes, so going back returns to the scanner.
                startActivity(PoisnewDetailActivity.newInstance(getApplicationContext(), id));

            } else if (type.equals(TYPE_ROUTE)){
                startActivity(RoutesnewActivity.newInstance(getApplicationContext(), "routeClick", id, -1));
            } else {
                Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    private void parseScannedGameCode(String scannedCode) {
        Log.d(TAG, "parseScannedGameCode()");
        String expectedIntentDataString = null;
        String stringForComparison = null;
        String urlToOpen = null;

        String domain = getDomain();
            if (domain != null && correctAnswer != null) {
                expectedIntentDataString = domain + "/" + correctAnswer;
                stringForComparison = expectedIntentDataString;
            }


            if (stringForComparison != null) {
                // Plain string equality, so case, a trailing slash or extra spaces all count as a
                // wrong answer.
                if (stringForComparison.equals(scannedCode)) {

                    Intent returnIntent = new Intent();
                    // The caller receives RESULT_OK together with whether any earlier scan on this
                    // screen was wrong.
                    returnIntent.putExtra("firstAnswerWasIncorrect", firstAnswerWasIncorrect);
                    setResult(RESULT_OK, returnIntent);
                    finish();

                } else {
                    firstAnswerWasIncorrect = true;
                    createNotCorrectDialog();
                }
            } else {
                if (correctAnswer == null) {
                    firstAnswerWasIncorrect = true;
                    createNotCorrectDialog();
                } else {
                    urlToOpen = scannedCode;

                    if (isValid(urlToOpen)) {
                        Intent dIntent = new Intent(Intent.ACTION_VIEW);
                        dIntent.setData(Uri.parse(urlToOpen));
                        startActivity(dIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.qr_bad_url, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }

    }

    private boolean isValid(String s){
        Log.d("SSDYSDGISD", s + " " + URLUtil.isValidUrl(s) + " " +Patterns.WEB_URL.matcher(s).matches() + " " + URLUtil.isNetworkUrl(s));
        // Only the full WEB_URL match decides; the other checks are just logged.
        return Patterns.WEB_URL.matcher(s).matches();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 8) {
            // An empty result array, as with a cancelled request, is treated as denied and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            } else {
                Toast.makeText(this, R.string.error_no_permission_camera, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    private void createNotCorrectDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose between scanning again and leaving.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.qr_wrong_qr);
        dialog.setMessage(R.string.qr_try_again);
        dialog.setPositiveButton(R.string.qr_try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resumes the preview so the scanner can deliver the next code to handleResult.
                mScannerView.resumeCameraPreview(QRscannerActivity.this);
            }
        });

        dialog.setNegativeButton(R.string.action_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.create().show();
    }


    private String getDomain(){
       // Base address shared by the tourism code pattern and the game answer check.
       return "https://qr-guide.example";
    }

}
