/*
 * Splash screen that asks its presenter to check permissions on creation and, once the permission
 * step is settled, tells the presenter to start its timer. showPermissions receives the
 * permissions to request. An empty array starts the timer at once; otherwise a runtime request is
 * made, and its granted and denied callbacks both end in startTimer, as does
 * showPermissionRationale.
 */
package com.mirelor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.Techie_Gamer;
import com.mirelor.R;
import com.mirelor.base.BaseMvpActivity;
import com.mirelor.mvpframework.presenter.SplashPresenter;

import app.permission.request.PermissionChecker;
import app.view.PermissionView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LaunchActivity extends BaseMvpActivity<SplashPresenter> implements PermissionView {
	/**
	 * Views already found by findCachedView, keyed by id.
	 */
	public Map<Integer, View> findViewCache = new LinkedHashMap<>();

	static {
		Techie_Gamer.classesInit0(0);
	}

	public static void onListReady(LaunchActivity activity, List list) {
		l3(activity, list);
	}

	public static void onListUpdated(LaunchActivity activity, List list) {
		k3(activity, list);
	}

	/**
	 * The permissions that were denied: the app goes on without them.
	 */
	private static void k3(LaunchActivity activity, List list) {
		activity.getPresenter().startTimer();
	}

	/**
	 * The permissions that were granted.
	 */
	private static void l3(LaunchActivity activity, List list) {
		activity.getPresenter().startTimer();
	}

	@Override
	public void showPermissions(String[] permissions) {
		if (permissions.length == 0) {
			getPresenter().startTimer();
			return;
		}
		// Granted results reach l3 through LaunchActivityListListener and denied ones reach k3
		// through LaunchActivitySecondListListener; either way the timer starts, so a denial does
		// not stop the launch.
		PermissionChecker.newRequest(this).runtime().permission(permissions)
				.onGranted(new LaunchActivityListListener(this))
				.onDenied(new LaunchActivitySecondListListener(this))
				.start();
	}

	@Override
	public void showPermissionRationale() {
		getPresenter().startTimer();
	}

	@Override
	public void onErrorMessage(Throwable error, int code, String msg) {
		super.onErrorMessage(error, code, msg);
		// The base class handles the error in every case, and a toast appears only for a non-empty
		// message.
		if (!msg.isEmpty()) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public SplashPresenter createPresenter() {
		SplashPresenter presenter = new SplashPresenter(this);
		// The view is attached before the presenter is returned, so the presenter can call back
		// into this activity from the start.
		presenter.attachView(this);
		return presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPresenter().checkPermissions();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public View findCachedView(int id) {
		View view = findViewCache.get(id);
		// Only views that are found get cached, so an id with no view is looked up again on the
		// next call.
		if (view == null) {
			view = findViewById(id);
			if (view != null) {
				findViewCache.put(id, view);
			}
		}
		return view;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initViews() {
		super.initViews();
	}
}
