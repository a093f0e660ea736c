/*
 * Shows a list of offers (ResponsAllClass items) one page at a time in a full-screen translucent
 * dialog, starting with the first. The constructor used sets isNormalWindows, which makes onCreate
 * take the dashboard path (createWin) or the gallery path (createGalleryWin). Both paths wire the
 * same action buttons, start paging through nextPageEvent and fill the views through
 * setTogetherFields. The shared state is mObj and mSeite: the page buttons move both together, and
 * every action (shopping list, product, gallery, map, zoom, share, favorite) reads mObj at click
 * time. A favorite toggle sets isFavoritOperate, so dismiss refreshes the fragment or activity
 * that opened the dialog.
 */
package de.garsario.androidapp.DialogViews;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.garsario.androidapp.AppDashboard;
import de.garsario.androidapp.R;
import de.garsario.androidapp.Favorits.Favorit;
import de.garsario.androidapp.Fragments.CouponsFragment;
import de.garsario.androidapp.Fragments.ExtraProdFragment;
import de.garsario.androidapp.Fragments.ProductsFragment;
import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.AppEnum.ActivityEnum;
import de.garsario.androidapp.Helper.AppEnum.FavoritsEnum;
import de.garsario.androidapp.Helper.GalleryHelper;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.Helper.SimpleGestureFilter;
import de.garsario.androidapp.Helper.TransformObjectHelper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Maps.MapStoreActivity;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsAllClass;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.Piwik.PiwikClass;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.PrimalActivities.PromotionActivity;
import de.garsario.androidapp.SaveData.SaveDataExtern;
import de.garsario.androidapp.ShoppingList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PromotionDialogV2 extends Dialog implements View.OnClickListener {
	// Picasso holds targets weakly: the share picture's target is kept here until it arrives.
	private Target shareTarget;
	public Activity mActivity;
	public Dialog d;
	public Button yes, no;
	private ImageView mImageView = null;
	private LinearLayout mAddShopplist, mAddMedia;
	private DownloadCallback mCallbackAddToShoppingL;
	private HttpsService mHttpsServiceAddToShoppingL;
	/**
	 * Offer on screen. Both constructors set it to element 0, and the page handlers set it to
	 * element mSeite - 1 whenever they change mSeite, so the two stay in step.
	 */
	private ResponsAllClass mObj = null;
	private ArrayList<ResponsAllClass> mRespAllPageList = null;
	private Picasso mPicasso = null;
	private Picasso.Builder picassoBuilder;
	private Bitmap mShareBitmap = null;
	private String mDirName = "/ShoppingList";
	private String mFileName = "ShoppingListObj";
	/**
	 * Mode switch: 0 from the constructor that takes a Picasso instance, 1 from the gallery
	 * constructor. onCreate and the shopping-list action branch on it.
	 */
	private int isNormalWindows = 0;
	private ActivityEnum mActivityEnum = AppEnum.ActivityEnum.unknown;
	/**
	 * Set true by any tap on the favorite button, whether or not the server call succeeds. dismiss
	 * reads it to decide whether the caller's list must be refreshed.
	 */
	private Boolean isFavoritOperate = false;
	private LinearLayout mAddProduct = null;
	/**
	 * 1-based page number into mRespAllPageList. Page 1 is element 0, and the right-hand handler
	 * stops at the list size.
	 */
	private int mSeite = 1;
	private TextView PromotionName = null;
	private TextView PromotionValidity = null;
	private TextView mSete = null;
	private TextView PromotionPrice = null;
	/**
	 * Glide options built in createWin or createGalleryWin before setTogetherFields first applies
	 * them to the cover. They ask for ARGB_8888 decoding and cache both source and transformed
	 * images on disk.
	 */
	private RequestOptions mOptions = null;
	private LinearLayout mSeitenNavigationLeft = null, mSeitenNavigationRight = null;
	private ImageView mButtonRight = null;
	private ImageView mButtonLeft = null;
	private TextView Store = null;
	private TextView StoreStr = null;
	private TextView StoreCity = null;
	private ImageView ImageThermo = null;
	private ImageView ImageSeal = null;
	private ImageView ProDialogZoom = null, ProDialogShare = null, ProAddMap = null;
	private LinearLayout mPicLayout = null;
	private ImageView ImageClose = null;

	/**
	 * Precondition: the activity must be an AppDashboard, or the cast throws ClassCastException.
	 * obj must be non-null and hold at least one element, because get(0) picks the first page.
	 */
	public PromotionDialogV2(Activity activity, ArrayList<ResponsAllClass> obj, Picasso mPicasso,
			ActivityEnum mActivityEnum) {
		super(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = (AppDashboard) activity;
		this.mActivityEnum = mActivityEnum;
		this.mRespAllPageList = obj;
		this.mPicasso = mPicasso;
		isNormalWindows = 0;
		mObj = this.mRespAllPageList.get(0);
	}

	/**
	 * Gallery-mode constructor with the same list precondition as above. It accepts any Activity
	 * without a cast.
	 */
	public PromotionDialogV2(Activity activity, ArrayList<ResponsAllClass> obj, ActivityEnum mActivityEnum) {
		super(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = activity;
		this.mActivityEnum = mActivityEnum;
		this.mRespAllPageList = obj;
		// Gallery mode uses the Picasso.get() singleton instead of receiving an instance.
		picassoBuilder = new Picasso.Builder(this.mActivity.getApplicationContext());
		mPicasso = Picasso.get();
		isNormalWindows = 1;
		mObj = this.mRespAllPageList.get(0);
	}

	/**
	 * Builds the dialog once it is created. It looks up every view the later steps use, then runs
	 * one of the two mode paths, then sets the favorite star and reports the screen view. The
	 * lookups must come first: createWin, createGalleryWin and setTogetherFields write to these
	 * fields right away and would throw NullPointerException on unset views.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Must run before setContentView. Android rejects window features once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promotion_dialog_v2);

		isFavoritOperate = false;
		PromotionName = findViewById(R.id.promotionName);
		PromotionValidity = findViewById(R.id.promotionValidity);
		PromotionPrice = findViewById(R.id.txtPromotionPrice);
		mButtonRight = findViewById(R.id.seit_right);
		mButtonLeft = findViewById(R.id.seit_left);
		// The dialog always opens on page 1, so there is nothing to go back to yet.
		mButtonLeft.setVisibility(View.GONE);
		mSete = findViewById(R.id.txtSeite);
		mSeitenNavigationLeft = findViewById(R.id.seitennavigation_left);
		mSeitenNavigationRight = findViewById(R.id.seitennavigation_right);

		// With a single offer the right-hand navigation is removed entirely. An empty list cannot
		// reach here because the constructors already read element 0.
		if (mRespAllPageList != null && mRespAllPageList.size() == 1) {
			mSeitenNavigationRight.setVisibility(View.GONE);
		}
		Store = findViewById(R.id.txtStore);
		StoreStr = findViewById(R.id.txtStoreStr);
		StoreCity = findViewById(R.id.txtStoreCity);
		ImageThermo = findViewById(R.id.imageViewThermo);
		ImageSeal = findViewById(R.id.imageViewPick);
		ImageSeal.setVisibility(View.VISIBLE);

		ProDialogZoom = findViewById(R.id.proDialogZoom);
		ProDialogShare = findViewById(R.id.proDialogShare);
		ProAddMap = findViewById(R.id.proAddMap);
		mPicLayout = findViewById(R.id.imageLLayout);
		ImageClose = findViewById(R.id.imgClosePromDialog);
		ImageClose.setOnClickListener(this);

		// Exactly one branch runs, because each constructor sets isNormalWindows to 0 or 1.
		if (isNormalWindows == 0) {
			createWin();
		}
		if (isNormalWindows == 1) {
			createGalleryWin();
		}
		if (mObj != null) {
			// Shows a blue or white star from the first offer's IsPF flag. setTogetherFields has
			// already done the same, so this repeats it for the current mObj.
			setFavoritIcon(mObj.IsPF);
		}
		
		if(mActivity != null) {
			// Screen tracking call, skipped when no activity is attached.
			PiwikClass.Screen(mActivity.getApplication(), "Angebote Dialog II", "Angebote Dialog II");
		}
	}

	/**
	 * Dashboard path. It loads the cover, attaches the action listeners, fills the store and price
	 * fields, and starts paging and the delayed thermometer load.
	 */
	private void createWin() {
		// Cover
		mImageView = findViewById(R.id.promotionImg);

		mOptions = new RequestOptions();
		mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
		mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

		// Uses the application context, so the load is not tied to this dialog's lifecycle.
		// setTogetherFields(1) below starts the same load again with the same URL.
		Glide.with(mActivity.getApplicationContext())
				.load(Helper.GetPicPath(mObj, AppEnum.PicQuality.high560))
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(mOptions)
				.into(mImageView);

		// The null checks keep a listener from being attached twice if this method ran more than
		// once on the same instance.
		if (mAddShopplist == null) {
			mAddShopplist = findViewById(R.id.addShopplist);
			mAddShopplist.setOnClickListener(this);
		}

		if (mAddMedia == null) {
			mAddMedia = findViewById(R.id.addMedia);
			mAddMedia.setOnClickListener(this);
		}

		if (mAddProduct == null) {
			mAddProduct = findViewById(R.id.addProduct);
			mAddProduct.setOnClickListener(this);
		}

		LinearLayout addFavorite = findViewById(R.id.addFavorits);
		addFavorite.setOnClickListener(this);
		// Set icon (gold, bronze oder silber)
		if (mObj.HBS) {
			ImageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
		} else if (mObj.HSS) {
			ImageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
		} else if (!mObj.HBS && !mObj.HSS && !mObj.HGS) {
			ImageSeal.setVisibility(View.INVISIBLE);
		}
		// Set fields
		PromotionPrice.setText(" "
				+ Helper.PriceFormat((mObj.V / (double) mObj.U))
				+ mActivity.getResources().getString(
						R.string.waehrung)
				+ " ");
		Store.setText(mObj.RN);
		StoreStr.setText(mObj.St);
		StoreCity.setText(mObj.Z + " " + mObj.Cy);
		// Fills the cover, seal, store, name, validity, price and the page label for page 1.
		setTogetherFields(1);

		LinearLayout linearLayout = findViewById(R.id.promoDialogBase);
		// Touches on the base layout go through SimpleGestureFilter, built with this dialog as its
		// second argument.
		linearLayout.setOnTouchListener(new SimpleGestureFilter(mActivity,
				this));

		// Tapping the picture opens the same full-screen view as the zoom icon, on the current
		// mObj and the mPicasso given to the constructor. Failures are only logged.
		mPicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					PromotionDialogFullScreen promotionDialogV3 = new PromotionDialogFullScreen(
							mActivity, mObj, mPicasso);
					promotionDialogV3.getWindow().getAttributes().windowAnimations = R.style.animation;
					promotionDialogV3.show();
				} catch (Exception e) {
					Log.e("TopPageAp/onBindViewH_1", e.getMessage());
				}
			}
		});
		ProDialogZoom.setClickable(true);
		ProDialogZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					PromotionDialogFullScreen promotionDialogV3 = new PromotionDialogFullScreen(
							mActivity, mObj, mPicasso);
					promotionDialogV3.getWindow().getAttributes().windowAnimations = R.style.animation;
					promotionDialogV3.show();
				} catch (Exception e) {
					Log.e("TopPageAp/DialogZoom", e.getMessage());
				}

			}
		});
		ProAddMap.setClickable(true);
		// Opens the store map for the current offer, passing mObj under "ResponsAllClassValue". A
		// failure is shown as a toast and logged.
		ProAddMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent myIntent = new Intent(mActivity,
							MapStoreActivity.class);
					myIntent.putExtra("isFirstStart", true);
					myIntent.putExtra("ResponsAllClassValue", mObj);
					mActivity.startActivity(myIntent);
				} catch (Exception e) {
					Toast.makeText(mActivity.getBaseContext(),
							e.getMessage(), Toast.LENGTH_SHORT).show();
					Log.e("TopPageAp/AddMap", e.getMessage());
				}

			}
		});

		ProDialogShare.setClickable(true);
		// Share flow: Picasso loads the high560 picture, and the bitmap is saved and sent to a
		// chooser with a text summary. The assignment to shareTarget keeps the target strongly
		// referenced while Picasso loads.
		ProDialogShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// get() is static on Picasso, so this uses the global singleton whatever
					// mPicasso holds.
					mPicasso.get()
							.load(Helper.GetPicPath(mObj,
									AppEnum.PicQuality.high560))
							.into(shareTarget = new Target() {

								@Override
								public void onPrepareLoad(Drawable arg0) {
								}

								@Override
								public void onBitmapLoaded(Bitmap bitmap,
										Picasso.LoadedFrom arg1) {
									boolean isSaveSuccess = false;
									boolean isNormalSaveWindowsToPicture = false;
									Uri uri = null;
									String shareText = "";
									// The permission request is asynchronous. The save below runs
									// at once, and the user's answer arrives through the
									// activity's permission callback.
									verifyStoragePermissions(mActivity);

									try {
										String valid = Helper
												.validDaysFromProduct(
														mActivity,
														mObj.VFr, mObj.VTo);
										// validDaysFromProduct may return several lines, and the
										// share text wants it on one line.
										valid = valid.replace("\n", "");
										// Lines are joined with "\n\r". mObj.V goes in as it
										// stands, followed by " Euro,".
										shareText = mActivity
												.getResources()
												.getText(
														R.string.default_email_ypi_reference)
												+ "\n\r"
												+ mObj.PFN
												+ "\n\r"
												+ mObj.V
												+ " Euro,  "
												+ valid
												+ "\n\r"
												+ "bei "
												+ mObj.RN
												+ " in "
												+ mObj.Cy;
										// First tries the app's own external store under
										// /ImageShare/Image-Share.jpg.
										isSaveSuccess = SaveDataExtern
												.GetInstance(mActivity)
												.Save(bitmap,
														"Image-Share.jpg",
														"/ImageShare");

										// Fall back to the system media store when saving externally failed
										if (isSaveSuccess == false) {
											// insertImage returns null when the media store
											// refuses the bitmap. Uri.parse(null) then throws
											// NullPointerException, the catch shows a toast, and
											// isSaveSuccess stays false, so nothing is shared.
											uri = Uri
													.parse(MediaStore.Images.Media
															.insertImage(
																	mActivity
																			.getApplicationContext()
																			.getContentResolver(),
																	bitmap,
																	"title",
																	null));
											isSaveSuccess = true;
											isNormalSaveWindowsToPicture = true;
										}
									} catch (Exception e) {
										Toast.makeText(
												mActivity,
												"onClick/Share/IOException"
														+ e.getMessage(),
												Toast.LENGTH_SHORT).show();
									}

									// Runs whether the bitmap went to the app's file or to the
									// media store.
									if (isSaveSuccess) {
										try {
											File file = SaveDataExtern
													.GetInstance(
															mActivity)
													.Get("Image-Share.jpg",
															"/ImageShare");

											// The MIME type comes from the stored file's name in
											// both branches. "Image-Share.jpg" gives the extension
											// "jpg", which MimeTypeMap maps to image/jpeg.
											String extension = file
													.getName()
													.substring(
															file.getName()
																	.lastIndexOf(
																			".") + 1);
											MimeTypeMap myMime = MimeTypeMap
													.getSingleton();
											String mimeType = myMime
													.getMimeTypeFromExtension(extension);

											Intent sharingIntent = new Intent(
													android.content.Intent.ACTION_SEND);

											sharingIntent.setType(mimeType);
											sharingIntent
													.putExtra(
															android.content.Intent.EXTRA_TEXT,
															shareText);

											if (isNormalSaveWindowsToPicture)
												sharingIntent
														.putExtra(
																Intent.EXTRA_STREAM,
																uri);
											else
												sharingIntent
														.putExtra(
																Intent.EXTRA_STREAM,
																Uri.fromFile(file));

											StrictMode
													.setVmPolicy(new StrictMode.VmPolicy.Builder()
															.build());

											// The chooser lets the user pick the target app.
											// Without a matching app, startActivity throws and the
											// catch shows the message.
											mActivity.startActivity(Intent
													.createChooser(
															sharingIntent,
															"Share using"));
										} catch (Exception e) {
											Toast.makeText(mActivity,
													e.getMessage(),
													Toast.LENGTH_SHORT).show();
										}

									}
								}

								// A failed picture load ends the share silently, with no message.
								@Override
								public void onBitmapFailed(Exception e,
										Drawable arg1) {
								}
							});
				} catch (Exception e) {
					Toast.makeText(mActivity,
							"onClick/Share/IOException" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Load thermometer
		loadThermometer(ImageSeal, ImageThermo, mOptions);
		// Must run after mOptions is set, because the page handlers pass it on to loadThermometer.
		nextPageEvent(ImageSeal, ImageThermo);
	}

	/**
	 * Gallery path. It wires the same actions as createWin, and its share text divides V by U.
	 * Here the thermometer and paging are set up before setTogetherFields(1) fills the fields.
	 */
	private void createGalleryWin() {
		// Cover
		mImageView = findViewById(R.id.promotionImg);

		ImageView ImageDialogZoom = findViewById(R.id.proDialogZoom);
		// This local hides the field of the same name but finds the same view id, so both refer to
		// the one share icon.
		ImageView ProDialogShare = findViewById(R.id.proDialogShare);
		LinearLayout ImageLLayout = findViewById(R.id.imageLLayout);

		mOptions = new RequestOptions();
		mOptions = mOptions.format(DecodeFormat.PREFER_ARGB_8888);
		mOptions = mOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

		ImageClose = findViewById(R.id.imgClosePromDialog);
		ImageClose.setOnClickListener(this);

		if (mAddShopplist == null) {
			mAddShopplist = findViewById(R.id.addShopplist);
			mAddShopplist.setOnClickListener(this);
		}

		if (mAddMedia == null) {
			mAddMedia = findViewById(R.id.addMedia);
			mAddMedia.setOnClickListener(this);
		}

		if (mAddProduct == null) {
			mAddProduct = findViewById(R.id.addProduct);
			mAddProduct.setOnClickListener(this);
		}

		LinearLayout addFavorite = findViewById(R.id.addFavorits);
		addFavorite.setOnClickListener(this);

		// Load thermometer
		loadThermometer(ImageSeal, ImageThermo, mOptions);
		// Both page handlers read mRespAllPageList, which the gallery constructor has already set.
		nextPageEvent(ImageSeal, ImageThermo);

		// Gallery mode fills picture, seal, store, name, validity, price and the page label for
		// page 1 right away.
		setTogetherFields(1);

		LinearLayout linearLayout = findViewById(R.id.promoDialogBase);
		linearLayout.setOnTouchListener(new SimpleGestureFilter(mActivity,
				this));

		ImageLLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					PromotionDialogFullScreen promotionDialogV3 = new PromotionDialogFullScreen(
							mActivity, mObj, mPicasso);
					promotionDialogV3.getWindow().getAttributes().windowAnimations = R.style.animation;
					promotionDialogV3.show();
				} catch (Exception e) {
					Log.e("TopPageAp/onBindViewH_1", e.getMessage());
				}
			}
		});

		ImageDialogZoom.setClickable(true);
		ImageDialogZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					PromotionDialogFullScreen promotionDialogV3 = new PromotionDialogFullScreen(
							mActivity, mObj, mPicasso);
					promotionDialogV3.getWindow().getAttributes().windowAnimations = R.style.animation;
					promotionDialogV3.show();
				} catch (Exception e) {
					Log.e("TopPageAp/onBindViewH_1", e.getMessage());
				}

			}
		});
		// Uses the field found in onCreate, unlike the locally found zoom and share views above.
		ProAddMap.setClickable(true);
		ProAddMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent myIntent = new Intent(mActivity,
							MapStoreActivity.class);
					myIntent.putExtra("isFirstStart", true);
					myIntent.putExtra("ResponsAllClassValue", mObj);
					mActivity.startActivity(myIntent);
				} catch (Exception e) {
					Toast.makeText(mActivity.getBaseContext(),
							e.getMessage(), Toast.LENGTH_SHORT).show();
					Log.e("TopPageAp/AddMap", e.getMessage());
				}

			}
		});
		ProDialogShare.setClickable(true);
		// Same share flow as in createWin. Only the price part of the text differs.
		ProDialogShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					mPicasso.get()
							.load(Helper.GetPicPath(mObj,
									AppEnum.PicQuality.high560))
							.into(shareTarget = new Target() {

								@Override
								public void onPrepareLoad(Drawable arg0) {
								}

								@Override
								public void onBitmapLoaded(Bitmap bitmap,
										Picasso.LoadedFrom arg1) {
									boolean isSaveSuccess = false;
									boolean isNormanSaveWindowsToPicture = false;
									Uri uri = null;
									String shareText = "";
									verifyStoragePermissions(mActivity);

									try {
										String valid = Helper
												.validDaysFromProduct(
														mActivity,
														mObj.VFr, mObj.VTo);
										valid = valid.replace("\n", "");
										// Division binds tighter than string +, so V / U is
										// computed first. For example V = 3 and U = 2 append "1.5"
										// before " Euro,".
										shareText = mActivity
												.getResources()
												.getText(
														R.string.default_email_ypi_reference)
												+ "\n\r"
												+ mObj.PFN
												+ "\n\r"
												+ (double) mObj.V
												/ (double) mObj.U
												+ " Euro,  "
												+ valid
												+ "\n\r"
												+ "bei "
												+ mObj.RN
												+ " in "
												+ mObj.Cy;
										isSaveSuccess = SaveDataExtern
												.GetInstance(mActivity)
												.Save(bitmap,
														"Image-Share.jpg",
														"/ImageShare");

										// Fall back to the system media store when saving externally failed
										if (isSaveSuccess == false) {
											// Same media store fallback as the dashboard share. A
											// null insert result ends in the catch, and nothing is
											// shared.
											uri = Uri
													.parse(MediaStore.Images.Media
															.insertImage(
																	mActivity
																			.getApplicationContext()
																			.getContentResolver(),
																	bitmap,
																	"title",
																	null));
											isSaveSuccess = true;
											isNormanSaveWindowsToPicture = true;
										}
									} catch (Exception e) {
										Toast.makeText(
												mActivity,
												"onClick/Share/IOException"
														+ e.getMessage(),
												Toast.LENGTH_SHORT).show();
									}

									if (isSaveSuccess) {
										try {
											File file = SaveDataExtern
													.GetInstance(
															mActivity)
													.Get("Image-Share.jpg",
															"/ImageShare");

											String extension = file
													.getName()
													.substring(
															file.getName()
																	.lastIndexOf(
																			".") + 1);
											MimeTypeMap myMime = MimeTypeMap
													.getSingleton();
											String mimeType = myMime
													.getMimeTypeFromExtension(extension);

											Intent sharingIntent = new Intent(
													android.content.Intent.ACTION_SEND);
											sharingIntent.setType(mimeType);
											sharingIntent
													.putExtra(
															android.content.Intent.EXTRA_TEXT,
															shareText);
											if (isNormanSaveWindowsToPicture)
												sharingIntent
														.putExtra(
																Intent.EXTRA_STREAM,
																uri);
											else
												sharingIntent
														.putExtra(
																Intent.EXTRA_STREAM,
																Uri.fromFile(file));
											StrictMode
													.setVmPolicy(new StrictMode.VmPolicy.Builder()
															.build());

											mActivity.startActivity(Intent
													.createChooser(
															sharingIntent,
															"Share using"));
										} catch (Exception e) {
											Toast.makeText(mActivity,
													e.getMessage(),
													Toast.LENGTH_SHORT).show();
										}

									}
								}

								@Override
								public void onBitmapFailed(Exception e,
										Drawable arg1) {
								}
							});
				} catch (Exception e) {
					Toast.makeText(mActivity,
							"onClick/Share/IOException" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Attaches the two page handlers. Each walks the list with a 1-based counter to find the
	 * neighbouring page, then moves mSeite and mObj, refills the views and queues a new
	 * thermometer load.
	 */
	private void nextPageEvent(final ImageView ImageSeal,
			final ImageView ImageThermo) {

		/***
		 * /// Click on rechts
		 */
		mSeitenNavigationRight.setClickable(true);
		mSeitenNavigationRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Example: mSeite = 2 with 3 offers. The counter reaches 3 == mSeite + 1, so
					// mSeite becomes 3, mObj becomes element 2 and the right arrow is hidden. On
					// the last page no counter matches and nothing happens.
					int counter = 1;

					for (ResponsAllClass item : mRespAllPageList) {
						if (counter == mSeite + 1) {
							mSeite = counter;
							mObj = mRespAllPageList.get(counter - 1);

							setTogetherFields(counter);

							// The arrow icon is hidden with INVISIBLE, so the row keeps its size,
							// and the surrounding navigation layout stays clickable.
							if (counter == mRespAllPageList.size()) {
								mButtonRight.setVisibility(View.INVISIBLE);
							} else {
								mButtonRight.setVisibility(View.VISIBLE);
							}
							mButtonLeft.setVisibility(View.VISIBLE);

							loadThermometer(ImageSeal, ImageThermo, mOptions);

							break;
						}
						counter++;
					}
				} catch (Exception e) {
					Toast.makeText(mActivity,
							"onClick/mButtonRight/IOException" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		/***
		 * /// click auf links
		 */
		mSeitenNavigationLeft.setClickable(true);
		mSeitenNavigationLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Example: mSeite = 3. At counter 2 the condition holds, so mSeite becomes 2
					// and mObj becomes element 1. On page 1, mSeite - 1 is 0, so the guard blocks
					// every iteration.
					int counter = 1;

					for (ResponsAllClass item : mRespAllPageList) {
						// The first test keeps page 1 from stepping to a page 0.
						if (mSeite - 1 > 0 && counter == mSeite - 1) {
							mSeite = counter;
							mObj = mRespAllPageList.get(counter - 1);

							setTogetherFields(counter);
							loadThermometer(ImageSeal, ImageThermo, mOptions);
							if (mSeite == 1) {
								mButtonLeft.setVisibility(View.GONE);
							} else {
								mButtonLeft.setVisibility(View.VISIBLE);
							}

							mButtonRight.setVisibility(View.VISIBLE);
							break;
						}
						counter++;
					}
				} catch (Exception e) {
					Toast.makeText(mActivity,
							"onClick/mButtonLeft/IOException" + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Redraws every offer-dependent view from the current mObj. counter is only used in the page
	 * label, so callers pass the new mSeite.
	 */
	private void setTogetherFields(int counter) {
		Glide.with(mActivity.getApplicationContext())
				.load(getURLForGalleryPic())
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(mOptions)
				.into(mImageView);
		// Set icon (gold, bronze oder silber); the thermometer of this offer replaces it later.
		ImageThermo.setVisibility(View.GONE);
		// The seal shows again for the new offer, and the thermometer is hidden until
		// loadThermometer's delayed load succeeds for this page.
		ImageSeal.setVisibility(View.VISIBLE);
		if (mObj.HBS) {
			ImageSeal.setImageResource(R.drawable.pickit_seal_bronze_200x200);
		} else if (mObj.HSS) {
			ImageSeal.setImageResource(R.drawable.pickit_seal_silver_200x200);
		} else if (mObj.HGS) {
			ImageSeal.setImageResource(R.drawable.pickit_seal_gold_200x200);
		} else {
			ImageSeal.setVisibility(View.INVISIBLE);
		}
		Store.setText(mObj.RN);
		StoreStr.setText(mObj.St);
		StoreCity.setText(mObj.Z + " " + mObj.Cy);
		PromotionName.setText(mObj.PFN);
		String valid = Helper.validDaysFromProduct(mActivity, mObj.VFr,
				mObj.VTo);
		// contains is a substring test, so any validity text with "in" anywhere in it takes the
		// red colour. Every other text takes the dark green.
		if (valid.contains("in") || valid.contains("nur morgen")
				|| valid.contains("nur übermorgen")
				|| valid.contains("ab morgen")) {
			PromotionValidity.setTextColor(mActivity.getResources().getColor(
					R.color.backgroundRed));
		} else {
			PromotionValidity.setTextColor(mActivity.getResources().getColor(
					R.color.gruendunkel));
		}
		PromotionValidity.setText(valid);
		// Same formula as in createWin: V / (double) U, followed by the currency string.
		PromotionPrice.setText(" "
				+ Helper.PriceFormat((mObj.V / (double) mObj.U))
				+ mActivity.getResources().getString(R.string.waehrung)
				+ " ");
		// Label text: the promotion_angebot string, a space and the page number. For example page
		// 3 ends in " 3".
		mSete.setText(mActivity.getResources().getText(
				R.string.promotion_angebot)
				+ " " + counter);
		setFavoritIcon(mObj.IsPF);
	}

	/**
	 * Waits 2000 ms on the handler of the calling thread, then loads the thermometer image for
	 * mObj. When it arrives it replaces the seal with a slide-up animation. The options argument
	 * is not applied to this request.
	 */
	private void loadThermometer(final ImageView ImageSeal,
			final ImageView ImageThermo, final RequestOptions options) {
		try {
			// mObj is read when the runnable runs, not when it is posted. Paging twice within two
			// seconds queues two loads, and both fetch the offer on screen at that moment.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {

						Glide.with(mActivity.getApplicationContext())
								.load(Helper.GetThermometerPath(mObj))
								.listener(new RequestListener<Drawable>() {
									@Override
									public boolean onLoadFailed(
											@Nullable GlideException e,
											Object model,
											com.bumptech.glide.request.target.Target<Drawable> target,
											boolean isFirstResource) {
										// Returning false lets Glide handle the failure as usual.
										// The seal stays visible, and the catch below only covers
										// exceptions thrown when the request is built.
										return false;
									}

									@Override
									public boolean onResourceReady(
											Drawable resource, Object model,
											com.bumptech.glide.request.target.Target<Drawable> target,
											DataSource dataSource,
											boolean isFirstResource) {

										// This listener runs only on success, so the seal is
										// hidden only when a thermometer is actually ready to
										// show.
										ImageSeal.setVisibility(View.GONE);

										Animation slide = AnimationUtils
												.loadAnimation(mActivity,
														R.anim.slide_up);
										ImageThermo.setVisibility(View.VISIBLE);
										ImageThermo.startAnimation(slide);

										int density = Helper.getDensity(mActivity);
										boolean isTablet = Helper.isTablet(mActivity);
										// On non-tablets with density 240 or lower, the view gets
										// fixed 100 by 180 pixel layout params in place of the
										// layout's own size.
										if (density <= 240 && isTablet == false) {
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
													100, 180);
											ImageThermo.setLayoutParams(params);
										}

										// false lets Glide go on and put the drawable into
										// ImageThermo itself.
										return false;
									}
								}).into(ImageThermo);

					} catch (Exception e) {
						Toast.makeText(
								mActivity,
								"Thermometer kann nicht geladen werden! Error: "
										+ e.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}, 2000);
		} catch (Exception e) {
			Toast.makeText(mActivity,
					"Thermometer kann nicht geladen werden! Error: "
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cover URL of the current offer at high560 quality, the same URL the share and cover loads
	 * use.
	 */
	private String getURLForGalleryPic() {
		return Helper.GetPicPath(mObj, AppEnum.PicQuality.high560);
	}

	/**
	 * Inserts the bitmap into the system media store and returns its URI. The JPEG written into
	 * bytes is not used afterwards. A null path from insertImage makes Uri.parse throw
	 * NullPointerException.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Refreshes the caller before closing when a favorite was toggled, so its list shows the new
	 * star.
	 */
	@Override
	public void dismiss() {
		if (isFavoritOperate) {
			reloadBaseActivity();
		}
		super.dismiss();
	}

	/**
	 * One handler for the close, shopping list, product, gallery and favorite buttons, told apart
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClosePromDialog:

			// Cancels the pending shopping-list request, if one exists, before closing.
			cancelDownloadApiData();

			this.dismiss();
			break;
		case R.id.addShopplist:

			try {
				// Dashboard mode casts the activity to ShoppingList. A ClassCastException is
				// caught and logged.
				if (isNormalWindows == 0) {
					((ShoppingList) mActivity)
							.addPromotionToShoppingList(mObj);
				}

				if (isNormalWindows == 1) {
					// Gallery mode tries three targets in order: GalleryHelper.mAppDashboard if it
					// is a ShoppingList, then the activity itself, then
					// GalleryHelper.mShoppingListActivity.
					if (GalleryHelper.mAppDashboard instanceof ShoppingList) {
						GalleryHelper.mAppDashboard
								.addPromotionToShoppingList(mObj);
					} else {
						if (mActivity != null
								&& mActivity instanceof ShoppingList) {
							((ShoppingList) mActivity)
									.addPromotionToShoppingList(mObj);
						} else {
							GalleryHelper.mShoppingListActivity
									.addPromotionToShoppingList(mObj);
						}
					}
				}
			} catch (Exception e) {
				Log.e("TopPageAp/onClick()", e.getMessage());
			}

			break;
		case R.id.addProduct:

			try {
				// Packs the offer's product id, name and min/max values into a FavoriteProduct for
				// the product screen.
				FavoriteProduct quickProductObj = new FavoriteProduct();
				quickProductObj.ProductID = mObj.PId;
				quickProductObj.ProductName = mObj.PFN;
				quickProductObj.MinPrice = mObj.Min;
				quickProductObj.MaxPrice = mObj.Max;

				Intent myIntent = new Intent(mActivity,
						ProductActivity.class);
				myIntent.putExtra("isFirstStart", true);
				myIntent.putExtra("quick_product_obj", quickProductObj);
				mActivity.startActivity(myIntent);

			} catch (Exception e) {
				Toast.makeText(mActivity.getBaseContext(), e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.addMedia:
			try {
				Intent galleryIntent = new Intent(mActivity,
						GalleryGlideActivity.class);
				ResponsMedia responsMediaObj = TransformObjectHelper
						.responsAllClassToResponsMedia(mObj);

				// A page count of zero or less is replaced by 5 before the gallery starts.
				if (responsMediaObj.PrCou <= 0) {
					responsMediaObj.PrCou = 5;
				}

				galleryIntent.putExtra("media_class", responsMediaObj);
				galleryIntent.putExtra("start_data_page",
						responsMediaObj.StartPage);

				// Fills the static GalleryHelper fields the gallery path relies on, only when they
				// are still unset. The ShoppingList cast throws ClassCastException for other
				// activities, and the catch turns that into a toast before the gallery opens.
				if (GalleryHelper.mAppDashboard == null) {
					if (mActivity instanceof AppDashboard)
						GalleryHelper.mAppDashboard = (AppDashboard) mActivity;
				}

				if (GalleryHelper.mShoppingListActivity == null) {
					GalleryHelper.mShoppingListActivity = (ShoppingList) mActivity;
				}

				mActivity.startActivity(galleryIntent);
			} catch (Exception e) {
				Toast.makeText(mActivity.getBaseContext(), e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.addFavorits:
			// Set before the request finishes, so dismiss refreshes the caller even when the call
			// fails.
			isFavoritOperate = true;
			// Example: IsPF false calls setFavorit, and on success the star turns blue and
			// setFavoritData flips IsPF to true. Deleting does the reverse: a true result shows
			// the white star.
			if (!mObj.IsPF) {
				Favorit.getInstance().setFavorit(mActivity, mObj.PId,
						FavoritsEnum.Product, new ICallBackAll<Boolean>() {
							@Override
							public void callback(Boolean favoritSuccess) {
								if (favoritSuccess) {
									setFavoritIcon(favoritSuccess);
									setFavoritData();
								}
							}
						});
			} else {
				Favorit.getInstance().deleteFavorit(mActivity, mObj.PId,
						FavoritsEnum.Product, new ICallBackAll<Boolean>() {
							@Override
							public void callback(Boolean favoritSuccess) {
								if (favoritSuccess) {
									setFavoritIcon(!favoritSuccess);
									setFavoritData();
								}
							}
						});
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Chooses what to refresh from mActivityEnum. Dashboard enums refresh the matching fragment
	 * found by getVisibleFragment, and ProductActivity refreshes a PromotionActivity host. Any
	 * other enum does nothing.
	 */
	private void reloadBaseActivity() {
		// Holen der Aktuell View, in welche das Promotiondialog aufgerufen
		// wurde!
		try {
			Fragment fragment = getVisibleFragment();
			if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardProducts) {
				if (fragment instanceof ProductsFragment) {
					((ProductsFragment) fragment).forceAdapterToRefresh();
				}
			}
			if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardExtras) {
				if (fragment instanceof ExtraProdFragment) {
					((ExtraProdFragment) fragment).reloadFragment();
				}
			}
			if (mActivityEnum == AppEnum.ActivityEnum.AppDashboardCoupons) {
				if (fragment instanceof CouponsFragment) {
					((CouponsFragment) fragment).reloadFragment();
				}
			}
			// Both tests must hold. The activity is checked with instanceof before the cast.
			if (mActivityEnum == AppEnum.ActivityEnum.ProductActivity &&
					mActivity instanceof PromotionActivity) {
				((PromotionActivity) mActivity).forceAdapterToRefresh();
			}
		} catch (Exception e) {
			Toast.makeText(mActivity, "reloadBaseActivity: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The star view may be absent from the layout, so the null check skips the icon change.
	 */
	private void setFavoritIcon(boolean setFavorit) {
		ImageView btFavorit = findViewById(R.id.btFavorit);

		if (btFavorit != null) {
			if (setFavorit) {
				btFavorit.setImageResource(R.drawable.star_blue);
			} else {
				btFavorit.setImageResource(R.drawable.star_white);

			}
		}
	}

	/**
	 * Flips the flag rather than setting it, so it must be called once per successful set or
	 * delete to stay in step with the server.
	 */
	private void setFavoritData() {
		mObj.IsPF = !mObj.IsPF;
	}

	/*
	 * Cancel download
	 */
	public void cancelDownloadApiData() {
		// A null service means no request was started, so there is nothing to cancel.
		if (mHttpsServiceAddToShoppingL != null) {
			mHttpsServiceAddToShoppingL.cancel(true);
		}
	}

	/**
	 * Returns a fragment only for the three dashboard enums when the host is an AppDashboard,
	 * otherwise null. It matches by fragment type, not by visibility.
	 */
	public Fragment getVisibleFragment() {
		if (mActivityEnum == ActivityEnum.AppDashboardProducts ||
				mActivityEnum == ActivityEnum.AppDashboardCoupons ||
				mActivityEnum == ActivityEnum.AppDashboardExtras) {
			if (mActivity instanceof AppDashboard) {
				FragmentManager fragmentManager = ((AppDashboard) mActivity).getSupportFragmentManager();
				return getCurrentFragment(fragmentManager, mActivityEnum);
			}
		}

		return null;
	}

	/**
	 * Returns the first non-null fragment whose isVisible() is true, or null when none is.
	 */
	public Fragment getVisibleFragment(FragmentManager fragmentManager) {
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isVisible())
					return fragment;
			}
		}
		return null;
	}

	// Storage Permissions
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both storage permissions are requested together, while the check below tests only the write
	 * permission.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Checks if the app has permission to write to device storage
	 *
	 * If the app does not has permission then the user will be prompted to
	 * grant permissions
	 *
	 * @param activity the activity used to check and request the permission
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With write access already granted, no dialog appears. Otherwise the request is sent with
		// code 1.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Walks the manager's fragments and returns the first whose type matches the enum:
	 * ExtraProdFragment, CouponsFragment or ProductsFragment. Other enums, or no match, return
	 * null. Exceptions are shown as a toast and also return null.
	 */
	private Fragment getCurrentFragment(FragmentManager fragMgr,
			AppEnum.ActivityEnum activityEnum) {
		try {
			List<Fragment> frags = fragMgr.getFragments();
			if (frags != null) {
				for (Fragment fragment : frags) {
					if (fragment != null
							&& activityEnum == AppEnum.ActivityEnum.AppDashboardExtras) {
						if (fragment instanceof ExtraProdFragment) {
							return fragment;
						}
					}
					if (fragment != null
							&& activityEnum == AppEnum.ActivityEnum.AppDashboardCoupons) {
						if (fragment instanceof CouponsFragment) {
							return fragment;
						}
					}
					if (fragment != null
							&& activityEnum == AppEnum.ActivityEnum.AppDashboardProducts) {
						if (fragment instanceof ProductsFragment) {
							return fragment;
						}
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(mActivity, "getCurrentFragment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return null;
	}
}
