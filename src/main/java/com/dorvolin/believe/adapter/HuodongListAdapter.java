/*
 * Feeds a list view from a list of RspHuodong records, each row showing an image, name, detailed
 * address, start time and a joined-count sentence. New rows are inflated and their child views
 * stored in a Holder set as the row's tag; recycled rows take the Holder back from the tag and are
 * rebound. A null list shows as zero rows. The image path is joined onto HttpUtil.BASE_URL and
 * passed to ImageLoaderUtil.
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
import com.dorvolin.believe.http.HttpUtil;
import com.dorvolin.believe.http.rspdata.RspHuodong;
import com.dorvolin.believe.util.ImageLoaderUtil;

import java.util.List;

public class HuodongListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RspHuodong> mDatas;

    public HuodongListAdapter(Context mContext, List<RspHuodong> mDatas) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(this.mContext);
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
        // The position serves as the id, so an id changes if items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflation and view lookup happen only when no recycled row is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_huodong, null);
            holder = new Holder();
            holder.image = (ImageView) convertView.findViewById(R.id.huodong_item_img);
            holder.huodongName = (TextView) convertView.findViewById(R.id.huodong_item_name);
            holder.huodongAddress = (TextView) convertView.findViewById(R.id.huodong_item_address);
            holder.huodongTime = (TextView) convertView.findViewById(R.id.huodong_item_time);
            holder.joinCount = (TextView) convertView.findViewById(R.id.huodong_item_join_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // getCount is 0 for a null list, so this get runs only when a list is present.
        RspHuodong huodong = mDatas.get(position);
        System.out.println("huodond"+huodong);
        if (huodong != null) {
        	// Unlike the other adapters, act_img_url is used with no null test; substring(1) drops
        	// its first character, so "/act/p.jpg" becomes BASE_URL + "act/p.jpg".
        	ImageLoaderUtil.getInstance().displayListItemImage(HttpUtil.BASE_URL+ huodong.act_img_url.substring(1), holder.image);
            holder.huodongName.setText(huodong.act_name);
            holder.huodongAddress.setText(huodong.act_Detailed_Address);
            holder.huodongTime.setText(huodong.act_starTime);
            // act_number is concatenated into the sentence, so a null value shows as "null".
            holder.joinCount.setText("目前有"+huodong.act_number+"人参加了此活动" );
            
        }
        return convertView;
    }

    /**
     * Keeps the five child views of a row so findViewById runs once per inflated row.
     */
    class Holder {
        ImageView image;
        TextView huodongName;
        TextView huodongAddress;
        TextView huodongTime;
        TextView joinCount;
    }

}
