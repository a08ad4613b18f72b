/*
 * Dialog button handler that only dismisses the dialog it is attached to, whichever button was
 * pressed.
 */
package app.search;

import android.content.DialogInterface;

import com.zalraria.magbear.ui.SettingFragment;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int DEFAULT_REQUEST_CODE = SettingFragment.DEFAULT_REQUEST_CODE;
        dialog.dismiss();
    }
}
