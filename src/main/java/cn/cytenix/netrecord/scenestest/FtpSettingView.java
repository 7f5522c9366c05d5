/*
 * Edits the settings for an FTP test (server address, port, user name, password, upload size, test
 * length, thread count and a download file) and hands them back to the caller. The settings arrive
 * as FtpInfo JSON in the "config" extra and return the same way with RESULT_OK. Picking the
 * download file needs a file listing: a worker thread connects and reports back through mHandler
 * message codes, which show and hide a progress dialog, show error toasts or open the file picker.
 * A TextWatcher on the four connection fields blanks the chosen download file whenever those
 * fields stop matching ftpinfo.
 */
package cn.cytenix.netrecord.scenestest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.SwitchingAnim;
import cn.cytenix.util.MyLog;
import cn.cytenix.util.Tools;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FtpSettingView extends BaseActivity implements TextWatcher {
	/**
	 * Static, so it is shared by every instance; showProgress dismisses any existing dialog before
	 * replacing it, and hideProgress sets it back to null.
	 */
	public static ProgressDialog pd = null;
	private Button btn_back;
	private Button btn_ftp_file_select;
	private EditText et_addr;// ip地址
	private EditText et_port;// 端口
	private EditText et_username;// 用户名
	private EditText et_password;// 密码
	private EditText et_testtimelength;// 测试时长
	private EditText et_threads;// 线程数
	private EditText et_upload_file_size;// 上传文件大小

	private TextView tv_download_file; // 下载文件名称
	private TextView tv_download_file_size; // 下载文件大小
	private Button btn_ok;// 确定按钮

	/**
	 * Created on the first connect attempt and reused for later ones.
	 */
	private ConnectFTP connectFTP = null;

	/**
	 * Listing from the last connect. It is written on the worker thread and read on the UI thread,
	 * either through message 2 or by reuse in the select-file handler.
	 */
	private List<FTPFile> ftpFiles = null;

	/**
	 * Holds the connection fields as last submitted for connecting, plus the chosen download file;
	 * the edit fields are compared against it to decide whether the listing and the chosen file
	 * still apply.
	 */
	private FtpInfo ftpinfo = new FtpInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftpsettingview);
		init();
		String config = getIntent().getStringExtra("config");
		if (config != null) {
			// Guards against Gson yielding null, so later getters never run on a null object.
			ftpinfo = new Gson().fromJson(config, FtpInfo.class);
			if (ftpinfo == null)
				ftpinfo = new FtpInfo();
			et_addr.setText(ftpinfo.getAddr());
			// Numbers are joined with "" so setText gets text; setText(int) would look the value
			// up as a string resource id instead.
			et_port.setText(ftpinfo.getPort() + "");
			et_username.setText(ftpinfo.getUsername());
			et_password.setText(ftpinfo.getPassword());
			et_upload_file_size.setText(ftpinfo.getUploadfilesize() + "");
			et_testtimelength.setText(ftpinfo.getTesttimelength() + "");
			et_threads.setText(ftpinfo.getThreads() + "");
			tv_download_file.setText(ftpinfo.getDownloadfilename());
			tv_download_file_size.setText(ftpinfo.getDownloadfilesize() + "");
		}
	}

	private void showProgress(String tipinfo) {
		if (pd != null)
			pd.dismiss();
		// show() runs before setContentView so the custom layout replaces the dialog's default
		// content; findViewById only finds the message view after that.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		pd.setContentView(R.layout.util_progresslayout);
		TextView tvMsg = (TextView) pd.findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(tipinfo);
		pd.getWindow().getAttributes().gravity = Gravity.CENTER;
		pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.bg_progress));
	}

	private void hideProgress() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	protected void init() {
		btn_back = (Button) findViewById(R.id.back);
		btn_ok = (Button) findViewById(R.id.ok);

		tv_download_file = (TextView) findViewById(R.id.tv_ftp_filename);
		tv_download_file_size = (TextView) findViewById(R.id.tv_ftp_filesize_download);
		et_addr = (EditText) findViewById(R.id.et_ftp_addr);
		et_port = (EditText) findViewById(R.id.et_ftp_port);
		et_upload_file_size = (EditText) findViewById(R.id.et_ftp_filesize_upload);
		et_username = (EditText) findViewById(R.id.et_ftp_username);
		et_password = (EditText) findViewById(R.id.et_ftp_password);
		et_testtimelength = (EditText) findViewById(R.id.et_ftp_testtimelength);
		et_threads = (EditText) findViewById(R.id.et_ftp_threads);
		btn_ftp_file_select = (Button) findViewById(R.id.btn_selectfile);
		// Only the four connection fields are watched, because they alone decide whether the
		// cached listing and the chosen file still apply.
		et_addr.addTextChangedListener(this);
		et_port.addTextChangedListener(this);
		et_username.addTextChangedListener(this);
		et_password.addTextChangedListener(this);
		btn_ftp_file_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the cached listing without reconnecting when all trimmed fields equal
				// ftpinfo. The length check runs first so Integer.valueOf never parses an empty
				// port, and the Integer is unboxed before comparison with the int port.
				if (ftpFiles != null && ftpinfo != null && et_addr.getText().toString().trim().equals(ftpinfo.getAddr())
						&& et_port.getText().toString().trim().length() > 0
						&& Integer.valueOf(et_port.getText().toString().trim()) == ftpinfo.getPort()
						&& et_username.getText().toString().trim().equals(ftpinfo.getUsername())
						&& et_password.getText().toString().trim().equals(ftpinfo.getPassword())) {
					setSpinner();
				} else {
					if (connectFTP == null)
						connectFTP = new ConnectFTP(null);
					String addr = et_addr.getText().toString().trim();
					if (addr.length() <= 0) {
						IToast.show(FtpSettingView.this, "请输入Ftp地址", 16f);
					} else {
						// Each field is written into ftpinfo as soon as it passes its check, so a
						// form that fails partway leaves the earlier fields already updated.
						ftpinfo.setAddr(addr);
						String port = et_port.getText().toString();
						if (port.length() <= 0) {
							IToast.show(FtpSettingView.this, "请输入Ftp端口", 16f);
						} else {
							ftpinfo.setPort(Integer.valueOf(port));
							String user = et_username.getText().toString();
							if ("".equals(user)) {
								IToast.show(FtpSettingView.this, "请输入用户名", 16f);
							} else {
								ftpinfo.setUsername(user);
								String password = et_password.getText().toString();
								if ("".equals(password)) {
									IToast.show(FtpSettingView.this, "请输入密码", 16f);
								} else {
									ftpinfo.setPassword(password);
									if (Tools.isConnect(FtpSettingView.this)) {
										// The connection attempt is made only when Tools.isConnect
										// returns true.
										connectionFTP(ftpinfo);
									} else {
										IToast.show(FtpSettingView.this, "网络连接失败，请确认网络连接", 16f);
									}
								}
							}
						}
					}
				}
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order and the first failure shows a toast and stops. For each
				// numeric field the empty check comes before Integer.valueOf, so an empty field
				// never reaches the parse.
				if (et_addr.getText().toString().trim().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入FTP地址", 16f);
				} else if (et_port.getText().toString().length() == 0 || Integer.valueOf(et_port.getText().toString()) <= 0) {
					IToast.show(FtpSettingView.this, "请输入大于0的端口", 16f);
				} else if (et_username.getText().toString().trim().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入用户名", 16f);
				} else if (et_password.getText().toString().trim().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入秘密", 16f);
				} else if (tv_download_file.getText().toString().length() == 0) {
					IToast.show(FtpSettingView.this, "请选择下载文件", 16f);
				} else if (et_upload_file_size.getText().toString().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入上传文件大小", 16f);
				} else if (Integer.valueOf(et_upload_file_size.getText().toString()) <= 0) {
					IToast.show(FtpSettingView.this, "上传文件大小不能小于等于0", 16f);
				} else if (et_testtimelength.getText().toString().trim().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入测试时长", 16f);
				} else if (et_threads.getText().toString().trim().length() == 0) {
					IToast.show(FtpSettingView.this, "请输入线程数", 16f);
				} else if (Integer.valueOf(et_testtimelength.getText().toString().trim()) <= 0) {
					IToast.show(FtpSettingView.this, "测试时长不能小于等于0", 16f);
				} else if (Integer.valueOf(et_threads.getText().toString().trim()) <= 0) {
					IToast.show(FtpSettingView.this, "线程数不能小于等于0", 16f);
				} else {
					String uploadsizeStr = et_upload_file_size.getText().toString();
					ftpinfo.setUploadfilesize(Integer.valueOf(uploadsizeStr));
					// The upload size is entered in KB and converted to bytes for the label. For
					// example, 500 becomes 512000 bytes, which is below 1048576 and so formats as
					// "500.00K".
					ftpinfo.setUploadfilename(FormetFileSize((long) ftpinfo.getUploadfilesize() * 1024L));
					ftpinfo.setTesttimelength(Integer.valueOf(et_testtimelength.getText().toString().trim()));
					ftpinfo.setThreads(Integer.valueOf(et_threads.getText().toString().trim()));
					Intent intent = new Intent(FtpSettingView.this, ConfigView_Ftp.class);
					// The result carries the whole updated FtpInfo as JSON under the same "config"
					// key it was read from.
					intent.putExtra("config", new Gson().toJson(ftpinfo));
					setResult(RESULT_OK, intent);
					SwitchingAnim.backward(FtpSettingView.this);
				}
			}
		});

		// 返回按钮
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchingAnim.back(FtpSettingView.this, btn_back);
			}
		});
	}

	/**
	 * 连接FTP，并获取文件列表
	 * 
	 * @param ftpinfo
	 */
	public void connectionFTP(final FtpInfo ftpinfo) {

		new Thread() {
			@Override
			public void run() {
				// Message -1 shows the progress dialog before any network work starts. The finally
				// block sends -2, so the dialog is hidden on every path, and because the queue is
				// first-in first-out, message 2 is handled before -2.
				mHandler.sendEmptyMessage(-1);
				try {
					connectFTP.connect(ftpinfo, mHandler);
					if (connectFTP != null) {
						MyLog.d("FtpTest", "connect success");
						ftpFiles = connectFTP.getFTPFiles(null, mHandler);
						// Message 2 is sent only for a non-empty listing; an empty listing gives
						// no picker and no toast.
						if (ftpFiles != null && ftpFiles.size() > 0) {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} catch (SocketTimeoutException e) {
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				} finally {
					mHandler.sendEmptyMessage(-2);
				}
			}
		}.start();
	}

	/**
	 * Builds the picker from the cached listing. The parallel lists keep each name at the same
	 * index as its FTPFile, because a file is added only after its name converts.
	 */
	private void setSpinner() {
		if (ftpFiles != null && ftpFiles.size() > 0) {
			List<String> filesName_list = new ArrayList<String>();
			// 与filesName_list一一对应的文件
			final List<FTPFile> listedFiles = new ArrayList<FTPFile>();
			for (FTPFile file : ftpFiles) {
				// Keeps only regular files of at least 1024 bytes, since size/1024 is integer
				// division: 1023 gives 0 and is left out, 1024 gives 1.
				if (file.isFile() && file.getSize() / 1024 > 0)
					try {
						// Reinterprets the ISO-8859-1 bytes of the name in the platform default
						// charset.
						filesName_list.add(new String(file.getName().getBytes("ISO-8859-1")));
						listedFiles.add(file);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
			// Skips the dialog when the activity is closing, since the listing may arrive after
			// the user has left.
			if (isFinishing())
				return;
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("请选择文件");
			mBuilder.setItems(filesName_list.toArray(new String[filesName_list.size()]),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String fileName = filesName_list.get(which);
							ftpinfo.setDownloadfilename(fileName);
							// The size is stored in whole KB, truncated; for example, 1536 bytes
							// gives 1.
							ftpinfo.setDownloadfilesize((listedFiles.get(which).getSize() / 1024));

							tv_download_file.setText(fileName);
							tv_download_file_size.setText((listedFiles.get(which).getSize() / 1024) + "");
						}
					});
			mBuilder.create();
			mBuilder.show();
		}
	}

	/**
	 * Picks the largest unit below the value's size, with thresholds at 1024, 1048576 and
	 * 1073741824 bytes. The "#.00" pattern always prints two decimals, so 1536 gives "1.50K" and
	 * 512 gives "512.00B".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
	 * thread, so the worker's messages run there. Code 1 is not sent in this class; mHandler is
	 * also passed to connectFTP.connect and getFTPFiles.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				IToast.show(FtpSettingView.this, "连接失败，请检查用户名或密码是否正确", 16f);
				break;
			case 2: {
				setSpinner();
				break;
			}
			case 3:
				IToast.show(FtpSettingView.this, "连接超时", 16f);
				break;
			case 4:
				IToast.show(FtpSettingView.this, "连接FTP服务失败", 16f);
				break;
			case -1:
				showProgress("加载文件中...");
				break;
			case -2:
				hideProgress();
				break;
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty port counts as 0, which never matches a saved port, so the fields are cleared.
		String addrStr = et_addr.getText().toString().trim();
		int port = 0;
		if (et_port.getText().toString().length() != 0)
			port = Integer.valueOf(et_port.getText().toString());
		String usernameStr = et_username.getText().toString().trim();
		String passwordStr = et_password.getText().toString().trim();
		if (addrStr.equals(ftpinfo.getAddr()) && port == ftpinfo.getPort() && usernameStr.equals(ftpinfo.getUsername())
				&& passwordStr.equals(ftpinfo.getPassword())) {
			tv_download_file.setText(ftpinfo.getDownloadfilename());
			tv_download_file_size.setText(ftpinfo.getDownloadfilesize() + "");
		} else {
			// Blanking the file name makes the OK check ask for a file again, so stale files from
			// another server can't be saved.
			tv_download_file.setText("");
			tv_download_file_size.setText("");
		}
	}
}
