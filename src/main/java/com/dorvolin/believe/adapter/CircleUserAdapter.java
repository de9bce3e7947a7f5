/*
 * Lists circle members as avatar images. Each row is the inflated avatar layout, with the user's
 * head image loaded through ImageLoaderUtil. A null list is treated as empty.
 */
package com.dorvolin.believe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.util.ImageLoaderUtil;

import java.util.List;

/**
 * 圈成员头像
 */
public class CircleUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<User> mDatas;
    private LayoutInflater mInflater;

    public CircleUserAdapter(Context mContext, List<User> mDatas) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Rows are inflated once and reused through convertView; only the image is bound
            // again.
            convertView = mInflater.inflate(R.layout.list_item_circle_user_imgs, null);
        }

        final User user = mDatas.get(position);
        String headUrl = "";
        if(user.head_img_url != null){
            // The first character of the stored path is dropped before the path is joined to
            // BASE_URL. A user with no path gets an empty URL passed to the loader.
            headUrl = HttpUtil.BASE_URL + user.head_img_url.substring(1);
        }
        // The image is requested for every row, reused rows too, so each row is pointed at its own
        // user's URL.
        ImageLoaderUtil.getInstance().displayListAvatarImage(headUrl,
                (ImageView) convertView.findViewById(R.id.circle_circle_user_head_img));
        return convertView;
    }
}
