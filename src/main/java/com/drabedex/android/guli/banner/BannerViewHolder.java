/*
 * Holds the two views of one banner page. createView inflates the page and keeps its image and
 * text views, and updateUI fills them, so createView must run first. A PictureBookEntity shows a
 * local picture with its text, and any other item is cast to an image URL string with the text
 * hidden.
 */
package com.drabedex.android.guli.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.PictureBookEntity;
import com.drabedex.android.guli.proguard.ImageLoader;

/**
 * One banner page: a picture, from an image URL, or a picture-book page (picture file and its text).
 */
public class BannerViewHolder {
    private ImageView imageView;
    private TextView textView;

    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_page, null);
        imageView = (ImageView) view.findViewById(R.id.iv_banner);
        textView = (TextView) view.findViewById(R.id.tv_banner);
        return view;
    }

    public void updateUI(Context context, int position, Object data) {
        if (data instanceof PictureBookEntity) {
            PictureBookEntity page = (PictureBookEntity) data;
            ImageLoader.loadImage(context, imageView, "file://" + page.getNotePic(), R.drawable.red_background_image, R.drawable.red_background_image);
            textView.setText(page.getNoteTxt());
            textView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.loadImage(context, imageView, (String) data, R.drawable.red_background_image, R.drawable.red_background_image);
            textView.setVisibility(View.GONE);
        }
    }
}
