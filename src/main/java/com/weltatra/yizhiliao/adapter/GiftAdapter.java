/*
 * Fills a list or grid with one cell per Gifts entry, showing the icon, the name and the diamond
 * price from the gitf_item layout. Each cell's looked-up views are kept in a GiftViewHolder stored
 * in the view's tag, so recycled cells skip findViewById.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is used by reference, so changes to it appear once
     * the caller notifies the adapter.
     */
    private List<Gifts> gifts = new ArrayList<Gifts>();
    private Context context;
    private LayoutInflater inflater;


    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public GiftAdapter(Context context, List<Gifts> gifts) {
        this.context = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    public Gifts getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GiftViewHolder holder = new GiftViewHolder();
        // A new view is inflated only when none is offered for reuse; otherwise the holder saved
        // in its tag is used.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gitf_item, null);
            holder.giftImage = (ImageView) convertView.findViewById(R.id.giftImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            holder.priceView = (TextView) convertView.findViewById(R.id.priceTv);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        Gifts gift = gifts.get(position);
        if (gift != null) {
            if (!TextUtils.isEmpty(gift.getIcon())) {
                Glide.with(context).load(gift.getIcon()).into(holder.giftImage);
            }
            holder.nameView.setText(gift.getName());
            // Appending to an empty string turns the int diamond count into text; passing the int
            // directly to setText would be taken as a string resource id.
            holder.priceView.setText("" + gift.getDiamonds());//价格转钻石
        }
        return convertView;
    }



    public static class GiftViewHolder {
        private ImageView giftImage;
        private TextView nameView;
        private TextView priceView;
    }
}
