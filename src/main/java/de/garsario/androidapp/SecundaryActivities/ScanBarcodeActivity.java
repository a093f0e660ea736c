/*
 * Reads a barcode from the live camera preview. onCreate registers this activity for surface
 * events and asks for the camera permission if it is missing. startCamera needs both the surface
 * and the permission, so it is called from surfaceCreated and from the permission answer, and
 * whichever comes second opens the camera. Each preview frame goes to onPreviewFrame, which tries
 * ZXing on the frame as delivered and then on a copy turned 90 degrees. The first hit ends the
 * activity, and surfaceDestroyed releases the camera.
 */
package de.garsario.androidapp.SecundaryActivities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.garsario.androidapp.R;

/**
 * Aufgabe: Barcode (EAN) mit der Kamera lesen. Die Vorschaubilder (NV21) werden mit ZXing
 * ausgewertet; der erste gelesene Code geht mit setResult(CommonStatusCodes.SUCCESS) und dem Extra
 * "barcode" (Barcode, displayValue/rawValue = Code) an SearchActivity zurück.
 */
public class ScanBarcodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code matched in onRequestPermissionsResult, so only the answer to this camera
     * request starts the camera or ends the activity.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Non-null exactly while a camera is held: startCamera treats non-null as already open, and
     * stopCamera sets it back to null.
     */
    private Camera mCamera = null;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; startCamera does nothing while it is
     * null.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * One reader is shared by every frame; decode resets it after each attempt.
     */
    private MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Latches after the first decoded code, so frames that still arrive before the activity has
     * finished are skipped.
     */
    private boolean isFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.cameraPreview);
        surfaceView.getHolder().addCallback(this);

        // When the permission is missing, the surfaceCreated call to startCamera returns early and
        // the camera starts from onRequestPermissionsResult instead; when it is granted already,
        // surfaceCreated starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array (an interrupted request) is treated like a refusal: the
            // activity finishes without ever calling setResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCamera();
            else
                finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        stopCamera();
    }

    private void startCamera() {
        // Each of the three callers may run before another's precondition holds, so the call is
        // then a no-op and a later callback opens the camera.
        if (mCamera != null || mSurfaceHolder == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default mode
            // stays and the parameters are not written back.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // This turns only the on-screen preview to portrait; frames given to onPreviewFrame
            // keep the sensor's orientation, which is why that method also tries a rotated copy.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // Registered before startPreview so that every frame, from the first one, reaches
            // onPreviewFrame.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring is logged, and stopCamera releases whatever
            // was opened, leaving mCamera null so a later surfaceCreated can try again.
            Log.e("ScanBarcodeActivity", "startCamera: " + e.getMessage());
            stopCamera();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The callback is removed before the preview stops and the camera is released, so no
            // frame is delivered for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFound || data == null)
            return;

        // The size is read for every frame. With 1280x720, the first try decodes 1280 wide by 720
        // high, and the rotated copy is decoded 720 wide by 1280 high.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result == null) {
            // Hochformat: das Bild um 90 Grad gedreht nochmal lesen
            result = decode(rotate(data, size.width, size.height), size.height, size.width);
        }
        if (result == null)
            return;

        isFound = true;
        // The Barcode object only carries the text back through the intent; raw and display value
        // are the same decoded string.
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("barcode", barcode);
        setResult(CommonStatusCodes.SUCCESS, resultIntent);
        finish();
    }

    // Nur die Helligkeit (Y) der NV21-Daten wird gelesen
    private Result decode(byte[] data, int width, int height) {
        try {
            // Only the first width*height bytes are read, which in NV21 is the luminance plane, so
            // the chroma bytes after it are ignored. The crop covers the whole frame, and false
            // means no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // No hints are ever set on the reader, so decodeWithState tries ZXing's default set of
            // formats.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // A frame without a readable code throws, and null tells onPreviewFrame to try the
            // rotated copy or wait for the next frame.
            return null;
        } finally {
            // Reset in finally, so state from one attempt, failed or not, does not carry into the
            // next one.
            mReader.reset();
        }
    }

    // Y-Ebene um 90 Grad im Uhrzeigersinn drehen
    private byte[] rotate(byte[] data, int width, int height) {
        // Pixel (x, y) goes to row x, column height-1-y of an image that is height wide. With
        // width 4 and height 2, source (0,0) lands at index 1 and source (0,1) at index 0.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                rotated[x * height + height - y - 1] = data[x + y * width];
        return rotated;
    }
}
