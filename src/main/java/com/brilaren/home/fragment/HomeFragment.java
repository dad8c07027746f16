/*
 * Shows a paged two-column list of units fetched from a server, with a banner pager above it that
 * shows ads stored in a local database. initViews wires the views and starts two loads. loadConfig
 * replaces the stored config rows and redraws the banners from them, and a delayed automatic
 * pull-to-refresh calls getData for page one. Scrolling to the footer raises pageNumnber and calls
 * getData again, and pageNumnber, isLoading and each request's captured page keep late or
 * overlapping responses from mixing pages. A search menu item lets the user pick tags, which are
 * kept in selectedTags and sent with later page requests.
 */
package com.brilaren.home.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.BaseFragment;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.telterel.util.Json;
import com.telterel.view.PostionViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.videogo.openapi.EzvizAPI;
import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.bee.activity.BeeUnitActivity;
import com.brilaren.dao.ConfigModelDao;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.TagDao;
import com.brilaren.dialog.TagDialog;
import com.brilaren.entity.BeeUnitModel;
import com.brilaren.entity.ConfigModel;
import com.brilaren.entity.Tag;
import com.brilaren.entity.TransferObject;
import com.brilaren.home.activity.HtmlActivity;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.util.BeeUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {
    private ListView unitList;
    /**
     * Units in server order; row r of UnitAdapter shows entries 2r and 2r+1. A page-one response
     * replaces the list, and later pages append to it.
     */
    private List<BeeUnitModel> unitModels;
    private UnitAdapter adapter;

    private EzvizAPI mEzvizAPI;
    private TagDao tagDao;
    private MaterialHeader header;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Page last requested, starting at 1. The scroll listener raises it, pull-to-refresh resets
     * it, and a failed later page lowers it again.
     */
    private Integer pageNumnber = 1;
    private View footer;
    /**
     * True from a getData call until that request's onEnd; while it is set, further getData calls
     * do nothing.
     */
    private Boolean isLoading = false;
    private TextView loadmoreText;
    private PostionViewPager postionViewPager;
    private DisplayImageOptions options;
    /**
     * Starts empty, so BannerAdapter.getCount returns 0 until initBanner finds stored ads.
     */
    private List<ConfigModel> banners = new ArrayList();
    private BannerAdapter bannerAdapter;
    private DisplayImageOptions unitOptions;
    private ConfigModelDao configModelDao;
    /**
     * Tags chosen in the search dialog; null until the first search, and sent with requests only
     * when not empty.
     */
    private ArrayList<Tag> selectedTags;

    @Override
    protected void initViews() {
        // The order matters: findViews must run before the footer and refresh setup use unitList,
        // and the footer is added before initData sets the adapter, which older ListView versions
        // require. The first load is posted with a delay in initPullToRefresh, so initData has
        // created the adapter and list that getData needs before it runs.
        initActionBar();
        findViews();
        addLoadMoreFooter();
        initPullToRefresh();
        initData();
        unitList.setOnScrollListener(onScroll);
    }

    private void findViews() {
        unitList = (ListView) findViewById(R.id.unit_list);
        postionViewPager = (PostionViewPager) findViewById(R.id.postion_view);
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_main;
    }

    private void addLoadMoreFooter() {
        footer = inflater.inflate(R.layout.load_more_footer, null, false);
        loadmoreText = (TextView) footer.findViewById(R.id.loadmore_text);
        unitList.addFooterView(footer);
    }


    private void initData() {
        configModelDao= DBHelper.getDaoSession(context, BeeApplication.getDBName(context)).getConfigModelDao();
        unitModels = new ArrayList<>();
        adapter = new UnitAdapter();
        unitList.setAdapter(adapter);
        mEzvizAPI = EzvizAPI.getInstance();
        tagDao=DBHelper.getDaoSession(context,BeeApplication.getDBName(context)).getTagDao();
        // Both option sets are identical: images are cached in memory and on disk, stretched to
        // the view and decoded as RGB_565.
        options=new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        unitOptions=new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        bannerAdapter=new BannerAdapter();
        postionViewPager.setAdapter(bannerAdapter);

        // loadConfig is asynchronous, so initBanner first shows the ads stored by an earlier run,
        // and saveConfig redraws them once fresh config arrives.
        loadConfig();
        initBanner();
    }

    private void loadConfig() {
        String url="http://203.0.113.10/platform/api/bee/getAPPConfig";
        BeeRequest beeRequest=new BeeRequest(url, new BeeHttpResListener() {
            @Override
            public void onSuccess(TransferObject data) {
                saveConfig(data);
            }

            // On failure the stored config stays, and the banners already shown remain.
            @Override
            public void onFailed(VolleyError error) {
            }
        }, new HashMap());
        beeRequest.execute();



    }



    private void saveConfig(TransferObject data) {
        // The stored config is wholly replaced by the response list, so keys absent from the
        // response are gone afterward.
        configModelDao.deleteAll();
        configModelDao.insertInTx(data.getAppConfigList());
        for (ConfigModel configModel:data.getAppConfigList()){
            // Each "launch" entry's value is used as an image URL and fetched ahead of time
            // through the image loader; it is not shown here.
            if (configModel.getConfigKey().equals("launch")){
                String url=configModel.getConfigValue();
                ImageLoaderUtil.getInstance().loadImgASync(url);
            }
        }
        initBanner();
    }


    private void initBanner() {
         List<ConfigModel> configModels= configModelDao.queryBuilder().where(ConfigModelDao.Properties.ConfigKey.eq("ads")).list();
        // Only rows with key "ads" become banners. With none, the pager is hidden, but banners
        // keeps its earlier rows.
        if (configModels!=null&&configModels.size()>0){
            banners=configModels;
            postionViewPager.setVisibility(View.VISIBLE);
            postionViewPager.notifyDataSetChanged();
        }else {
            postionViewPager.setVisibility(View.GONE);
        }
    }

    private void getData() {
        // Only one request runs at a time. A call made during a load is dropped, and onEnd
        // reissues a dropped pull-to-refresh.
        if (!isLoading){
            isLoading = true;
            TransferObject data = new TransferObject();
            data.setPageNumber(pageNumnber);
            // page freezes the number this request asks for, so the callbacks can tell whether
            // pageNumnber has moved on since.
            final int page = pageNumnber;
            if (selectedTags != null && selectedTags.size() > 0) {
                data.setSearchTags(selectedTags);
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("jsonStr", Json.get().toString(data));
            String api = "http://203.0.113.10/platform/api/bee/beeUnitList";
            BeeRequest beeRequest = new BeeRequest(api, new BeeHttpResListener() {
                @Override
                public void onSuccess(TransferObject data) {
                    if (page != pageNumnber) {
                        // a pull to refresh began while this page loaded
                        return;
                    }
                    // An empty video token is treated as a failed response even when units were
                    // returned.
                    if (!BeeUtils.isEmpty(data.getVideoToken())) {
                        List<BeeUnitModel> beeUnitModels = data.getBeeUnitModelList();
                        if (beeUnitModels == null) {
                            beeUnitModels = new ArrayList<>();
                        }
                        // A later page with units is appended to the held list. A later page with
                        // none shows the no-more message and leaves the list and adapter as they
                        // were.
                        if (pageNumnber > 1) {
                            if (beeUnitModels.size() <= 0) {
                                CommonUtil.showMessage(context, R.string.no_more_unit);
                                return;
                            }
                            unitModels.addAll(beeUnitModels);
                        } else {
                            // Page one replaces the list, stores the token for the video API and
                            // saves the tag list, so a refresh renews all three.
                            unitModels = beeUnitModels;
                            //保存token
                            mEzvizAPI.setAccessToken(data.getVideoToken());
                            //保存tags
                            saveTags(data.getTags());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        CommonUtil.showMessage(context, R.string.server_error_default_msg);
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    // the page did not come: the next load asks for it again
                    if (page > 1 && page == pageNumnber) {
                        // Example: page 3 fails, pageNumnber drops back to 2, and the next scroll
                        // to the end asks for page 3 again. A failure on page one, or on a page
                        // already superseded, leaves the number alone.
                        pageNumnber--;
                    }
                    CommonUtil.showMessage(context, R.string.server_error_default_msg);
                }

                @Override
                public void onEnd() {
                    // isLoading is cleared before the follow-up call below, so getData is not
                    // dropped by its own guard.
                    isLoading = false;
                    if (page > 1 && mPtrFrameLayout.isRefreshing()) {
                        // a pull to refresh began while this page loaded: load its first page now
                        getData();
                    } else {
                        // The branch above skips refreshComplete because the follow-up page-one
                        // load calls it from its own onEnd.
                        mPtrFrameLayout.refreshComplete();
                    }
                    footer.setVisibility(View.INVISIBLE);
                }
            }, map);
            beeRequest.execute();
        }
    }

    private void saveTags(List<Tag> tags) {
        if (tags!=null){
            // Tags are replaced only when the response includes a list; a null list keeps the
            // stored tags.
            tagDao.deleteAll();
            tagDao.insertInTx(tags);
        }
    }

    public AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Reached the end of the list: load the next page
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
                        // ListView counts the footer, so the last position is the footer itself.
                        // With 5 units there are 3 rows plus the footer, and the check fires when
                        // position 3 is visible.
                        footer.setVisibility(View.VISIBLE);
                        // pageNumnber is raised before getData, so the request asks for the next
                        // page.
                        pageNumnber++;
                        getData();
                    }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void showBeeUnitImg(ImageView beeImg, BeeUnitModel beeUnitModel) {
        // Only the first FM entry is used, with a fixed query suffix appended to its resource URL.
        // A unit with an empty list leaves the ImageView as inflated.
        if (beeUnitModel.getFMList().size() > 0) {
            ImageLoaderUtil.getInstance().displayImg(beeImg, beeUnitModel.getFMList().get(0).getResourceLocation() + "?imageView/1/w/300/h/200/q/65",unitOptions);
        }
    }

    private void initPullToRefresh() {
        header = new MaterialHeader(context);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        // checkCanDoRefresh uses the library's default test, which allows a pull only when the
        // content cannot scroll further up.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes any later page still in flight stale in its onSuccess. If
                // isLoading made getData return without a request, that request's onEnd reissues
                // this load.
                pageNumnber = 1;
                getData();
            }
        });
        // Starts the first load by showing the refresh header, which calls onRefreshBegin; the
        // delay lets initViews finish first.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public View.OnClickListener onUnitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the BeeUnitModel stored on the clicked image in UnitAdapter.getView.
            BeeUnitModel beeUnitModel = (BeeUnitModel) v.getTag();
            Intent intent = new Intent(context, BeeUnitActivity.class);
            intent.putExtra("bee", beeUnitModel);
            startActivity(intent);
        }
    };


    class UnitAdapter extends BaseAdapter {

        // Each row shows two units side by side
        @Override
        public int getCount() {
            // The row count is the unit count halved and rounded up: 5 units give 3 rows, and 4
            // give 2.
            return unitModels.size() % 2 != 0 ? unitModels.size() / 2 + 1 : unitModels.size() / 2;
        }

        @Override
        public Object getItem(int position) {
            // A row has no single item, so clicks are handled on each image through its tag
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so hiding the
            // second cell below never carries over into other rows.
            View view = inflater.inflate(R.layout.unit_item, null, false);
            BeeUnitModel beeUnitModel = unitModels.get(position * 2);
            ImageView beeImg = (ImageView) view.findViewById(R.id.unit_img);
            TextView beeTitle = (TextView) view.findViewById(R.id.unit_title1);
            ImageView beeImg2 = (ImageView) view.findViewById(R.id.unit_img2);
            TextView beeTitle2 = (TextView) view.findViewById(R.id.unit_title2);
            showBeeUnitImg(beeImg, beeUnitModel);
            beeTitle.setText(beeUnitModel.getUnitTitle());
            beeImg.setTag(beeUnitModel);
            beeImg.setOnClickListener(onUnitClick);
            // When the count is odd, the last row has only its left unit. With 5 units, row 2
            // shows index 4 and hides the right image and title.
            if (position * 2 + 1 < unitModels.size()) {
                beeUnitModel = unitModels.get(position * 2 + 1);
                beeImg2.setTag(beeUnitModel);
                showBeeUnitImg(beeImg2, beeUnitModel);
                beeImg2.setOnClickListener(onUnitClick);
                beeTitle2.setText(beeUnitModel.getUnitTitle());
            } else {
                beeImg2.setVisibility(View.GONE);
                beeTitle2.setVisibility(View.GONE);
            }
            return view;
        }
    }


    public void initActionBar() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // While a refresh is running the dialog is not opened, so a search cannot start
            // another page-one load on top of it.
            if (mPtrFrameLayout.isRefreshing()){
                return super.onOptionsItemSelected(item);
            }
            final TagDialog dialog=new TagDialog();
            Bundle bundle=new Bundle();
            // The current selection is passed in; it is null before the first search.
            bundle.putParcelableArrayList("tags", selectedTags);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "1");
            dialog.setOnSearchClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog puts the chosen tag list in the clicked view's tag. The delayed
                    // auto-refresh then resets to page one, and getData sends these tags.
                    ArrayList<Tag> list=(ArrayList<Tag>) v.getTag();
                    selectedTags=list;
                    mPtrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.autoRefresh(true);
                        }
                    }, 100);
                    dialog.dismiss();


                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    class BannerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a plain equality
            // check matches a view to its key.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return banners==null?0:banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image=new ImageView(context);
            image.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // The ad's config value is loaded as the image URL.
            ImageLoaderUtil.getInstance().displayImg(image, banners.get(position).getConfigValue(), options);
            container.addView(image);
            // The ConfigModel is kept on the view's tag so the click handler can read it.
            image.setTag(banners.get(position));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new OnBanDoubleClickListener() {
                @Override
                public void onBanDoubleClick(View v) {
                    ConfigModel item = (ConfigModel) v.getTag();
                    // Only ads with a non-empty config property open a page; that property is
                    // passed to HtmlActivity as its "url" extra.
                    if (!BeeUtils.isEmpty(item.getConfigProperty())){
                        Intent intent=new Intent(context, HtmlActivity.class);
                        intent.putExtra("url",item.getConfigProperty());
                        startActivity(intent);
                    }
                }
            });
            return image;
        }
    }

}
