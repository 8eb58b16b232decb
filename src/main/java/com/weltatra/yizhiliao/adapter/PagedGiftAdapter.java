/*
 * Shows one page of a shared gift list, with eight gifts per page and pages counted from 0, so a
 * pager can create one adapter per page over the same list. Positions inside the page are offset
 * by page * pageSize to reach the list. The selected gift is tracked by that absolute index, and
 * its cell gets a different background.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.List;

public class PagedGiftAdapter extends BaseAdapter {

    private List<Gifts> gifts;
    private LayoutInflater inflater;
    /**
     * Gifts per page; getCount, getGift and getItemId all offset by page * pageSize.
     */
    private int pageSize = 8;
    private int page;
    private Context context;
    /**
     * An absolute index into gifts, not a position within the page; it starts at 0, so the first
     * gift of page 0 is highlighted until it is set.
     */
    private int selectedPosition;


    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    public PagedGiftAdapter(Context context, List<Gifts> gifts, int page) {
        this.inflater = LayoutInflater.from(context);
        this.gifts = gifts;
        this.page = page;
        this.context = context;
    }

    /**
     * Takes an absolute index; the caller must refresh the page's views for the highlight to move.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {

        // With 20 gifts, pages 0 and 1 are full with 8 cells each. Page 2 has 20 <= 24, so it
        // shows 20 - 16 = 4 cells.
        return gifts.size() <= (page + 1) * pageSize ? gifts.size() - (page * pageSize) : pageSize;
    }

    public Gifts getGift(int position) {
        return gifts.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Returns the absolute index: for example, position 3 on page 1 gives 11, which getView
        // compares with selectedPosition.
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PagedGiftViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the grid's layout params for
            // the cell.
            convertView = this.inflater.inflate(R.layout.gitf_item, parent, false);
            holder = new PagedGiftViewHolder();
            holder.giftImage = (ImageView) convertView.findViewById(R.id.giftImg);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            holder.priceView = (TextView) convertView.findViewById(R.id.priceTv);
            holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.itembgLayout);
            convertView.setTag(holder);
        } else {
            holder = (PagedGiftViewHolder) convertView.getTag();
        }
        Gifts gift = getGift(position);
        if (gift != null) {
            if (!TextUtils.isEmpty(gift.getIcon())) {
                Glide.with(context).load(gift.getIcon()).into(holder.giftImage);
            }
            holder.nameView.setText(gift.getName());
            holder.priceView.setText("" + gift.getDiamonds());//价格转钻石
        }

        // The background is set on every bind, in both cases, so a recycled cell never keeps a
        // stale highlight.
        if (selectedPosition == getItemId(position)) {
            holder.bgLayout.setBackgroundResource(R.drawable.gift_item_click);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.gift_item_normal);
        }
        return convertView;
    }

    class PagedGiftViewHolder {
        private ImageView giftImage;
        private TextView nameView;
        private TextView priceView;
        private LinearLayout bgLayout;
    }
}
