/*
 * Progress dialog that shows the dialog_progress layout with the MyProgressDialog theme.
 */
package com.briteren.chaungxinmei.custom;

import android.app.Dialog;
import android.content.Context;

import com.briteren.chaungxinmei.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyProgressDialog);
        // Cancelable, so back press can close it.
        this.setCancelable(true);
        setContentView(R.layout.dialog_progress);
    }

    /**
     * Show and dismiss only delegate, but are final so subclasses cannot change them.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void show() {
        super.show();
    }
}
