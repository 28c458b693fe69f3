/*
 * Tracks an offset that turns the device's monotonic clock, SystemClock.elapsedRealtime, into
 * server time in milliseconds. onPreInit registers one observer for two notifications, the primary
 * app config and the API gateway sync. Whichever notification is accepted last sets the offset and
 * marks the clock synchronised, and onDestroy unregisters both. Readers call getSeverTimestamp,
 * which adds elapsedRealtime to the offset, and should check isSynchronizedServerTime first
 * because the offset starts at zero. sharedInstance supplies the single instance, and the observer
 * runs each update under both the module monitor and a ReentrantLock.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.os.SystemClock;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.operations.migrate.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerTimeModule implements Module {
	
	private static final String TAG = "ServerTimeModule";
	
	private static ServerTimeModule sInstance;
	public static ServerTimeModule sharedInstance(){
		if(sInstance == null){
			sInstance = new ServerTimeModule();
		}
		return sInstance;
	}

	private Context context;

	private ServerTimeModule(){

	}


	/**
	 * Milliseconds to add to elapsedRealtime to get server time; it stays zero until a
	 * notification is accepted or setSeverOffsetTimestamp is called.
	 */
	private long severOffsetTimestamp = 0L;

	/**
	 * Set to true by each accepted update; this class never clears it, though setIsSynchronized
	 * can replace the object.
	 */
	private AtomicBoolean isSynchronized = new AtomicBoolean(false);

	private Lock lock = new ReentrantLock();

	private NotificationCenter.Observer observer = new NotificationCenter.Observer() {
		
		@Override
		public void onNotification(Notification notification) {

			// Holding the module monitor keeps updates from interleaving with the synchronized
			// getters and onDestroy; the call to updateServerTime re-enters this same monitor,
			// which Java allows.
			synchronized (ServerTimeModule.this) {
				if(notification == null){
					return;
				}

				/* 监听 configuration 和 apigateway 两个通知，使用最新的 */
				if ("primary_app_config_notification".equals(notification.getName())) {
					// A missing object or one of the wrong type is dropped before the lock is
					// taken.
					if(notification.getObject() == null || !(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)){
						return;
					}
					lock.lock();
					// Every early return below sits inside try, so finally still releases the
					// lock.
					try {
						LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
						Log.d(TAG, "rec Primary AppConfig notify.");
						// 1、判断是否为本地，如果为本地时间，不同步，如果不为本地时间，进行同步
						if(event.getPrimaryAppConfig().isLocalConfig()){
							Log.d(TAG, "local time.");
							return ;
						}

						// 2、判断关键值是否为空
						if(event.getTime() == null){
							Log.e(TAG, "Primary config time is null");
							return;
						}
						if(event.getRequestTime() < 0L){
							Log.e(TAG, "RequestTime less than 0.");
							return;
						}
						
						Log.d(TAG, "server time:" + event.getTime().getTimestamp() + ",request time:" + event.getRequestTime());
						// 3、计算服务器时间偏移
						long timestampSeconds = 0;
						if(event.getTime().getTimestamp() == null){
							// 服务器时间戳以秒为单位，本地时间同样换算成秒
							timestampSeconds = System.currentTimeMillis() / 1000;
						}else{
							timestampSeconds = event.getTime().getTimestamp();
						}
						// Server seconds are scaled to milliseconds to match elapsedRealtime, e.g.
						// 1000 s becomes 1000000 ms.
						updateServerTime(timestampSeconds * 1000, event.getRequestTime());
						/* 保存数据，并告诉同步完成 */
						isSynchronized.set(true);
						Log.d(TAG, "severOffsetTimestamp:" + severOffsetTimestamp);
					} finally {
						lock.unlock();
					}
				}else if ("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1".equals(notification.getName())) {
					lock.lock();
					try {
						Object obj = notification.getObject();
						// A wrong type returns inside try, so finally unlocks.
						if(obj instanceof GPCSyncConfigration == false){
							Log.e(TAG, "error type:"+obj);
							return;
						}
						GPCSyncConfigration syncConfigration = (GPCSyncConfigration) obj;
						Log.d(TAG, "rec GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1.");
						// The offset is the plain difference of two values from the event, with no
						// request-time correction, so getUnderDeviceStandbyTime has to be on the
						// elapsedRealtime scale for getSeverTimestamp to yield server time.
						if(syncConfigration.getServerTimestamp() <= 0L){
							Log.e(TAG, "RequestTime less than 0.");
							return;
						}
						
						Log.d(TAG, "server time:" + syncConfigration.getServerTimestamp() + ",underDeviceStandbyTime:" + syncConfigration.getUnderDeviceStandbyTime());
						// 3、计算服务器时间偏移
						severOffsetTimestamp = syncConfigration.getServerTimestamp() - syncConfigration.getUnderDeviceStandbyTime();
						/* 保存数据，并告诉同步完成 */
						isSynchronized.set(true);
						Log.d(TAG, "severOffsetTimestamp:" + severOffsetTimestamp);
					} finally {
						lock.unlock();
					}
				}
				
			}
		}
	};

	/**
	 * Hands out the live flag object, so a caller can read or change it without the synchronized
	 * accessor.
	 */
	public AtomicBoolean getIsSynchronized() {
		return isSynchronized;
	}

	public NotificationCenter.Observer getObserver() {
		return observer;
	}

	/**
	 * Raw offset without the monitor; add elapsedRealtime to get server time, as getSeverTimestamp
	 * does.
	 */
	public long getSeverOffsetTimestamp() {
		return severOffsetTimestamp;
	}

	/**
	 * 返回服务器时间戳
	 * @return
	 */
	public synchronized long getSeverTimestamp() {
		// elapsedRealtime keeps counting through deep sleep and ignores changes to the device wall
		// clock, so the sum tracks server time between syncs.
		return severOffsetTimestamp + SystemClock.elapsedRealtime();
	}

	/**
	 * 是否和服务器同步时间
	 * @return true:同步成功
	 */
	public synchronized boolean isSynchronizedServerTime() {
		return isSynchronized.get();
	}

	@Override
	public synchronized void onDestroy() {
		ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", observer);
		ModulesManager.notificationCenter().removeObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
	}
	
	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}
	@Override
	public void onAsyncInit() {
		
	}

	@Override
	public void onIGXIdChange(String oldIgx, String newIgx) {
		
	}

	@Override
	public void onInitFinish() {
		
	}

	@Override
	public void onPreInit(Context context, Configuration config) {
		this.context = context;
		// The same observer serves both names and tells them apart by notification.getName().
		ModulesManager.notificationCenter().addObserver("primary_app_config_notification", observer);
		ModulesManager.notificationCenter().addObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
	}

	@Override
	public void onSessionIdChange(String oldSessionId, String newSessionId) {

	}

	public void setIsSynchronized(AtomicBoolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	/**
	 * Call before onPreInit: registration and removal each use whatever object this field holds at
	 * the moment they run.
	 */
	public void setObserver(NotificationCenter.Observer observer) {
		this.observer = observer;
	}

	public void setSeverOffsetTimestamp(long severOffsetTimestamp) {
		this.severOffsetTimestamp = severOffsetTimestamp;
	}

	/**
	 * Half of requestTime is added on top of the server time; with server 1000000 ms,
	 * elapsedRealtime 5000 ms and requestTime 200 ms, the offset is 1000000 - 5000 + 100 = 995100,
	 * so an immediate getSeverTimestamp returns 995100 + 5000 = 1000100. Integer division drops
	 * the half millisecond for odd requestTime.
	 */
	public synchronized void updateServerTime(long configServiceTimestamp, long requestTime) {
		this.severOffsetTimestamp = configServiceTimestamp - SystemClock.elapsedRealtime() + requestTime / 2;
	}

}
