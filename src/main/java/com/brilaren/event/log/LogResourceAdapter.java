/*
 * Shows an event's attached media inside a given row view: it shows either a photo grid or a video
 * play button, depending on the type of the first resource, and hides both when there is nothing
 * to show. The constructor finds both views inside the row and collects the photo locations.
 * show() must then be called to set visibility and listeners. Tapping a photo opens a pager with
 * the full photo list and the tapped position. Tapping the video button opens a player with that
 * resource's location.
 */
package com.brilaren.event.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.ImageLoaderUtil;
import com.telterel.video.PlayVideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.Resource;
import com.brilaren.view.PhotoViewPageActivity;

import java.util.ArrayList;
import java.util.List;

public class LogResourceAdapter {
    private Context context;
    private GridView photoGridView;
    private RelativeLayout playVideo;
    private List<Resource> resources;
    private EventModel eventModel;
    private View view;
    private DisplayImageOptions options;
    private List<String> urls;

    /**
     * The given view must contain the photo grid and the play-video layout, because init looks
     * both up inside it.
     */
    public LogResourceAdapter(Activity context,EventModel eventModel, View view) {
        this.context = context;
        this.eventModel = eventModel;
        this.view = view;
        init();
    }

    private void init() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.log_img_bg)
                .showImageOnFail(R.drawable.log_img_bg)
                .showImageOnLoading(R.drawable.log_img_bg)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 构建完成

        // Resources may be null, in which case urls stays empty and show() hides both views.
        resources = eventModel.getResources();
        photoGridView = (GridView) view.findViewById(R.id.photo_grid_view);
        playVideo = (RelativeLayout) view.findViewById(R.id.play_video);
        urls = new ArrayList<String>();
        if (resources != null) {
            for (int i = 0; i < resources.size(); i++) {
               // Only PHOTO resources are collected, so grid positions index urls, not resources:
               // for [PHOTO a, VIDEO b, PHOTO c], urls is [a, c] and grid position 1 is c.
               if(resources.get(i).getResourceType().equals(Constants.RESOURCE_TYPE.PHOTO)) {
                   urls.add(resources.get(i).getResourceLocation());
               }
            }
        }
    }

    public void show() {
        if(resources!=null && resources.size() > 0) {
            // Only the first resource picks the mode: a list starting with a photo shows every
            // photo in the grid and ignores any videos.
            Resource resource = resources.get(0);
            if(resource.getResourceType().equals(Constants.RESOURCE_TYPE.PHOTO)) {
                photoGridView.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.GONE);

                PhotoAdapter adapter = new PhotoAdapter();
                photoGridView.setAdapter(adapter);
                photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(context, PhotoViewPageActivity.class);
                        // The cast holds because init always builds urls as an ArrayList, which
                        // can be put as a serializable extra.
                        intent.putExtra("urls", (ArrayList<String>) urls);
                        intent.putExtra("index", position);
                        intent.putExtra("isShowNormalPic", true);
                        context.startActivity(intent);
                    }
                });
            }else if(resource.getResourceType().equals(Constants.RESOURCE_TYPE.VIDEO)) {
                photoGridView.setVisibility(View.GONE);
                playVideo.setVisibility(View.VISIBLE);
                // The resource rides on the view's tag, and the click handler reads it back from
                // the clicked view; each show() call on a reused row overwrites the tag.
                playVideo.setTag(resource);
                playVideo.setOnClickListener(new OnBanDoubleClickListener() {
                    @Override
                    public void onBanDoubleClick(View v) {
                        Resource r = (Resource) v.getTag();
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("url", r.getResourceLocation());
                        context.startActivity(intent);
                    }
                });
            }else {
                // Resources of any other type hide both the grid and the play button.
                photoGridView.setVisibility(View.GONE);
                playVideo.setVisibility(View.GONE);
            }
        }else {
            photoGridView.setVisibility(View.GONE);
            playVideo.setVisibility(View.GONE);
        }
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh ImageView is built on every call, and convertView is never reused.
            ImageView iv = new ImageView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            // The placeholder drawable stays visible until the loader fills in the image.
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.log_img_bg));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setAdjustViewBounds(true);

            // A fixed query suffix is appended to each grid thumbnail's location. The pager still
            // receives the plain locations from urls.
            ImageLoaderUtil.getInstance().displayImg(iv, urls.get(position) + "?imageView/1/w/400/h/400/q/65", options);
            return iv;
        }
    }

}
