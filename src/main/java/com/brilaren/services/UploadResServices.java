/*
 * Uploads queued local files to cloud storage in rounds, polling every mins milliseconds. A round
 * loads every resource row, asks the server for an upload token, and then walks the rows by index.
 * Each row not yet uploaded is compressed if needed and sent under a time-based key; on success
 * its row is rewritten to point at the remote file and flagged uploaded. The next round is posted
 * only after the last row, or when the token request fails.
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

import com.android.volley.VolleyError;
import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.util.CommonUtil;
import com.telterel.util.ServerUrl;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.TransferObject;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;
import com.brilaren.util.BeeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploadResServices extends Service {

	private IBinder binder = new LocalBinder(); 
	private Context context;
	private SResourceDao resourceDao;
	private List<SResource> resources;
	private int index;
	private int maxSize;
	private Long mins = 3000L;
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
		context = getApplicationContext();
		
		String dbName = BeeApplication.getDBName(context);
		
		resourceDao = DBHelper.getDaoSession(context,dbName).getSResourceDao();
		handler.sendEmptyMessageDelayed(1, mins);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created on the main thread with the service; each message starts one round unless there is
	 * no active network.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null) {
				handler.sendEmptyMessageDelayed(1, mins);
				return;
			}
			uploadResource();
		}
		
	};
	
	private void uploadResource() {
		resources = resourceDao.loadAll();
		if (resources == null || resources.size() <= 0) {
			handler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		
		
		// The index is reset before the token request, so sendResource starts from the first row
		// of this snapshot.
		index = 0;
		maxSize = resources.size();
		// get qiniu token
		String url = "http://203.0.113.10/platform/api/bee/getQiniuToken";
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject data) {
				// A missing or empty token skips the whole round, and every row is retried next
				// time.
				if (data != null && !BeeUtils.isEmpty(data.getQiniuToken())) {
					sendResource(data.getQiniuToken());
				} else {
					handler.sendEmptyMessageDelayed(1, mins);
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				handler.sendEmptyMessageDelayed(1, mins);
			}
		}, new HashMap<String, String>());
		beeRequest.execute();
	}
	
	protected void sendResource(final String qiniuToken) {
		if (index >= maxSize) {
			handler.sendEmptyMessageDelayed(1, mins);
			return;
		}
		
		// compressImage runs only for rows not yet uploaded, and a false result skips the row.
		if (!resources.get(index).getIsUpload() && compressImage(resources.get(index))) {
			
			UploadManager uploadManager = new UploadManager(ServerUrl.qiniuConfig(context));
			// The remote key is the current millisecond time followed by "_android".
			uploadManager.put(resources.get(index).getResourceLocation(), System.currentTimeMillis() + "_android", qiniuToken, new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					if (info.isOK()) {
						String url = "http://files.example/"+key;
						
						// delete file
						deletePhoto();
						// The local file was deleted just above while the row still held its path,
						// because deletePhoto reads the path from the row at index.
						resources.get(index).setResourceLocation(url);
						resources.get(index).setIsUpload(true);
						resourceDao.update(resources.get(index));
					}

					// Failed uploads also advance the index; the row keeps its local path and is
					// retried next round.
					index ++;
					sendResource(qiniuToken);
				}
			}, null);
			
		} else {
			index ++;
			sendResource(qiniuToken);
		}
	}
	
	private void deletePhoto() {
		File file = new File(resources.get(index).getResourceLocation());
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Returns false when the row should be skipped. Videos and rows already compressed return true
	 * unchanged. Otherwise the image is reduced with comPressBitmap using 1280 and 720, written as
	 * JPEG at quality 30 to a new file in the upload folder, and the row is updated to that path
	 * with its compressed flag set, so later rounds do not compress it again.
	 */
	private boolean compressImage(SResource resource) {
		boolean flag = true;
		if (!resource.getResourceType().equals(Constants.RESOURCE_TYPE.VIDEO) && !resource.getIsCompress()) {
			
			File file = new File(resource.getResourceLocation());
			if (!file.exists()) {
				// A row whose file is gone is deleted from the table, not just skipped.
				resourceDao.delete(resource);
				flag = false;
			} else {
				Bitmap bitmap = ImageChooserActivity.comPressBitmap(resource.getResourceLocation(),1280,720);
				File f  = new File(CommonUtil.getUploadFolder(), String.valueOf(System.currentTimeMillis()));
				try {
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
					fos.flush();
					fos.close();
					resource.setResourceLocation(f.getAbsolutePath());
					resource.setIsCompress(true);
					resourceDao.update(resource);
					
				} catch (IOException e) {
					// On a write error the row stays uncompressed and is retried next round.
					e.printStackTrace();
					flag = false;
				}
			}
		}
		
		return flag;
	
	}
	
	
	
	public class LocalBinder extends Binder {
        public UploadResServices getService() {
            return UploadResServices.this;
        }
    }
}
