/*
 * Sends a typed comment to one of three server endpoints and, when photos are attached, records
 * the comment and its photos in the local database. Construction resolves the two DAOs through
 * init. A click reads and trims the text, serializes a one-comment TransferObject under the form
 * key jsonStr and runs a BeeRequest. The response handler saves the comment and photo rows only
 * when photo URIs exist and the server returned a comment, then forwards success, failure and end
 * to the caller's listener.
 */
package com.brilaren.commemt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telterel.listener.OnBanDoubleClickListener;
import com.telterel.util.CommonUtil;
import com.telterel.util.Json;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.SCommentDao;
import com.brilaren.entity.Comment;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.upload.SComment;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendCommentClickLisntener extends OnBanDoubleClickListener{

    private EditText commentEditText;
    private Context context;
    private BeeHttpResListener beeHttpResListener;
    private Integer commentObjId;
    /**
     * Starts as an empty list, so the text-only constructor means no photos. The photo constructor
     * may replace it, even with null, which onSuccess checks before use.
     */
    private ArrayList<String> photoUris=new ArrayList<String>();
    private SCommentDao commentDao;
    private SResourceDao resourceDao;
    /**
     * Compared against "unit", "log" and "forum" to choose the endpoint; the caller supplies it in
     * both constructors.
     */
    private String commentType;

    public  SendCommentClickLisntener(EditText editText, Context context, Integer commentObjId, String commentType, BeeHttpResListener beeHttpResListener){
        this.commentEditText=editText;
        this.context=context;
        this.commentObjId=commentObjId;
        this.commentType=commentType;
        this.beeHttpResListener=beeHttpResListener;
        init();
    }

    public  SendCommentClickLisntener(EditText editText, Context context, Integer commentObjId, ArrayList<String> photoUris, String commentType, BeeHttpResListener beeHttpResListener){
        this.commentEditText=editText;
        this.context=context;
        this.commentObjId=commentObjId;
        this.commentType=commentType;
        this.beeHttpResListener=beeHttpResListener;
        this.photoUris=photoUris;
        init();
    }

    /**
     * Both DAOs come from the session for the current database name. Both constructors call init,
     * so saveCommentAndRes has the DAOs before any request can complete.
     */
    private void init(){
        commentDao = DBHelper.getDaoSession(context,BeeApplication.getDBName(context)).getSCommentDao();
        resourceDao = DBHelper.getDaoSession(context,BeeApplication.getDBName(context)).getSResourceDao();
    }

    @Override
    public void onBanDoubleClick(View v) {
          // Whitespace-only input trims to empty, so the handler does nothing at all: no dialog
          // and no request.
          final String commentContent=commentEditText.getText().toString().trim();
          if(!CommonUtil.isStringNullOrEmpty(commentContent)){
              // The cast means the context given to the constructor must be an Activity.
              CommonUtil.showSimpleProgressDialog("正在发送评论，请稍后...", (Activity) context);
              String url="";
              if(commentType.equals("unit")){
                  url = "http://203.0.113.1/platform/api/bee/commentBeeUnit";
              }else if(commentType.equals("log")){
                  url = "http://203.0.113.1/platform/api/bee/commentLogBeeUnit";
              }else if(commentType.equals("forum")){
                  url = "http://203.0.113.1/platform/api/bee/comentForumEvent";
              }

              // The request carries the current user plus a list holding exactly one comment,
              // whose referenced object is commentObjId.
              TransferObject data= new TransferObject();
              data.setCurrentUser(BeeApplication.getCurrentUser(context));
              Comment comment=new Comment();
              comment.setCommentContent(commentContent);
              comment.setReferrenceObjectId(commentObjId);
              List<CommentModel> comments=new ArrayList<CommentModel>();
              comments.add(new CommentModel(comment));
              data.setComments(comments);
              Map<String,String> mMap= new HashMap<>();

              mMap.put("jsonStr", Json.get().toString(data));
              BeeRequest beeRequest = new BeeRequest(url,new BeeHttpResListener(){
                  @Override
                  public void onSuccess(TransferObject data) {
                      // With photos attached, nothing is saved and no message is shown unless the
                      // response holds at least one comment; the first one supplies the
                      // server-side id. The caller's onSuccess runs in every case, after the local
                      // save.
                      if(photoUris!=null&&photoUris.size()>0){
                          if(data!=null&&data.getComments()!=null&&data.getComments().size()>0){
                              Comment comment=data.getComments().get(0);
                              saveCommentAndRes(comment);
                              CommonUtil.showMessage(context,"评论成功,图片将会在上传完成之后显示!",Toast.LENGTH_LONG);
                          }
                      }else{
                          CommonUtil.showMessage(context, "评论成功!");
                      }
                      beeHttpResListener.onSuccess(data);
                  }

                  @Override
                  public void onFailed(VolleyError volleyError) {
                      beeHttpResListener.onFailed(volleyError);
                  }

                  @Override
                  public void onEnd() {
                      beeHttpResListener.onEnd();
                  }
              }, mMap);
              beeRequest.execute();
          }
    }
    /**
     * The local comment takes the server's comment id as its primary key, and that same id becomes
     * the referenced object id of every photo row, which links them. For 3 URIs, one comment row
     * and 3 resource rows are inserted.
     */
    private void saveCommentAndRes(Comment comment){
        SComment sComment=new SComment();
        sComment.setCommentContent(comment.getCommentContent());
        sComment.setId(comment.getCommentId());
        commentDao.insert(sComment);
        for(String uri:photoUris){
            SResource resource=new SResource();
            resource.setReferrenceObjectId(sComment.getId().intValue());
            resource.setResourceLocation(uri);
            resource.setResourceName("");
            resource.setResourceType(Constants.RESOURCE_TYPE.PHOTO);
            // Each photo row starts flagged as neither uploaded nor compressed, with an empty name
            // and the photo resource type.
            resource.setIsUpload(false);
            resource.setIsCompress(false);
            resourceDao.insert(resource);
        }
    }
}
