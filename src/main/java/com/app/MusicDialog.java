/*
 * A Dialog subclass whose only constructor passes its context to Dialog.
 */
package com.app;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

public class MusicDialog extends Dialog {

    public MusicDialog(@NonNull Context context) {
        super(context);
    }
}
