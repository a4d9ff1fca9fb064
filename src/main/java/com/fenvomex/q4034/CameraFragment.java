package com.fenvomex.q4034;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The band's remote camera: a preview with a shutter button. A picture is taken when the shutter
 * is pressed or when the band's camera key arrives as ACTION_TAKE_PICTURE, and saved as a JPEG in
 * the phone's pictures folder. The camera is held only while the fragment is shown.
 */
public class CameraFragment extends Fragment {
	private static final String TAG = "CameraFragment";

	private Camera mCamera;
	private SurfaceHolder mHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_camera, container, false);
		// The cast makes this fragment work only inside PremierMainActivity; with no activity no
		// view is made.
		PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity == null) {
			return null;
		}

		LinearLayout llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.openPane();
				}
			}
		});

		fragView.findViewById(R.id.btShutter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		SurfaceView svPreview = (SurfaceView) fragView.findViewById(R.id.svPreview);
		svPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mHolder = holder;
				// The preview needs both the surface and the camera; whichever of surfaceCreated
				// and onResume comes last starts it.
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mHolder = null;
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CommonAttributes.ACTION_TAKE_PICTURE);
		// Registered with the activity, so it outlives the view; onDetach unregisters it.
		mainActivity.registerReceiver(receiver, intentFilter);
		return fragView;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Throws RuntimeException when the camera is in use or unavailable; that leaves
			// mCamera null, so the shutter shows the failure toast.
			mCamera = Camera.open();
			startPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "no camera", e);
		}
	}

	@Override
	public void onPause() {
		if (mCamera != null) {
			// Released on every pause so other apps can open the camera.
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.unregisterReceiver(receiver);
		}
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "no preview", e);
		}
	}

	private void takePicture() {
		if (mCamera == null) {
			Toast.makeText(getActivity(), R.string.premier_camera_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				savePicture(data);
				// The camera stops its preview after a picture, so it is started again.
				startPreview();
			}
		});
	}

	private void savePicture(byte[] data) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Names are to the second, so a second picture in the same second overwrites the first.
		File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		try {
			// A failed mkdirs shows up as the IOException of FileOutputStream.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			Toast.makeText(getActivity(), getString(R.string.premier_camera_saved, file.getPath()), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e(TAG, "save picture", e);
			Toast.makeText(getActivity(), R.string.premier_camera_failed, Toast.LENGTH_SHORT).show();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A band key pressed with no camera open shows the failure toast.
			takePicture();
		}
	};
}
