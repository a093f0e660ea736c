/*
 * Feeds an ExpandableListView with a shopping list grouped by store: each group is a GroupInfo
 * holding a store name and a list of ChildInfo entries, each header shows the name and a summed
 * total, and each row renders one of three layouts. Row controls call back into the hosting
 * activity, which must be a BaseActivity for deletion and a ShoppingList for check and count
 * changes. The plus and minus buttons first rewrite the row count and the header total in place,
 * parsing the total back out of the header text that getGroupView wrote. They then defer the count
 * update to the activity through one shared 5-second CountDownTimer, with mPendingDetail naming
 * the row it belongs to.
 */
package de.garsario.androidapp.Adapters.ShoppingList;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import de.garsario.androidapp.BaseActivity;
import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Helper.ChildInfo;
import de.garsario.androidapp.Helper.GroupInfo;
import de.garsario.androidapp.Helper.Helper;
import de.garsario.androidapp.ImageGalleryGlide.GalleryGlideActivity;
import de.garsario.androidapp.Model.Favorits.FavoriteProduct;
import de.garsario.androidapp.Model.ResponsMedia;
import de.garsario.androidapp.PrimalActivities.ProductActivity;
import de.garsario.androidapp.R;
import de.garsario.androidapp.ShoppingList;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @method getChildView = Edite and set Data
 * @method getGroupView = Edite and set Data, Anpassung Textgröße
 */

public class ShoppingListAdapter extends BaseExpandableListAdapter {

    /**
     * Created lazily by getGroupView on the first header it inflates.
     */
    private LayoutInflater inf;
	/**
	 * Holds the caller's own list object, not a copy, so updateAdapterData refills the caller's
	 * list as well.
	 */
	private ArrayList<GroupInfo> deptList = null;
    private Context context;
    private Activity mActivity;
    /**
     * The single pending count-update timer for all rows; null when none is pending or after the
     * current one has finished.
     */
    private CountDownTimer mCountUpdateTimer = null;
    /**
     * The row whose count the current timer will report when it finishes.
     */
    private ChildInfo mPendingDetail = null;
    private ShoppingList mShoppingList = null;
    /**
     * Rewritten on every getGroupView call and read only there.
     */
    private String mHeaderName = "";
    /**
     * Looked up in the activity on the first count change and made visible on each one.
     */
    private ProgressBar progressBarErsparnis;
    
    private Picasso picasso;
    private Picasso.Builder picassoBuilder;
    
    /**
     * The application context is used for inflating, resources and toasts; the activity is used
     * for dialogs, string lookups and callbacks. Any failure is logged and leaves the remaining
     * fields unset.
     */
    public ShoppingListAdapter(Activity act, ArrayList<GroupInfo> deptList) {
    	 try
    	    {
    			
				context = act.getApplicationContext();
			
    			mActivity = act;
    	    	// The list made here is replaced by the argument on the next line, so a null
    	    	// argument leaves deptList null.
    	    	if (this.deptList == null){
    	    			this.deptList = new ArrayList<GroupInfo>();
    	    	}
    	    	this.deptList = deptList;

                picassoBuilder = new Picasso.Builder(context);
                picasso = Picasso.get();
    	    }
    	    catch (Exception e)
    	    {
    	        Log.e("ShopLAdap/Konstr", e.getMessage());
    	    }
    }

    /**
     * The argument must be a different list object: if it is the list held here, clear() empties
     * it before addAll runs, leaving no groups. notifyDataSetChanged is not called here.
     */
    public void updateAdapterData(ArrayList<GroupInfo> deptList){
        this.deptList.clear();
        this.deptList.addAll(deptList);
    }

