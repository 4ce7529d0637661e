// Stand-in for the graffiti (draw-on-photo) screen of the lzy ImagePicker fork the app uses
// (com.lzy.imagepicker, not served by any registry): not that library itself. Shows the image from
// the "origin_img_path" extra, lets the user draw on it with a finger, and on "完成" saves the result
// and returns its path in "graffiti_img_path" with result code 1004. Back leaves without a result.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GraffitiActivity extends Activity {
    public static final String EXTRA_ORIGIN_PATH = "origin_img_path";
    public static final String EXTRA_RESULT_PATH = "graffiti_img_path";

    private FrameLayout board;
    private String originPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originPath = getIntent().getStringExtra(EXTRA_ORIGIN_PATH);

        board = new FrameLayout(this);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (originPath != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(originPath));
        }
        board.addView(image, new FrameLayout.LayoutParams(-1, -1));
        board.addView(new DrawView(this), new FrameLayout.LayoutParams(-1, -1));

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(board, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(done, new LinearLayout.LayoutParams(-2, -2, Gravity.END));
        setContentView(root);
    }

    private void save() {
        int w = Math.max(1, board.getWidth());
        int h = Math.max(1, board.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        File dir = originPath != null ? new File(originPath).getParentFile() : getFilesDir();
        File out = new File(dir, "GRAFFITI_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_PATH, out.getAbsolutePath()));
        finish();
    }

    /** Transparent layer that keeps the finger's strokes in red. */
    private static class DrawView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
