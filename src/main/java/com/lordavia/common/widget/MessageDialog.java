/*
 * Builds a title-less dialog from dialog_message and wires its title view and two buttons. Every
 * button handler goes through setButton, which closes the dialog and then calls the caller's
 * listener. The constructor gives both buttons an OK label and no listener, so a button that is
 * never set still closes the dialog.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrinor.music.dj3d.R;

/**
 * A message with one button (the negative one) or, after showBothButtons, two. A button closes
 * the dialog and then runs its listener, if any.
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final Button positiveButton, negativeButton;

    public MessageDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.message_title);
        positiveButton = findViewById(R.id.message_positive);
        negativeButton = findViewById(R.id.message_negative);
        setPositiveButton(android.R.string.ok, null);
        setNegativeButton(android.R.string.ok, null);
    }

    /**
     * Overridden because the window has no title bar, so the text goes to the layout's own title
     * view.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    /**
     * Shows the positive button next to the negative one.
     */
    public void showBothButtons() {
        positiveButton.setVisibility(View.VISIBLE);
    }

    private void setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        // This replaces any earlier handler, so a second call for the same button drops the first
        // listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }
}
