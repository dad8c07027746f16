/*
 * Shows one unit passed as the serializable extra "bee". Each text field is hidden when its value
 * is empty. Three picture rows are filled from getFMList, getXGList and getPMList, and each
 * picture opens a full-size viewer. initViews reads the extra, builds the image options and finds
 * the views, then finishes at once if the unit is missing. Otherwise it fills the screen and wires
 * the send button. Comments are posted through SendCommentClickLisntener under object type "unit",
 * and the first comment in a successful reply is appended below the others.
 */
package com.brilaren.bee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.commemt.SendCommentClickLisntener;
import com.brilaren.entity.BeeUnitModel;
import com.brilaren.entity.Comment;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.Resource;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.util.BeeUtils;
import com.brilaren.view.PhotoViewPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 装修单元详情：标题、描述、地址、电话、标签，封面图/效果图/平面图，以及对单元的评论
 */
public class BeeUnitActivity extends BeeBaseActivity {

    /**
     * Null until initViews; every method after the null check there assumes it is set.
     */
    private BeeUnitModel beeUnit;

    private TextView title;
    private TextView tagDesc;
    private TextView address;
    private TextView phone;
    private TextView desc;
    private LinearLayout commentList;
    private TextView noComment;
    private EditText commentEditText;
    private Button sendBtn;

    private DisplayImageOptions options;

    private SimpleDateFormat dateFormat;

    @Override
    protected void initViews() {
        beeUnit = (BeeUnitModel) getIntent().getSerializableExtra("bee");
        // Uses the default locale; a comment made on March 5 at 14:30 shows as "03-05 14:30".
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        // The same placeholder covers empty URIs, failures and loading. RGB_565 uses 2 bytes per
        // pixel instead of 4, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.log_img_bg).showImageOnFail(R.drawable.log_img_bg)
                .showImageOnLoading(R.drawable.log_img_bg).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
        findViews();
        // With no unit there is nothing to show. The return stops showUnit from dereferencing null
        // after finish.
        if (beeUnit == null) {
            CommonUtil.showMessage(context, "没有找到该单元");
            finish();
            return;
        }
        showUnit();
        initClick();
    }

    private void findViews() {
        title = (TextView) findViewById(R.id.unit_title);
        tagDesc = (TextView) findViewById(R.id.unit_tag_desc);
        address = (TextView) findViewById(R.id.unit_address);
        phone = (TextView) findViewById(R.id.unit_phone);
        desc = (TextView) findViewById(R.id.unit_desc);
        commentList = (LinearLayout) findViewById(R.id.unit_comment_list);
        noComment = (TextView) findViewById(R.id.unit_no_comment);
        commentEditText = (EditText) findViewById(R.id.unit_comment_content);
        sendBtn = (Button) findViewById(R.id.unit_send_comment);
    }

    /**
     * 展示单元的文字和图片
     */
    private void showUnit() {
        // A null label shows the value alone; the others are prefixed, so label "A:" with value
        // "x" shows "A:x".
        setText(title, null, beeUnit.getUnitTitle());
        setText(tagDesc, "标签：", beeUnit.getTagDesc());
        setText(address, "地址：", beeUnit.getUnitAddress());
        setText(phone, "电话：", beeUnit.getUnitPhone());
        setText(desc, null, beeUnit.getUnitDesc());
        // Each call takes the list, the container hidden when there are no pictures, and the inner
        // row that receives the images.
        showPictures(beeUnit.getFMList(), R.id.unit_fm_layout, R.id.unit_fm_pics);
        showPictures(beeUnit.getXGList(), R.id.unit_xg_layout, R.id.unit_xg_pics);
        showPictures(beeUnit.getPMList(), R.id.unit_pm_layout, R.id.unit_pm_pics);
    }

    private void setText(TextView view, String label, String value) {
        if (BeeUtils.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(label == null ? value : label + value);
        }
    }

