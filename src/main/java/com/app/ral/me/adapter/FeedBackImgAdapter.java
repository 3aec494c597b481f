/*
 * Feeds a grid of picked image paths for feedback, holding at most nine images plus one "add"
 * tile. View type 1 is the add tile and type 2 is an image tile. The add tile sits after the
 * images and is dropped once nine paths are held. Image tiles load their path with Glide and
 * remove it from the shared list on delete. The add tile opens ImagePicker seeded with the current
 * paths.
 */
package com.app.ral.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.app.devlib.base.BaseActivity;
import com.app.devlib.base.BaseBean;
import com.app.devlib.base.BaseViewAdapter;
import com.app.devlib.base.BaseViewHolder;
import com.app.ral.R;
import com.app.ral.utils.GlideLoader;
import com.bumptech.glide.Glide;
import com.cl.picture_selector.ImagePicker;

import java.util.ArrayList;

public class FeedBackImgAdapter extends BaseViewAdapter {
    private ArrayList<String> imgs;
    private int imgSize;

    public void setImgs(ArrayList<String> imgs) {
        // Keeps the caller's list itself rather than a copy, so deletes made in this grid also
        // change that list and the list returned by getImgs.
        this.imgs = imgs;
        notifyDataSetChanged();
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public FeedBackImgAdapter(Context context) {
        super(context);
        // Every tile is a square of this size.
        imgSize = BaseActivity.getViewWidth(216);
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Type 1 is the add tile and any other type is an image tile; the two tiles use different
        // layouts.
        if (1 == viewType) {
            viewHolder = new FeedBackAddImgViewHolder(context, this, View.inflate(context, R.layout.feedback_add_img, null));
        } else {
            viewHolder = new FeedBackImgViewHolder(context, this, View.inflate(context, R.layout.feedback_imgs_item, null));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the add tile only when no image is held; otherwise it is the first image.
        if (position == 0) {
            return imgs == null || imgs.isEmpty() ? 1 : 2;
        }
        if (position == getItemCount() - 1) {
            // This is reached only for position > 0, which needs a non-null list because a null
            // list gives a count of 1. For example, with 3 images the count is 4 and position 3 is
            // the add tile; with 9 images the count is 9 and position 8 is an image.
            return imgs.size() < 9 ? 1 : 2;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // No bean is passed; the holders read imgs directly by position.
        holder.refreshUi(position, null);
    }

    @Override
    public int getItemCount() {
        // A null list gives 1 (just the add tile). Fewer than 9 paths gives size + 1, and 9 or
        // more gives size alone, which hides the add tile.
        return imgs != null ? imgs.size() < 9 ? imgs.size() + 1 : imgs.size() : 1;
    }

    class FeedBackImgViewHolder extends BaseViewHolder {
        ImageView imageview;
        ImageView del_img;

        public FeedBackImgViewHolder(@NonNull Context context, @NonNull BaseViewAdapter viewAdapter, @NonNull View itemView) {
            super(context, viewAdapter, itemView);
            // Inflating with no parent can leave the layout params null, so square params are
            // created here; otherwise the existing params are resized.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(imgSize, imgSize));
            } else {
                itemView.getLayoutParams().width = itemView.getLayoutParams().height = imgSize;
            }
            imageview = (ImageView) getView(itemView, R.id.imageview);
            del_img = (ImageView) getView(itemView, R.id.del_img);

        }

        @Override
        public void refreshUi(int position, BaseBean item) {
            super.refreshUi(position, item);
            // The position equals the list index because the add tile is never placed before an
            // image.
            Glide.with(FeedBackImgAdapter.this.context).load(imgs.get(position)).into(imageview);

            del_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured at bind time. notifyDataSetChanged rebinds
                    // every tile, so each delete button gets its new position; going from 9 images
                    // to 8 also brings the add tile back as the last tile.
                    imgs.remove(position);
                    notifyDataSetChanged();
                }
            });

        }
    }

    class FeedBackAddImgViewHolder extends BaseViewHolder {

        public FeedBackAddImgViewHolder(@NonNull Context context, @NonNull BaseViewAdapter viewAdapter, @NonNull View itemView) {
            super(context, viewAdapter, itemView);
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(imgSize, imgSize));
            } else {
                itemView.getLayoutParams().width = itemView.getLayoutParams().height = imgSize;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker caps the selection at 9 and gets the current paths. It is started
                    // on the context cast to Activity with request code 2002, so this adapter
                    // needs an Activity context.
                    ImagePicker.getInstance()
                            .setTitle(context.getResources().getString(R.string.app_name)) //设置标题
                            .showCamera(true)  //设置是否显示拍照按钮
                            .showImage(true)    //设置是否展示图片
                            .showVideo(false)    //设置是否展示视频
                            .showLoading(true, "图片载入中...")  //设置是否载入数据
                            .setMaxCount(9) //设置最大选择图片数目(默认为多选)
                            .setSingleType(true) //设置图片视频不能同时选择
                            .setImageLoader(new GlideLoader()) //设置自定义图片加载器
                            .setImagePaths(imgs)
                            .start((Activity) context, 2002); // 打开相册
                }
            });
        }
    }
}
