// Stand-in for lzy ImagePicker's ImageGridActivity (com.lzy.imagepicker, not served by any
// registry): not the library itself. Instead of its own grid it picks through the system (the
// content picker, or the camera with the "TAKE" extra), copies the chosen images into app storage,
// crops a single image when ImagePicker says so, and returns them as the library does: result code
// 1004 with the ImageItem list in "extra_result_items".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the system screen is already open
        }
        ImagePicker picker = ImagePicker.getInstance();
        Intent intent;
        int request;
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_TAKE_PHOTO, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.isMultiMode() && picker.getSelectLimit() > 1);
            request = REQUEST_PICK;
        }
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                items = requestCode == REQUEST_CAMERA ? fromCamera(data) : fromPicker(data);
            } catch (IOException e) {
                items.clear();
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private ArrayList<ImageItem> fromCamera(Intent data) throws IOException {
        ArrayList<ImageItem> items = new ArrayList<>();
        File file = newFile(0, ".jpg");
        if (data.getData() != null) {
            copy(data.getData(), file);
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } else {
            return items;
        }
        items.add(item(cropIfWanted(file, true)));
        return items;
    }

    private ArrayList<ImageItem> fromPicker(Intent data) throws IOException {
        ImagePicker picker = ImagePicker.getInstance();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // The select limit only trims the list the system picker returned (3 picked with a limit
        // of 2 keeps the first 2), whereas the library's own grid stops the user at the limit
        // while choosing.
        int limit = picker.isMultiMode() ? Math.max(1, picker.getSelectLimit()) : 1;
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < uris.size() && i < limit; i++) {
            // Each image is copied into app storage, so the returned paths point at these copies
            // rather than at the gallery files the library's grid lists.
            File file = newFile(i, ".jpg");
            copy(uris.get(i), file);
            items.add(item(cropIfWanted(file, limit == 1)));
        }
        return items;
    }

    private File newFile(int index, String suffix) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + suffix);
    }

    private void copy(Uri uri, File file) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Cuts the middle of the image to the focus frame's proportions and scales it to the output
     * size; a circle style without saveRectangle keeps only the circle (saved as PNG).
     */
    private File cropIfWanted(File file, boolean single) throws IOException {
        ImagePicker picker = ImagePicker.getInstance();
        if (!single || !picker.isCrop()) {
            return file;
        }
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null) {
            throw new IOException("not an image: " + file);
        }
        // The crop frame is the largest centred box with the focus proportions, with no user
        // adjustment, unlike the library's crop screen, where the user moves the image under the
        // frame. For example, a 4000x3000 image with a 280x280 focus gives the centred square
        // (500,0)-(3500,3000).
        float aspect = (float) Math.max(1, picker.getFocusWidth()) / Math.max(1, picker.getFocusHeight());
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        int ch = Math.round(w / aspect);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * aspect);
        }
        Rect from = new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
        int outW = picker.getOutPutX() > 0 ? picker.getOutPutX() : cw;
        int outH = picker.getOutPutY() > 0 ? picker.getOutPutY() : ch;
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        boolean circle = picker.getStyle() == CropImageView.Style.CIRCLE && !picker.isSaveRectangle();
        if (circle) {
            canvas.drawCircle(outW / 2f, outH / 2f, Math.min(outW, outH) / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, from, new Rect(0, 0, outW, outH), paint);
        File cropped = new File(file.getParentFile(), "CROP_" + file.getName().replace(".jpg", circle ? ".png" : ".jpg"));
        try (OutputStream os = new FileOutputStream(cropped)) {
            out.compress(circle ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, os);
        }
        file.delete();
        return cropped;
    }

    private static ImageItem item(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        ImageItem item = new ImageItem();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.width = bounds.outWidth;
        item.height = bounds.outHeight;
        item.mimeType = bounds.outMimeType;
        item.addTime = file.lastModified();
        return item;
    }
}
