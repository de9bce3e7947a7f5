/*
 * Shows menu items by name and turns a tap on a row into a message to the handler passed in, so
 * the handler's thread deals with the choice. Rows are recycled through convertView and bound
 * again on every getView.
 */
package com.dorvolin.believe.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvolin.believe.R;
import com.dorvolin.believe.entity.MainMenuItems;

import java.util.List;

/**
 * 下拉菜单: 点击一项时给handler发what为0的消息, Bundle中有"name"和"no"
 */
public class MainMenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<MainMenuItems> mDatas;
    private LayoutInflater mInflater;
    private Handler mHandler;

    /**
     * The handler must be non-null, since every click sends to it.
     */
    public MainMenuAdapter(Context mContext, List<MainMenuItems> mDatas, Handler mHandler) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.mDatas = mDatas;
        this.mHandler = mHandler;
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
            convertView = mInflater.inflate(R.layout.list_item_main_menu, null);
        }

        final MainMenuItems item = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.station_name)).setText(item.name);
        // The listener is replaced on each call, so a recycled row reports the item it now shows,
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("name", item.name);
                data.putInt("no", item.no);
                // obtainMessage ties the message to this handler, and sendMessage then queues it
                // on the handler's looper.
                Message msg = mHandler.obtainMessage(0);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
