package com;

import android.app.Dialog;
import android.view.View;

public class ConfigDialog {

    /**
     * A click on the view closes the dialog.
     */
    public static void dismissOnClick(final Dialog dialog, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
