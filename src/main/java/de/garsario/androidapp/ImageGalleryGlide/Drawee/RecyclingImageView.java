/*
 * Shows one gallery page as a zoomable, pannable image inside an ImageViewPager, and draws the
 * page's media frames and saved customer ovals over it. A single touch listener first feeds every
 * event to a ScaleGestureDetector (pinch zoom) and a GestureDetector (double-tap zoom toggle),
 * then handles drag, tap and long press itself. All of these share the image matrix, the
 * cumulative scale mSaveScale and the touch mode. A tap inside a frame while unzoomed schedules
 * mUpdateTimeTask, which fetches promotion data and opens PromotionDialogV2. A long press on a
 * page without frames marks a point that onDraw outlines and offers to save to the shopping list.
 * setParameter supplies the pager, page index and data objects that drawing, hit-testing and
 * promotion lookups read.
 */
package de.garsario.androidapp.ImageGalleryGlide.Drawee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import de.garsario.androidapp.DialogViews.PromotionDialogV2;
import de.garsario.androidapp.HTTPS.HTTPSHelper;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.CustomViewPager.ImageViewPager;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Gallery.ImageViewerObj;
import de.garsario.androidapp.Model.Gallery.RecyclingImageViewObj;
import de.garsario.androidapp.Model.MediaFrame;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.SmallPrice;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.R;
import de.garsario.androidapp.User.User;

import java.util.ArrayList;

public class RecyclingImageView extends AppCompatImageView {

    /**
     * Zero-based page index of this view; frame and oval lists are looked up with mPosition + 1,
     * and ClickIsInFrames compares that same value with MediaFrame.Page.
     */
    private int mPosition = -1;
    /**
     * When it is -1 or less, ovals always come from this view's own page; otherwise framesDraw
     * reads ovals for this page number while the pager's current item + 1 equals it.
     */
    private int mStartDataPage = -1;  //positon im viewpager ab wo die Daten angezeigt werden sollen
    private ImageViewPager mPager;
    /**
     * Frame list handed in by setParameter; ClickIsInFrames passes it to
     * GalleryHelper.addCurentFramelist with page 1 when the helper reports zero frames.
     */
    private ArrayList<MediaFrame> mCurentFramelist = null;

    /*Matrix zoomming*/
    public int mode = 0;
    /*Images Timeoutpage from HomePage*/
    private boolean isOldImage = true;
    /*ICallBackAll*/
    private ICallBackAll<RecyclingImageView> mICallBackAll;

    /**
     * Single transform for the drawable; fitting, panning, pinching and double-tap zoom all change
     * it in place, and each touch event ends by handing it to setImageMatrix.
     */
    private Matrix matrix;
    // Touch modes
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    // Tolerance in pixels up to which a touch counts as a click
    private static final int CLICK = 8;
    // Delay in ms before the promotion dialog is requested
    private static final int WAITTIME = 500;
    /**
     * last is the previous pointer position, so each move pans by the distance since the last
     * event; start is the ACTION_DOWN position, used at ACTION_UP to decide whether the touch was
     * a tap.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();
    /**
     * Bounds for mSaveScale during pinch; a double tap at minScale multiplies the scale by
     * maxScale, and setMaxZoom replaces maxScale.
     */
    private float minScale = 1f;
    private float maxScale = 2f;
    /**
     * The nine matrix values; index 2 is MTRANS_X and 5 is MTRANS_Y. ClickIsInFrames and
     * ResizeFrame read these cached values, so they depend on the latest getValues call (each
     * touch event and each framesDraw refresh it).
     */
    private float[] mFloatArray;
    private int oldMeasuredWidth, oldMeasuredHeight;
    /**
     * Zoom relative to the fitted view: 1 means the image is fitted. Taps open promotions, long
     * presses mark points and ovals are drawn only while it is exactly 1.
     */
    private float mSaveScale = 1f;
    /**
     * Set by a long-press ACTION_UP and consumed by the next onDraw; every touch event clears it
     * first, so only the event that sets it survives until that draw.
     */
    private boolean mDrawCustomerCircle = false;

