/*
 * Pages through a list of image locations, one ExtensionImageFragment per page. Strings accepted
 * by ImageThumbnailUtils.isHttpUrl pass through and others are wrapped as file-scheme URIs for the
 * image loader; POSITION_NONE makes the ViewPager rebuild every page after notifyDataSetChanged,
 * so edits to the public imageUrls list show up.
 */
package com.brivinex.eke.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.view.fragment.ExtensionApp.ExtensionImageFragment;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class ImagePagerAdapter2 extends FragmentStatePagerAdapter {
	public ArrayList<String> imageUrls;

	public ImagePagerAdapter2(FragmentManager fm, ArrayList<String> imageUrls) {
		super(fm);
		this.imageUrls = imageUrls;
	}
	
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Fragment getItem(int position) {
		String url = imageUrls.get(position);
		return ExtensionImageFragment.newInstance(ImageThumbnailUtils.isHttpUrl(url) ? url
				: ImageDownloader.Scheme.FILE.wrap(url), position);
	}
	
	@Override    
	public int getItemPosition(Object object) 
	{       
		return POSITION_NONE;
	} 
}
