/*
 * Shows a promotion image full screen, in a zoomable TouchImageView over a translucent theme with
 * no title. onCreate starts loading the high560-quality image for the given ResponsAllClass
 * through Picasso. After a 1.5-second delay, it sets a 1.5x zoom and makes the close icon dismiss
 * the dialog.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.TouchImageView;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.R;

import java.util.List;

public class PromotionDialogFullScreen extends Dialog implements android.view.View.OnClickListener {

    public Activity mActivity;
    public Dialog d;
    public Button yes, no;
    private ResponsAllClass mObj;
    private TouchImageView mImageView = null;
    private Picasso mPicasso;

    public PromotionDialogFullScreen(Activity a, ResponsAllClass obj, Picasso picasso) {
        // The translucent full-screen theme lets the activity show behind the image.
        super(a,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mActivity = a;
        this.mObj = obj;
        this.mPicasso = picasso;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.promotion_dialog_full_screen);
        mImageView = (TouchImageView) findViewById(R.id.promotionImgZoom);
        // Loaded with the shared Picasso.get() instance. The load is asynchronous, so the image
        // may appear after onCreate returns.
        Picasso.get().load(Helper.GetPicPath(mObj, AppEnum.PicQuality.high560)).into(mImageView);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InitializeUI(savedInstanceState);
            }
        };
        // Posted to a Handler on the thread running onCreate, which is the main thread, so
        // InitializeUI runs on the UI thread. Until it runs, the close icon has no click listener.
        handler.postDelayed(r, 1500);
    }

    private void InitializeUI(Bundle savedInstanceState){
        // The 1.5x zoom is set together with the close listener, 1500 ms after onCreate.
        mImageView.setZoom(1.5f);
        ImageView mImgCloseDialog = (ImageView) findViewById(R.id.imgCloseDialog);
        mImgCloseDialog.setClickable(true);
        mImgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // yes finishes the hosting activity. Every branch, default included, ends in the dismiss
        // below.
        switch (v.getId()) {
            case R.id.btn_yes:
                mActivity.finish();
                break;
            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Empty overrides, so pointer capture changes and keyboard shortcut requests cause no action.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

}
