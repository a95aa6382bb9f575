/*
 * Draws a category tree as an expandable list, where each group is a second-level category and its
 * children are that category's third-level items. A group with children shows an arrow and simply
 * expands. A group without children acts as a leaf: expanding it opens the GoodClass screen with
 * its name and id. getClassInfo flattens the same tree into leaf entries and publishes them as the
 * shared CommonUntilities.goodsClass list.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_GoodClassInfo;
import com.cysazo.stly.bean.Bean_HomePage;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.index.GoodClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeClassAdapter extends BaseExpandableListAdapter {

	private Context c;
	private List<Bean_HomePage.Second>  parentList = new ArrayList<Bean_HomePage.Second>();
	private List<Bean_HomePage.Third> childList = new ArrayList<Bean_HomePage.Third>();
	private Map<Integer, TextView> isSelect = new HashMap<Integer,TextView>();
	private List<Bean_GoodClassInfo> classInfo = new ArrayList<Bean_GoodClassInfo>();
	private int opened = -1;	// the childless group whose goods screen is open: a redraw does not open it again
	
	public HomeClassAdapter(Context c ,List<Bean_HomePage.Second> parentList){
		this.c = c;
		this.parentList = parentList;
	}
	/**
	 * A group with items contributes one entry per item, and a group without items contributes
	 * itself. For example, groups A (items a1, a2) and B (none) give [a1, a2, B]. A null or empty
	 * parentList leaves the shared list as it was.
	 */
	public void getClassInfo(){
		if(parentList!=null&&parentList.size()>0){
			classInfo = new ArrayList<Bean_GoodClassInfo>();	// not the list shared by the last call, which is cleared below
			for(int i=0;i<parentList.size();i++){
				if(parentList.get(i).item!=null&&parentList.get(i).item.size()>0 ){
					List<Bean_HomePage.Third> thirds = parentList.get(i).item;
					for(int j=0;j<thirds.size();j++){
						classInfo.add(new Bean_GoodClassInfo(thirds.get(j).cname, thirds.get(j).id));
					}
			     }else{
				     classInfo.add(new Bean_GoodClassInfo(parentList.get(i).cname, parentList.get(i).id));
			      }
		    }
			// Anything still holding the previous list sees it emptied rather than stale.
			CommonUntilities.goodsClass.clear();
			CommonUntilities.goodsClass = classInfo;
		}
	}
	@Override
	public int getGroupCount() {
		return parentList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null item list counts as zero children, so such a group shows no rows.
		return parentList.get(groupPosition).item==null?0:parentList.get(groupPosition).item.size();

	}
	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes item is non-null, which holds because the list only asks for children of groups
		// whose count is above zero.
		return parentList.get(groupPosition).item.get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String text = parentList.get(groupPosition).cname;
		final String id = parentList.get(groupPosition).id;
		// A fresh row is inflated on every call instead of reusing convertView, so the arrow,
		// color and weight are always rebuilt from isExpanded.
		convertView = LayoutInflater.from(c).inflate(R.layout.textview, null);
		final TextView textView = (TextView) convertView.findViewById(R.id.textview);
		ImageView image = (ImageView)convertView.findViewById(R.id.img_arrow);
		TextPaint tp = textView.getPaint();
		// A group with children shows a down arrow, bold black text when expanded, and a right
		// arrow with grey text when collapsed.
		if(parentList.get(groupPosition).item!=null&&parentList.get(groupPosition).item.size()>0){
			image.setVisibility(View.VISIBLE);
			if(isExpanded){
				image.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.icon_arrow_bottom));
				textView.setTextColor(Color.BLACK);
				tp.setFakeBoldText(true);	
			}else{
				image.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.icon_arrow_right));
				textView.setTextColor(c.getResources().getColor(R.color.gray));
				tp.setFakeBoldText(false);
			}
		}else{
			image.setVisibility(View.GONE);
			if(isExpanded){
				textView.setTextColor(Color.BLACK);
				tp.setFakeBoldText(true);	
                final Intent intent = new Intent(c,GoodClass.class);
                intent.putExtra("TITLE", text);
                intent.putExtra("ID", id);
                // The screen opens only on the first draw after the group expands. For example,
                // expanding group 2 sets opened to 2 and starts the screen, and a redraw sees 2
                // and skips. Collapsing resets opened to -1, so expanding again reopens it.
                if(opened!=groupPosition){
                	opened = groupPosition;
                	c.startActivity(intent);
                }
			}else{
				textView.setTextColor(c.getResources().getColor(R.color.gray));
				tp.setFakeBoldText(false);
				if(opened==groupPosition){
					opened = -1;
				}
			}
		}
		textView.setText(text);
		isSelect.put(groupPosition, textView);
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String text = parentList.get(groupPosition).item.get(childPosition).cname;
		return getChildView(text);
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Child rows are built in code at 35dp high with 15dp left padding and grey text. They are
	 * made non-focusable because a focusable row would keep the list from receiving child clicks.
	 */
	private View getChildView(String text) {
		TextView textView = new TextView(c);
		AbsListView.LayoutParams layoutParams= new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Tools.dip2px(c, 35));
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textView.setPadding(Tools.dip2px(c, 15), 0, 0, 0);
		textView.setText(text);
		textView.setTextColor(c.getResources().getColor(R.color.gray));
		textView.setFocusable(false);
		return textView;
	}
}
