/*
 * Shows the device's pictures in a three-column grid, lets the user tick them up to a limit and
 * returns the ticked absolute paths. Pictures come from a media store query; only when that yields
 * none are the public DCIM and Pictures folders walked. The selected list is the shared state:
 * toggle changes it, the adapter reads it to number each ticked cell by its place in it, and the
 * bar button shows its size against the limit and hands it back. comPressBitmap is a static helper
 * that decodes a picture shrunk by a power of two.
 */
package com.telterel.image.chooser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telterel.BaseActivity;
import com.telterel.R;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Picks up to MAX_SIZE pictures of the device (MediaStore.Images; when that has none, the
 * DCIM and Pictures folders). Returns RESULT_OK with the ArrayList&lt;String&gt;
 * "RESULT_PICS_ARRAY" of absolute paths, in the order they were ticked.
 */
public class ImageChooserActivity extends BaseActivity {

    /** int extra: how many pictures may be ticked (default 9) */
    public static final String MAX_SIZE = "max_size";
    /** result extra: ArrayList&lt;String&gt; of absolute paths */
    public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";

    /**
     * Columns of the grid; also divides the screen width to get the cell height.
     */
    private static final int COLUMNS = 3;
    /**
     * Endings matched by isImage after lower-casing the name, so "IMG.JPG" matches too.
     */
    private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

    private GridView gridView;
    private TextView emptyText;
    private ChooserAdapter adapter;
    /**
     * Replaced as a whole by loadPictures; the adapter reads this field on every call.
     */
    private List<String> pictures = new ArrayList<String>();
    /**
     * Ticked paths in tick order; index + 1 is the number drawn on the cell.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxSize;
    /**
     * Cell height in px, e.g. 1080 / 3 = 360.
     */
    private int itemSize;
    private DisplayImageOptions options;

    @Override
    protected int getContentView() {
        return R.layout.kit_image_chooser;
    }

    @Override
    protected String getActionBarTitle() {
        return "选择图片";
    }

