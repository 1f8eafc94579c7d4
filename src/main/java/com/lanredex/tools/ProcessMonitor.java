/*
 * Drives a polling loop as a small state machine re-run every 500 ms; outside code moves it on by
 * writing the public handler_Status field. Start sets Continue and runs the loop at once. Continue
 * counts a request, fires its listener and switches to Wait, which repeats until the caller sets
 * Finish, Error or Continue. Error fires its listener and returns to Continue, while Finish,
 * reaching maxRequestCount, or any other status stops the loop after its listener runs.
 */
package com.lanredex.tools;

import android.os.Handler;
import android.util.Log;

public class ProcessMonitor {

	public static final int ProcessMonitorWait = 0;
	public static final int ProcessMonitorError = 1;
	public static final int ProcessMonitorFinish = 2;
	public static final int ProcessMonitorContinue = 3;
	public static final int ProcessMonitorCrash = 4;
	
	/**
	 * Cap on Continue callbacks. With the default 20, twenty requests are made, and the next
	 * Continue visit, finding requestCount at 20, reports the crash instead.
	 */
	public long maxRequestCount;
	public long requestCount;
	/**
	 * Counts every run of the loop, including Wait ticks, while requestCount counts only Continue
	 * callbacks.
	 */
	public long handler_RunCount;
	/**
	 * Holds one of the five constants above; any other value ends the loop through the
	 * other-status listener.
	 */
	public int handler_Status;

	private OnMonitorOrther_Event _MonitorOrther_Event;
	
	private OnMonitorWait_Event _MonitorWait_Event;
	private OnMonitorError_Event _MonitorError_Event;
	private OnMonitorFinish_Event _MonitorFinish_Event;
	private OnMonitorContinue_Event _MonitorContinue_Event;
	private OnMonitorCrash_Event _MonitorCrash_Event;

	public ProcessMonitor() {
		maxRequestCount = 20;
		requestCount = 0;
		handler_RunCount = 0;
		handler_Status = ProcessMonitorWait;
	}

	public ProcessMonitor(long _maxRequestCount) {

		maxRequestCount = _maxRequestCount;
		requestCount = 0;
		handler_RunCount = 0;
		handler_Status = ProcessMonitorWait;
	}

	public void Start() {
		// The first run happens synchronously on the calling thread, and later runs are posted
		// with new Handler(), which needs that thread to have a Looper.
		handler_Status = ProcessMonitorContinue;
		__runnable.run();
	}

	private void stop() {
		handler_Status = ProcessMonitorCrash;
		ProcessMonitorCrash_CallbackEvent();
	}

	private Runnable __runnable = new Runnable() {
		public void run() {
			handler_RunCount = handler_RunCount + 1;
			Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 监控次数：" + handler_RunCount);
			Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log handler_Status：" + handler_Status);
			switch (handler_Status)
			{
			case ProcessMonitorWait:
				ProcessMonitorWait_CallbackEvent();
				// Wait re-posts itself with no count bounding it; only an outside change of
				// handler_Status moves the loop on.
				new Handler().postDelayed(__runnable, 500);
				break;
			case ProcessMonitorError:
				ProcessMonitorError_CallbackEvent();
				// Resetting to Continue makes the next tick issue another request, which counts
				// toward maxRequestCount.
				handler_Status = ProcessMonitorContinue;
				new Handler().postDelayed(__runnable, 500);
				break;
			case ProcessMonitorFinish:
				// Nothing is re-posted here, so the loop ends after reporting success.
				ProcessMonitorFinish_CallbackEvent();
				break;
			case ProcessMonitorContinue:
				if (requestCount >= maxRequestCount)
				{
					// Reports and stops without re-posting; the private stop method also calls
					// this same report.
					ProcessMonitorCrash_CallbackEvent();
				}
				else
				{
					ProcessMonitorContinue_CallbackEvent();
					handler_Status = ProcessMonitorWait;
					new Handler().postDelayed(__runnable, 500);
				}
				break;
			default:
				Log.i("ProcessMonitor.Log", "===EKLog=== 其他状态："+handler_Status);
				// Includes ProcessMonitorCrash, which the switch does not list, so a status set to
				// Crash ends the loop here without the crash report.
				ProcessMonitorOrther_CallbackEvent(handler_Status);
				break;
			}
		}
	};

