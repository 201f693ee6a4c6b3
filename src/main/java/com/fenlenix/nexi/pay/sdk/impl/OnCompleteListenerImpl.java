/*
 * Adapts a Play services Task completion to an NPayApiResultListener. Subclasses implement
 * onSuccess to turn the task result into the listener's value, while failures and cancellations
 * are converted by NPayErrorUtils.fromTaskResult and sent to the listener's onError. The listener
 * is stored untyped so one base class serves any result type, and getTypedListener casts it back
 * without a check.
 */
package com.fenlenix.nexi.pay.sdk.impl;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.error.NPayErrorUtils;

public abstract class OnCompleteListenerImpl<TTaskRes> implements OnCompleteListener<TTaskRes> {

	private final NPayApiResultListener<?> listener;

	protected OnCompleteListenerImpl(NPayApiResultListener<?> listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(Task<TTaskRes> task) {
		// Success is checked first, so getResult is only called on a successful task.
		if (task.isSuccessful()) {
			TTaskRes taskResult = task.getResult();
			onSuccess(taskResult);
		} else {
			if (task.isCanceled()) {
				onCancelled(task);
			} else {
				onError(task);
			}

		}
	}

	/**
	 * Error and cancellation share notifyFail, and fromTaskResult tells them apart itself, so
	 * overriding one hook changes only that path.
	 */
	protected void onError(Task<TTaskRes> task) {
		notifyFail(listener, task);
	}

	protected void onCancelled(Task<TTaskRes> task) {
		notifyFail(listener, task);
	}

	@SuppressWarnings("unchecked")
	private static void notifyFail(final NPayApiResultListener<?> listener, Task<? extends Object> taskFinished) {
		NPayError npayError = NPayErrorUtils.fromTaskResult(taskFinished);
		((NPayApiResultListener<Object>) listener).onError(npayError);
	}

	public <T> NPayApiResultListener<T> getTypedListener() {
		return (NPayApiResultListener<T>) listener;
	}

	public abstract void onSuccess(TTaskRes taskResult);
}
