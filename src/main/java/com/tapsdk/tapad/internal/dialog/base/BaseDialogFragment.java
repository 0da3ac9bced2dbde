/*
 * A DialogFragment base that stops a fragment whose dialog is already gone from handing its view
 * to a missing dialog.
 */
package com.tapsdk.tapad.internal.dialog.base;

import android.app.DialogFragment;
import android.os.Bundle;

public class BaseDialogFragment extends DialogFragment {

    /**
     * A dialog that dismisses itself while its view is created has no dialog left to take the
     * view: it is then not shown at all.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        // The flag must change before super runs, because super is where the view is given to the
        // dialog.
        super.onActivityCreated(savedInstanceState);
    }
}
