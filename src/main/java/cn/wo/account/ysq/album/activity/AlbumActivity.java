/*
 * Queries the media store for every image, newest first, into a list that backs a four-column grid
 * of square cells. A second list keeps the images the user has picked. A tap on a cell runs
 * toggle, which flips the image's flag and adds it to or removes it from the picked list within
 * the maximum count. toggle also refreshes the button counter, and the adapter redraws the cell
 * with or without a tint. If reading images is refused, the grid stays empty and a toast says so.
 */
package cn.wo.account.ysq.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cn.wo.account.ysq.album.bean.ImageBean;
import cn.wo.account.ysq.album.divider.AlbumDecoration;
import cn.wo.account.ysq.album.view.SquareRelativeLayout;

/**
 * Picks up to ARG_MAX_COUNT images from the device's images. A tap selects or unselects an image;
 * the button returns RESULT_OK with the picked images as ARG_DATA (ArrayList of ImageBean).
 */
public class AlbumActivity extends Activity {
    private static final int COLUMNS = 4;
    /**
     * ARGB colour with alpha 0x80, about half opacity, laid over a selected thumbnail.
     */
    private static final int SELECTED_TINT = 0x803973FF;

    private final ArrayList<ImageBean> images = new ArrayList<>();
    private final ArrayList<ImageBean> picked = new ArrayList<>();
    private int maxCount;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra the caller gets a limit of one image.
        maxCount = getIntent().getIntExtra("ARG_MAX_COUNT", 1);
        // This fills images before the adapter exists, so the first layout already sees every row
        // and no change notice is needed.
        loadImages();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        grid.addItemDecoration(new AlbumDecoration(this));
        grid.setAdapter(new ImageAdapter());
        // Height 0 with weight 1 lets the grid take all the space the button below leaves.
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // picked is an ArrayList of Serializable beans, so it goes in as a Serializable
                // extra. Its order is the order in which images were picked.
                data.putExtra("ARG_DATA", picked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        content.addView(doneButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        // doneButton has to exist before this call sets its first label. With a limit of 3, the
        // label shows 0/3.
        updateDoneButton();
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        // try-with-resources closes the cursor. query may return null, which the loop condition
        // checks.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageBean bean = new ImageBean();
                // Column indexes follow the order of the columns array: 0 is the id, 1 the file
                // path and 2 the display name.
                bean.setImage_id(cursor.getInt(0));
                bean.setImage_path(cursor.getString(1));
                bean.setImage_name(cursor.getString(2));
                images.add(bean);
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void toggle(ImageBean bean) {
        // ImageBean does not override equals, so remove finds this exact instance, which is the
        // one that was added.
        if (bean.isSelected()) {
            bean.setSelected(false);
            picked.remove(bean);
        } else if (picked.size() < maxCount) {
            bean.setSelected(true);
            picked.add(bean);
        } else {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + picked.size() + "/" + maxCount + ")");
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;

            Holder(SquareRelativeLayout cell, ImageView image) {
                super(cell);
                this.image = image;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            SquareRelativeLayout cell = new SquareRelativeLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(cell, image);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final ImageBean bean = images.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, which is a sixteenth of the pixels.
            options.inSampleSize = 4;
            holder.image.setImageBitmap(BitmapFactory.decodeFile(bean.getImage_path(), options));
            // Transparent clears any tint left on a recycled cell that last showed a selected
            // image.
            holder.image.setColorFilter(bean.isSelected() ? SELECTED_TINT : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(bean);
                    // Redraws only the tapped cell so its tint matches the new flag.
                    // getAdapterPosition gives the position at tap time, not the one captured at
                    // bind.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
