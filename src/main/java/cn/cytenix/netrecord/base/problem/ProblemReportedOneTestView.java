/*
 * Runs one automatically started test for a problem report and then collects a site photo before
 * submitting. The test id arrives in the launching intent, and the overrides return fixed answers
 * to the inherited OneKeyTest: auto-start, finish once the test is done, and no voice setting.
 * When the test finishes, a dialog lets the user take a photo. The camera result is shown as a
 * small preview and also saved as a downsampled JPEG, and the submit button passes that JPEG's
 * path to the inherited sumbitData.
 */
package cn.cytenix.netrecord.base.problem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.onekeytest.OneKeyTest;
import cn.cytenix.util.DateTimeUtil;
import cn.cytenix.util.DialogControl;
import cn.cytenix.util.PhoneInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProblemReportedOneTestView extends OneKeyTest {

	private String testid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id comes from the "testid" extra of the launching intent. It stays null if the extra
		// is absent, and getTestId returns it unchanged.
		testid = getIntent().getStringExtra("testid");
	}

	@Override
	protected String getTestId() {
		return testid;
	}

	@Override
	protected boolean isFinishAfterTestFinish() {
		return true;
	}

	@Override
	protected boolean autoStartTest() {
		return true;
	}

	@Override
	public boolean canSettingVoice() {
		return false;
	}

	private ImageView mImageView;
	private ImageView mPZ;

	private File imgfile;
	private File imgfile_Compression;

	/**
	 * Opens the compressed photo in any app that handles ACTION_VIEW for images. The image click
	 * calls this only while mPZ is visible, and mPZ is made visible by a camera result.
	 */
	private void OpenPhoto() {
		if (imgfile_Compression != null && imgfile_Compression.isFile()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(imgfile_Compression), "image/*");
			startActivity(intent);
		} else {
			Log.d("photo", "~~~" + imgfile_Compression.getAbsolutePath()
					+ "不存在!");
		}
	}

	private void PhotoGraph() {
		// Every capture uses the same fixed path in a hidden folder named after the package on
		// external storage. An existing tmp.jpg is deleted first so the camera writes a fresh
		// file.
		imgfile = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName + "/tmp.jpg");
		if (imgfile.exists()) {
			try {
				imgfile.delete();
				Log.i("photo", "delete file " + imgfile.getName());
			} catch (Exception e) {
			}
		} else {
			Log.d("photo", "~~~" + imgfile.getAbsolutePath() + "不存在!");
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgfile));
		// The camera writes the full-size image to imgfile through EXTRA_OUTPUT. 100010 is the
		// request code that onActivityResult checks.
		startActivityForResult(intent, 100010);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("photo", "onActivityResult");

		try {
			// Runs only for this camera request when it returns RESULT_OK and after the dialog has
			// set mImageView. A cancelled capture leaves both the preview and the compressed file
			// untouched.
			if (requestCode == 100010 && resultCode == RESULT_OK
					&& imgfile != null && mImageView != null) {
				FileInputStream previewIn = new FileInputStream(imgfile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 10;
				Bitmap img = BitmapFactory.decodeStream(previewIn, null,
						options);
				mImageView.setImageBitmap(img);
				mPZ.setVisibility(View.VISIBLE);
				previewIn.close();

				FileInputStream is = new FileInputStream(imgfile);
				FileOutputStream os = new FileOutputStream(
						imgfile_Compression);

				Bitmap bitmap = null;
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				// The second decode uses a sample size of 4, so a 4000x3000 photo becomes
				// 1000x750. It is then written into imgfile_Compression as a JPEG at quality 50.
				newOpts.inSampleSize = 4;
				newOpts.inPurgeable = true;
				try {
					bitmap = BitmapFactory.decodeFile(
							imgfile.getAbsolutePath(), newOpts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					try {
						bitmap = BitmapFactory.decodeFile(
								imgfile.getAbsolutePath(), newOpts);
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
					os.flush();
				}
				os.close();
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean showDialogAfterTestFinish() {
		View layout = View.inflate(this,
				R.layout.onekeytest_submitdialog2, null);
		mImageView = (ImageView) layout.findViewById(R.id.img);
		mPZ = (ImageView) layout.findViewById(R.id.btn_camera);
		// Creates the hidden package folder, one level with mkdir, so that tmp.jpg and the
		// compressed file have a parent directory.
		File mDir = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName);
		if (!mDir.exists())// 加载目录
		{
			mDir.mkdir();
		}
		// Builds a new name each time the dialog is built, from the IMSI and the current time in
		// millis. For example, IMSI 4600 and time 1234 give 4600_1234.jpg.
		imgfile_Compression = new File(Environment.getExternalStorageDirectory(), "/."
				+ getApplicationInfo().packageName + "/"
				+ PhoneInfoUtil.getImsi(this) + "_"
				+ DateTimeUtil.getCurrDate().getTime() + ".jpg");
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Once a photo exists (mPZ visible), tapping the image views it; before that,
				// tapping it starts the camera.
				if (mPZ.getVisibility() == View.VISIBLE) {
					OpenPhoto();
				} else {
					PhotoGraph();
				}
			}
		});
		mPZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoGraph();
			}
		});
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so neither the back key nor a tap outside dismisses the dialog.
		mBuilder.setCancelable(false);
		mBuilder.setTitle("测试完毕");
		mBuilder.setView(layout);
		mBuilder.setNegativeButton("提交",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						DialogControl.Show(dialog);
						// Nothing is submitted until the compressed file exists; until then a
						// toast asks for a site photo.
						if (!imgfile_Compression.exists()) {
							Toast.makeText(
									ProblemReportedOneTestView.this,
									"请拍下测试现场照片，谢谢！", Toast.LENGTH_SHORT).show();
						} else {
							DialogControl.Hide(dialog);
							// Passes an empty first argument and the compressed photo path as the
							// only file to the inherited sumbitData.
							sumbitData(
									"",
									new String[] {imgfile_Compression
											.getAbsolutePath() });
						}
					}
				});
		mBuilder.create();
		mBuilder.show();
		return true;
	}
}