    @Override
    protected void initViews() {
        // A limit of 0 or less is raised to 1, which turns on single-pick mode.
        maxSize = getIntent().getIntExtra(MAX_SIZE, 9);
        if (maxSize < 1) {
            maxSize = 1;
        }
        gridView = (GridView) findViewById(R.id.kit_chooser_grid);
        emptyText = (TextView) findViewById(R.id.kit_chooser_empty);
        itemSize = CommonUtil.getScreenWith(getWindowManager()) / COLUMNS;
        // Local files only: no disk cache, EXIF orientation honoured, one placeholder for loading,
        // empty and failing images.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.kit_image_placeholder)
                .showImageForEmptyUri(R.drawable.kit_image_placeholder)
                .showImageOnFail(R.drawable.kit_image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        adapter = new ChooserAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(pictures.get(position));
            }
        });
        // The base class hides this button; here it becomes the Done button.
        rightTextBtn.setVisibility(View.VISIBLE);
        rightTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // With the default limit it reads "完成(0/9)" before anything is ticked.
        updateDoneText();
        // Query and scan run synchronously here, before the screen is shown.
        loadPictures();
    }

    private void loadPictures() {
        // queryMediaStore yields an empty list on failure too, which leads to the folder scan.
        pictures = queryMediaStore();
        if (pictures.isEmpty()) {
            pictures = scanPictureFolders();
        }
        emptyText.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * @return the paths of the device's pictures, newest first
     */
    private List<String> queryMediaStore() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Reads only the file path column, newest modification first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA }, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is gone and repeated paths are skipped.
                if (path != null && new File(path).isFile() && !list.contains(path)) {
                    list.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: the folders are scanned instead
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * @return the pictures in the DCIM and Pictures folders, newest first
     */
    private List<String> scanPictureFolders() {
        List<File> files = new ArrayList<File>();
        try {
            // An exception in either call ends the scan with whatever was collected before it.
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
        } catch (RuntimeException e) {
            // no external storage
        }
        // Newest first; equal times fall back to name order, e.g. "a.jpg" before "b.jpg". Using
        // the sign of the long difference avoids casting it to int.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = b.lastModified() - a.lastModified();
                return d > 0 ? 1 : (d < 0 ? -1 : a.getName().compareTo(b.getName()));
            }
        });
        List<String> list = new ArrayList<String>();
        for (File f : files) {
            list.add(f.getAbsolutePath());
        }
        return list;
    }

    private void collect(File dir, List<File> files, int depth) {
        // A null root or a folder that cannot be listed ends that branch.
        File[] children = dir == null ? null : dir.listFiles();
        // Roots have depth 0, so folders down to depth 3 are listed; a depth-4 folder returns at
        // once.
        if (children == null || depth > 3) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                // Folders whose name starts with a dot are not entered.
                if (!f.getName().startsWith(".")) {
                    collect(f, files, depth + 1);
                }
            } else if (isImage(f.getName())) {
                files.add(f);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private void toggle(String path) {
        // remove is true when the path was ticked, so a second tap unticks it and later picks move
        // down one number.
        if (selected.remove(path)) {
            // unticked
        } else if (maxSize == 1) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= maxSize) {
            // At the limit the tap is refused with a message and nothing is redrawn.
            CommonUtil.showMessage(context, "最多只能选择" + maxSize + "张图片");
            return;
        } else {
            selected.add(path);
        }
        updateDoneText();
        // Redraws every cell, since an untick renumbers the picks after it.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        rightTextBtn.setText("完成(" + selected.size() + "/" + maxSize + ")");
    }

    private void finishWithResult() {
        // Done with nothing ticked shows a message and keeps the screen open.
        if (selected.isEmpty()) {
            CommonUtil.showMessage(context, "请选择图片");
            return;
        }
        Intent data = new Intent();
        // Hands back a new list holding the ticked paths in tick order.
        data.putStringArrayListExtra(RESULT_PICS_ARRAY, new ArrayList<String>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the picture at path, scaled down by a power of two while it stays at least w x h
     * (either orientation).
     */
    public static Bitmap comPressBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only width and height, no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        int reqLong = Math.max(w, h);
        int reqShort = Math.min(w, h);
        int sample = 1;
        if (reqLong > 0 && reqShort > 0) {
            // For a 4000x3000 picture with w=800, h=600: 2000/1500 fits, sample 2; 1000/750 fits,
            // sample 4; 500 < 800 stops, so about 1000x750 is decoded. A w or h of 0 or less keeps
            // sample 1.
            while (longSide / (sample * 2) >= reqLong && shortSide / (sample * 2) >= reqShort) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        // Second pass decodes the pixels, each side divided by sample.
        return BitmapFactory.decodeFile(path, opts);
    }

    class ChooserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kit_image_chooser_item, parent, false);
                // Fixed height itemSize; the width follows the grid column.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.kit_chooser_item_img);
                holder.mask = convertView.findViewById(R.id.kit_chooser_item_mask);
                holder.check = (TextView) convertView.findViewById(R.id.kit_chooser_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = pictures.get(position);
            // Loads only when a recycled cell is showing another path, so the redraw after each
            // tick does not reload every visible picture.
            if (!path.equals(holder.path)) {
                holder.path = path;
                ImageLoaderUtil.getInstance().displayImg(holder.image, "file://" + path, options);
            }
            int index = selected.indexOf(path);
            holder.check.setSelected(index >= 0);
            // A ticked cell shows its 1-based place, e.g. the third pick shows "3"; single-pick
            // mode shows a check mark; an unticked cell shows nothing.
            holder.check.setText(index >= 0 ? (maxSize == 1 ? "✓" : String.valueOf(index + 1)) : "");
            holder.mask.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView image;
        View mask;
        TextView check;
        /**
         * Path last loaded into this cell's image, compared in getView.
         */
        String path;
    }
}