    /**
     * 一组图片横向排列，点击打开大图浏览
     */
    private void showPictures(List<Resource> resources, int layoutId, int picsId) {
        View layout = findViewById(layoutId);
        LinearLayout pics = (LinearLayout) findViewById(picsId);
        // Clearing first means a repeated call does not duplicate the images.
        pics.removeAllViews();
        final ArrayList<String> urls = new ArrayList<String>();
        if (resources != null) {
            for (Resource resource : resources) {
                // Null resources and empty locations are dropped here, so each index in urls
                // matches one image view and the "index" extra sent to the viewer.
                if (resource != null && !BeeUtils.isEmpty(resource.getResourceLocation())) {
                    urls.add(resource.getResourceLocation());
                }
            }
        }
        // If every entry was dropped, the whole group is hidden instead of showing an empty row.
        if (urls.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // getDimension returns pixels as a float; the casts truncate any fraction.
        int width = (int) getResources().getDimension(R.dimen.chat_unit_pic_width);
        int height = (int) getResources().getDimension(R.dimen.chat_unit_pic_height);
        int margin = (int) getResources().getDimension(R.dimen.chat_unit_pic_margin);
        for (int i = 0; i < urls.size(); i++) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.rightMargin = margin;
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder shows until the loader replaces it.
            image.setImageResource(R.drawable.log_img_bg);
            // A final copy of i, so each listener keeps its own position rather than the loop's
            // final value.
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoViewPageActivity.class);
                    // The viewer gets the whole list of plain URLs, without the thumbnail suffix,
                    // and starts at the tapped picture.
                    intent.putExtra("urls", urls);
                    intent.putExtra("index", index);
                    intent.putExtra("isShowNormalPic", true);
                    startActivity(intent);
                }
            });
            pics.addView(image);
            ImageLoaderUtil.getInstance().displayImg(image,
                    urls.get(i) + "?imageView/1/w/300/h/200/q/65", options);
        }
    }

    private void initClick() {
        // The object id may be null when the unit id is not numeric; it is passed through as is,
        // with type "unit".
        sendBtn.setOnClickListener(new SendCommentClickLisntener(commentEditText, activity,
                getUnitObjId(), "unit", new BeeHttpResListener() {
            @Override
            public void onSuccess(TransferObject data) {
                // Only the first comment of the reply is shown; an empty or missing list adds
                // nothing.
                if (data != null && data.getComments() != null && data.getComments().size() > 0) {
                    addComment(data.getComments().get(0));
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                CommonUtil.showMessage(context, R.string.server_error_default_msg);
            }

            @Override
            public void onEnd() {
                // Dismisses the shared progress dialog, clears the input and hides the keyboard.
                CommonUtil.dismissSimpleProgressDialog();
                commentEditText.setText("");
                CommonUtil.hideKeyBoard(activity);
            }
        }));
    }

    /**
     * 评论接口的对象id是Integer，单元id是String
     */
    private Integer getUnitObjId() {
        // " 42 " trims to 42. A non-numeric id, or a null id whose trim throws, falls into the
        // catch and gives null.
        try {
            return Integer.valueOf(beeUnit.getUnitId().trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 显示刚刚发送成功的评论
     */
    private void addComment(Comment comment) {
        // The name comes first from the comment's own profile, then from the logged-in user's
        // stored name, and last from the fixed fallback.
        String name = null;
        if (comment instanceof CommentModel && ((CommentModel) comment).getUserProfile() != null) {
            name = ((CommentModel) comment).getUserProfile().getUserName();
        }
        if (BeeUtils.isEmpty(name)) {
            UserProfile user = BeeApplication.getCurrentUser(context);
            name = user != null && !BeeUtils.isEmpty(user.getUserName()) ? user.getUserName() : "我";
        }
        // The list is passed only for layout params; the item is attached below with addView.
        View item = inflater.inflate(R.layout.bee_unit_comment_item, commentList, false);
        ((TextView) item.findViewById(R.id.unit_comment_user)).setText(name);
        ((TextView) item.findViewById(R.id.unit_comment_text)).setText(comment.getCommentContent());
        TextView time = (TextView) item.findViewById(R.id.unit_comment_time);
        // A comment with no created time shows no time line at all.
        if (comment.getCreatedTime() != null) {
            time.setText(dateFormat.format(comment.getCreatedTime()));
        } else {
            time.setVisibility(View.GONE);
        }
        commentList.addView(item);
        // Once any comment is appended, the "no comment" text is hidden for good.
        noComment.setVisibility(View.GONE);
    }

    @Override
    public void initActionBar() {
        // super must run first because it sets actionBar. The up arrow replaces the logo and icon,
        // and the base class sends the home item to onKeyBack, which leaves the screen.
        super.initActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bee_unit;
    }

    @Override
    protected String getActionBarTitle() {
        return "单元详情";
    }
}
