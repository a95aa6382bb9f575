/*
 * Shows one category's products in a grid. setData stores the category id in the fragment
 * arguments. onCreate inflates the grid once, reads the id back and posts a product-list request.
 * The handler parses the JSON reply into Bean_DetialList and binds its productslist to the grid.
 * onCreateView returns that same cached view every time, detaching it from any old parent first.
 * Tapping a cell opens GoodsDetial with the item's title, article id, position and the whole raw
 * reply string.
 */
package com.cysazo.stly.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.DetialListAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.Bean_DetialList;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.view.GridViewNestification;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassFragment extends Fragment {

	private String id;
	private Context context;

	private DetialListAdapter detialListAdapter;
	/**
	 * Raw JSON of the last non-empty reply, handed unparsed to GoodsDetial as the LIST extra.
	 */
	private String dataString;
	public static LinearLayout llTop, llBar;
	private String name;
	private String nextName;
	private View view;
	private GridViewNestification gridView;
	/**
	 * Replaced by the parsed productslist on a successful reply. The click listener indexes it by
	 * grid position, so it must stay the same list the adapter shows.
	 */
	private List<Bean_DetialList.productList> dataList = new ArrayList<Bean_DetialList.productList>();

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return; // the fragment has left its activity: no one sees the reply
			}
			String detialString = (String) msg.obj;
			Tools.debug("detialList===" + detialString);
			if (!TextUtils.isEmpty(detialString)) {
				dataString = detialString;
				Bean_DetialList detialList = getBeanList(detialString);
				// A result of "0" means success and the grid gets a new adapter. Any other result
				// shows the server's msg as a toast and leaves the grid as it was.
				if (TextUtils.equals(detialList.result, "0")) {
					dataList = detialList.productslist;
					detialListAdapter = new DetialListAdapter(getActivity(),
							dataList);
					gridView.setAdapter(detialListAdapter);
				} else {
					Tools.toastMsg(getActivity(), detialList.msg);
				}

			} else {
				Tools.toastMsg(getActivity(),
						getResources().getString(R.string.check_netword));
			}

		};

		// Swallows any parse exception, so malformed JSON falls back to a default-constructed bean
		// instead of throwing into handleMessage.
		private Bean_DetialList getBeanList(String detialString) {
			Bean_DetialList detialList = new Bean_DetialList();
			try {
				Gson gson = new Gson();
				detialList = gson.fromJson(detialString, Bean_DetialList.class);
			} catch (Exception e) {

			}
			return detialList;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once, with attachToRoot false, using the activity's pager_goods view only as
		// the parent for layout parameters. This one view is kept in a field and reused by every
		// onCreateView.
		view = getActivity().getLayoutInflater().inflate(R.layout.gridview,
				(ViewGroup) getActivity().findViewById(R.id.pager_goods), false);

		gridView = (GridViewNestification) view.findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetial.class);
				intent.putExtra("TITLE", dataList.get(position).title);
				intent.putExtra("ID", dataList.get(position).article_id);
				intent.putExtra("LIST", dataString);
				intent.putExtra("POS", position);
				intent.putExtra("ISREL", false);
				startActivity(intent);
			}
		});
		// Precondition: arguments must already be set, either by setData or by the system when it
		// recreates the fragment. Otherwise getArguments returns null here and onCreate fails.
		id = getArguments().getString("ID");
		initData();
	}

	/**
	 * Call this before the fragment is added. Only id is also written to the arguments. name,
	 * nextName and context live only in fields and are lost when the system recreates the
	 * fragment.
	 */
	public void setData(String name, String nextName, String id,
			Context context) {
		this.name = name;
		this.nextName = nextName;
		this.id = id;
		this.context = context;
		// The system recreates the fragment from its arguments, without setData
		Bundle arguments = new Bundle();
		arguments.putString("ID", id);
		setArguments(arguments);
	}

	private void initData() {

		getGoodsList(id, getActivity());
	}

	private void getGoodsList(String idString, Context context) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", idString));
		paramars.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(context)));
		// context is cast to Activity, so callers must pass an Activity. initData passes
		// getActivity().
		AsyncPostData postData = new AsyncPostData((Activity) context, paramars,
				handler, true);
		postData.execute(
				"https://api.shop.example/api/Products?action=",
				"productslist");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still be attached to a previous parent
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (viewGroup != null) {
			// removeAllViewsInLayout empties the whole old parent, not just this view, and
			// requests no layout pass.
			viewGroup.removeAllViewsInLayout();
		}

		return view;

	}

	/**
	 * A touch listener that never consumes an event, because it always returns false.
	 */
	class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}

	}
}
