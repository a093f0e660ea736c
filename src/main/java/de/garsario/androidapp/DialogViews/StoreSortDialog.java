/*
 * Shows a title-less sort dialog whose radio group records the chosen store sort order in a static
 * field. The choice is handed to the caller only when the close image is tapped, after which the
 * dialog dismisses itself. Callers must open it with show(callback): onClick calls the stored
 * callback without a null check.
 */
package de.garsario.androidapp.DialogViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import de.garsario.androidapp.Helper.AppEnum;
import de.garsario.androidapp.Interface.ICallBackAll;
import de.garsario.androidapp.R;

public class StoreSortDialog extends Dialog implements View.OnClickListener {

    /**
     * Static, so the pick outlives the dialog instance: closing without touching the radio group
     * reports the previous dialog's choice, or unknown if none was ever made.
     */
    private static AppEnum.StoreSortSetting mSortSetting = AppEnum.StoreSortSetting.unknown;
    private ICallBackAll<AppEnum.StoreSortSetting> mICallBackAll = null;

    public StoreSortDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_sort_dialog);
        openWindows();
        setRadioGroupEvent();
    }

    private void openWindows() {
        ImageView imgCloseSortDialog = (ImageView) findViewById(R.id.imgCloseSortDialog);
        imgCloseSortDialog.setOnClickListener(this);
    }

    public void show(ICallBackAll<AppEnum.StoreSortSetting> icallbackall) {
        mICallBackAll = icallbackall;
        super.show();
    }

    private void setRadioGroupEvent() {
        final RadioGroup radio = (RadioGroup) findViewById(R.id.radio_group_store_sort);
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The setting is mapped from the button's position in the group, not its id, so
                // reordering the buttons in the layout changes the mapping; a cleared check gives
                // no view, index -1, and leaves the setting unchanged.
                View radioButton = radio.findViewById(checkedId);
                int index = radio.indexOfChild(radioButton);
                switch (index) {
                    case 0:
                        mSortSetting = AppEnum.StoreSortSetting.entfernung;
                        break;
                    case 1:
                        mSortSetting = AppEnum.StoreSortSetting.angebote;
                        break;
                    case 2:
                        mSortSetting = AppEnum.StoreSortSetting.favoriten;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCloseSortDialog:
                // Throws if the dialog was opened with the inherited show(), because the callback
                // is then still null.
                mICallBackAll.callback(mSortSetting);
                dismiss();
                break;
            default:

                break;
        }

    }
}
