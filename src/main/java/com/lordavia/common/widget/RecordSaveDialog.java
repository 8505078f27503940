package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valrinor.music.dj3d.R;

/**
 * Asks whether to keep a recording, and under which name. The name is edited without its
 * extension, which is put back on save.
 */
public class RecordSaveDialog extends Dialog implements View.OnClickListener {

    public interface SaveListener {
        /**
         * @param fileName   the file name to save under, with the extension
         * @param saveEnable true when the user's typed name is used; false when the field was
         *                   left blank and the suggested name is kept
         */
        void onSaveClicked(String fileName, boolean saveEnable);

        void onCancelClicked();
    }

    private final String name;
    private final String extension;
    private final EditText nameEdit;
    private SaveListener saveListener;

    /**
     * @param name the suggested file name, e.g. "take_2020-01-01-10-00-00.wav"
     */
    public RecordSaveDialog(Context context, Resources resources, String name) {
        super(context);
        this.name = name;
        int dot = name.lastIndexOf('.');
        extension = dot > 0 ? name.substring(dot) : "";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_save);
        ((TextView) findViewById(R.id.record_save_title)).setText(resources.getString(R.string.record_save_title));
        nameEdit = findViewById(R.id.record_name);
        nameEdit.setText(dot > 0 ? name.substring(0, dot) : name);
        nameEdit.selectAll();
        findViewById(R.id.record_save).setOnClickListener(this);
        findViewById(R.id.record_cancel).setOnClickListener(this);
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (saveListener == null) {
            return;
        }
        if (view.getId() == R.id.record_save) {
            String typed = nameEdit.getText().toString().trim();
            boolean typedName = typed.length() > 0;
            saveListener.onSaveClicked(typedName ? typed + extension : name, typedName);
        } else {
            saveListener.onCancelClicked();
        }
    }
}