    /**
     * On-screen size of the fitted image in view pixels, the base that mSaveScale multiplies when
     * clamping panning.
     */
    protected float origWidth, origHeight;
    /**
     * right and bottom are derived pan extents at the current scale, recomputed whenever
     * mSaveScale changes; bmWidth and bmHeight hold the drawable's intrinsic size from the last
     * fit.
     */
    private float right, bottom, bmWidth, bmHeight;
    private int mViewWidth, mViewHeight;
    /**
     * Half of the empty margin on each axis when the image is fitted and centred; for example a
     * 1000x1000 drawable in a 1080x1920 view gives 0 horizontally and 420 vertically.
     */
    private float redundantXSpace, redundantYSpace;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureListener;
    private Context context;
    private boolean DebugBackground = false;
    private int mTolerancePixel = 6;
    private boolean isImageReload = false;
    /**
     * Reference to this view for use inside the anonymous Runnable mUpdateTimeTask.
     */
    private RecyclingImageView mRecyclingImageView = this;
    private ImageViewerObj mImageViewerObj;
    private RecyclingImageViewObj mRecyclingImageViewObj;
    private int isNewPage = -1;
    /**
     * Both constructors run sharedConstructing, so detectors, matrix and touch handling are ready
     * whichever constructor inflation uses.
     */
    public RecyclingImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
    }

    private Activity mActivity;

    /**
     * Must run before the view is drawn or touched: framesDraw calls mPager and hit-testing reads
     * mImageViewerObj, and without them those steps throw and are only logged. On the first page
     * it also shows two hint toasts.
     */
    public void setParameter(Activity mActivity, int pPosition, ImageViewPager pPager, ImageViewerObj mImageViewerObj, RecyclingImageViewObj pRecyclingImageViewObj, ArrayList<MediaFrame> pCurentFramelist, int pStartDataPage) {
        mPosition = pPosition;
        mStartDataPage = pStartDataPage;
        mPager = pPager;
        // The Activity is kept separately from the constructor context because error logging,
        // toasts, dialogs and GalleryHelper calls all take mActivity.
        this.mActivity = mActivity; //damit man AppEnum mit BacktoHomepage vernünftig nutzen kann und als dem Popup bezug nehmen kann

        // Only for page 0: the hint pair depends on whether page 1 (pPosition + 1) has any frames,
        // and each second toast is posted 1500 ms later so it follows the first.
        if (pPosition == 0) {
            if (GalleryHelper.getCurentFrameList(pPosition + 1).size() > 0) {
                Toast.makeText(mActivity, context.getResources().getText(R.string.gallery_oppen_promotion_info), Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, context.getResources().getText(R.string.gallery_oppen_promotion_info2), Toast.LENGTH_SHORT).show();
                    }
                }, 1500);

            } else {
                Toast.makeText(mActivity, context.getResources().getText(R.string.gallery_prospect_info_2), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity, context.getResources().getText(R.string.gallery_prospect_info), Toast.LENGTH_SHORT).show();
                    }
                }, 1500);
            }
        }
        this.mImageViewerObj = mImageViewerObj;
        this.mRecyclingImageViewObj = pRecyclingImageViewObj;
        mCurentFramelist = pCurentFramelist;
    }

    /**
     * Runs once per instance, before setParameter, so the listener it installs reads mPager,
     * mActivity and the data objects only when events arrive later.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureListener = new GestureDetector(context, new GestureListener());
        matrix = new Matrix();
        mFloatArray = new float[9];
        // ScaleType.MATRIX makes ImageView render with the matrix given to setImageMatrix; with
        // any other scale type the zoom and pan transforms would be ignored.
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        try {
            this.setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // Both detectors see every event before the switch
                                            // below. onScaleBegin can set mode to ZOOM, and
                                            // onDoubleTap fires on the second tap's down and sets
                                            // mDoubleTapped, so both states are known by the time
                                            // ACTION_UP decides what a tap means.
                                            mScaleDetector.onTouchEvent(event);
                                            mGestureListener.onTouchEvent(event);
                                            // Refreshes mFloatArray so ClickIsInFrames, called
                                            // later in this event, sees the current translation.
                                            matrix.getValues(mFloatArray);
                                            float transX = mFloatArray[Matrix.MTRANS_X];
                                            float transY = mFloatArray[Matrix.MTRANS_Y];
                                            mDrawCustomerCircle = false;
                                            PointF curr = new PointF(event.getX(), event.getY());
                                            int xDTif, yDiff;
                                            switch (event.getAction()) {
                                                // Arms mLongPressed for the system long-press
                                                // timeout; ACTION_UP removes it, so isLongPressed
                                                // only becomes true when the finger stays down that
                                                // long and the mode is still DRAG.
                                                case MotionEvent.ACTION_DOWN:
                                                    isLongPressed = false;
                                                    handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                                                    last.set(curr);
                                                    start.set(last);
                                                    mode = DRAG;
                                                    break;
                                                case MotionEvent.ACTION_MOVE:
                                                    // getFixDragTrans zeroes the delta on any axis where
                                                    // the scaled image fits in the view, so a fitted
                                                    // 1080-wide image in a 1080-wide view cannot pan
                                                    // sideways. fixTrans then clamps the result to the
                                                    // image edges.
                                                    if (mode == DRAG) {
                                                        float deltaX = curr.x - last.x;
                                                        float deltaY = curr.y - last.y;
                                                        float fixTransX = getFixDragTrans(deltaX, mViewWidth, origWidth * mSaveScale);
                                                        float fixTransY = getFixDragTrans(deltaY, mViewHeight, origHeight * mSaveScale);
                                                        matrix.postTranslate(fixTransX, fixTransY);
                                                        fixTrans();
                                                        last.set(curr.x, curr.y);
                                                    }
                                                    break;

                                                case MotionEvent.ACTION_UP:
                                                    // Cancels a pending long press and stores the lift
                                                    // position that ClickIsInFrames hit-tests.
                                                    handler.removeCallbacks(mLongPressed);
                                                    mCurrentPoint = new Point((int) event.getX(), (int) event.getY());
                                                    if (mode == ZOOM && isOldImage) {
                                                        isOldImage = false;
                                                    }
                                                    mode = NONE;
                                                    // A touch counts as a tap when it moved less than
                                                    // CLICK (8) pixels on both axes from the down point:
                                                    // down at (100,100) and up at (105,97) give 5 and 3,
                                                    // so it is a tap.
                                                    xDTif = (int) Math.abs(curr.x - start.x);
                                                    yDiff = (int) Math.abs(curr.y - start.y);
                                                    if (xDTif < CLICK && yDiff < CLICK) {
                                                        performClick(); //stellt sicher das die Tasterei auch funktioniert(Bei Doppelclick)
                                                        // A plain tap on the unzoomed image restarts the
                                                        // WAITTIME (500 ms) timer for the promotion dialog
                                                        // when it hits a frame. The delay gives a following
                                                        // double tap time to cancel it in onDoubleTap.
                                                        if (mSaveScale == 1 && !isLongPressed && !mDoubleTapped) {  //wenn das Bild nicht gezoomt ist, dann springe in richtige Ansicht

                                                            if (ClickIsInFrames()) {
                                                                mHandler.removeCallbacks(mUpdateTimeTask);//Stop the Promotion dialog
                                                                mHandler.postDelayed(mUpdateTimeTask, WAITTIME);//start the Promotion dialog
                                                            }
                                                        } else if (isLongPressed) {
                                                            if (GalleryHelper.getCurentFrameList(mPosition + 1).size() == 0) {

                                                                try {
                                                                    if (mSaveScale == 1) {
                                                                        CustomerX = curr.x;
                                                                        CustomerY = curr.y;
                                                                        mDrawCustomerCircle = true;
                                                                        invalidate();

                                                                    }
                                                                } catch (Exception ex) {
                                                                    Log.e("RecyclingImageView", "sharedConstructing(): " + ex.getMessage());
                                                                }
                                                            } else isLongPressed = false;
                                                        }
                                                    }

                                                    // Repeats the long-press marking outside the tap
                                                    // check, so a long press that drifted beyond the
                                                    // click tolerance still marks its lift point.
                                                    if (isLongPressed) {
                                                        if (GalleryHelper.getCurentFrameList(mPosition + 1).size() == 0) {
                                                            try {
                                                                if (mSaveScale == 1) {
                                                                    CustomerX = curr.x;
                                                                    CustomerY = curr.y;
                                                                    mDrawCustomerCircle = true;
                                                                    invalidate();

                                                                }
                                                            } catch (Exception ex) {
                                                                Log.e("RecyclingImageView", "sharedConstructing(): " + ex.getMessage());
                                                            }
                                                        } else isLongPressed = false;
                                                    }

                                                    // mLastPoint takes the lift position only while it
                                                    // is still at (0,0), which in practice means the
                                                    // first lift.
                                                    if (mLastPoint.x == 0 && mLastPoint.y == 0) {
                                                        mLastPoint.set(event.getX(), event.getY());
                                                    }
                                                    // Cleared after every lift so the double-tap guard
                                                    // only affects the up of the double tap itself.
                                                    mDoubleTapped = false;
                                                    break;
                                                case MotionEvent.ACTION_POINTER_UP:
                                                    mode = NONE;
                                                    break;
                                            }
                                            // Every event, handled or not, reapplies the matrix
                                            // and redraws, and returning true keeps the whole
                                            // gesture sequence coming to this listener.
                                            setImageMatrix(matrix);
                                            invalidate();
                                            return true; // indicate event was handled
                                        }
                                    }
            );
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/sharedConstructing", mActivity);
        }
    }

    /**
     * Performs boundary checking and fixes the image matrix if it
     * is out of bounds.
     */
    void fixTrans() {
        try {
            // Reads the current translation and moves it back inside the range getFixTrans allows
            // on each axis. SetSwipe then enables or disables paging depending on whether the
            // image is zoomed.
            matrix.getValues(mFloatArray);
            float transX = mFloatArray[Matrix.MTRANS_X];
            float transY = mFloatArray[Matrix.MTRANS_Y];

            float fixTransX = getFixTrans(transX, mViewWidth, origWidth * mSaveScale);
            float fixTransY = getFixTrans(transY, mViewHeight, origHeight * mSaveScale);

            if (fixTransX != 0 || fixTransY != 0)
                matrix.postTranslate(fixTransX, fixTransY);
            SetSwipe();
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/fixTrans", mActivity);
        }
    }

    /**
     * Records the measured view size and, while unzoomed, fits and centres the drawable. This is
     * also where bmWidth, bmHeight, origWidth, origHeight and the redundant spaces are first set
     * for the zoom code.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        //Rescales image on rotation
        try {
            // A zero width or height means there is nothing to fit yet, so the matrix is left as
            // it is.
            if (oldMeasuredHeight == mViewWidth && oldMeasuredHeight == mViewHeight
                    || mViewWidth == 0 || mViewHeight == 0)
                return;

            oldMeasuredHeight = mViewHeight;
            oldMeasuredWidth = mViewWidth;
            // The fit runs only at scale 1, so a re-measure while zoomed keeps the current zoom
            // and only clamps it through fixTrans.
            if (mSaveScale == 1) {
                //Fit to screen.
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                    return;
                bmWidth = drawable.getIntrinsicWidth();
                bmHeight = drawable.getIntrinsicHeight();

                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
                // Uniform fit: with a 1080x1920 view and a 1000x1000 drawable, scaleX is 1.08 and
                // scaleY 1.92, so 1.08 is used. The image becomes 1080x1080, leaving 840 px
                // vertically, or 420 at top and bottom.
                float scaleX = (float) mViewWidth / bmWidth;
                float scaleY = (float) mViewHeight / bmHeight;
                float scale = Math.min(scaleX, scaleY);
                matrix.setScale(scale, scale);
                // Center the image
                redundantYSpace = (float) mViewHeight - (scale * (float) bmHeight);
                redundantXSpace = (float) mViewWidth - (scale * (float) bmWidth);
                redundantYSpace /= (float) 2;
                redundantXSpace /= (float) 2;

                matrix.postTranslate(redundantXSpace, redundantYSpace);

                // origWidth and origHeight become the fitted on-screen size, 1080x1080 in that
                // example. At scale 1, right is 0 and bottom is 1920 - 1920 - 840 = -840.
                origWidth = mViewWidth - 2 * redundantXSpace;
                origHeight = mViewHeight - 2 * redundantYSpace;
                right = (mViewWidth * mSaveScale - mViewWidth - (2 * redundantXSpace * mSaveScale));
                bottom = mViewHeight * mSaveScale - mViewHeight - (2 * redundantYSpace * mSaveScale);
                setImageMatrix(matrix);
            }
            fixTrans();
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/onMeasure", mActivity);
        }
    }

    private Canvas canvas;

    /**
     * Drawing order is image first, then frame overlays and saved ovals, then a pending long-press
     * oval. The canvas is stored because ovalCustomerDraw draws on the field, not on its
     * parameter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        super.onDraw(canvas);
        framesDraw(canvas);
        try {
            // The flag is cleared before the dialog is shown, so later redraws neither repeat the
            // dialog nor keep the unsaved oval.
            if (mDrawCustomerCircle) {
                mDrawCustomerCircle = false;
                ovalCustomerDraw(CustomerX, CustomerY, canvas);

                try {
                    String aActionName = "Reseller:" + mRecyclingImageViewObj.mResellerName;
                    PiwikClass.Screen(mActivity.getApplication(), "Neue Einkauf.-Funk.", aActionName);
                } catch (Exception ex) {
                    Helper.errorLogging(ex, "RecyclingImageView/onDraw", mActivity);
                }

                // Asks the user for a product name for the marked point. An empty answer only
                // redraws, which drops the oval; a name is tracked, saved through GalleryHelper
                // for page mPosition + 1, and, if saving succeeded and a dashboard exists, added
                // to its shopping list.
                GalleryHelper.showSaveCustomerDataAlert(mRecyclingImageViewObj.mResellerName, mActivity, new ICallBackAll<String>() {
                    @Override
                    public void callback(String value) {
                        if (!Helper.StringIsNullOrEmpty(value)) {
                            try {
                                PiwikClass.Screen(mActivity.getApplication(), "Neue Einkauf.-Funk. Produkt", value);
                            } catch (Exception ex) {
                                Helper.errorLogging(ex, "RecyclingImageView/onDraw", mActivity);
                            }

                            try {
                                if (GalleryHelper.saveLocalOvalData(CustomerX, CustomerY, mRecyclingImageViewObj, mPosition + 1, value, GalleryHelper.imageUrls300[mPosition], mActivity)) {
                                    if (GalleryHelper.mAppDashboard != null) {
                                        // The item key is the two coordinates concatenated as
                                        // text, so a mark at (120.0, 340.5) gives "120.0340.5".
                                        GalleryHelper.mAppDashboard.addCustomerProductToShoppingList(mRecyclingImageViewObj, mPosition + 1, value, GalleryHelper.imageUrls300[mPosition], CustomerX + "" + CustomerY);
                                        GalleryHelper.mAppDashboard.updateIconShoppingList();
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("RecyclingImageView", "onDraw(): " + ex.getMessage());
                            }
                        } else {
                            invalidate();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/onDraw", mActivity);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }


    //region Fahnenzeichnen
    public void framesDraw(Canvas canvas) {
        try {
            // Refreshes the cached matrix values each draw; ResizeFrame below and later tap
            // hit-tests depend on them.
            matrix.getValues(mFloatArray);
            setImageMatrix(matrix);
            // Seal icons are a tenth of the shorter view side, so a 1080x1920 view gives 108 px
            // before drawRectangle clamps them per frame.
            if (mViewWidth < mViewHeight)
                sealSize = mViewWidth / 10;
            else
                sealSize = mViewHeight / 10;

            ArrayList<MediaFrame> myFrameList = GalleryHelper.getCurentFrameList(mPosition + 1);
            if (myFrameList != null && myFrameList.size() > 0) {
                float mScalingfactor = GetScalingFactor();
                Rect aResize;
                // The frame matching mCurrentFrame by X and Y gets a green outline and a
                // translucent fill (alpha 90). For every other frame background is false, so only
                // its icons are drawn.
                for (MediaFrame aFrame : myFrameList) {
                    if (mCurrentFrame != null && aFrame.X == mCurrentFrame.X && aFrame.Y == mCurrentFrame.Y) {
                        setFarmeMarking(3, Color.GREEN, 90);
                        DebugBackground = true;
                    } else {
                        DebugBackground = false;
                        setFarmeMarking(3, Color.BLACK, 0);
                    }
                    aResize = ResizeFrame(mScalingfactor, aFrame);
                    drawRectangle(aResize, aFrame, canvas, DebugBackground, true);
                }
            }
            int mCurrentPage = mPager.getCurrentItem();
            ArrayList<MediaFrame> myOvalFrameList;
            // Oval source: with no start page they come from this page. Otherwise, for example
            // with mStartDataPage 3 and the pager on item 2, 2 + 1 equals 3 and page 3's ovals are
            // used; on other items it is this page.
            if (mStartDataPage <= -1) {
                myOvalFrameList = GalleryHelper.getCurentOvalFrameList(mPosition + 1, mActivity);
            } else {
                if ((mPager.getCurrentItem() + 1) == mStartDataPage) {
                    myOvalFrameList = GalleryHelper.getCurentOvalFrameList(mStartDataPage, mActivity);
                } else {
                    myOvalFrameList = GalleryHelper.getCurentOvalFrameList(mPosition + 1, mActivity);
                }
            }

            // Ovals are skipped while pinching or zoomed, because their coordinates were recorded
            // as view pixels at scale 1 and would not line up with a transformed image.
            if (mode == ZOOM || mSaveScale != 1);
            else if (myOvalFrameList != null && myOvalFrameList.size() > 0) {
                for (MediaFrame aFrame : myOvalFrameList) {
                    ovalCustomerDraw(aFrame.CustomerX, aFrame.CustomerY, canvas);
                }
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/framesDraw", mActivity);
        }
    }

    @Override
    public void setImageDrawable(Drawable pDrawable) {

        // The drawable is installed first; notifyDrawable is then called for the new drawable and
        // for whatever getDrawable returns afterwards, with any error only logged.
        super.setImageDrawable(pDrawable);
        try {
            if (pDrawable != null) {
                notifyDrawable(pDrawable, true);
            }
            Drawable oldDrawable = getDrawable();
            if (oldDrawable != null) {
                notifyDrawable(oldDrawable, false);
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/setImageDrawable", mActivity);
        }
    }

    /**
     * Recurses through the layers of a LayerDrawable, including nested ones at any depth. A
     * drawable of any other type ends the recursion without further action, and exceptions are
     * swallowed.
     */
    private static void notifyDrawable(Drawable pDrawable, final boolean pIsDisplayed) {
        try {
            if (pDrawable instanceof LayerDrawable) {
                // support nested Drawables
                LayerDrawable lD = (LayerDrawable) pDrawable;
                int aCount = lD.getNumberOfLayers();
                for (int i = 0; i < aCount; i++) {
                    notifyDrawable(lD.getDrawable(i), pIsDisplayed);
                }
            }
        } catch (Exception ex) {
        }
    }
    //endregion

    //region Click Ereignissen
    private boolean isLongPressed = false;
    private boolean mDoubleTapped = false;
    private Point mCurrentPoint;

    /**
     * Hit-tests mCurrentPoint against this page's frames and sets mCurrentFrame to the hit frame,
     * or to null when a frame list was searched without a hit. It returns false at once for a
     * point outside the view or when the helper holds no frames.
     */
    private boolean ClickIsInFrames() {
        int aCurrentPage = mPosition;
        try {

            if (mCurrentPoint.x < 0 || mCurrentPoint.y < 0 || mCurrentPoint.x > mViewWidth || mCurrentPoint.y > mViewHeight)
                return false;
            if (GalleryHelper.getCurentFrameListCount() < 1)
                return false;

            float mScalingfactor = GetScalingFactor();

            // Converts view pixels to image pixels by removing the matrix translation and dividing
            // by the scaling factor. With factor 1.08 and translation (0,420), a tap at (540,960)
            // gives (500,500).
            int XPos = (int) ((mCurrentPoint.x - mFloatArray[2]) / mScalingfactor);
            int YPos = (int) ((mCurrentPoint.y - mFloatArray[5]) / mScalingfactor);

            if (GalleryHelper.getCurentFrameListCount() == 0) {

                GalleryHelper.addCurentFramelist(mCurentFramelist, 1);
            }
            ArrayList<MediaFrame> myFrameList = GalleryHelper.getCurentFrameList(mPosition + 1);
            for (MediaFrame aFrame : myFrameList) {
                // The bounds are strict, so a point exactly on a frame edge is not a hit, and the
                // frame must also belong to page mPosition + 1.
                if (aFrame.X < XPos && aFrame.X + aFrame.Width > XPos && aFrame.Y < YPos && aFrame.Y + aFrame.Height > YPos
                        && aFrame.Page == aCurrentPage + 1) {
                    mCurrentFrame = aFrame;
                    return true;
                }
            }
            mCurrentFrame = null;
        } catch (Exception ex) {
            Log.e("RecyclingImageView", "ClickIsInFrames(): " + ex.getMessage());
            Helper.errorLogging(ex, "RecyclingImageView/ClickIsInFrames", mActivity);
        }
        return false;
    }

    /**
     * Draws a stroked oval around the point with a fixed offset box from (x-100, y-100) to (x+120,
     * y+60), so it is not centred on the point. It draws on the stored canvas, so it is only valid
     * during onDraw.
     */
    private void ovalCustomerDraw(float x, float y, Canvas canvas) {
        try {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.backgroundYpiBlue));
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.STROKE);

            RectF r5 = new RectF();
            r5.left = x - 100;
            r5.top = y - 100;
            r5.right = x + 120;
            r5.bottom = y + 60;

            this.canvas.drawOval(r5, paint);
        } catch (Exception ex) {
            Log.e("RecyclingImageView", "drawCircle(): " + ex.getMessage());
            Helper.errorLogging(ex, "RecyclingImageView/ovalCustomerDraw", mActivity);
        }
    }
    //endregion


    //region Paint Frame
    private Window window;
    private Rect displayRectangle;

    private void drawRectangle(Rect position, MediaFrame pMediaFrame, Canvas pCanvas, boolean background) {
        drawRectangle(position, pMediaFrame, pCanvas, background, false);
    }

    private int sealSize;
    public Bitmap isDataLoad;
    public Bitmap pickit_seal_gold_200x200, pickit_seal_silver_200x200, pickit_seal_bronze_200x200,
            favorites_hot, hand_click;
    public int iconHand;
    private Handler mHandler = new Handler();

    /**
     * Draws one frame's decorations: the optional highlight fill and outline, a plus icon when
     * pAddPlusIcon is set and the user setting MediaSymbolAn is on, at most one pick seal at the
     * top-right, and a favourite icon at the top-left. Each bitmap is decoded from resources on
     * every call, and exceptions are swallowed.
     */
    private void drawRectangle(Rect position, MediaFrame pMediaFrame, Canvas pCanvas, boolean background, boolean pAddPlusIcon) {
        try {
            int sealSize = this.sealSize;
            // Clamps the icon size to the frame: with sealSize 108 and a frame 150 wide, 216 >=
            // 150 makes it 75; with a frame 60 high it then becomes 60. Frames 1 px or smaller on
            // an axis skip that clamp.
            if (sealSize * 2 >= position.width() && position.width() > 1)//kleiner 2 sonst stürzt die App ab
                sealSize = position.width() / 2;
            if (sealSize >= position.height() && position.height() > 1)//kleiner 2 sonst stürzt die App ab
                sealSize = position.height();

            if (background) {
                if (backgroundPaint != null)
                    pCanvas.drawRect(position, backgroundPaint);
                if (framePaint != null)
                    pCanvas.drawRect(position, framePaint);
            }
            // The plus icon is inset by half the seal size and drawn 10 px smaller than the seal.
            int sealCorrection = sealSize / 2;
            User.getSettingsObj();
            if (pAddPlusIcon && User.getSettingsObj().MediaSymbolAn)
                pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.circle_plus_blue_small), null,
                        new Rect(position.left + sealCorrection, position.top + sealCorrection,
                                position.left + sealSize + sealCorrection - 10, position.top + sealSize + sealCorrection - 10), null);

            if (pMediaFrame.IsGoldPick || pMediaFrame.IsSilverPick || pMediaFrame.IsBronzePick || pMediaFrame.IsFavorit || pMediaFrame.IsFavorit) {
                if (pMediaFrame.IsGoldPick) {
                    // Only the gold seal is enlarged, by 15 px, and that larger size also applies
                    // to a favourite icon drawn for the same frame.
                    sealSize = sealSize + 15;
                    pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_gold_150x150), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                } else if (pMediaFrame.IsSilverPick) {
                    pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_silver_150x150), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                } else if (pMediaFrame.IsBronzePick) {
                    pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_bronze_150x150), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                }
                if (pMediaFrame.IsFavorit) {
                    pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.favorites_hot), null, new Rect(position.left, position.top, position.left + sealSize, position.top + sealSize), null);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same layout as drawRectangle, but it uses the 200x200 seals and the larger plus icon, and
     * decodes them once into the public bitmap fields, reusing them on later calls.
     */
    private void _drawRectangle(Rect position, MediaFrame pMediaFrame, Canvas pCanvas, boolean background, boolean pAddPlusIcon) {
        try {
            //region New
            int sealSize = this.sealSize;
            if (sealSize * 2 >= position.width() && position.width() > 1)//kleiner 2 sonst stürzt die App ab
                sealSize = position.width() / 2;
            if (sealSize >= position.height() && position.height() > 1)//kleiner 2 sonst stürzt die App ab
                sealSize = position.height();
            try {

                if (background) {
                    if (backgroundPaint != null)
                        pCanvas.drawRect(position, backgroundPaint);
                    if (framePaint != null)
                        pCanvas.drawRect(position, framePaint);
                }
                if (pickit_seal_gold_200x200 == null)
                    pickit_seal_gold_200x200 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_gold_200x200);
                if (pickit_seal_silver_200x200 == null)
                    pickit_seal_silver_200x200 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_silver_200x200);
                if (pickit_seal_bronze_200x200 == null)
                    pickit_seal_bronze_200x200 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_bronze_200x200);
                if (favorites_hot == null)
                    favorites_hot = BitmapFactory.decodeResource(context.getResources(), R.drawable.favorites_hot);

                int sealCorrection = sealSize / 2;
                iconHand = R.drawable.circle_plus_blue;
                if (pAddPlusIcon && User.getSettingsObj().MediaSymbolAn) {
                    if (hand_click == null)
                        hand_click = BitmapFactory.decodeResource(context.getResources(), iconHand);
                    pCanvas.drawBitmap(hand_click, null,
                            new Rect(position.left + sealCorrection, position.top + sealCorrection,
                                    position.left + sealSize + sealCorrection - 10, position.top + sealSize + sealCorrection - 10), null);
                } else
                    pCanvas.drawBitmap(null, null,
                            new Rect(position.left + sealCorrection, position.top + sealCorrection,
                                    position.left + sealSize + sealCorrection - 10, position.top + sealSize + sealCorrection - 10), null);


                if (pMediaFrame.IsGoldPick || pMediaFrame.IsSilverPick || pMediaFrame.IsBronzePick || pMediaFrame.IsFavorit || pMediaFrame.IsFavorit) {
                    if (pMediaFrame.IsGoldPick) {
                        sealSize = sealSize + 15;
                        if (pickit_seal_gold_200x200 == null)
                            pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_gold_200x200), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                        else
                            pCanvas.drawBitmap(pickit_seal_gold_200x200, null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                    } else if (pMediaFrame.IsSilverPick) {
                        if (pickit_seal_silver_200x200 == null)
                            pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_silver_200x200), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                        else
                            pCanvas.drawBitmap(pickit_seal_silver_200x200, null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                    } else if (pMediaFrame.IsBronzePick) {
                        if (pickit_seal_bronze_200x200 == null)
                            pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pickit_seal_bronze_200x200), null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                        else
                            pCanvas.drawBitmap(pickit_seal_bronze_200x200, null, new Rect(position.right - sealSize, position.top, position.right, position.top + sealSize), null);
                    }
                    if (pMediaFrame.IsFavorit) {
                        if (favorites_hot == null)
                            pCanvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.favorites_hot), null, new Rect(position.left, position.top, position.left + sealSize, position.top + sealSize), null);
                        else
                            pCanvas.drawBitmap(favorites_hot, null, new Rect(position.left, position.top, position.left + sealSize, position.top + sealSize), null);
                    }
                }


            } catch (Exception ex) {
                Log.e("RecyclingImageView", "drawRectangle()Innen ==>>" + ex.getMessage());
                Helper.errorLogging(ex, "RecyclingImageView/drawRectangle_1", mActivity);
            }
            //endregion
        } catch (Exception ex) {
            Log.e("RecyclingImageView", "drawRectangle() ==>>" + ex.getMessage());
            Helper.errorLogging(ex, "RecyclingImageView/drawRectangle_2", mActivity);
        }
    }

    /**
     * Builds the frame's rectangle in image pixels from X, Y, Width and Height before mapping it
     * to view pixels.
     */
    private Rect ResizeFrame(float pMScalingfactor, MediaFrame pFrame) {
        return ResizeFrame(pMScalingfactor, new Rect(pFrame.X, pFrame.Y, pFrame.Width + pFrame.X, pFrame.Height + pFrame.Y));
    }

    /**
     * Maps image pixels to view pixels as value * factor + translation. For example, frame
     * (100,200,300,400) with factor 0.54 and translation (0,150) becomes (54,258,162,366). A
     * rectangle whose four mapped values are all 0 or less becomes an empty Rect.
     */
    private Rect ResizeFrame(float pMScalingfactor, Rect pRect) {
        Rect aResize;
        try {
            int l, t, r, b;
            l = (int) (pRect.left * pMScalingfactor + mFloatArray[2]);
            t = (int) (pRect.top * pMScalingfactor + mFloatArray[5]);
            r = (int) (pRect.right * pMScalingfactor + mFloatArray[2]);
            b = (int) (pRect.bottom * pMScalingfactor + mFloatArray[5]);
            if (l <= 0 && t <= 0 && r <= 0 && b <= 0)
                aResize = new Rect();
            else
                aResize = new Rect(l, t, r, b);

        } catch (Exception ex) {
            Log.e("RecyclingImageView", "ResizeFrame()==>>" + ex.getMessage());
            aResize = new Rect();
            Helper.errorLogging(ex, "RecyclingImageView/ResizeFrame", mActivity);
        }
        return aResize;
    }

    /**
     * Frame coordinates live in the pixel space of the W x H recorded in mMediaInfoList, not the
     * drawable's intrinsic size. The factor is the fit ratio for that size times mSaveScale; on
     * any exception it is 0.
     */
    private float GetScalingFactor() {
        float bmScalingfackor;
        int viewWidth = mViewWidth;
        int viewHeight = mViewHeight;
        try {
            int originalWidth = mImageViewerObj.mMediaInfoList.get(mPosition).W;
            int originalHeight = mImageViewerObj.mMediaInfoList.get(mPosition).H;

            //Resize image to screenSize
            if (viewWidth == 0 && viewHeight == 0) {
                windowDimension();
                viewHeight = displayRectangle.height();
                viewWidth = displayRectangle.width();
            }
            float bmScaleX = (float) viewWidth / (float) originalWidth;
            float bmScaleY = (float) viewHeight / (float) originalHeight;

            // The smaller ratio wins, as in the fit: a 1080x1920 view and a 2000x3000 original
            // give 0.54 and 0.64, so 0.54, and 1.08 at mSaveScale 2.
            if (bmScaleX < bmScaleY)
                bmScalingfackor = (mSaveScale * bmScaleX);
            else
                bmScalingfackor = (mSaveScale * bmScaleY);

        } catch (Exception ex) {
            Log.e("RecyclingImageView", "GetScalingFactor()==>>" + ex.getMessage());
            bmScalingfackor = 0;
            Helper.errorLogging(ex, "RecyclingImageView/GetScalingFactor", mActivity);
        }
        return bmScalingfackor;
    }

    /**
     * Blocks pager scrolling whenever the image is zoomed, so horizontal drags pan the image
     * instead of changing pages; at exactly 1.0 paging is allowed again.
     */
    private void SetSwipe() {
        try {
            if (mSaveScale != 1.0f)
                mPager.disableScroll(true);
            else
                mPager.disableScroll(false);
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/SetSwipe", mActivity);
        }
    }

    /**
     * Fills displayRectangle with the window's visible frame; this needs the construction context
     * to be an Activity, and a failed cast is only logged.
     */
    private void windowDimension() {
        try {
            displayRectangle = new Rect();
            window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/windowDimension", mActivity);
        }
    }

    /**
     * Frame selected by the last successful hit-test. framesDraw highlights it, and
     * mUpdateTimeTask and createHelperObj read its PriceIds.
     */
    private MediaFrame mCurrentFrame = null;

    private void setFarmeMarking() {
        setFarmeMarking(3, Color.CYAN, 80);
    }

    /**
     * Applies both paints in one step: outline width and colour, then fill alpha.
     */
    private void setFarmeMarking(int pFrameLinienstärke, int pFrameLinienfarbe, int pAlpha) {
        setFramePaint(pFrameLinienstärke, pFrameLinienfarbe);
        setBackgroundPaint(pAlpha);
    }

    /**
     * framePaint exists from the start; backgroundPaint is created on first use by
     * setBackgroundPaint.
     */
    private Paint backgroundPaint = null, framePaint = new Paint();

    private void setFramePaint() {
        setFramePaint(3, Color.CYAN);
    }

    private void setFramePaint(int pFrameLinienstärke, int pFrameLinienfarbe) {
        try {
            if (framePaint != null) {
                framePaint.setColor(pFrameLinienfarbe);
                // The stroke width is given in dp and converted to pixels, so outlines keep the
                // same physical thickness across screen densities.
                framePaint.setStrokeWidth(Helper.convertDpToPixel(pFrameLinienstärke, context));
                framePaint.setStyle(Paint.Style.STROKE);
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/setFramePaint", mActivity);
        }
    }

    private void setBackgroundPaint() {
        setBackgroundPaint(80);
    }

    /**
     * The fill uses fixed RGB components (145, 163, 232) with the caller's alpha; alpha 0 makes it
     * fully transparent.
     */
    private void setBackgroundPaint(int pAlpha) {
        try {
            if (backgroundPaint == null)
                backgroundPaint = new Paint();
            if (backgroundPaint != null)
                backgroundPaint.setColor(Color.argb(pAlpha, 145, 163, 232));

        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/setBackgroundPaint", mActivity);
        }
    }
    //endregion


    //region ZoomInOut
    private boolean isZoom = false;

    /**
     * Pinch handling: onScaleBegin switches to ZOOM mode, and onScale updates mSaveScale and the
     * matrix within minScale and maxScale.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                float mScaleFactor = detector.getScaleFactor();
                float origScale = mSaveScale;
                // Clamping also rewrites the step factor so the matrix scales by exactly the
                // remaining amount. From 1.8 with a factor of 1.25 the product 2.25 exceeds 2, so
                // mSaveScale becomes 2 and the step 2 / 1.8 ≈ 1.111.
                mSaveScale *= mScaleFactor;
                if (mSaveScale > maxScale) {
                    mSaveScale = maxScale;
                    mScaleFactor = maxScale / origScale;
                } else if (mSaveScale < minScale) {
                    mSaveScale = minScale;
                    mScaleFactor = minScale / origScale;
                }
                right = mViewWidth * mSaveScale - mViewWidth - (2 * redundantXSpace * mSaveScale);
                bottom = mViewHeight * mSaveScale - mViewHeight - (2 * redundantYSpace * mSaveScale);
                // While the scaled image still fits the view on at least one axis, it scales
                // around the view centre. Once it overflows both axes, it scales around the
                // fingers' focus point.
                if (origWidth * mSaveScale <= mViewWidth || origHeight * mSaveScale <= mViewHeight) {
                    matrix.postScale(mScaleFactor, mScaleFactor, mViewWidth / 2, mViewHeight / 2);
                    // When shrinking, the translation is pulled back inside the pan extents right
                    // and bottom so no gap opens at an edge; fixTrans then performs the final
                    // clamp.
                    if (mScaleFactor < 1) {
                        matrix.getValues(mFloatArray);
                        float transX = mFloatArray[Matrix.MTRANS_X];
                        float transY = mFloatArray[Matrix.MTRANS_Y];
                        if (mScaleFactor < 1) {
                            if (Math.round(origWidth * mSaveScale) < mViewWidth) {
                                if (transY < -bottom)
                                    matrix.postTranslate(0, -(transY + bottom));
                                else if (transY > 0)
                                    matrix.postTranslate(0, -transY);
                            } else {
                                if (transX < -right)
                                    matrix.postTranslate(-(transX + right), 0);
                                else if (transX > 0)
                                    matrix.postTranslate(-transX, 0);
                            }
                        }
                    }
                } else {
                    matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                    matrix.getValues(mFloatArray);
                    float transX = mFloatArray[Matrix.MTRANS_X];
                    float transY = mFloatArray[Matrix.MTRANS_Y];
                    if (mScaleFactor < 1) {
                        if (transX < -right)
                            matrix.postTranslate(-(transX + right), 0);
                        else if (transX > 0)
                            matrix.postTranslate(-transX, 0);

                        if (transY < -bottom)
                            matrix.postTranslate(0, -(transY + bottom));
                        else if (transY > 0)
                            matrix.postTranslate(0, -transY);
                    }
                }
                fixTrans();
            } catch (Exception ex) {
                Helper.errorLogging(ex, "RecyclingImageView/ScaleListener/onScale", mActivity);
            }
            return true;
        }
    }

    /**
     * Handles only double taps; it sees every touch because the view's touch listener forwards
     * each event to it.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            try {
                // A double tap toggles zoom: at minimum scale it zooms in around the tap,
                // otherwise it resets to the fitted view. Neither tap of it opens a promotion.
                mHandler.removeCallbacks(mUpdateTimeTask);
                mDoubleTapped = true;
                if (mSaveScale != minScale) {
                    ZoomOut();
                } else {
                    ZoomIn(e.getX(), e.getY());
                }
            } catch (Exception ex) {
            }
            return false;
        }
    }

    /**
     * Restores the fitted, centred view the same way onMeasure does and resets mSaveScale to
     * minScale. It depends on bmWidth and bmHeight from onMeasure's fit, and errors are swallowed.
     */
    private void ZoomOut() {
        try {
            float scaleX = (float) mViewWidth / bmWidth;
            float scaleY = (float) mViewHeight / bmHeight;
            mPager.SetSwipe(true); //Swipe hin und her schalten
            float scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
            mSaveScale = minScale;

            // Center the image
            float redundantYSpace = (float) mViewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) mViewWidth - (scale * (float) bmWidth);
            redundantYSpace /= (float) 2;
            redundantXSpace /= (float) 2;
            this.redundantXSpace = redundantXSpace;
            this.redundantYSpace = redundantYSpace;
            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth = mViewWidth - 2 * redundantXSpace;
            origHeight = mViewHeight - 2 * redundantYSpace;
            right = (mViewWidth * mSaveScale - mViewWidth - (2 * redundantXSpace * mSaveScale));
            bottom = mViewHeight * mSaveScale - mViewHeight - (2 * redundantYSpace * mSaveScale);
            setImageMatrix(matrix);
        } catch (Exception ex) {
        }
    }

    private void ZoomIn(float pFocusX, float pFocusY) {
        ZoomIn(pFocusX, pFocusY, maxScale);
    }

    /**
     * Multiplies mSaveScale by pMaxScale (from 1 to 2 by default) and scales the matrix around the
     * tap point. No clamp happens here; the next drag or pinch step runs fixTrans.
     */
    private void ZoomIn(float pFocusX, float pFocusY, float pMaxScale) {
        try {
            //Jetzt Swipe deaktivieren
            mPager.SetSwipe(false);
            mSaveScale = mSaveScale * pMaxScale;
            right = mViewWidth * mSaveScale - mViewWidth - (2 * redundantXSpace * mSaveScale);
            bottom = mViewHeight * mSaveScale - mViewHeight - (2 * redundantYSpace * mSaveScale);
            matrix.postScale(pMaxScale, pMaxScale, pFocusX, pFocusY);
            matrix.getValues(mFloatArray);
        } catch (Exception ex) {
        }

    }

    /**
     * Drag deltas pass through only on an axis where the scaled image is larger than the view;
     * otherwise 0 keeps the image fixed on that axis.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    /**
     * Returns the correction that brings trans into the allowed range. For content 2160 in a view
     * of 1080 the range is -1080 to 0, so trans -1200 yields +120. Content that fits is held
     * between 0 and the leftover space.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    /**
     * Only stores the callback in mICallBackAll.
     */
    public void loadNewImageByZoom(ICallBackAll<RecyclingImageView> callback) {
        this.mICallBackAll = callback;
    }

    /**
     * Changes the upper pinch limit and the factor a double tap zooms by.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }
    //endregion

    //region LongPress

    private PointF mLastPoint = new PointF();
    private PointF mStartPoint = new PointF();
    /**
     * View coordinates of the latest long-press mark, set on lift at scale 1 and read by onDraw
     * and the save callback.
     */
    float CustomerX = 0, CustomerY = 0;
    final Handler handler = new Handler();

    /**
     * Fires after the long-press timeout and flags the press only if the touch is still a
     * one-finger drag, so a pinch cannot count as a long press.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (mode == DRAG)
                isLongPressed = true;
        }
    };
    //endregion

    //region PromotionAlert
    private HTTPSHelper mHTTPSHelper = null;

    /**
     * Runs WAITTIME after a tap inside a frame. It cancels any queued copy, redraws to show the
     * highlighted frame, then requests promotion data for mCurrentFrame. A non-empty response has
     * the reseller name stamped on each entry and is shown in an animated PromotionDialogV2.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                mHandler.removeCallbacks(mUpdateTimeTask);
                if (mCurrentFrame != null) {
                    mRecyclingImageView.invalidate();

                    try {
                        if (mHTTPSHelper == null)
                            mHTTPSHelper = new HTTPSHelper();
                        mHTTPSHelper.getPromotionDialogData(createHelperObj(), mActivity, new ICallBackAll<ArrayList<ResponsAllClass>>() {
                            @Override
                            public void callback(ArrayList<ResponsAllClass> pResponsAllClassList) {
                                try {
                                    if (pResponsAllClassList.size() > 0) {
                                        for (ResponsAllClass mResponsAllClass : pResponsAllClassList
                                        )
                                            mResponsAllClass.RN = mRecyclingImageViewObj.mResellerName;

                                        final PromotionDialogV2 promotionDialog = new PromotionDialogV2(mActivity, pResponsAllClassList, AppEnum.ActivityEnum.GalleryGlideActivity);
                                        promotionDialog.getWindow().getAttributes().windowAnimations = R.style.animation;
                                        promotionDialog.show();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(mActivity, "Error RecyclingImageView/Runnable:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("HTTPSHelper", "2 getPromotionDialogData(): " + ex.getMessage());
                        Helper.errorLogging(ex, "RecyclingImageView/mUpdateTimeTask_1", mActivity);
                    }
                }
            } catch (Exception ex) {
                Log.e("HTTPSHelper", "getPromotionDialogData(): " + ex.getMessage());
                Helper.errorLogging(ex, "RecyclingImageView/mUpdateTimeTask_2", mActivity);
            }
        }
    };
    private long mStartTime = 0;

    /**
     * Builds the promotion request from the store id and reseller name of the view data and the
     * PriceIds of mCurrentFrame, so mCurrentFrame must be non-null when it is called.
     */
    private SmallPrice createHelperObj() {
        SmallPrice price = new SmallPrice();
        price.StoreId = mRecyclingImageViewObj.mStoreId;
        price.PriceIds = mCurrentFrame.PriceIds;
        price.ResellerName = mRecyclingImageViewObj.mResellerName;

        return price;
    }

    /**
     * Hit-tests the last lift point and, only on a hit, sends the selected frame's promotion to
     * the shopping list through HTTPSHelper.
     */
    private void longPressToShoppingList() {
        try {
            if (ClickIsInFrames()) {
                if (mHTTPSHelper == null)
                    mHTTPSHelper = new HTTPSHelper();
                mHTTPSHelper.setPromotionOnShoppingList(createHelperObj(), mActivity);
            }
        } catch (Exception ex) {
            Helper.errorLogging(ex, "RecyclingImageView/longPressToShoppingList", mActivity);
        }
    }

    //endregion
}
