/*
 * Creates the data-binding object that belongs to an inflated layout. The data-binding library
 * calls this mapper with a layout id and receives a new binding that wraps the given root view.
 * Only single-root layouts are handled; the multi-view lookup, the tag lookup and the id-to-name
 * conversion return nothing.
 */
package de.garsario.androidapp;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.garsario.androidapp.databinding.*;

/** Maps layout ids to the hand-written binding classes (what AGP would generate). */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each known layout id maps to exactly one binding class, and every call builds a fresh
        // instance around the passed view. Any id not listed here yields null, so the caller gets
        // no binding for that layout.
        switch (layoutId) {
            case R.layout.fragment_coupons: return new FragmentCouponsBinding(component, view);
            case R.layout.fragment_extra_prod: return new FragmentExtraProdBinding(component, view);
            case R.layout.fragment_media: return new FragmentMediaBinding(component, view);
            case R.layout.fragment_media_store: return new FragmentMediaStoreBinding(component, view);
            case R.layout.fragment_other_sizes: return new FragmentOtherSizesBinding(component, view);
            case R.layout.fragment_product: return new FragmentProductBinding(component, view);
            case R.layout.fragment_products: return new FragmentProductsBinding(component, view);
            case R.layout.fragment_products_store: return new FragmentProductsStoreBinding(component, view);
            case R.layout.fragment_promotion_favorits: return new FragmentPromotionFavoritsBinding(component, view);
            case R.layout.fragment_similar_product: return new FragmentSimilarProductBinding(component, view);
            case R.layout.fragment_store_favorits: return new FragmentStoreFavoritsBinding(component, view);
            default: return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag gives 0, so no tag is ever resolved to a layout here.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
