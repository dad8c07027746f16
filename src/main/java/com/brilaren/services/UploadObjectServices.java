/*
 * Runs two independent polling loops that push locally queued events and comments to the server
 * and then delete the local rows. Each loop is driven by its own Handler message. A round loads
 * all rows and walks them by index, and the next round is posted only after the last row, so
 * rounds of one loop never overlap. An event is first created on the server, and its attached
 * resources are then registered against the returned server id; a comment only registers
 * resources. A row waits until every attached resource is flagged uploaded, which
 * UploadResServices does after sending the file.
 */
package com.brilaren.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.telterel.util.Json;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.SCommentDao;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.Resource;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.upload.SComment;
import com.brilaren.upload.SEvent;
import com.brilaren.upload.SEventDao;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadObjectServices extends Service {

	private IBinder binder = new LocalBinder(); 
	private Context context;
	
	private SEventDao eventDao;
	private SResourceDao resourceDao;
	private SCommentDao commentDao;
	/**
	 * Snapshot of the event table taken at the start of a round. eventIndex points at the row
	 * being processed and eventMaxSize is the snapshot size, so rows added mid-round wait for the
	 * next round.
	 */
	private List<SEvent> events;
	private List<SComment> comments;
	private int eventIndex;
	private int eventMaxSize;
	private int commentIndex;
	private int commentMaxSize;
	/**
	 * Delay between polling rounds in milliseconds: 5000 ms, so an idle loop checks again every
	 * five seconds.
	 */
	private Long mins = 5000L;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// context must be set before the first message is handled, because both handlers read it;
		// the first rounds start mins after creation.
		context = getApplicationContext();
		
		String dbName = BeeApplication.getDBName(context);
		eventDao = DBHelper.getDaoSession(context,dbName).getSEventDao();
		resourceDao = DBHelper.getDaoSession(context,dbName).getSResourceDao();
		commentDao = DBHelper.getDaoSession(context, dbName).getSCommentDao();
		eventHandler.sendEmptyMessageDelayed(1, mins);
		commentHandler.sendEmptyMessageDelayed(1, mins);
		
	}

	@Override
	public void onDestroy() {
		eventHandler.removeCallbacksAndMessages(null);
		commentHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created while the service is constructed, so it runs on the main thread's looper; each
	 * message starts one comment round.
	 */
	private Handler commentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// With no active network the round is skipped and retried after mins.
			if (info == null) {
				commentHandler.sendEmptyMessageDelayed(1, mins);
				return;
			}
			uploadComments();
		}
		
	};
	
	private void uploadComments() {
		comments = commentDao.loadAll();
		if (comments == null || comments.size() <= 0) {
			commentHandler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		commentIndex = 0;
		commentMaxSize = comments.size();
		sendCommentRes();
	}
	
	/**
	 * Sends one comment per call and moves on by calling itself again. The loop ends only when
	 * commentIndex reaches commentMaxSize, which posts the next round.
	 */
	private void sendCommentRes() {
		if (commentIndex >= commentMaxSize) {
			commentHandler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		
		
		final SComment comment = comments.get(commentIndex);
		final List<SResource> sResources = resourceDao.queryBuilder().where(SResourceDao.Properties.ReferrenceObjectId.eq(comment.getId().intValue())).list();
		
		// A comment whose resources are not all uploaded, or that has none, is skipped and kept
		// for a later round.
		if (!checkResIsUpload(sResources)) {
			commentIndex ++;
			sendCommentRes();
			return;
		}
		CommentModel commentModel = new CommentModel();
		commentModel.setCommentId(comment.getId());
		List<Resource> resources = new ArrayList<Resource>();
		for (SResource r : sResources) {
			Resource resource = new Resource();
			resource.setResourceName(r.getResourceName());
			resource.setResourceLocation(r.getResourceLocation());
			resource.setResourceType(r.getResourceType());
			resource.setReferrenceObjectId(comment.getId().intValue());
			resources.add(resource);
		}
		commentModel.setResources(resources);
		
		// send to server
		String url = "http://203.0.113.10/platform/api/bee/setCommentResource"; 
		TransferObject data = new TransferObject();
		List<CommentModel> commentModels = new ArrayList<CommentModel>();
		commentModels.add(commentModel);
		data.setComments(commentModels);
		data.setCurrentUser(BeeApplication.getCurrentUser(context));
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				// delete local records
				if (data != null) {
					// Local rows are removed only when the server returns a body; otherwise they
					// are retried next round.
					deleteCommentAndRes(comment,sResources);
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				
			}
			
			// The loop moves to the next comment from onEnd, not from onSuccess or onFailed.
			@Override
			public void onEnd() {
				commentIndex ++;
				sendCommentRes();
			}

		}, data);
		beeRequest.execute();
	}
	
	private void deleteCommentAndRes(SComment comment, List<SResource> sResources) {
		commentDao.delete(comment);
		resourceDao.deleteInTx(sResources);
	}
	
	/**
	 * Drives the event loop the same way commentHandler drives comments, using its own messages so
	 * the two loops run independently.
	 */
	private Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info = connManager.getActiveNetworkInfo();
			Log.i("++++++++++++", "send event");
			if (info == null) {
				eventHandler.sendEmptyMessageDelayed(1, mins);
				return;
			}
			uploadEvents();
		}
		
	};
	
	private void uploadEvents() {
		events = eventDao.loadAll();
		if (events == null || events.size() <= 0) {
			eventHandler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		
		
		eventIndex = 0;
		eventMaxSize = events.size();
		sendEvents();
	}
	
	/**
	 * Handles the row at eventIndex. A row not yet created on the server is posted first; a row
	 * already marked uploaded goes straight to resource registration. Each path ends by advancing
	 * eventIndex and calling back in.
	 */
	private void sendEvents() {
		if (eventIndex >= eventMaxSize) {
			eventHandler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		
		if (!events.get(eventIndex).getIsUpload()) {
			// get url
			String url = getUrl(events.get(eventIndex).getEventType());
			// The request body is the JSON built by buildEventParam, sent as the jsonStr form
			// field.
			Map<String, String> map = buildEventParam(events.get(eventIndex));
			BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

				@Override
				public void onSuccess(TransferObject data) {
					// A missing or empty event list in the reply counts as a failed create: the
					// row is left for the next round.
					if (data == null || data.getEventModels() == null || data.getEventModels().size() <= 0) {
						eventIndex ++;
						sendEvents();
						return;
					}
					
					// success
					EventModel eventModel = data.getEventModels().get(0);
					// The row is marked uploaded and saved with the server's id, content, type and
					// subject before its resources are sent. If the resource step does not finish,
					// the next round skips the create request and resumes with resources.
					events.get(eventIndex).setIsUpload(true);
					events.get(eventIndex).setServerEventId(eventModel.getEventId());
					events.get(eventIndex).setEventContent(eventModel.getEventContent());
					events.get(eventIndex).setEventType(eventModel.getEventType());
					events.get(eventIndex).setIsUpload(true);
					events.get(eventIndex).setEventSubject(eventModel.getEventSubject());
					eventDao.update(events.get(eventIndex));
					
					// begin send resource
					updateResource(events.get(eventIndex));
					Log.i("+++++++++++++", "upload event success");
				}

				@Override
				public void onFailed(VolleyError error) {
					eventIndex ++;
					sendEvents();
				}
			}, map);
			beeRequest.execute();
		} else {
			updateResource(events.get(eventIndex));
		}
	}
	
	protected void updateResource(final SEvent event) {
		// Resources are looked up by the local event id, while the request below references the
		// server event id.
		final List<SResource> sResources =  resourceDao.queryBuilder().where(SResourceDao.Properties.ReferrenceObjectId.eq(event.getEventId())).list();
		// An event with no resources is finished: it is deleted and the completion broadcast is
		// sent without another request.
		if (sResources == null || sResources.size() <= 0) {
			deleteEventAndRes(event, sResources);
			eventIndex ++;
			sendEvents();
			return;
		}
			
		// If any resource still awaits its file upload, the event stays (already marked uploaded)
		// and only its resource step is retried later.
		if (!checkResIsUpload(sResources)) {
			eventIndex ++;
			sendEvents();
			return;
		}
		
		EventModel eventModel = new EventModel();
		eventModel.setEventId(event.getServerEventId());
		List<Resource> resources = new ArrayList<Resource>();
		for (SResource r : sResources) {
			Resource resource = new Resource();
			resource.setResourceName(r.getResourceName());
			resource.setResourceLocation(r.getResourceLocation());
			resource.setResourceType(r.getResourceType());
			resource.setReferrenceObjectId(event.getServerEventId().intValue());
			resources.add(resource);
		}
		eventModel.setResources(resources);
		
		// send to server
		String url = "http://203.0.113.10/platform/api/bee/setEventResource"; 
		TransferObject data = new TransferObject();
		data.setCurrentUser(BeeApplication.getCurrentUser(context));
		List<EventModel> eventModels = new ArrayList<EventModel>();
		eventModels.add(eventModel);
		data.setEventModels(eventModels);
		Map<String, String> map = new HashMap<String, String>();
		map.put("jsonStr", Json.get().toString(data));
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				// Only a reply carrying at least one event model deletes the local rows; any other
				// reply leaves them for a retry.
				if (data == null || data.getEventModels() == null || data.getEventModels().size() <= 0) return;
				
				// delete local records
				Log.i("+++++++++++++", "set event resource success");
				deleteEventAndRes(event,sResources);
				
			}

			@Override
			public void onFailed(VolleyError error) {
				
			}
			
			@Override
			public void onEnd() {
				eventIndex ++;
				sendEvents();
			}

		}, map);
		beeRequest.execute();
	}
	
	/**
	 * Returns true only when the list is non-empty and every resource is flagged uploaded. For
	 * example, [uploaded, uploaded] gives true, [uploaded, not uploaded] gives false, and an empty
	 * list gives false because flag starts false.
	 */
	private boolean checkResIsUpload(List<SResource> resources) {
		boolean flag = false;
		for (SResource r : resources) {
			if (!r.getIsUpload()) {
				flag = false;
				break;
			}
			flag = true;
		}
		return flag;
	}
	
	private Map<String, String> buildEventParam(SEvent event) {
		TransferObject data = new TransferObject();
		data.setCurrentUser(BeeApplication.getCurrentUser(context));
		EventModel eventModel = new EventModel();
		eventModel.setEventContent(event.getEventContent());
		eventModel.setEventStatus(getEventStatus(event));
		eventModel.setEventSubject(event.getEventSubject());
		List<EventModel> eventModels = new ArrayList<EventModel>();
		eventModels.add(eventModel);
		data.setEventModels(eventModels);
		data.setBeeUnitId(event.getEventParty());
		Map<String, String> map = new HashMap<String, String>();
		map.put("jsonStr", Json.get().toString(data));
		return map;
	}
	
	/**
	 * Returns "P" when the local event has at least one resource row and "A" otherwise; for
	 * example, an event with two attached photos is sent as "P".
	 */
	private String getEventStatus(SEvent event) {
		long resCount = resourceDao.queryBuilder().where(SResourceDao.Properties.ReferrenceObjectId.eq(event.getEventId())).count();
		return resCount > 0 ? "P" : "A";
	}
	
	/**
	 * Maps the stored event type to its create endpoint. log, xuqiu, workLog, forum and
	 * admin_forum each have one, and any other type gives an empty string.
	 */
	private String getUrl(String type) {
		return type.equals("log") ? "http://203.0.113.10/platform/api/bee/addLogEvent" : 
			type.equals("xuqiu") ? "http://203.0.113.10/platform/api/bee/addResEvent" :
			type.equals("workLog") ? "http://203.0.113.10/platform/api/bee/addWorkLogEvent" : 
			type.equals("forum") ? "http://203.0.113.10/platform/api/bee/addForumEvent" :
			type.equals("admin_forum") ? "http://203.0.113.10/platform/api/bee/addAdminForumEvent" : "";
	}
	
	/**
	 * ON_EVENT_SEND_COMPLETED is sent once for each deleted event, not once per round.
	 */
	private void deleteEventAndRes(SEvent event, List<SResource> resources) {
		eventDao.delete(event);
		resourceDao.deleteInTx(resources);
		
		// send broadcast
		Intent intent = new Intent(Constants.BroadCast_Intent.ON_EVENT_SEND_COMPLETED);
		sendBroadcast(intent);
	}
	
	public class LocalBinder extends Binder {
        public UploadObjectServices getService() {
            return UploadObjectServices.this;
        }
    }
}