    /**
     * Out-of-range positions are caught and logged and yield null, which getChildView checks
     * before binding.
     */
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        try
        {
            ArrayList<ChildInfo> productList = deptList.get(groupPosition).getProductList();
            child = (Object) productList.get(childPosition);
        }
        catch (Exception e)
        {
            Log.e("ShopLAdap/getChild", e.getMessage());
        }
        return child;
    }

    /**
     * The id is only the position within its group, so the same id repeats in every group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

	/**
	 * The row is looked up again on every bind, with no view holder. Each listener is attached
	 * anew and captures this bind's positions and ChildInfo, replacing the listeners of the row
	 * this recycled view showed before.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		View v = convertView;
	    try
	    {
			if(v == null){
				
	        // The row is inflated without a parent, so parent-dependent layout attributes of the
	        // root are not applied.
	        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		v = infalInflater.inflate(R.layout.item_child_shopping_list, null);
			}
        	
        	/*
        	 * layout Relativ brauch man für die det setzung einer zeile ohne Image ..
        	 */
        	RelativeLayout mRelativeLayout = (RelativeLayout) v.findViewById(R.id.RelativeLayout_1);
        	TextView mProduct				= (TextView) v.findViewById(R.id.productNameShoppL);
            TextView mPrice         		= (TextView) v.findViewById(R.id.priceShoppL);
            TextView mValability    		= (TextView) v.findViewById(R.id.valabilityShoppL);
            TextView mPriceManyShoppL 		= (TextView) v.findViewById(R.id.priceManyShoppL);
            TextView mUserPriceManyShoppL   = (TextView) v.findViewById(R.id.userPriceManyShoppL);
            final CheckBox PromotionCheckBox= (CheckBox)  v.findViewById(R.id.CheckedPromotion2);
            final ImageView imageViewProduct= (ImageView) v.findViewById(R.id.product_photo);
            final ImageView imagePickIt     = (ImageView) v.findViewById(R.id.imagePick);
            final ChildInfo detailInfo = (ChildInfo) getChild(groupPosition, childPosition);
			
            // The layout branch depends on two flags. A user entry with no customer image path
            // takes the first branch, a catalog entry with no path takes the second, and any entry
            // with a path takes the third.
            if (detailInfo != null){

            	if (detailInfo.isUserEntry() && Helper.StringIsNullOrEmpty(detailInfo.getCustomerImagePath())){
            		mRelativeLayout.setBackgroundColor(Color.parseColor("#F4F5F9"));
                	mProduct.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                	mPrice.setVisibility(View.GONE);
                	mValability.setVisibility(View.INVISIBLE);
                	mPriceManyShoppL.setVisibility(View.GONE);
                	
                	mUserPriceManyShoppL.setVisibility(View.VISIBLE);
                	
                	imagePickIt.setVisibility(View.INVISIBLE);
                	
                	// Layout params are in pixels, so the cart icon is 44 px tall whatever the
                	// screen density.
                	imageViewProduct.getLayoutParams().height = 44;
                	
                	
                	mUserPriceManyShoppL.setText(detailInfo.getHowMany() +"x");
                	// + and - read the price and the count from the hidden views as well
                	mPrice.setText("0.00");
                	mPriceManyShoppL.setText(detailInfo.getHowMany() +"x");
    				mProduct.setText(detailInfo.getProductName().trim());
    				
    				PromotionCheckBox.setChecked(detailInfo.isEntryChecked());
    				
    				
    				imageViewProduct.setImageDrawable(context.getResources().getDrawable(R.drawable.shopping_cart));
                	
                	
            	}else if (!detailInfo.isUserEntry() && Helper.StringIsNullOrEmpty(detailInfo.getCustomerImagePath())){
            		mUserPriceManyShoppL.setVisibility(View.GONE);
            		mPrice.setVisibility(View.VISIBLE);
                	mValability.setVisibility(View.VISIBLE);
                	mPriceManyShoppL.setVisibility(View.VISIBLE);
                	
                	imagePickIt.setVisibility(View.VISIBLE);
                	
                	mProduct.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                	
                	Helper.convertPixelsToDp(53, context);
                	// Copying the width into the height makes the product image square.
                	imageViewProduct.getLayoutParams().height =  imageViewProduct.getLayoutParams().width; 
                	
                	
                	mProduct.setText(detailInfo.getProductName().trim());
        			// "-1.0" is the no-price value; it is shown as 0.00 and counted as 0 in
        			// getGroupView's total.
        			if (detailInfo.getPrice().trim().equals("-1.0")){
        				mPrice.setText("0.00");
        			}else{
        				mPrice.setText(detailInfo.getPrice().trim());
        			}
    				PromotionCheckBox.setChecked(detailInfo.isEntryChecked());
    				mValability.setText(detailInfo.getValidity());
    				mPriceManyShoppL.setText(detailInfo.getHowMany() +"x");
    				
    				
            		
            		// Picasso loads the low-quality picture asynchronously into the image view.
            		Picasso.get().load(Helper.GetPicPath(detailInfo, AppEnum.PicQuality.low)).into(imageViewProduct);
	                
	                // Rows with no known seal get a transparent image, so a recycled row does not
	                // keep the previous row's seal.
	                if (detailInfo.getSealEnum() == AppEnum.SealEnum.GoldSeal){
	                	imagePickIt.setImageResource(R.drawable.pickit_seal_gold_200x200);
	                }else if (detailInfo.getSealEnum() == AppEnum.SealEnum.SilverSeal){
	                	imagePickIt.setImageResource(R.drawable.pickit_seal_silver_200x200);
	                }else if (detailInfo.getSealEnum() == AppEnum.SealEnum.BronzeSeal){
	                	imagePickIt.setImageResource(R.drawable.pickit_seal_bronze_200x200);
	                }else{
	                	imagePickIt.setImageResource(android.R.color.transparent);
	                }
	                
            	}else if (!Helper.StringIsNullOrEmpty(detailInfo.getCustomerImagePath())){
            		mRelativeLayout.setBackgroundColor(Color.parseColor("#F4F5F9"));
                	mProduct.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                	mPrice.setVisibility(View.GONE);
                	mValability.setVisibility(View.INVISIBLE);
                	mPriceManyShoppL.setVisibility(View.GONE);
                	
                	mUserPriceManyShoppL.setVisibility(View.VISIBLE);
                	
                	imagePickIt.setVisibility(View.VISIBLE);

                	mUserPriceManyShoppL.setText(detailInfo.getHowMany() +"x");
                	// + and - read the price and the count from the hidden views as well
                	mPrice.setText(detailInfo.getPrice().trim().equals("-1.0") ? "0.00" : detailInfo.getPrice().trim());
                	mPriceManyShoppL.setText(detailInfo.getHowMany() +"x");
    				mProduct.setText(detailInfo.getProductName().trim());
    				
    				PromotionCheckBox.setChecked(detailInfo.isEntryChecked());
    				
    				imagePickIt.setImageResource(android.R.color.transparent);
    				
    				// The whole path string is handed to Picasso, while startMediaViewer reads
    				// key=value pairs out of the same string.
    				Picasso.get().load(detailInfo.getCustomerImagePath()).into(imageViewProduct);
            	}
				
				LinearLayout mLinearLayout3 = (LinearLayout) v.findViewById(R.id.LinearLayout_3);
				// A tap on the row body opens either the gallery or the product page;
				// startMediaViewer decides which.
				mLinearLayout3.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						try {

							GroupInfo mGroupInfo = (GroupInfo) getGroup(groupPosition);

							startMediaViewer(mGroupInfo,detailInfo);

						}catch (Exception e){
							Log.e("ShoppingListAdapter", "Error1:"+ e.getMessage());
						}
		    		}
		     	});
				
				LinearLayout mLinearDeleteLayout = (LinearLayout) v.findViewById(R.id.deleteLayout);
				// A long press asks for confirmation. On yes, the entry is deleted by its list id
				// when that id is positive; otherwise the whole ChildInfo is passed.
				mLinearDeleteLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try{
							AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
							alert.setMessage(R.string.shoppinhlist_angebot_loeschen);
							alert.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
								
								 @Override
								 public void onClick(DialogInterface dialog, int which) { 
									 // The entry is read again from deptList when the dialog is
									 // confirmed, using the positions captured at bind time.
									 ChildInfo dI = deptList.get(groupPosition).getProductList().get(childPosition);
										 
									 int entryId = dI.getEntrylistId();
									 if (entryId > 0){
										 ((BaseActivity) mActivity).deletePromotionFromShoppingList(entryId);	 
									 }else{
										 ((BaseActivity) mActivity).deletePromotionFromShoppingList(dI);
									 }
								 }
							});
					
							alert.setNegativeButton(R.string.nein, 
								 new DialogInterface.OnClickListener() {
								 public void onClick(DialogInterface dialog, int id) { 
									dialog.dismiss();	
								 }
							});
							alert.show();
						}
						catch(Exception e){
							Log.e("ShoppingListAdapter", "DELETE onLnClick Error:"+ e.getMessage());
						}
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				
				
				mLinearDeleteLayout.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						try{
							// A short tap on the delete area only shows a hint text.
							Toast.makeText(context, mActivity.getResources().getString(R.string.delete_favorit_info), Toast.LENGTH_LONG).show();
						}
						catch(Exception e){
							Log.e("DELETE onClick Error:", e.getMessage());
						}
		    		}
		     	});
			
					
					// When this runs, the checkbox has already toggled itself, so isChecked() is
					// the new state. The state is sent to the ShoppingList activity together with
					// the entry's list id.
					PromotionCheckBox.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						try{
							ChildInfo child = (ChildInfo) getChild(groupPosition,childPosition);
							
							boolean IsChecked = PromotionCheckBox.isChecked(); 
							if (IsChecked){
								PromotionCheckBox.setChecked(IsChecked);

							}
							else{
								PromotionCheckBox.setChecked(IsChecked);
							}
							
							
							final ArrayList<GroupInfo> ArrL = deptList;
							int entryListId = ArrL.get(groupPosition).getProductList().get(childPosition).getEntrylistId();
                            ((ShoppingList)mActivity).checkedEntryonShoppL(entryListId, IsChecked);
							
						}
						catch(Exception e){
							Log.e("DELETE onClick Error:", e.getMessage());
						}
		    		}
		     	});
					
					LinearLayout mCheckBoxLayout = (LinearLayout) v.findViewById(R.id.CheckedPromotionLayout);
					mCheckBoxLayout.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							try{
							}
							catch(Exception e){
								Log.e("DELETE onClick Error:", e.getMessage());
							}
			    		}
			     	});
					
					
					// Plus flow: add this row's unit price to the header total, raise the shown
					// count by one, and schedule the activity update.
					LinearLayout mLinPlus = (LinearLayout) v.findViewById(R.id.manyPlusLayout);
					final TextView mPromotionPrice = (TextView) v.findViewById(R.id.priceShoppL);
					mLinPlus.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							try{
								
								// The total view is taken from the header currently on screen. If
								// that header is scrolled out of view, getMyGroupView yields null
								// and the resulting exception is only logged.
								TextView Count = (TextView)getMyGroupView((ExpandableListView) parent, groupPosition).findViewById(R.id.gesamt_price_header);
								
								String strCount = Count.getText().toString();
								// The header text is "<summe>: <amount> <currency>" from
								// getGroupView, or "<amount> <currency>" after an earlier plus or
								// minus. Removing both labels leaves, for example, " 12.5 ", which
								// parseDouble accepts because it ignores surrounding whitespace.
								if (strCount.contains(mActivity.getResources().getText(R.string.waehrung).toString())){
									strCount = strCount.replace(mActivity.getResources().getText(R.string.waehrung), "");
								}

								double finalprice = -1;
								
								try{
									finalprice = Double.parseDouble(strCount.replace(mActivity.getResources().getString(R.string.summe) + ":", ""));
									// With the currency still in the text this parse throws, and
									// finalprice keeps the value parsed on the line above; if both
									// parses fail it stays -1.
									finalprice = Double.parseDouble(Count.getText().toString().replace(mActivity.getResources().getString(R.string.summe) + ":", ""));
								}catch (Exception e){
								}
								
								
								String fixedPriceTemp = mPromotionPrice.getText().toString();
								
								// mPrice holds the bare number written in getChildView, so usually
								// nothing is removed here; for example "2.49" gives 2.49.
								double fixedPrice = Double.parseDouble(mPromotionPrice.getText().toString().replace(" " + mActivity.getResources().getText(R.string.waehrung), ""));
								
								// The count comes from the priced view, for example "3x" gives 3;
								// it is written to both count views, so user rows stay in step.
								int mManyTemp = Integer.parseInt(mPriceManyShoppL.getText().toString().replace("x", ""));
								
								mPriceManyShoppL.setText((mManyTemp+1) + "x");
								mUserPriceManyShoppL.setText((mManyTemp+1) + "x");
								
								// Example: a total of 12.5 and a price of 2.49 give 14.99. The new
								// text carries no summe label.
								fixedPrice += finalprice;
								
								Count.setText(getPriceValuta(Helper.PriceFormat(getDecimalPositions(fixedPrice, 2)), mActivity));
				                finalprice = 0;
				                
				                // A total that is not positive is hidden, the same rule
				                // getGroupView uses.
				                if (fixedPrice <= 0){
				                	Count.setVisibility(View.INVISIBLE);
				                }
				                
				                // One timer is shared by every row. A click on the same row replaces
				                // its pending update; a pending update of another row is sent at
				                // once. Only the last click within 5 seconds on a row is sent.
				                if (mCountUpdateTimer != null){
									mCountUpdateTimer.cancel();
									if (mPendingDetail != detailInfo)
										mCountUpdateTimer.onFinish();
				                }
				                
								// The count from before the click is passed, with true for an
								// increase. For example, 3x shown as 4x calls updatePriceCount(id,
								// 3, true).
								waitStartExecution(detailInfo, mManyTemp , true);
								
							}
							catch(Exception e){
								Log.e("gChilView/onClickPlus", e.getMessage());
							}
			    		}
			     	});
					
					// Minus flow: subtract the unit price from the header total and lower the
					// count. The count is read from the user view for user entries and from the
					// priced view otherwise. At 1x nothing changes, so the count never drops below
					// 1 here.
					LinearLayout mLinMinus = (LinearLayout) v.findViewById(R.id.manyMinusLayout);
					mLinMinus.setOnClickListener(new View.OnClickListener() {
						double finalprice;
						public void onClick(View v){
							try{
								TextView Count = (TextView)getMyGroupView((ExpandableListView) parent, groupPosition).findViewById(R.id.gesamt_price_header);
								try{
									// Both labels are removed before parsing; if parsing fails,
									// the total becomes -1 before the price is subtracted.
									finalprice = Double.parseDouble(Count.getText().toString().replace(mActivity.getResources().getString(R.string.summe) + ":", "").replace(" " + mActivity.getResources().getText(R.string.waehrung), ""));
								}
								catch(Exception ef){
									finalprice = -1;
								}
								double fixedPrice = Double.parseDouble(mPromotionPrice.getText().toString().replace(" " + mActivity.getResources().getText(R.string.waehrung), ""));
								finalprice -= fixedPrice;
								fixedPrice = 0;
								
								String strMany = mPriceManyShoppL.getText().toString().replace("x", "");
								String struserMany = mUserPriceManyShoppL.getText().toString().replace("x", "");
								
								int mMany = -1;
							
								if (detailInfo.isUserEntry()) {
									mMany = Integer.parseInt(struserMany);
								}else{
									mMany = Integer.parseInt(strMany);	
								}
								
								if(mMany > 1 ){
									mPriceManyShoppL.setText((mMany-1) + "x");
									mUserPriceManyShoppL.setText((mMany-1) + "x");
									
									Count.setText(getPriceValuta(Helper.PriceFormat(getDecimalPositions(finalprice, 2)), mActivity));
					                
					                if (finalprice <= 0){
					                	Count.setVisibility(View.INVISIBLE);
					                }
					                
					                if (mCountUpdateTimer != null){
										mCountUpdateTimer.cancel();
										if (mPendingDetail != detailInfo)
											mCountUpdateTimer.onFinish();
					                }
					                
					                // The count from before the click is passed, with false for a
					                // decrease. For example, 4x shown as 3x calls
					                // updatePriceCount(id, 4, false).
					                waitStartExecution(detailInfo, mMany , false);
								}
								
							}
							catch(Exception e){
								Log.e("gChilView/onClickMinus", e.getMessage());
							}
			    		}
			     	});
					
					
					
				
			   } 
		} catch (Exception e) {
			Log.e("ShopLAdap/getChildView", e.getMessage());
		}
        
        	return v; 
        }
        
        /**
         * An invalid group position is caught and logged and reports zero children.
         */
        public int getChildrenCount(int groupPosition) {
        	int childrenCount = 0;
        try
	    {
        	ArrayList<ChildInfo> productList =  deptList.get(groupPosition).getProductList();
            childrenCount = productList.size();
        }
        catch (Exception e)
        {
            Log.e("ShopLAdap/getChildCount", e.getMessage());
        }

            return childrenCount;
        }


    /**
     * Out-of-range positions get a fresh empty GroupInfo instead of an exception, so this never
     * returns null.
     */
    public Object getGroup(int groupPosition) {	
    	if (deptList != null && deptList.size() > groupPosition){
    		return deptList.get(groupPosition);
    	}else{
    		return new GroupInfo();
    	}
    }


    public int getGroupCount() {
        return deptList.size();
    }


    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	View v = convertView;
    
    	try
    	{
    		ViewHolderHeader holderHeader;
            if (v == null){    				
    			if (inf == null){
                inf=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			}
                v=inf.inflate(R.layout.item_group_shopping_list, null);
                holderHeader = new ViewHolderHeader();
                holderHeader.mStoreName = (TextView) v.findViewById(R.id.storeNameHeading);
                holderHeader.gesamt_price = (TextView) v.findViewById(R.id.gesamt_price_header);
                v.setTag(holderHeader);
            }
            else {
                holderHeader = (ViewHolderHeader) v.getTag();
            }
		   

			GroupInfo dI = (GroupInfo) getGroup(groupPosition);
        	if (dI == null)
        	{
        		return v;
        		}
        	mHeaderName = dI.getStoreName().trim();
        	// The customer header drops its first two characters before display.
        	if (mHeaderName.equals(ShoppingList.COSTUMER_HEADER_NAME)){
        		mHeaderName = mHeaderName.substring(2);
        	}
        	// Names longer than 15 characters use 12 dip, others 17 dip; a 16-character name gets
        	// 12.
        	if (!mHeaderName.equals("") && mHeaderName.length() > 15){
        		holderHeader.mStoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        	}else{
        		holderHeader.mStoreName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        	}
            holderHeader.mStoreName.setText(mHeaderName);
            
            ArrayList<ChildInfo> productList =  dI.getProductList();
            double finaldouble = 0;
            // The total is the sum of price × count, with -1.0 counted as 0. For example, 2.49×2
            // plus -1.0×1 gives 4.98. A price that does not parse throws, and the catch leaves the
            // header's total text as it was.
            for (int i = 0; i < productList.size();i++){
            	
            	double temp = Double.parseDouble(productList.get(i).getPrice());
            	if (temp == -1.0d)
            		temp = 0;
    			int mMany = productList.get(i).getHowMany();
 			
    			finaldouble += (temp * mMany);
    			
    		}
    		
    		// The total text is always written; it is only shown when the sum is above zero.
    		holderHeader.gesamt_price.setText(mActivity.getResources().getString(R.string.summe) + ": " + getPriceValuta(Helper.PriceFormat(getDecimalPositions(finaldouble, 2)), mActivity));
    		if (finaldouble > 0d){
    			holderHeader.gesamt_price.setVisibility(View.VISIBLE);
    		}else{
    			holderHeader.gesamt_price.setVisibility(View.INVISIBLE);
 			
    		}
    		
    		}
    		
        
    	catch (Exception e)
 	    {
     		Log.e("ShopLAdap/getGroupView", e.getMessage());
     	}    
    	return v; 
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached in the header view's tag, so a recycled header skips findViewById.
     */
    static class ViewHolderHeader {
      public TextView mStoreName;
      public TextView gesamt_price;
    }
    
    static class ViewHolder{
        public ImageView imagePic;
        public TextView mProduct;
        public TextView mPrice;
        public TextView mValability;
        public TextView mPriceManyShoppL;
        public TextView mUserPriceManyShoppL;
        public CheckedTextView PromotionCheckBox;
        public RelativeLayout mRelativeLayout;
        public ImageView imageViewProduct;
      }
    
    
	 /**
	  * Builds a ResponsMedia from the entry and its group, then parses the customer image path as
	  * '&'-separated key=value pairs. A positive start page opens the gallery at that page;
	  * otherwise the product page opens.
	  */
	 private void startMediaViewer(GroupInfo mGroupInfo, ChildInfo detailInfo){
		try{
			
			 ResponsMedia mmediaPras = new ResponsMedia();
			 mmediaPras.medId = detailInfo.getMediaId();
			 mmediaPras.StId = detailInfo.getStoreId();
			 mmediaPras.RN = mGroupInfo.getStoreName();;
			 mmediaPras.Pages = 1;
			 mmediaPras.vTxt = detailInfo.getProductName();
			 
			 // customer image path holds "key=value" pairs separated by '&'
			 String[] ids = detailInfo.getCustomerImagePath().split("&");
				
				for (String oneId : ids) {
					String[] details = oneId.split("=");
					
					boolean readPara = false;
					
					// For each pair, a "page" or "imagePath" key takes the token after it as its
					// value. The first token that is not one of these keys ends the inner loop.
					// Example: "page=3&imagePath=a.jpg" sets StartPage 3 and imgPath "a.jpg", then
					// opens the gallery at page 3.
					for (String Para : details) {
						
						try {
							if (Para.equals("page")){
								mmediaPras.StartPage = Integer.parseInt(details[1]);
								readPara = true;
							}
						}
						catch (Exception e) {
							
						}
						
						try {
							if (Para.equals("imagePath")){
								mmediaPras.imgPath = details[1];
								readPara = true;
							}
						}
						catch (Exception e) {
							
						}
						if (!readPara)
							break;
						
					}
					
				}
			 
				
		// With no positive page in the path, the entry is opened as a product instead.
		if (mmediaPras.StartPage > 0){

			Intent intent = new Intent(context, GalleryGlideActivity.class);

			mmediaPras.Pages = 0;

			intent.putExtra("media_class", mmediaPras);
			intent.putExtra("start_data_page", mmediaPras.StartPage);
			intent.putExtra("marking_with_circle", true);
            mActivity.startActivity(intent);
		}
		else 
		{

			try 
			{

				FavoriteProduct fp = new FavoriteProduct();
				// The product id comes from the entry's ref id, and the single price is used as
				// both minimum and maximum. A parse failure is logged and nothing opens.
				fp.ProductID = Integer.parseInt(detailInfo.getRefId());
				fp.ProductName = detailInfo.getProductName();
				fp.MinPrice = Double.parseDouble(detailInfo.getPrice());
				fp.MaxPrice = Double.parseDouble(detailInfo.getPrice());

				Intent intent = new Intent(mActivity,ProductActivity.class);
				intent.putExtra("isFirstStart", true);
				intent.putExtra("quick_product_obj", fp);
                mActivity.startActivity(intent);
			} 
			catch (Exception ex)
			{
				Log.e("SearchAdapter","Error OnClickListener()1: " + ex.getMessage());
			}
					
		}
		
			
		}
		catch(Exception e){
			// Any other failure, including a null customer path, shows the exception message as a
			// toast.
			try {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			catch(Exception e1){
				Log.e("ShoppingListAdapter", "Open Media onClick Error:"+ e1.getMessage());
			}
		}
	 
	 }
	    
	/**
	 * Shows the progress bar, records the pending row and starts a 5-second timer whose onFinish
	 * sends the entry id as text, the count and the direction to the activity. The callers cancel
	 * the previous timer first and fire its onFinish at once when it belongs to another row.
	 * Example: plus on row A, then plus on row B within 5 s sends A's update at B's click; B's
	 * follows 5 s later.
	 */
	private void waitStartExecution(ChildInfo detailInfo, int mMany, boolean isPos) {

		if (progressBarErsparnis == null)
			progressBarErsparnis = (ProgressBar) mActivity.findViewById(R.id.pBarersparnis);
		progressBarErsparnis.setVisibility(View.VISIBLE);

		final ChildInfo detailTemp = detailInfo;
		mPendingDetail = detailInfo;
		final int mManyTemp = mMany;
		final boolean isPosTemp = isPos;

		mCountUpdateTimer = new CountDownTimer(5000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				((ShoppingList)mActivity).updatePriceCount(detailTemp.getEntrylistId() + "", mManyTemp, isPosTemp);
				// onFinish can be called by hand after cancel(), so it clears the field only when
				// this timer is still the current one, keeping a newer timer from being dropped.
				if (mCountUpdateTimer == this)
					mCountUpdateTimer = null;
			}

		}.start();
	}

	/**
	 * Converts the group's flat list position into an index among the list's attached child views
	 * by subtracting the first visible position; getChildAt returns null when the header is not on
	 * screen.
	 */
	public View getMyGroupView(ExpandableListView listView, int groupPosition) {

		return listView.getChildAt(listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)) - listView.getFirstVisiblePosition());
	
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so rounding HALF_UP works on that
	 * value. For example, 2.675 is stored just below 2.675 and rounds to 2.67.
	 */
	public static double getDecimalPositions(double dou, int value) {
		BigDecimal bd = new BigDecimal(dou);
		bd = bd.setScale(value, BigDecimal.ROUND_HALF_UP);
		double t1 = bd.doubleValue();
		return t1;
	}

    public String getPriceValuta(double value){
        return value + " " + mActivity.getResources().getText(R.string.waehrung);
    }

    /**
     * Commas become dots, so the header text can later be read back with Double.parseDouble. For
     * example, "14,99" becomes "14.99 <currency>".
     */
    public static String getPriceValuta(String value, Activity mActivity){
        value = value.replace(',' , '.');
        return value + " " + mActivity.getResources().getText(R.string.waehrung);
    }
    
    
    
}
