/*
 * Pages through a list of image addresses passed in the intent, starting at a given index, with
 * one ImageView per page loaded by the shared image loader; tapping a picture closes the screen.
 * The indicator and the action-bar title both show "position/count" and are refreshed on every
 * page change. Unless originals are asked for, http addresses get a screen-width query appended
 * before loading.
 */
package com.brilaren.view;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;

import java.util.ArrayList;

/**
 * 左右滑动浏览图片。extras: "urls" 图片地址, "index" 起始位置,
 * "isShowNormalPic" true 显示原图, false 显示按屏幕宽度缩放的图
 */
public class PhotoViewPageActivity extends BeeBaseActivity {

    private ViewPager viewPager;
    private TextView indicator;
    private ArrayList<String> urls;
    private boolean isShowNormalPic;
    private DisplayImageOptions options;

    @Override
    protected void initViews() {
        // A missing "urls" extra becomes an empty list, so getCount and showIndicator need no null
        // checks.
        urls = getIntent().getStringArrayListExtra("urls");
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        isShowNormalPic = getIntent().getBooleanExtra("isShowNormalPic", true);
        int index = getIntent().getIntExtra("index", 0);
        // An out-of-range start, e.g. index 5 with three urls, falls back to the first page.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }
        // One placeholder serves for loading, empty address and failure; pictures are cached in
        // memory and on disk and decoded as RGB_565 with power-of-two subsampling.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.log_img_bg)
                .showImageOnFail(R.drawable.log_img_bg)
                .showImageOnLoading(R.drawable.log_img_bg)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        indicator = (TextView) findViewById(R.id.photo_indicator);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Jumps without animation; showIndicator is called directly because for index 0 the pager
        // is already on that page and reports no selection.
        viewPager.setCurrentItem(index, false);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Position is 0-based, the text 1-based: position 2 of five urls reads "3/5"; an empty
        // list reads "0/0".
        String text = urls.size() == 0 ? "0/0" : (position + 1) + "/" + urls.size();
        indicator.setText(text);
        setActionBarTitle(text);
    }

    private String getShowUrl(String url) {
        // Originals, null addresses and non-http (local) paths are returned unchanged.
        if (isShowNormalPic || url == null || !url.startsWith("http")) {
            return url;
        }
        int width = CommonUtil.getScreenWith(getWindowManager());
        // For a screen 1080 px wide this gives url + "?imageView/2/w/1080/q/85".
        return url + "?imageView/2/w/" + width + "/q/85";
    }

    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view per page, filling the pager with the whole picture fitted inside.
            ImageView image = new ImageView(context);
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image);
            // The loader gets the address after getShowUrl, so it may carry the width query.
            ImageLoaderUtil.getInstance().displayImg(image, getShowUrl(urls.get(position)), options);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager has let go of, the same view instantiateItem added.
            container.removeView((View) object);
        }
    }

    @Override
    public void initActionBar() {
        // Runs the inherited setup first, then shows the title with an up arrow and no logo or
        // home icon.
        super.initActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_photo_view_page;
    }

    @Override
    protected String getActionBarTitle() {
        // showIndicator sets the position text as title from initViews and on each page change.
        return "查看图片";
    }
}
