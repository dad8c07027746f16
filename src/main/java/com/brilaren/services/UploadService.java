/*
 * Runs a background loop that sends locally stored events and their attached media to the server,
 * handling one event per cycle. A Handler message starts each cycle 3000 ms after it is posted,
 * and only when a network is active; onCreate posts the first one and the outcome of each attempt
 * posts the next. For the first stored event, uploadEvent either registers the event on the server
 * or only fetches an upload token. sendResource then compresses images and uploads files with the
 * Qiniu UploadManager, and setResources links the resulting URLs to the server event. Finished or
 * abandoned events are deleted with their resources, a broadcast is sent and the next cycle is
 * scheduled.
 */
package com.brilaren.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.util.CommonUtil;
import com.telterel.util.Json;
import com.telterel.util.ServerUrl;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.EventModel;
import com.brilaren.entity.Resource;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.upload.SEvent;
import com.brilaren.upload.SEventDao;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;
import com.brilaren.util.BeeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadService extends Service {

	/**
	 * Returned by onBind; its getService gives callers in the same process this service instance.
	 */
	private IBinder binder = new LocalBinder();
	/**
	 * Delay in milliseconds used by every re-post of the cycle message, both after a normal finish
	 * and on a retry.
	 */
	private Long mins = 3000l;
	/**
	 * Both DAOs are opened in onCreate on the current user's database; each cycle reads and
	 * deletes pending rows through them.
	 */
	private SEventDao eventDao;
	private SResourceDao resourceDao;
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first cycle is posted before the DAOs are assigned; it is handled only 3000 ms
		// later, after onCreate has finished.
		handler.sendEmptyMessageDelayed(1, mins);
		context = getApplicationContext();
		String dbName = BeeApplication.getDBName(context);
		eventDao = DBHelper.getDaoSession(context, dbName).getSEventDao();
		resourceDao = DBHelper.getDaoSession(context, dbName)
				.getSResourceDao();
	}

	@Override
	public void onDestroy() {
		// A null token removes every pending message, so no further cycle starts from the queue.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Handles every message the same way and ignores its what value: with no active network it
	 * re-posts itself, otherwise it starts one upload cycle.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("+++++++++++++++", "start upload event");
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// without a network, try again later
			if (info == null) {
				handler.sendEmptyMessageDelayed(1, mins);
			} else {
				uploadEventAndResource();
			}
		};
	};

	/**
	 * Handles only the first stored event in each call. It increments the event's send count,
	 * picks the id its resources are keyed by, then either drops the event or passes it to
	 * uploadEvent. The next cycle is scheduled by the callback that ends the attempt, or here when
	 * the table is empty or uploadEvent throws.
	 */
	private void uploadEventAndResource() {
		List<SEvent> events = eventDao.loadAll();
		if (events != null && events.size() > 0) {
			for (int i = 0; i < events.size(); i++) {
				final SEvent event = events.get(i);
				// The count changes only the loaded entity; it reaches the database when a later
				// eventDao.update writes the row.
				event.setSendTimes(event.getSendTimes() + 1);
				Long eventId;
				// Before the event is registered, its resources reference the local id;
				// sendResource re-keys them to the server id. Example: local id 7 becomes server
				// id 120, so later rounds find the resources under 120.
				if (event.getIsUpload()) {
					eventId = event.getServerEventId();
				} else {
					eventId = event.getEventId();
				}
				List<SResource> resources = resourceDao.queryBuilder().where(
						SResourceDao.Properties.ReferrenceObjectId
								.eq(eventId.intValue())).list();
				// A send count of 3 still uploads; a count of 4 or more deletes the event together
				// with its resources.
				if (event.getSendTimes() > 3) {
					deleteEventAndRes(event, resources);
				} else {
					try {
						uploadEvent(event, resources);
					} catch (Exception e) {
						deleteEventAndRes(event, resources);
						handler.sendEmptyMessageDelayed(1, mins);
					}
				}
				// one event a cycle: its requests schedule the next cycle
				break;
			}
		} else {
			handler.sendEmptyMessageDelayed(1, mins);
		}

	}

	/**
	 * If the server does not know the event yet, posts its content with status "P". A reply
	 * carrying an event model stores the server id, content and type locally, then passes the
	 * token from that same reply to sendResource. If the server already knows the event, only a
	 * fresh token is requested. Any failure or empty reply schedules the next cycle and keeps the
	 * event for a retry.
	 */
	private void uploadEvent(final SEvent event, final List<SResource> resources) {
		if (!event.getIsUpload()) {
			String url = "http://203.0.113.10/platform/api/bee/addLogEvent";
			TransferObject data = new TransferObject();
			data.setCurrentUser(BeeApplication.getCurrentUser(context));
			EventModel eventModel = new EventModel();
			eventModel.setEventContent(event.getEventContent());
			eventModel.setEventStatus("P");
			List<EventModel> eventModels = new ArrayList<>();
			eventModels.add(eventModel);
			data.setEventModels(eventModels);
			Map<String, String> map = new HashMap<String, String>();
			map.put("jsonStr", Json.get().toString(data));
			BeeRequest beeRequest = new BeeRequest(url,
					new BeeHttpResListener() {

						@Override
						public void onSuccess(TransferObject data) {
							if (data != null && data.getEventModels() != null
									&& data.getEventModels().size() > 0) {
								EventModel eventModel = data.getEventModels()
										.get(0);
								event.setIsUpload(true);
								event.setServerEventId(eventModel.getEventId());
								event.setEventContent(eventModel
										.getEventContent());
								event.setEventType(eventModel.getEventType());
								// Saving isUpload here sends later retries down the token-only
								// branch, so the event is not added to the server a second time.
								eventDao.update(event);
								sendResource(event.getServerEventId(),
										event.getEventId(), resources,
										data.getQiniuToken());
								Log.i("+++++++++++++", "upload event success");
							} else {
								handler.sendEmptyMessageDelayed(1, mins);
							}
						}

						@Override
						public void onFailed(VolleyError error) {
							handler.sendEmptyMessageDelayed(1, mins);
						}
					}, map);
			beeRequest.execute();

		} else {
			String url = "http://203.0.113.10/platform/api/bee/getQiniuToken";
			BeeRequest beeRequest = new BeeRequest(url,
					new BeeHttpResListener() {

						@Override
						public void onSuccess(TransferObject data) {
							if (data != null
									&& !BeeUtils.isEmpty(data.getQiniuToken())) {
								sendResource(event.getServerEventId(),
										event.getEventId(), resources,
										data.getQiniuToken());
							} else {
								handler.sendEmptyMessageDelayed(1, mins);
							}
						}

						@Override
						public void onFailed(VolleyError error) {
							handler.sendEmptyMessageDelayed(1, mins);
						}
					}, new HashMap());
			beeRequest.execute();
		}
	}

	/**
	 * eventId is the server id written into each resource; dbEventId is the local row deleted at
	 * the end. With no resources the event is finished at once, using a new SEvent that carries
	 * only the local id.
	 */
	private void sendResource(Long eventId, final Long dbEventId,
			final List<SResource> resources, final String token) {
		if (resources == null || resources.size() <= 0) {
			SEvent event = new SEvent();
			event.setEventId(dbEventId);
			deleteEventAndRes(event, resources);
			return;
		}

		for (int i = 0; i < resources.size(); i++) {
			SResource resource = resources.get(i);
			resource.setReferrenceObjectId(eventId.intValue());
			resourceDao.update(resource);
		}

		// upload state per resource; checked when all of them have finished
		final boolean[] results = new boolean[resources.size()];
		// Number of uploads still in flight. It is kept in an array so the completion callbacks
		// can change it.
		final int[] uploading = {0};

		for (int i = 0; i < resources.size(); i++) {
			final SResource resource = resources.get(i);
			// When an image is missing or cannot be compressed, its results slot stays false, so
			// this round ends in a retry.
			if (!compressImage(resource)) {
				continue;
			}
			// A resource uploaded in an earlier round only marks its slot; it is not sent again.
			if (resource.getIsUpload()) {
				results[i] = true;
			} else {
				File file = new File(resource.getResourceLocation());
				if (!file.exists()) {
					// When the file is gone, the row is removed, but the slot stays false.
					resourceDao.delete(resource);
				} else {
					UploadManager manager = new UploadManager(ServerUrl.qiniuConfig(context));
					uploading[0]++;
					manager.put(resource.getResourceLocation(),
							System.currentTimeMillis() + "_android", token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo info, JSONObject res) {
									int index = resources.indexOf(resource);
									if (info.isOK()) {
										String url = "http://media.bee.example/"
												+ key;
										if (resource.getIsCompress()) {
											// Only copies made by compressImage are deleted;
											// original files are kept.
											new File(resource.getResourceLocation()).delete();
										}
										resource.setResourceLocation(url);
										resource.setIsUpload(true);
										resourceDao.update(resource);
										results[index] = true;
									} else {
										results[index] = false;
									}
									// The completion that brings the count to zero runs the final
									// check, once per round.
									if (--uploading[0] == 0) {
										setResourcesIfUploaded(dbEventId,
												resources, results);
									}
								}
							}, null);
				}
			}
		}
		// When no upload was started, every slot is already decided, so the check runs now.
		if (uploading[0] == 0) {
			setResourcesIfUploaded(dbEventId, resources, results);
		}
	}

	/** With every resource uploaded, sets them on the event; else tries again next cycle. */
	private void setResourcesIfUploaded(Long dbEventId,
			List<SResource> resources, boolean[] results) {
		if (BeeUtils.isTrue(results)) {
			Log.i("+++++++++++++", "upload resource success");
			setResources(dbEventId, resources);
		} else {
			handler.sendEmptyMessageDelayed(1, mins);
		}
	}

	/**
	 * Returns whether the resource is ready to upload. Non-video resources not yet compressed are
	 * scaled with 1280 and 720 and written as JPEG at quality 50 to a new file in the upload
	 * folder, named by the current time. The row then points at that copy with isCompress set, so
	 * later rounds skip this step. A missing source deletes the row and returns false, and so does
	 * a write error.
	 */
	private boolean compressImage(SResource resource) {
		if (!resource.getResourceType().equals(Constants.RESOURCE_TYPE.VIDEO)
				&& !resource.getIsCompress()) {
			File file = new File(resource.getResourceLocation());
			if (!file.exists()) {
				resourceDao.delete(resource);
				return false;
			} else {
				Bitmap bitmap = ImageChooserActivity.comPressBitmap(
						resource.getResourceLocation(), 1280, 720);
				File f = new File(CommonUtil.getUploadFolder(),
						String.valueOf(System.currentTimeMillis()));
				try {
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
					resource.setResourceLocation(f.getAbsolutePath());
					resource.setIsCompress(true);
					resourceDao.update(resource);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * The event id is read from the first resource, which sendResource re-keyed to the server id;
	 * sendResource calls this only with a non-empty list. A reply carrying an event model deletes
	 * the local event and its rows; anything else retries, and already uploaded resources are not
	 * sent again.
	 */
	private void setResources(Long dbEventId, List<SResource> ress) {
		EventModel eventModel = new EventModel();
		eventModel.setEventId(ress.get(0).getReferrenceObjectId().longValue());
		List<Resource> resources = new ArrayList<>();
		for (SResource r : ress) {
			Resource resource = new Resource();
			resource.setResourceName(r.getResourceName());
			resource.setResourceLocation(r.getResourceLocation());
			resource.setResourceType(r.getResourceType());
			resources.add(resource);
		}
		eventModel.setResources(resources);
		TransferObject data = new TransferObject();
		data.setCurrentUser(BeeApplication.getCurrentUser(context));
		List<EventModel> eventModels = new ArrayList<>();
		eventModels.add(eventModel);
		data.setEventModels(eventModels);
		Map<String, String> map = new HashMap<String, String>();
		map.put("jsonStr", Json.get().toString(data));
		String url = "http://203.0.113.10/platform/api/bee/setEventResource";
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				if (data != null && data.getEventModels() != null
						&& data.getEventModels().size() > 0) {
					Log.i("+++++++++++++", "set event resource success");
					SEvent event = new SEvent();
					event.setEventId(dbEventId);
					deleteEventAndRes(event, ress);
				} else {
					handler.sendEmptyMessageDelayed(1, mins);
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				handler.sendEmptyMessageDelayed(1, mins);
			}
		}, map);
		beeRequest.execute();
	}

	/**
	 * Deletes the event row and its resource rows, broadcasts completion, removes compressed
	 * copies through the in-memory objects, then schedules the next cycle.
	 */
	private void deleteEventAndRes(SEvent event, List<SResource> resources) {
		eventDao.delete(event);
		resourceDao.deleteInTx(resources);
		Intent intent = new Intent(Constants.BroadCast_Intent.ON_EVENT_SEND_COMPLETED);
		sendBroadcast(intent);
		for (int i = 0; i < resources.size(); i++) {
			if (resources.get(i).getIsCompress()) {
				File file = new File(resources.get(i).getResourceLocation());
				file.delete();
			}
		}
		handler.sendEmptyMessageDelayed(1, mins);
	}

	public class LocalBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}
}
