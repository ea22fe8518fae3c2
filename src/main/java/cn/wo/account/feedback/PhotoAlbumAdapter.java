/*
 * Shows the chosen feedback photos followed by an add tile, in one RecyclerView. getItemViewType
 * picks type 1 for a FeedbackImageBean and type 0 for any other ImageBean. onCreateViewHolder
 * turns those types into an add tile or a photo cell. Binding decodes each photo from its file
 * path and sets up the add tile's visibility and counter. Taps on the delete icon, the photo and
 * the add tile are passed on with the bind-time position through three optional listener
 * interfaces.
 */
package cn.wo.account.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.R;
import cn.wo.account.ysq.album.bean.ImageBean;

import java.util.ArrayList;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * One list holds both the photos and the add tile; the "n/8" counter assumes the list holds
     * exactly one tile entry.
     */
    private ArrayList<ImageBean> images;

    public PhotoAlbumAdapter(Context context, ArrayList<ImageBean> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the runtime type decides the view type, so a FeedbackImageBean anywhere in the list
        // is drawn as an add tile.
        if (images.get(position) instanceof FeedbackImageBean) {
            return 1;
        } else

            return 0;

    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoImage;
        private ImageView deleteIcon;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.photo_album_hen_image);//图片
            deleteIcon = itemView.findViewById(R.id.photo_album_delete); //图标
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addLayout;
        private ImageView addIcon;
        private TextView addNumber;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);

            addLayout = itemView.findViewById(R.id.ll_addImage);
            addIcon = itemView.findViewById(R.id.iv_addimage_feedback);
            addNumber = itemView.findViewById(R.id.tv_addNum);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder holder1 = (PhotoViewHolder) holder;
            // A tap on the delete icon is reported through photoClickListener.onPhotoClick, using
            // the bind-time position.
            holder1.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (images != null) {
                        if (images.size() >= 0) {
                            if (photoClickListener != null) {
                                //透出删除按扭的点击事件
                                photoClickListener.onPhotoClick(view, position);
                            }
                        }
                    }
                }
            });
            // A tap on the photo itself is reported through deleteListener.onDeleteClick.
            holder1.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int size = images.size();
                    if (deleteListener != null) {
                        //透出图片的点击事件
                        deleteListener.onDeleteClick(view, position);
                    }
                }
            });

            // The file is decoded at full size on every bind; if it cannot be decoded, decodeFile
            // returns null and the image view is cleared.
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(position).getImage_path());
            holder1.photoImage.setImageBitmap(bitmap);

        } else if (holder instanceof AddViewHolder) {
            AddViewHolder holder2 = (AddViewHolder) holder;
            // The tile hides once the list exceeds 8 entries, for example 8 photos plus the tile
            // makes 9.
            if (images.size() > 8) {

                holder2.addLayout.setVisibility(View.GONE);
            } else {
                holder2.addLayout.setVisibility(View.VISIBLE);

            }

            // Alpha runs from 0 to 255, so a value of 10 leaves the tile background almost
            // transparent.
            holder2.addLayout.getBackground().setAlpha(10);
            //数据集合减1，因为它多了一个+按扭
            holder2.addNumber.setText(images.size() - 1 + "/8");

            holder2.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addListener != null) {
                        //透出加号的点击事件
                        addListener.onAddClick(view, position);
                    }
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any non-zero type builds an add tile; only 0 builds a photo cell.
        if (viewType != 0) {

            View view = LayoutInflater.from(context).inflate(R.layout.photo_album_hen_last, parent, false);

            holder = new AddViewHolder(view);
        } else {

            View view = LayoutInflater.from(context).inflate(R.layout.photo_album_hen, parent, false);

            holder = new PhotoViewHolder(view);
        }

        return holder;
    }

    public interface OnDeleteClickListener {
        //将点击图片时的点击事件向外透出
        void onDeleteClick(View view, int position);
    }

    /**
     * Null until setDeleteListener is called; until then, photo taps do nothing.
     */
    private OnDeleteClickListener deleteListener;

    public void setDeleteListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public interface OnAddClickListener {
        //将点击＋添加时的点击事件向外透出
        void onAddClick(View view, int position);
    }

    /**
     * Null until setAddListener is called; until then, taps on the add tile do nothing.
     */
    private OnAddClickListener addListener;

    public void setAddListener(OnAddClickListener listener) {
        this.addListener = listener;
    }


    public interface OnPhotoClickListener {
        //将点击删除按扭时的点击事件向外透出
        void onPhotoClick(View view, int position);
    }

    /**
     * Null until setPhotoClickListener is called; until then, delete-icon taps do nothing.
     */
    private OnPhotoClickListener photoClickListener;

    public void setPhotoClickListener(OnPhotoClickListener listener) {
        this.photoClickListener = listener;
    }


}
