/*
 * Feeds a list view from a list of Message objects, one row per message with the sender's avatar,
 * name, time and text. getView reuses a recycled row when it is given one, reading the child views
 * from the Holder stored in its tag, and inflates and looks them up only for new rows. A null list
 * shows as zero rows. Avatar paths are joined onto HttpUtil.BASE_URL and handed to
 * ImageLoaderUtil.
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
import com.dorvolin.believe.http.rspdata.Message;
import com.dorvolin.believe.util.ImageLoaderUtil;

import java.util.List;

public class ActMsgAdapter extends BaseAdapter {

    private Context mContext;
    private List<Message> mDatas;
    private LayoutInflater mInflater;

    public ActMsgAdapter(Context mContext, List<Message> mDatas) {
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
        // The position doubles as the id, so an id changes whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is offered; otherwise the Holder set below
        // is read back from its tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_act_msg, null);
            holder = new Holder();
            holder.act_msg_user_head_img = (ImageView) convertView.findViewById(R.id.act_msg_user_head_img);
            holder.text_act_msg_user_name = (TextView) convertView.findViewById(R.id.text_act_msg_user_name);
            holder.text_act_msg_create_time = (TextView) convertView.findViewById(R.id.text_act_msg_create_time);
       
            holder.text_act_msg_content = (TextView) convertView.findViewById(R.id.text_act_msg_content);
            
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        // getCount returns 0 when mDatas is null, so the list does not call getView then and this
        // get only runs with a list present.
        final Message message = mDatas.get(position);
        if(message != null){
            // headImage stays empty when the message has no avatar path; it is still passed to the
            // loader.
            String headImage ="";
            if(message.head_img_url != null){
            	// substring(1) drops the first character before joining; for example
            	// "/upload/a.jpg" becomes BASE_URL + "upload/a.jpg".
            	headImage = HttpUtil.BASE_URL+message.head_img_url.substring(1);
            }
            ImageLoaderUtil.getInstance().displayListAvatarImage(headImage, holder.act_msg_user_head_img);
            
            holder.text_act_msg_user_name.setText(message.user_name);
            holder.text_act_msg_create_time.setText(message.mess_time);
            
            holder.text_act_msg_content.setText(message.message);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class Holder{
        ImageView act_msg_user_head_img;
        TextView text_act_msg_user_name;
        TextView text_act_msg_create_time;
        
        TextView text_act_msg_content;
    }
}
