/*
 * Wraps Universal Image Loader with two prebuilt display settings. List images and avatars each
 * show their own placeholder while loading, on failure and for an empty URL, and cache bitmaps in
 * memory. The display methods rely on init having configured the global ImageLoader first; the
 * singleton only holds the two option sets.
 */
package com.dorvolin.believe.util;

import android.content.Context;
import android.widget.ImageView;

import com.dorvolin.believe.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片异步加载(Universal Image Loader), MyApp启动时init
 */
public class ImageLoaderUtil {

	private static final ImageLoaderUtil mInstance = new ImageLoaderUtil();

	/** 列表图片, 加载中/失败/空地址时显示默认图 */
	private final DisplayImageOptions itemOptions = buildOptions(R.drawable.ic_default_pic);
	/** 用户头像, 加载中/失败/空地址时显示默认头像 */
	private final DisplayImageOptions avatarOptions = buildOptions(R.drawable.login_page_user_head_img);

	public static void init(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static ImageLoaderUtil getInstance() {
		return mInstance;
	}

	public void displayListItemImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, itemOptions);
	}

	public void displayListAvatarImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
	}

	/**
	 * One drawable fills all three placeholder slots.
	 */
	private static DisplayImageOptions buildOptions(int defaultImg) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImg).showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg).cacheInMemory(true).build();
	}
}
