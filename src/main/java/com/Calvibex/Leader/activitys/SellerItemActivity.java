/*
 * Shows one merchant passed in as the serializable "seller" extra and lists its goods. onCreate
 * fills the header from that object, then getGoods posts the merchant id and fills the goods list
 * that GoodsAdapter renders. A tap on a row passes that item's fields to JiFenChangeActivity.
 */
package com.Calvibex.Leader.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.BaseActivity;
import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.MyConstant;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.customer.CircleImageView;
import com.Calvibex.Leader.entrys.Business;
import com.Calvibex.Leader.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情：商家信息和它的商品，点商品用爱心豆兑换
 */
public class SellerItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private Business seller;
	private CalviBexApp app;
	/**
	 * goods is the adapter's backing list; it is replaced on each successful load and read by
	 * position in both the adapter and onItemClick.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	private GoodsAdapter adapter = new GoodsAdapter();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_item);
		app = (CalviBexApp) getApplication();
		// The extras must hold a Business under "seller"; the rest of onCreate and getGoods read
		// this object.
		seller = (Business) getIntent().getExtras().getSerializable("seller");
		imageLoader = ImageLoader.getInstance();
		// One options object serves the header logo and every goods row: placeholder while
		// loading, ic_empty for an empty or failed URL, cached in memory and on disk, decoded as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		imageLoader.displayImage(seller.getImgurl(), (CircleImageView) findViewById(R.id.selleritem_logo), options);
		((TextView) findViewById(R.id.selleritem_name)).setText(seller.getName());
		((TextView) findViewById(R.id.selleritem_content)).setText(seller.getContent());
		((TextView) findViewById(R.id.selleritem_address)).setText(seller.getAddress());
		((TextView) findViewById(R.id.selleritem_discount)).setText(seller.getDiscount());

		ListView list = (ListView) findViewById(R.id.selleritem_goods);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getGoods();
	}

	/**
	 * 获取商家的商品
	 */
	private void getGoods() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bid", seller.getId());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, MyConstant.GetGoods, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showText(SellerItemActivity.this, "加载失败，请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				// The reply is narrowed twice: first to the text inside the outermost braces, then
				// from the first '[' to the end. For {"ds":[{...}]} the first step gives
				// "ds":[{...}] and the second [{...}], which Gson reads into Goods.
				if (str.contains("{")) {
					str = str.substring(str.indexOf("{") + 1, str.lastIndexOf("}"));
				}
				if (str.indexOf("[") != -1) {
					Type type = new TypeToken<ArrayList<Goods>>(){}.getType();
					List<Goods> list = new Gson().fromJson(str.substring(str.indexOf("[")), type);
					// Clearing first makes a reload replace the list rather than add to it.
					goods.clear();
					goods.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showText(SellerItemActivity.this, "暂无商品");
				}
			}
		});
	}

	/**
	 * 点商品去兑换
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Goods g = goods.get(position);
		Intent intent = new Intent(this, JiFenChangeActivity.class);
		// All five fields go as strings, as Gson read them.
		intent.putExtra("n_id", g.n_id);
		intent.putExtra("s_Name", g.s_Name);
		intent.putExtra("n_Integral", g.n_Integral);
		intent.putExtra("n_Money", g.n_Money);
		intent.putExtra("s_imageurl", g.s_imageurl);
		startActivity(intent);
	}

	/**
	 * 商品，GetGoods 的一条
	 */
	static class Goods {
		String n_id;
		String s_Name;
		String n_Integral;
		String n_Money;
		String s_imageurl;
	}

	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in, and every field
			// is rewritten each time so a reused row shows no stale data.
			if (convertView == null) {
				convertView = View.inflate(SellerItemActivity.this, R.layout.item_goods, null);
			}
			Goods g = goods.get(position);
			imageLoader.displayImage(g.s_imageurl, (ImageView) convertView.findViewById(R.id.goods_image), options);
			((TextView) convertView.findViewById(R.id.goods_name)).setText(g.s_Name);
			((TextView) convertView.findViewById(R.id.goods_integral)).setText(g.n_Integral + "爱心豆");
			((TextView) convertView.findViewById(R.id.goods_money)).setText("￥" + g.n_Money);
			return convertView;
		}
	}
}
