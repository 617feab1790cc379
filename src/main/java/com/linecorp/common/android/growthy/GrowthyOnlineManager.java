/*
 * Turns analytics bus events into server calls. Start and stop events bracket a session. Start
 * runs the heartbeat scheduler, sends the return time and advertising ID, and flushes queued
 * events. Stop flushes, sends the play time, then suspends the heartbeat. Custom and sequential
 * events wait in two bounded queues and go out as batches on a flush. Failed batches, profiles and
 * purchases are resent through RetryTimer tasks; return time, advertising ID and play time are
 * not. Only status 200 in a ServerCommunicater.Listener callback counts as success.
 */
package com.linecorp.common.android.growthy;

import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyOnlineManager {

	final private static String TAG = "GrowthyOnlineManager";
	
	private final static int MAX_METRICS_SIZE = 1000;
	/**
	 * Capped at 1000 entries; addQueue drops the oldest entry rather than the new one when the cap
	 * is reached.
	 */
	private final BlockingQueue<JSONObject> mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
	private final BlockingQueue<JSONObject> mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
	
	private GrowthyContext mContext;
	private HBScheduler mHBScheduler;
	private RetryTimer mSendProfileRetryTimer = RetryTimer.defaultTimer();
	/**
	 * Holds the timers of custom-event batches whose resend is pending; a timer leaves the set
	 * just before its resend and rejoins it if that resend fails again.
	 */
	private Set<RetryTimer> mSendEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());
	private Set<RetryTimer> mSendSequentialEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());
	
	GrowthyOnlineManager(GrowthyContext context){
		mContext = context;
		NetworkReachability.initialize(mContext.getApplicationContext());
		mHBScheduler = new HBScheduler(context);
	}
	
	

	
	
	/**
	 * GrowthyStartEvent
	 */
	@Subscribe
	public void start(GrowthyStartEvent startEvent) {
		// The heartbeat starts first, then the one-shot sends; queued events are flushed last.
		if (mHBScheduler != null) {
			mHBScheduler.start();
		}
		sendReturnTime();
		sendAdvertisingID();
		flushAllEvents(null);
	}
	private void sendReturnTime() {

		// Each one-shot send is gated on canSendLog for its own event type, so a disallowed type
		// makes no network call at all.
		if (!mContext.canSendLog(GrowthyEvent.Type.RETURNTIME)) {
			return;
		}

		final long returnTimeTimestamp = mContext.getReturnTime();

		mContext.getServerCommunicater().sendReturnTime(returnTimeTimestamp, new ServerCommunicater.Listener() {

			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendReturnTime OK");
				} else {
					GLog.e(TAG, "sendReturnTime NG : " + statusCode);
				}
				// No retry.
			}
		});
	}
	private void sendAdvertisingID() {

		if (!mContext.canSendLog(GrowthyEvent.Type.ADTRACK)) {
			return;
		}

		// Fetch and send the advertising info on a separate thread.
		new Thread(new Runnable() {
			public void run() {
				final String advertisingId = mContext.getAdvertisingInfo().getAdvertisingId();
				final boolean isAdIdentifierEnabled = mContext.getAdvertisingInfo().getIsAdIdentifierEnabled();
				mContext.getServerCommunicater().sendAdvertisingID(advertisingId, isAdIdentifierEnabled, new ServerCommunicater.Listener() {
					
					@Override
					public void onResultServer(InputStream response, int statusCode, Exception e) {
						if (statusCode == 200) {
							GLog.i(TAG, "sendAdvertisingID OK");
						} else {
							GLog.e(TAG, "sendAdvertisingID NG : " + statusCode);
						}
						// No retry.
					}
				});
			}
		}).start();
	}


	
	/**
	 * GrowthyStopEvent
	 */
	@Subscribe
	public void stop(GrowthyStopEvent stopEvent) {
		// Queued events are flushed before the play time is sent and before the heartbeat is
		// suspended.
		flushAllEvents(null);
		sendPlayTime();
		if (mHBScheduler != null) {
			mHBScheduler.suspend();
		}
	}
	private void sendPlayTime(){

		if (!mContext.canSendLog(GrowthyEvent.Type.PLAYTIME)) {
			return;
		}

		final long playTime = mContext.getPlayTime();

		mContext.getServerCommunicater().sendPlayTime(playTime, new ServerCommunicater.Listener() {
			
			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendPlayTime OK");
				} else {
					GLog.e(TAG, "sendPlayTime NG : " + statusCode);
				}
			}
		});
	}

	
	
	/**
	 * GrowthyProfileEvent
	 */
	@Subscribe
	public void sendProfile(GrowthyProfileEvent profileEvent) {
		// All profile retries go through this one shared timer, and a new profile event cancels it
		// before sending. The field is set at construction, so the null check never skips the
		// cancel in the shown code.
		if (mSendProfileRetryTimer != null) {
			mSendProfileRetryTimer.cancel();
		}
		sendProfileExecute(profileEvent.getProfile(), profileEvent.isUpdate());
	}
	private void sendProfileExecute(final JSONObject profile, final boolean isUpdate) {
		mContext.getServerCommunicater().sendProfile(profile, isUpdate, new ServerCommunicater.Listener() {
			
			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendProfile OK");
				} else {
					GLog.e(TAG, "sendProfile NG : " + statusCode);
					GLog.e(TAG, "sendProfile error response : " + inputStream2String(response));
					TimerTask retryTask = new TimerTask() {
						
						@Override
						public void run() {
							GLog.i(TAG, "retry sendProfile start");
							// send again
							sendProfileExecute(profile, isUpdate);
						}
					};
					// The retry task captures the same profile and isUpdate flag, so a retry
					// resends exactly what failed.
					mSendProfileRetryTimer.setRetryTask(retryTask);
				}
			}
		});
	}



	
	/**
	 *  GrowthyPurchaseEvent
	 */
	@Subscribe
	public void sendPurchase(GrowthyPurchaseEvent purchaseEvent) {
		sendPurchaseExecute(purchaseEvent.getPurchase());
	}
	private void sendPurchaseExecute(final JSONObject purchases) {
		mContext.getServerCommunicater().sendPurchase(purchases, new ServerCommunicater.Listener() {
			
			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendPurchase OK");
				} else {
					GLog.e(TAG, "sendPurchase NG : " + statusCode);
					GLog.e(TAG, "sendPurchase Error response : " + inputStream2String(response));
					TimerTask retryTask = new TimerTask() {
						
						@Override
						public void run() {
							GLog.i(TAG, "retry sendPurchase start");
							// send again
							sendPurchaseExecute(purchases);
						}
					};
					// Each failed purchase retries on its own timer, so a later purchase never drops it.
					RetryTimer.defaultTimer().setRetryTask(retryTask);
				}
			}
		});
	}

	
	
	
	/**
	 * GrowthyCustomEvent
	 */
	@Subscribe
	public void trackCustomEvent(GrowthyCustomEvent growthyEvent) {
		try {
			JSONObject event = growthyEvent.toJsonObject();
			// A JSON failure while building the event only logs; the event is not queued.
			addQueue(mEvents, event);
		} catch (JSONException e) {
			GLog.e(TAG, "JSON exception.", e);
		}
	}
	@Subscribe
	public void flushCustomEvents(GrowthyFlushCustomEvent flushCustomEvent) {
		List<JSONObject> events;
		// Copying and clearing under the queue's lock keeps the snapshot and the clear together,
		// so an event offered by addQueue, which also locks on the queue, is neither lost nor sent
		// twice.
		synchronized (mEvents) {
			events = new ArrayList<JSONObject>(mEvents);
			mEvents.clear();
		}

		if (events.size() == 0) {
			GLog.d(TAG, "No event to send.");
			return;
		}
		// A null timer marks a first attempt, as opposed to a retry.
		sendCustomEvents(events, null);
	}
	private void sendCustomEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		// A retry removes its timer from the pending set before resending; the callback adds it
		// back on another failure or cancels it on success.
		if (retryTimer != null) {
			mSendEventsRetryTimers.remove(retryTimer);
		}
		mContext.getServerCommunicater().sendEvents(events, new ServerCommunicater.Listener() {
			
			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendEvents OK");
					if (retryTimer != null) {
						retryTimer.cancel();
					}
				} else {
					GLog.e(TAG, "sendEvents NG : " + statusCode);
					GLog.e(TAG, "sendEvents error response : " + inputStream2String(response));
					// The first failure creates a fresh timer and later failures reuse it. One
					// failed batch keeps one timer across all of its retries, while separate
					// batches each get their own. The task captures the same list, so the batch is
					// resent unchanged.
					final RetryTimer newRetryTimer = retryTimer != null ? retryTimer : RetryTimer.defaultTimer();
					TimerTask retryTask = new TimerTask() {
						@Override
						public void run() {
							GLog.i(TAG, "retry sendEvents start");
							// send again
							sendCustomEvents(events, newRetryTimer);
						}
					};
					newRetryTimer.setRetryTask(retryTask);
					mSendEventsRetryTimers.add(newRetryTimer);
					GLog.i(TAG, "size of mSendEventsRetryTimers is " + mSendEventsRetryTimers.size());
				}
			}
		});
	}

	
	
	
	/**
	 * GrowthySequentialEvent
	 */
	@Subscribe
	public void trackSequentialEvent(GrowthySequentialEvent growthyEvent) {
		try {
			JSONObject event = growthyEvent.toJsonObject();
			addQueue(mSequentialEvents, event);
		} catch (JSONException e) {
			GLog.e(TAG, "JSON exception.", e);
		}
	}
	@Subscribe
	public void flushSequentialEvents(GrowthyFlushSequentialEvent flushSequentialEvent) {
		List<JSONObject> events;
		// Copy and clear happen under the queue's lock, matching addQueue, so no event is lost or
		// sent twice.
		synchronized (mSequentialEvents) {
			events = new ArrayList<JSONObject>(mSequentialEvents);
			mSequentialEvents.clear();
		}

		if (events.size() == 0) {
			GLog.d(TAG, "No SequentialEvent to send.");
			return;
		}
		// Same retry scheme as sendCustomEvents, but with its own endpoint and its own set of
		// pending timers.
		sendSequentialEvents(events, null);
	}
	private void sendSequentialEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		if (retryTimer != null) {
			mSendSequentialEventsRetryTimers.remove(retryTimer);
		}
		mContext.getServerCommunicater().sendSequentialEvents(events, new ServerCommunicater.Listener() {
			
			@Override
			public void onResultServer(InputStream response, int statusCode, Exception e) {
				if (statusCode == 200) {
					GLog.i(TAG, "sendSequentialEvents OK");
					if (retryTimer != null) {
						retryTimer.cancel();
					}
				} else {
					GLog.e(TAG, "sendSequentialEvents NG : " + statusCode);
					GLog.e(TAG, "sendSequentialEvents error response : " + inputStream2String(response));
					final RetryTimer newRetryTimer = retryTimer != null ? retryTimer : RetryTimer.defaultTimer();
					TimerTask retryTask = new TimerTask() {
						@Override
						public void run() {
							GLog.i(TAG, "retry sendSequentialEvents start");
							// send again
							sendSequentialEvents(events, newRetryTimer);
						}
					};
					newRetryTimer.setRetryTask(retryTask);
					mSendSequentialEventsRetryTimers.add(newRetryTimer);
					GLog.i(TAG, "size of mSendSequentialEventsRetryTimers is " + mSendSequentialEventsRetryTimers.size());
				}
			}
		});
	}
	
	
	
	
	/**
	 * GrowthyFlushAllEvent
	 */
	@Subscribe
	public void flushAllEvents(GrowthyFlushAllEvent flushAllEvent) {
		// Passes null because neither flush method reads its event argument. The same holds when
		// start and stop call this method.
		flushCustomEvents(null);
		flushSequentialEvents(null);
	}
	
	
	
	
	
	
	
	/**
	 * GrowthyDidUserChangeEvent
	 */
	@Subscribe
	public void didUserChangeEvent(GrowthyDidUserChangeEvent didUserChangeEvent) {
		GLog.d(TAG, "didUserChangeEvent");
	}
	
	
	
	
	
	
	
	
	/**
	 * Utility methods.
	 */
	private static String inputStream2String(InputStream stream){
		// A null stream, which an error callback may hand over, gives an empty string.
		if(stream == null){
			return "";
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder builder = new StringBuilder();
		String line = "";
		try {
			while((line = reader.readLine()) != null){
				// Lines are joined without separators, so a body of "a\nb" is logged as "ab".
				builder.append(line);
			}
			// A read error falls through to the final return. The log then shows an empty string
			// rather than part of the body.
			return builder.toString();
		} catch (Exception e) {
			// nop
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nop				
			}
		}
		return "";
	}
	private void addQueue(BlockingQueue<JSONObject> queue, JSONObject item){
		// When the queue is full, the head (the oldest event) is removed first so the newest one
		// is kept. The queue's lock makes the check, the take and the offer one step against
		// other adds and the flush.
		synchronized (queue) {
			if(queue.remainingCapacity() == 0){
				try{
					GLog.d(TAG, "Queue is full. So take queue.");
					// Every add and flush in this class holds this lock. A full queue is therefore
					// non-empty here, so take removes one entry and does not block. For example,
					// with 1000 entries it removes the head and the offer below succeeds.
					queue.take();
				} catch(Exception e) {
					GLog.d(TAG, "Exception occurred when you take the queue.");
				}
			}
		
			if(!queue.offer(item)){
				GLog.d(TAG, "Failed to add the Queue.");
			}
		}
	}
	
	
	

}
