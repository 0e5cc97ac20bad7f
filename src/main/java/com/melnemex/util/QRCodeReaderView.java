package com.melnemex.util;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner view. While its surface exists (the view is shown) it holds the back camera,
 * shows the preview and decodes the preview frames with zxing's QRCodeReader, one frame at a time
 * off the UI thread. The listener hears on the UI thread, and one scan gives at most one result:
 * after a read no more frames are decoded until the surface is created again.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public interface OnQRCodeReadListener {
		/**
		 * The points are the result points in the coordinates of the camera frame.
		 */
		void onQRCodeRead(String text, PointF[] points);

		void QRCodeNotFoundOnCamImage();

		void cameraNotFound();
	}

	private static final String TAG = QRCodeReaderView.class.getSimpleName();

	private OnQRCodeReadListener mOnQRCodeReadListener;
	private final CameraManager mCameraManager = new CameraManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader mQRCodeReader = new QRCodeReader();

	/**
	 * Both are only touched on the UI thread, where the camera delivers its frames.
	 */
	private boolean mDecoding = false;
	private boolean mRead = false;

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
		mOnQRCodeReadListener = onQRCodeReadListener;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mRead = false;
		if (!mCameraManager.open(holder)) {
			if (mOnQRCodeReadListener != null) {
				mOnQRCodeReadListener.cameraNotFound();
			}
			return;
		}
		mCameraManager.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCameraManager.close();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mRead || mDecoding || mOnQRCodeReadListener == null || data == null) {
			return;
		}
		final Camera.Size size;
		try {
			size = camera.getParameters().getPreviewSize();
		} catch (RuntimeException e) {
			return;
		}
		mDecoding = true;
		final byte[] frame = data;
		final int width = size.width;
		final int height = size.height;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Result result = null;
				boolean notFound = false;
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
					result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (NotFoundException e) {
					notFound = true;
				} catch (Exception e) {
					// A damaged code (checksum or format) or an odd frame: wait for the next one.
					Log.d(TAG, "frame not decoded: " + e);
				} finally {
					mQRCodeReader.reset();
				}
				final Result finalResult = result;
				final boolean finalNotFound = notFound;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						if (mRead || mOnQRCodeReadListener == null) {
							return;
						}
						if (finalResult != null) {
							mRead = true;
							mOnQRCodeReadListener.onQRCodeRead(finalResult.getText(), toPoints(finalResult.getResultPoints()));
						} else if (finalNotFound) {
							mOnQRCodeReadListener.QRCodeNotFoundOnCamImage();
						}
					}
				});
			}
		});
	}

	private static PointF[] toPoints(ResultPoint[] resultPoints) {
		if (resultPoints == null) {
			return new PointF[0];
		}
		PointF[] points = new PointF[resultPoints.length];
		for (int i = 0; i < resultPoints.length; i++) {
			points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
		}
		return points;
	}

	/**
	 * Holds the camera while the surface exists. startPreview and stopPreview do nothing when no
	 * camera is open.
	 */
	public class CameraManager {
		private Camera mCamera;
		private boolean mPreviewing = false;

		private boolean open(SurfaceHolder holder) {
			close();
			try {
				mCamera = Camera.open();
				if (mCamera == null && Camera.getNumberOfCameras() > 0) {
					mCamera = Camera.open(0);
				}
				if (mCamera == null) {
					return false;
				}
				mCamera.setPreviewDisplay(holder);
				mCamera.setDisplayOrientation(90);
				Camera.Parameters parameters = mCamera.getParameters();
				if (parameters.getSupportedFocusModes() != null
						&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					mCamera.setParameters(parameters);
				}
				return true;
			} catch (Exception e) {
				// No camera, or it is in use or not permitted.
				Log.e(TAG, "camera not opened: " + e);
				close();
				return false;
			}
		}

		private void close() {
			stopPreview();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}

		public void startPreview() {
			if (mCamera != null && !mPreviewing) {
				mCamera.setPreviewCallback(QRCodeReaderView.this);
				mCamera.startPreview();
				mPreviewing = true;
			}
		}

		public void stopPreview() {
			if (mCamera != null && mPreviewing) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mPreviewing = false;
			}
		}
	}
}
