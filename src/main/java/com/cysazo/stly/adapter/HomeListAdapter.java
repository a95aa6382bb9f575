/*
 * Builds the home page list, where each row is a top-level category with a banner image, a
 * translucent caption and, below it, an ExpandableListView of subcategories driven by
 * HomeClassAdapter. Only one row's subcategory list is shown at a time, chosen through initShow,
 * setShow and setHide. initShow must run before drawing, because getView reads that flag for every
 * row. The nested list's height is set by hand to 40dp per visible group and child line, and it is
 * recomputed whenever a group is clicked. Clicking a child opens GoodClass with that child's name
 * and id.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.LoadImageView;
import com.cysazo.stly.bean.Bean_HomePage;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.index.GoodClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {
    private Context c;
    private List<Bean_HomePage.First> data = new ArrayList<Bean_HomePage.First>();
    /**
     * Maps row position to whether its subcategory list is visible.
     */
    private Map<Integer, Boolean> isShow = new HashMap<Integer, Boolean>();
    private List<Bean_HomePage.Third> childList = new ArrayList<Bean_HomePage.Third>();
    /**
     * Maps group position to expanded state for the last clicked nested list; getView resets
     * positions 0 to 49 to false on every call.
     */
    private Map<Integer, Boolean> isExpand = new HashMap<Integer, Boolean>();
    private BitmapUtils bitmapUtils;
    private LoadImageView loadImageView;

    public HomeListAdapter(Context c, List<Bean_HomePage.First> data) {
        this.c = c;
        this.data = data;
        bitmapUtils = new BitmapUtils(c);
        loadImageView = new LoadImageView(c);
    }

    public void initShow() {
        for (int i = 0; i < data.size(); i++) {
            isShow.put(i, false);
        }
    }

    /**
     * Unboxing throws if pos was never filled, so initShow must come first.
     */
    public boolean getShow(int pos) {
        return isShow.get(pos);
    }

    /**
     * Clears only pos and leaves the other rows unchanged, unlike setShow, which rewrites all of
     * them.
     */
    public void setHide(int pos) {
        isShow.put(pos, false);
    }

    public void setShow(int pos) {
        for (int i = 0; i < data.size(); i++) {
            if (pos == i) {
                isShow.put(i, true);
            } else {
                isShow.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and a new Holder instead of reusing convertView; the
        // listeners below capture this holder, so they always act on the row they were made for.
        final Holder holder = new Holder();
        float wide = Tools.getScreenWide(c);
        convertView = LayoutInflater.from(c).inflate(R.layout.home_list_item, null);
        holder.goodsPhoto = (ImageView) convertView.findViewById(R.id.img_goods_photo);
        holder.llBg = (LinearLayout) convertView.findViewById(R.id.ll_text_bg);
        ViewGroup.LayoutParams params = holder.goodsPhoto.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // The banner spans the full width and is two-thirds of the screen width tall: a 1080-pixel
        // screen gives 720.
        params.height = (int) (wide / 1.5);
        holder.goodsPhoto.setLayoutParams(params);
        holder.goodsInfo = (TextView) convertView.findViewById(R.id.txt_goods_info);
        holder.goodsClass = (ExpandableListView) convertView.findViewById(R.id.expand_class);
        convertView.setTag(holder);
        for (int i = 0; i < 50; i++) {
            isExpand.put(i, false);
        }
        if (isShow.get(position)) {
            holder.goodsClass.setVisibility(View.VISIBLE);
        } else {
            holder.goodsClass.setVisibility(View.GONE);
        }
        String url = "http://app.shop.example" + data.get(position).cimg;
        holder.goodsPhoto.setTag(url);
        holder.goodsPhoto.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.white_bg));
        if (!TextUtils.isEmpty(url)) {
            // Whatever loadImage returns right away replaces the white placeholder as the
            // background.
            Bitmap bitmap = loadImageView.loadImage(holder.goodsPhoto, url);
            holder.goodsPhoto.setBackgroundDrawable(Tools.bitmapToDrawble(bitmap, c));
        }
        // An alpha of 220 out of 255 leaves the caption background about 86% opaque.
        holder.llBg.getBackground().setAlpha(220);
        final List<Bean_HomePage.Second> parentList = data.get(position).item;
        holder.goodsInfo.setText(data.get(position).cname);
        // A new HomeClassAdapter is made on every bind. The first height counts groups only, with
        // no child lines, so 5 groups give 200dp.
        if (parentList != null && parentList.size() > 0) {
            HomeClassAdapter classAdapter = new HomeClassAdapter(c, parentList);
            holder.goodsClass.setAdapter(classAdapter);
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dip2px(c, getExPHeight(
                    parentList.size(), 0)));
            holder.goodsClass.setLayoutParams(params1);
        } else {
            // With no subcategories the nested list is hidden, whatever isShow says.
            holder.goodsClass.setVisibility(View.GONE);
        }
        holder.goodsClass.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                for (int i = 0; i < parentList.get(groupPosition).item.size(); i++) {
                    if (parent.getExpandableListAdapter().isChildSelectable(groupPosition, childPosition)) {
                        TextView textView = (TextView) parent.getExpandableListAdapter().getChildView(groupPosition, i, false, null, null);
                        TextPaint tp = textView.getPaint();
                        textView.setTextColor(Color.BLACK);
                        tp.setFakeBoldText(true);
                    } else {
                        TextView textView = (TextView) parent.getExpandableListAdapter().getChildView(groupPosition, i, false, null, null);
                        TextPaint tp = textView.getPaint();
                        textView.setTextColor(c.getResources().getColor(R.color.gray));
                        tp.setFakeBoldText(false);
                    }
                }
                // Opens GoodClass for the clicked child with its name and id. Returning false
                // leaves the click to the list's default handling.
                final String text = parentList.get(groupPosition).item.get(childPosition).cname;
                final Intent intent = new Intent(c, GoodClass.class);
                intent.putExtra("TITLE", text);
                intent.putExtra("ID", parentList.get(groupPosition).item.get(childPosition).id);
                c.startActivity(intent);
                return false;
            }


        });

        holder.goodsClass.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Works as an accordion: every other group is collapsed and the clicked one is
                // toggled. Returning true stops the list's own toggle, which would otherwise undo
                // this one.
                int childCount = 0;
                for (int i = 0; i < parentList.size(); i++) {
                    if (groupPosition != i) {
                        holder.goodsClass.collapseGroup(i);
                    } else {
                        // Expanding a group without children also makes HomeClassAdapter open that
                        // group's goods screen when it redraws the group.
                        if (!holder.goodsClass.isGroupExpanded(groupPosition)) {
                            holder.goodsClass.expandGroup(groupPosition);
                        } else {
                            holder.goodsClass.collapseGroup(groupPosition);
                        }
                    }
                }
                // For example, 4 groups with the clicked one open and holding 3 children give (4 +
                // 3) × 40 = 280dp, and collapsing it returns the height to 160dp.
                boolean isGroupExapnd = holder.goodsClass.isGroupExpanded(groupPosition);
                if (isGroupExapnd) {
                    isExpand.put(groupPosition, true);
                    // A group with a null or empty item list adds no child lines even when
                    // expanded.
                    if (parentList.get(groupPosition).item != null && parentList.get(groupPosition).item.size() > 0) {
                        childCount = parentList.get(groupPosition).item.size();
                    } else
                        childCount = 0;
                } else {
                    isExpand.put(groupPosition, false);
                    childCount = 0;
                }
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dip2px(c, getExPHeight(parentList.size(), childCount)));
                holder.goodsClass.setLayoutParams(params);
                return true;
            }
        });
        return convertView;
    }

    /**
     * The result is in dp; both callers convert it to pixels with Tools.dip2px.
     */
    private int getExPHeight(int parent, int child) {
        return (parent + child) * 40;
    }


    class Holder {
        ImageView goodsPhoto;
        TextView goodsInfo;
        LinearLayout llBg;
        ExpandableListView goodsClass;

    }
}
