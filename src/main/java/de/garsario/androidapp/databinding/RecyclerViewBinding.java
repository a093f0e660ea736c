/*
 * Shared base of the fragment bindings: the constructor finds the list in the inflated root and
 * tags the root with this binding. Since nothing is bound, every ViewDataBinding hook is empty:
 * nothing is ever pending, no variable is accepted and no field change asks for a rebind.
 */
package de.garsario.androidapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.garsario.androidapp.R;

/**
 * Hand-written in place of what AGP's data binding generates (no AGP here): the fragment layouts
 * bind only their list, R.id.recyclerView, and have no variables.
 */
public abstract class RecyclerViewBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    protected RecyclerViewBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 0 is the number of observed local fields, matching onFieldChange, which handles none.
        super(component, root, 0);
        // The layout must contain a view with id recyclerView; otherwise findViewById gives null.
        this.recyclerView = root.findViewById(R.id.recyclerView);
        // Tagging the root lets the data binding library's lookup from the view return this
        // binding.
        setRootTag(root);
    }

    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
    @Override public boolean setVariable(int variableId, @Nullable Object value) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