	private void ProcessMonitorWait_CallbackEvent()
	{
		if(null != _MonitorWait_Event)
		{
			_MonitorWait_Event.run();
		}
	}

	private void ProcessMonitorError_CallbackEvent()
	{
		if(null != _MonitorError_Event)
		{
			_MonitorError_Event.run();
		}
	}

	private void ProcessMonitorFinish_CallbackEvent()
	{
		Log.i("ProcessMonitor.Log", "========================EKLog 监控报告===============================");
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 监控处理成功");
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 请求次数：" + requestCount);
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 监控次数：" + handler_RunCount);
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log handler_Status：" + handler_Status);
		Log.i("ProcessMonitor.Log", "========================EKLog =====================================");

		if(null != _MonitorFinish_Event)
		{
			_MonitorFinish_Event.run();
		}
	}

	private void ProcessMonitorContinue_CallbackEvent()
	{
		// The count rises before the listener runs, so a listener reading requestCount sees a
		// number that includes this request.
		requestCount = requestCount + 1;
		if(null != _MonitorContinue_Event)
		{
			_MonitorContinue_Event.run();
		}
	}

	private void ProcessMonitorCrash_CallbackEvent()
	{

		Log.i("ProcessMonitor.Log", "========================EKLog 监控报告===============================");
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 监控终止：达到最大监控次数，" + maxRequestCount);
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 请求次数：" + requestCount);
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log 监控次数：" + handler_RunCount);
		Log.i("ProcessMonitor.Log", "===EKLog=== ProcessMonitor.Log handler_Status：" + handler_Status);
		Log.i("ProcessMonitor.Log", "========================EKLog =====================================");
		if(null != _MonitorCrash_Event)
		{
			_MonitorCrash_Event.run();
		}
	}

	private void ProcessMonitorOrther_CallbackEvent(long handler_Status)
	{
		if(null != _MonitorOrther_Event)
		{
			_MonitorOrther_Event.run(handler_Status);
		}
	}

	public interface OnMonitorWait_Event{
		public void run();
	}

	public void setMonitorWaitListener(
			OnMonitorWait_Event _MonitorWaitEvent) {
		this._MonitorWait_Event = _MonitorWaitEvent;
	}

	public interface OnMonitorError_Event{
		public void run();
	}

	public void setMonitorError_EventListener(
			OnMonitorError_Event _MonitorError_Event) {
		this._MonitorError_Event = _MonitorError_Event;
	}

	public interface OnMonitorFinish_Event{
		public void run();
	}

	public void setMonitorFinish_EventListener(
			OnMonitorFinish_Event _MonitorFinish_Event) {
		this._MonitorFinish_Event = _MonitorFinish_Event;
	}

	public interface OnMonitorContinue_Event{
		public void run();
	}

	public void setMonitorContinue_EventListener(
			OnMonitorContinue_Event _MonitorContinue_Event) {
		this._MonitorContinue_Event = _MonitorContinue_Event;
	}

	public interface OnMonitorCrash_Event{
		public void run();
	}

	public void setMonitorCrash_EventListener(
			OnMonitorCrash_Event _MonitorCrash_Event) {
		this._MonitorCrash_Event = _MonitorCrash_Event;
	}
	
	public interface OnMonitorOrther_Event{
		public void run(long handler_Status);
	}


	public void setMonitorOrther_EventListener(
			OnMonitorOrther_Event _MonitorOrther_Event) {
		this._MonitorOrther_Event = _MonitorOrther_Event;
	}
	


}
