/*
 * Adds nothing to RecyclerViewBinding: the constructor forwards the root and optional component,
 * and the base class looks up the recyclerView field.
 */
package de.garsario.androidapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** Binding of res/layout/fragment_media_store.xml (see RecyclerViewBinding). */
public class FragmentMediaStoreBinding extends RecyclerViewBinding {
    public FragmentMediaStoreBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        super(component, root);
    }
}
