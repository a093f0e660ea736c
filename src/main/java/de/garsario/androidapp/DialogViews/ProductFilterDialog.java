/*
 * A dialog that shows the user's product filter settings, a search text and five checkboxes, and
 * hands the edited settings back when it is closed. On creation it reads the JSON stored under
 * PRODUCT_FILTER through SaveData, turns it into a ProductFilter with GsonRequest and fills the
 * controls. Tapping the close icon builds a fresh ProductFilter from the controls and passes it to
 * the callback given to show(ICallBackAll). Nothing in this class writes the settings back to
 * storage.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.Model.Filter.ProductFilter;
import de.garsario.androidapp.Model.GsonRequest;
import de.garsario.androidapp.R;
import de.garsario.androidapp.SaveData.SaveData;

import java.lang.reflect.Type;

public class ProductFilterDialog extends Dialog implements View.OnClickListener{
    public ProductFilterDialog(Activity a) {
        super(a);
        this.mActivity = a;
    }

    private Activity mActivity;
    /**
     * Set only through show(ICallBackAll). onClick calls it without a null check, so opening the
     * dialog with plain show() leads to a failure on close.
     */
    private ICallBackAll<ProductFilter> mICallBackAll = null;
    /**
     * Storage key of the saved filter JSON. It is public, so other code can use the same entry.
     */
    public static String PRODUCT_FILTER = "ProductFilterSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_filter_dialog);

        openWindows();
    }

    private void openWindows() {
        ProductFilter mProductFilterSetting = null;
        try {
            // Without an activity, no stored filter is read and the controls keep their layout
            // values.
            if (mActivity != null) {
                String json = SaveData.GetInstance(mActivity.getApplicationContext()).Read(PRODUCT_FILTER);
                GsonRequest<ProductFilter> gsonRequestProductFilter =
                        new GsonRequest<ProductFilter>(mActivity);
                Type myType = new TypeToken<ProductFilter>() {
                }.getType();
                // The empty instance and the TypeToken type are passed to GetGsonObjRequest. Its
                // result decides whether the controls get filled.
                ProductFilter obj = new ProductFilter();
                mProductFilterSetting = gsonRequestProductFilter.GetGsonObjRequest(json, obj, myType);
            }
        } catch (Exception x) {
            Log.e("ProductFilterDialog", "getProductFilter(): " + x.getMessage());
        }

        // A null result, for example after a read or parse error caught above, leaves every
        // control at its layout default.
        if (mProductFilterSetting != null) {
            try {
                EditText mProductSuche = (EditText) findViewById(R.id.ProductSuche);
                CheckBox cbNurPicks = (CheckBox) findViewById(R.id.cbNurPicks);
                CheckBox cbNurCoupons = (CheckBox) findViewById(R.id.cbNurCoupons);
                CheckBox cbNurZugabe = (CheckBox) findViewById(R.id.cbNurZugabe);
                CheckBox cbNurFavoritenmaerkte = (CheckBox) findViewById(R.id.cbNurFavoritenmaerkte);
                CheckBox cbNurFavoritenprodukte = (CheckBox) findViewById(R.id.cbNurFavoritenprodukte);
                mProductSuche.setText(mProductFilterSetting.ProductSuche);
                cbNurPicks.setChecked(mProductFilterSetting.NurPicks);
                cbNurCoupons.setChecked(mProductFilterSetting.NurCoupons);
                cbNurZugabe.setChecked(mProductFilterSetting.NurZugabe);
                cbNurFavoritenmaerkte.setChecked(mProductFilterSetting.NurFavoritenmaerkte);
                cbNurFavoritenprodukte.setChecked(mProductFilterSetting.NurFavoritenprodukte);
            } catch (Exception x) {
                Log.e("ProductFilterDialog", "getProductFilter_2(): " + x.getMessage());
            }
        }

        ImageView mImgCloseDialog = (ImageView) findViewById(R.id.imgCloseFilterDialog);
        mImgCloseDialog.setOnClickListener(this);
    }

    public void show(ICallBackAll<ProductFilter> iCallBackAll) {
        mICallBackAll = iCallBackAll;
        super.show();
    }

    /**
     * Reads the same six controls that openWindows fills, so both methods must change together
     * when a filter field is added.
     */
    private ProductFilter getProductFilter(){
        ProductFilter mProductFilterSetting = new ProductFilter();
        EditText mProductSuche = (EditText) findViewById(R.id.ProductSuche);
        CheckBox cbNurPicks = (CheckBox) findViewById(R.id.cbNurPicks);
        CheckBox cbNurCoupons = (CheckBox) findViewById(R.id.cbNurCoupons);
        CheckBox cbNurZugabe = (CheckBox) findViewById(R.id.cbNurZugabe);
        CheckBox cbNurFavoritenmaerkte = (CheckBox) findViewById(R.id.cbNurFavoritenmaerkte);
        CheckBox cbNurFavoritenprodukte = (CheckBox) findViewById(R.id.cbNurFavoritenprodukte);
        mProductFilterSetting.ProductSuche = mProductSuche.getText().toString();
        mProductFilterSetting.NurPicks = cbNurPicks.isChecked();
        mProductFilterSetting.NurCoupons = cbNurCoupons.isChecked();
        mProductFilterSetting.NurZugabe = cbNurZugabe.isChecked();
        mProductFilterSetting.NurFavoritenmaerkte = cbNurFavoritenmaerkte.isChecked();
        mProductFilterSetting.NurFavoritenprodukte = cbNurFavoritenprodukte.isChecked();
        return mProductFilterSetting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCloseFilterDialog:
                // Only this icon reports the filter. The filter is built before dismiss, from the
                // controls' current values.
                mICallBackAll.callback(getProductFilter());
                dismiss();
                break;
            default:
                break;
        }
    }
}
