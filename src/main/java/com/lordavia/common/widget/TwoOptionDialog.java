/*
 * Builds a title-less dialog from dialog_two_option. Each of its two buttons gets a handler that
 * closes the dialog and then calls the listener passed for that button.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valrinor.music.dj3d.R;

/**
 * Offers two options, one above the other. Choosing one closes the dialog and runs its listener.
 */
public class TwoOptionDialog extends Dialog {
    private final Button firstButton, secondButton;

    /**
     * No text or handler is attached here, so a button only reacts once its setter has been
     * called.
     */
    public TwoOptionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_option);
        firstButton = findViewById(R.id.option_first);
        secondButton = findViewById(R.id.option_second);
    }

    public void setFirstOption(int textId, View.OnClickListener listener) {
        setOption(firstButton, textId, listener);
    }

    public void setSecondOption(int textId, View.OnClickListener listener) {
        setOption(secondButton, textId, listener);
    }

    private void setOption(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so the listener runs with this dialog already
                // closed.
                dismiss();
                listener.onClick(view);
            }
        });
    }
}
