package com.valrinor.musicdj.pro3d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrinor.music.dj3d.R;
import com.lordavia.common.FileUtils;
import com.lordavia.lib.core.AppLog;
import com.lordavia.lib.core.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the intent's Uri. Confirming saves its centred square as a JPEG in the temp
 * folder and returns that path as EXTRA_CROP_RESULT.
 */
public class CropImageActivity extends BaseAdActivity {
    public static final String EXTRA_CROP_RESULT = "EXTRA_CROP_RESULT";

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.pro3d_crop_title);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            AppLog.error("CropImageActivity", "open image error ", e);
        }
        // Nothing to crop: the caller gets no result.
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivCropImage)).setImageBitmap(bitmap);
        findViewById(R.id.butCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropAndFinish();
            }
        });
    }

    /**
     * Cuts the largest centred square, for example 1200x800 gives 800x800 from x = 200.
     */
    private void cropAndFinish() {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        String path = FileUtils.getTempDir(this) + "cropImage.jpg";
        BitmapUtils.saveBitmap(square, path);
        Intent result = new Intent();
        result.putExtra(EXTRA_CROP_RESULT, path);
        setResult(RESULT_OK, result);
        finish();
    }
}
