/*
 * Feeds a list view from a list of Circle entries, each row showing the owner's avatar, the circle
 * image, its name and its details. getView inflates and looks up child views only for a new row
 * and otherwise takes them from the Holder kept in the row's tag. A null list shows as zero rows.
 * Both image paths are joined onto HttpUtil.BASE_URL and handed to ImageLoaderUtil, the avatar and
 * the circle image through separate display methods.
 */
package com.dorvolin.believe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.entity.Circle;
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.util.ImageLoaderUtil;

import java.util.List;

public class CircleAdapter extends BaseAdapter {

    private Context mContext;
    private List<Circle> mDatas;
    private LayoutInflater mInflater;

    public CircleAdapter(Context mContext, List<Circle> mDatas) {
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
        // The position doubles as the id, so ids follow list order rather than the circle itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a row with no recycled view is inflated; a reused row gets its Holder back from the
        // tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_circle, null);
            holder = new Holder();
            holder.user_head_img = (ImageView) convertView.findViewById(R.id.circle_item_user_img);
            holder.circleName = (TextView) convertView.findViewById(R.id.circle_item_name);
            holder.circleShuoming = (TextView) convertView.findViewById(R.id.circle_item_shuoming);
            holder.circle_img = (ImageView) convertView.findViewById(R.id.circle_item_img);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        // getCount is 0 for a null list, so this get is reached only with a list present.
        final Circle circle = mDatas.get(position);
        if(circle != null){
        	// Either URL stays empty when its path is null and is still passed to the loader.
        	String headUrl = "";
            if(circle.head_img_url!=null){
            	// The first character of the path is dropped; for example "/img/c1.png" becomes
            	// BASE_URL + "img/c1.png".
            	headUrl = HttpUtil.BASE_URL+circle.head_img_url.substring(1);
            }
            String circleUrl = "";
            if(circle.circle_img_url!=null){
            	circleUrl = HttpUtil.BASE_URL+circle.circle_img_url.substring(1);
            }
            
            ImageLoaderUtil.getInstance().displayListAvatarImage(headUrl, holder.user_head_img);
            ImageLoaderUtil.getInstance().displayListItemImage(circleUrl, holder.circle_img);
            
            // Concatenating with "" means a null name or details field shows as the text "null"
            // rather than throwing.
            holder.circleName.setText(""+circle.circle_name);
            holder.circleShuoming.setText(""+circle.circle_details);
        }
        return convertView;
    }

    /**
     * Holds the child views of one row so lookups happen once per inflated row.
     */
    class Holder{
        ImageView user_head_img;
        TextView circleName;
        ImageView circle_img;
        TextView circleShuoming;
    }
}
