/*
 * Feeds a ViewPager with ad images, using one full-size ImageView per page. getCount reports one
 * hundred times the image count, and instantiateItem maps a page back to an image with a modulo.
 * Each page object is the ImageView itself, which is why isViewFromObject compares by identity and
 * destroyItem removes that view. Since getItemPosition returns POSITION_NONE, a refresh after
 * setList rebuilds every page.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 首页广告轮播：页数为图片数的100倍，第n页显示第 n % 图片数 张
 */
public class ImageAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Held by reference; an empty list gives a count of 0, so instantiateItem, which divides by
	 * its size, is not reached.
	 */
	private List<HashMap<String, Object>> list;

	public ImageAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// For example, 3 images give 300 pages, so the pager can scroll far in either direction
		// before reaching an end.
		return list.size() * 100;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据刷新后重建页面
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Page 7 of 3 images shows image 7 % 3 = 1, the second one.
		String img = Tools.formatString(list.get(position % list.size()).get("img"));
		if (!Tools.isNull(img)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10/" + img, iv,
					MyApplication.getInstance().getOptions(R.mipmap.peitu_d));
		} else {
			iv.setImageResource(R.mipmap.peitu_d);
		}
		// The view is added to the container before it is returned, as PagerAdapter requires of
		// instantiateItem.
		container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned by instantiateItem, so the cast always holds.
		container.removeView((View) object);
	}
}
