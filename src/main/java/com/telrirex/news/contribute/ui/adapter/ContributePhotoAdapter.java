/*
 * Shows picked photos in a RecyclerView, followed by an add-photo tile until the list holds
 * mTotalPics photos. getItemCount and getItemViewType decide the layout together: each position
 * below the list size is a photo, and the position equal to the list size is the add tile.
 * onCreateViewHolder inflates the layout for each type, and onBindViewHolder scales each photo to
 * fit a 166x94 dp box before Picasso loads it. The remove and add buttons both send their clicks
 * to the single listener given to the constructor, and remove clicks carry the item position as
 * the view's tag.
 */
package com.telrirex.news.contribute.ui.adapter;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telrirex.news.R;
import com.telrirex.news.common.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ContributePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maximum number of photos; once the list reaches it, the add tile is dropped from the count.
     */
    private int mTotalPics;
    /**
     * File paths of the photos. The list is kept by reference, so changes the caller makes show up
     * after a notify call.
     */
    private List<String> mPhotoList;
    private View.OnClickListener mOnClickListener;

    public ContributePhotoAdapter(List<String> photoList, View.OnClickListener onClickListener,
            int totalPics) {
        mPhotoList = photoList;
        mOnClickListener = onClickListener;
        mTotalPics = totalPics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (ItemViewType.valueOf(viewType)) {
            case ADD_PHOTO_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                       .add_photo_layout, parent, false);
                viewHolder = new AddPhotoHolder(view);
                break;
            case PHOTO_VIEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .adapter_contribute_item, parent, false);
                viewHolder = new PhotoHolder(view);
                break;
            // Any view type not matched above also gets the add-photo layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                       .add_photo_layout, parent, false);
                viewHolder = new AddPhotoHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int pos) {
        // The type is recomputed from the position, so it matches the holder that
        // onCreateViewHolder built for it.
        switch (ItemViewType.valueOf(getItemViewType(pos))) {
            case PHOTO_VIEW:
                PhotoHolder holder = (PhotoHolder) genericHolder;
                if (mPhotoList.size() > 0) {
                    String imageLocation = mPhotoList.get(pos);
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are decoded, so the real size is known cheaply.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageLocation,bounds);
                    float imgHeight = Utility.convertDpToPixel(94.0F, holder.photoView.getContext());
                    float imgWidth = Utility.convertDpToPixel(166.0F, holder.photoView.getContext());
                    float wRatio = imgWidth/bounds.outWidth;
                    float hRatio = imgHeight/bounds.outHeight;
                    // The smaller ratio keeps the aspect ratio and fits both sides in the box. For
                    // a 332x188 px box and a 4000x3000 photo, wRatio is 0.083 and hRatio is
                    // 0.0627; the smaller one gives 251x188.
                    int finalWidth = Math.round(bounds.outWidth * Math.min(wRatio,hRatio));
                    int finalHeight = Math.round(bounds.outHeight * Math.min(wRatio,hRatio));
                    Picasso.with(holder.photoView.getContext()).load(new File(imageLocation))
                            .resize(finalWidth,finalHeight).into(holder.photoView);
                }
                break;
            case ADD_PHOTO_VIEW:
                break;
            default:
                break;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. It returns 0 when the file can't be read or when
     * the tag holds any value other than the three rotations.
     */
    private float getAngleOfRotation(String file) {
        float rotate = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            try {
                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotate = 0;
                        break;
                }
            } catch (NullPointerException te) {
                te.printStackTrace();
            }
        }
        return rotate;
    }

    @Override
    public int getItemCount() {
        // With mTotalPics 5: no photos gives 1 (only the add tile), 3 photos give 4, and 5 photos
        // give 5, with no add tile.
        return mPhotoList.size() == 0 ? 1 :
                (mPhotoList.size() == mTotalPics ? mPhotoList.size() : mPhotoList.size() + 1);
    }

    @Override
    public int getItemViewType(int pos) {
        // When the list is full, the count equals the size, so no position reaches the add slot.
        return pos == mPhotoList.size() ? ItemViewType.ADD_PHOTO_VIEW.getValue() : ItemViewType
                .PHOTO_VIEW.getValue();
    }


    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        ImageButton removePhoto;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            removePhoto = (ImageButton) itemView.findViewById(R.id.remove_photo);
            itemView.findViewById(R.id.remove_photo).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time and stored in the tag, so the shared listener can
            // tell which photo to remove.
            v.setTag(getAdapterPosition());
            mOnClickListener.onClick(v);
        }
    }

    public class AddPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageButton addPhoto;

        public AddPhotoHolder(View itemView) {
            super(itemView);
            addPhoto = (ImageButton) itemView.findViewById(R.id.add_photo);
            itemView.findViewById(R.id.add_photo).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Add clicks are forwarded without a tag, which lets the listener tell them apart by
            // view.
            mOnClickListener.onClick(v);
        }
    }

    /**
     * Each constant's int is the view type number that RecyclerView passes back to the adapter.
     */
    public static enum ItemViewType {
        ADD_PHOTO_VIEW(0),
        PHOTO_VIEW(1);

        ItemViewType(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; returns null when no constant has the value.
         */
        public static ItemViewType valueOf(int value) {
            for (ItemViewType itemViewType : ItemViewType.values()) {
                if (itemViewType.value == value) {
                    return itemViewType;
                }
            }
            return null;
        }
    }
}
