/*
 * Serves as the shared base for camera screens: a subclass supplies the layout, the permissions to
 * request and the record and flash click actions, and this class wires up the common views, the
 * permissions, the camera and the orientation handling. onCreate inflates the layout and binds the
 * buttons. It then either sets up the camera at once or requests permissions, and
 * onRequestPermissionsResult calls setCamera once every permission is held. setCamera ties the
 * CameraView to the activity lifecycle, reveals the permission-dependent views and creates an
 * orientation listener that rotates the buttons; onResume and onPause enable and disable that
 * listener. The companion object builds the output paths for the photo and video results.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CameraFlashView
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.CameraErrorHandler
import java.io.File
import timber.log.Timber

abstract class BaseCameraActivity : AppCompatActivity() {

    /**
     * Views kept hidden until the camera permissions are held; assigned in onCreate right after
     * the layout is set.
     */
    private lateinit var permissionsDependentGroup: Group

    @get:LayoutRes
    abstract val layout: Int

    /**
     * Looked up lazily, so these must not be read before setContentView runs in onCreate.
     */
    protected val camera by lazy { findViewById<CameraView>(R.id.camera) }
    protected val recordBtn by lazy { findViewById<ImageView>(R.id.record_btn) }
    protected val root by lazy { findViewById<ConstraintLayout>(R.id.root) }
    /**
     * Assigned in initViews; setCamera relies on flashBtn already being set there.
     */
    protected lateinit var flashBtn: CameraFlashView
    protected lateinit var switchBtn: ImageView
    protected lateinit var backBtn: ImageView
    private val navigationBarBorder by lazy { findViewById<Guideline>(R.id.navigation_bar_border) }

    /**
     * Filled with the camera's supported flash modes each time the camera opens; null until then.
     */
    protected var flashModes: List<Flash>? = null
    private var orientationEventListener: OrientationEventListener? = null
    /**
     * Every entry must be granted before the camera is set up, and a single request asks for all
     * of them.
     */
    abstract val cameraPermissions: Array<String>

    abstract fun onRecordBtnClick()
    abstract fun onSwitchFlashBtnClick()

    /**
     * Only logs the camera view's scale and its new and old bounds on each layout change.
     */
    private val cameraOnLayoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom,
                                                                             oldLeft, oldTop, oldRight, oldBottom ->
        Timber.d("scale = ${v.scaleX}. new {left = $left, right = $right, top = $top, bottom = $bottom}. " +
                "old {left = $oldLeft, right = $oldRight, top = $oldTop, bottom = $oldBottom}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate")
        setContentView(layout)
        permissionsDependentGroup = findViewById(R.id.permissions_dependent_group)
        // Hidden first so the camera controls stay off screen until the permissions are confirmed.
        permissionsDependentGroup.visibility = View.GONE
        // Must run before setCamera, which reads the lateinit flashBtn in checkFlashBtnVisibility.
        initViews()
        // Without the permissions, the camera is set up later from onRequestPermissionsResult.
        if (isCameraPermissionGranted()) setCamera()
        else requestCameraPermissions(PHOTO_PERMISSIONS_REQUEST_CODE)
    }

    private fun initViews() {
        recordBtn.setOnClickListener {
            onRecordBtnClick()
        }
        flashBtn = findViewById<CameraFlashView>(R.id.flash_btn).apply {
            // Starts hidden; checkFlashBtnVisibility shows it only while the back camera is
            // active.
            visibility = View.GONE
            setOnClickListener {
                onSwitchFlashBtnClick()
            }
        }
        switchBtn = findViewById<ImageView>(R.id.switch_camera_btn).apply {
            setOnClickListener {
                onSwitchCameraBtnClick()
            }
        }
        backBtn = findViewById<ImageView>(R.id.back_btn).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    /**
     * Moves the navigation bar guideline so that its end sits at the bottom system inset. The
     * root's constraints are cloned, the guideline end is set to that height and the set is
     * applied back. The insets are returned unconsumed, so other views still receive them. For
     * example, a 48 px inset puts the guideline 48 px above the bottom of the root.
     */
    private fun applyScreenInsets() {
        Timber.d("applyScreenInsets")
        window?.decorView?.setOnApplyWindowInsetsListener { view, insets ->
            val navigationBarHeight = insets.systemWindowInsetBottom
            Timber.d("setScreenInsets. navigationBarHeight = $navigationBarHeight")
            val set = ConstraintSet().apply { clone(root) }
            set.setGuidelineEnd(navigationBarBorder.id, navigationBarHeight)
            set.applyTo(root)
            insets
        }
    }

    protected open fun setCamera() {
        camera.apply {
            // Lets the CameraView open and close the camera along with this activity's lifecycle.
            setLifecycleOwner(this@BaseCameraActivity)
            addOnLayoutChangeListener(cameraOnLayoutChangeListener)
            addCameraListener(object : CameraListener() {
                override fun onCameraOpened(options: CameraOptions) {
                    super.onCameraOpened(options)
                    Timber.d("onCameraOpened")
                    // Supported flash modes are known only after the camera has opened.
                    checkFlashIfAvailable(options.supportedFlash)
                    logCameraParams(this@apply)
                }

                override fun onCameraError(exception: CameraException) {
                    // Camera errors are passed to CameraErrorHandler rather than handled here.
                    CameraErrorHandler(this@BaseCameraActivity).handle(exception)
                }
            })
        }

        permissionsDependentGroup.visibility = View.VISIBLE

        checkFlashBtnVisibility()
        // The listener is only created here; it receives events once onResume enables it.
        startListenOrientation()
    }

    private fun startListenOrientation() {
        Timber.d("startListenOrientation")
        // Maps the sensor angle to a button rotation: 45..144 gives -90, 230..299 gives 90, and
        // every other value gives 0, including upside down and the -1 reported when the
        // orientation is unknown. For example, 100 falls in 45..144, which sets rotationDegree to
        // 90 and so degree to -90, a quarter turn counterclockwise.
        orientationEventListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                val isRotationDegree: Boolean
                val rotationDegree: Int
                when (orientation) {
                    in 0..44 -> { // Vartotojo ekranas vertikalioj pozicijoj
                        isRotationDegree = false
                        rotationDegree = 0
                    }
                    in 45..144 -> { // Vartotojo ekranas yra ant šono, ir šono kampas yra siauresnis stačiojo kampo
                        isRotationDegree = true
                        rotationDegree = 90
                    }
                    in 145..229 -> { // Vartotojo ekranas yra virsu apačia pozicijoj
                        isRotationDegree = false
                        rotationDegree = 0 // vartotojo ekranas yra virsu apačia -> ignoruojam
                    }
                    in 230..299 -> { // Vartotojo ekranas yra ant šono, o šono kampas yra didesnis stačiojo kampo
                        isRotationDegree = true
                        rotationDegree = 270
                    }
                    in 300..360 -> { // Vartotojo ekranas vertikalioj pozicijoj
                        isRotationDegree = false
                        rotationDegree = 0 // Vartotojo ekranas yra vertikalioj pozicijoj -> ignoruojam
                    }
                    else -> {
                        isRotationDegree = false
                        rotationDegree = 0
                    }
                }

                val degree = if (isRotationDegree) {
                    if (rotationDegree == 90) -90f else 90f
                } else {
                    0f
                }

                // Animations start only when the target angle changes, not on every sensor event.
                if (lastHandledDegree != degree) {
                    lastHandledDegree = degree
                    checkIfNeedToRotateButtons(degree)
                }
            }
        }
    }

    /**
     * Starts at -1, a value the listener never produces, so the first reading always triggers a
     * rotation.
     */
    protected var lastHandledDegree: Float = -1f

    private fun checkFlashIfAvailable(supportedFlash: Collection<Flash>) {
        flashModes = supportedFlash.toList()
    }

    private fun logCameraParams(cameraView: CameraView) {
        Timber.d("snapshot max size: ${cameraView.snapshotMaxWidth}x${cameraView.snapshotMaxHeight}\n")
        Timber.d("snapshotSize = ${cameraView.snapshotSize}")
        Timber.d("layoutParams = ${cameraView.layoutParams.width}x${cameraView.layoutParams.height}")
    }

    private fun onSwitchCameraBtnClick() {
        camera.toggleFacing()
        checkFlashBtnVisibility()
    }

    protected fun checkFlashBtnVisibility() {
        // The front camera is treated as having no flash. The mode is forced to OFF on both the
        // button and the camera before the button is hidden, so a back camera flash setting does
        // not carry over.
        flashBtn.visibility = if (camera.facing == Facing.FRONT) {
            flashBtn.setMode(Flash.OFF)
            camera.flash = Flash.OFF
            View.GONE
        } else View.VISIBLE
    }

    /**
     * Subclasses may override this to rotate more views; each view animates to the absolute angle
     * over 200 ms.
     */
    protected open fun checkIfNeedToRotateButtons(degree: Float) {
        backBtn.animate().rotation(degree).setDuration(200).start()
        flashBtn.animate().rotation(degree).setDuration(200).start()
        switchBtn.animate().rotation(degree).setDuration(200).start()
    }

    override fun onResume() {
        super.onResume()
        orientationEventListener?.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationEventListener?.disable()
    }

    //region permissions
    private fun requestCameraPermissions(requestCode: Int) {
        Timber.d("requestCameraPermissions")
        ActivityCompat.requestPermissions(this, cameraPermissions, requestCode)
    }

    private fun isCameraPermissionGranted(): Boolean {
        // True only if every requested permission is granted; an empty array would also give true.
        return cameraPermissions.all { permission -> ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both the photo and the video request codes are handled. The outcome comes from
        // re-checking the permissions, not from reading grantResults.
        if (requestCode == PHOTO_PERMISSIONS_REQUEST_CODE || requestCode == VIDEO_PERMISSIONS_REQUEST_CODE) {
            Timber.d("onRequestPermissionsResult")
            if (isCameraPermissionGranted()) setCamera() else showSnackbarPermissionsFailed(requestCode)
        }
    }

    private fun showSnackbarPermissionsFailed(requestCode: Int) {
        // The snackbar stays until it is dismissed, and its action repeats the request with the
        // same code.
        Snackbar.make(this, root, "Camera permissions not granted by the user.", Snackbar.LENGTH_INDEFINITE).setAction("Try again") { requestCameraPermissions(requestCode) }.show()
    }
    //endregion

    companion object {

        private const val VIDEO_PERMISSIONS_REQUEST_CODE = 11
        private const val VIDEO_FILE_NAME = "video_result.mp4"
        private const val PHOTO_PERMISSIONS_REQUEST_CODE = 10
        private const val PHOTO_FILE_NAME = "photo_result.jpg"

        /**
         * Recomputed on each access. On API levels above KITKAT_WATCH it uses a folder named after
         * the app inside the first external media directory and creates that folder if needed. If
         * there is no such directory, or the folder still does not exist, it falls back to the
         * internal filesDir.
         */
        private val fileDirectory: File
            get() {
                var filesDir: File? = null
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    val filesDirs = App.getInstance().externalMediaDirs
                    val firstDir = filesDirs.firstOrNull()
                    if (firstDir != null) {
                        filesDir = File(firstDir, App.getAppContext().getString(R.string.app_name))
                        filesDir.mkdirs()
                    }
                }
                if (filesDir == null || !filesDir.exists()) filesDir = App.getAppContext().filesDir
                return filesDir
            }

        /**
         * Each read builds a new File from fileDirectory, so the directory lookup and mkdirs run
         * again.
         */
        val videoResultFilePath: File
            get() = File(fileDirectory, VIDEO_FILE_NAME)

        val photoResultFilePath: File
            get() = File(fileDirectory, PHOTO_FILE_NAME)
    }
}
