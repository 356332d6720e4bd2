package com.mirelor.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.Techie_Gamer;
import com.mirelor.base.BaseMvpActivity;
import com.mirelor.mvpframework.presenter.SplashPresenter;

import app.view.PermissionView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LaunchActivity extends BaseMvpActivity<SplashPresenter> implements PermissionView {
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

	private static final native void k3(LaunchActivity activity, List list);

	private static final native void l3(LaunchActivity activity, List list);

	@Override
	public native void D1(String[] permissions);

	@Override
	public native void G1();

	@Override
	public native void e3(Throwable error, int code, String msg);

	@Override
	public native SplashPresenter b3();

	@Override
	protected native void onCreate(Bundle savedInstanceState);

	@Override
	protected native void onStart();

	@Override
	public native View p2(int id);

	@Override
	public native int t2();

	@Override
	protected native void z2();
}
