/*
 * Lets the user choose candidate test websites for one group, or add a custom one, and stores the
 * choice in the config database. The group comes from the groupid Intent extra; setData loads that
 * group's items from ProfessionalWorkTestDB into a CustomGridView and keeps them in datas. The OK
 * button passes items whose state is 1 to saveData, then sets RESULT_OK and calls back(). The
 * custom-site dialog checks name and address, inserts a new row and also ends with RESULT_OK and
 * back(). While the address is typed, the dialog previews a logo from assets named after the host.
 */
package cn.cytenix.netrecord.internettest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.cytenix.netrecord.base.BaseActivity;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.netrecord.db.ProfessionalWorkTestDB;
import cn.cytenix.netrecord.db.SQLiteHelperOfConfig;
import cn.cytenix.netrecord.ui.CustomGridView;
import cn.cytenix.netrecord.ui.IToast;
import cn.cytenix.netrecord.ui.InternetTestItemView;
import cn.cytenix.util.DialogControl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfessionalWorkAddTestWebSite extends BaseActivity
{
	private Button btn_back, btn_ok, btn_cancel, btn_byself;
	private RelativeLayout rl_content;

	private SQLiteHelperOfConfig sqlHelper_config;

	private CustomGridView customGridView;
	/**
	 * Replaced by setData; until then it is the empty initial list, so pressing OK before the load
	 * updates nothing.
	 */
	private List<InternetTestItemView> datas = new ArrayList<InternetTestItemView>();

	/**
	 * Defaults to 0 without a groupid extra; used by the load query, the duplicate check and the
	 * insert.
	 */
	private int groupid = 0; // 组别编号。

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.professionalworkaddtestwebsite);
		sqlHelper_config = new SQLiteHelperOfConfig(this);
		groupid = getIntent().getIntExtra("groupid", 0);
		init();
	}

	protected void init()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_byself = (Button) findViewById(R.id.btn_byself);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		customGridView = new CustomGridView(this);
		customGridView.setHasAddButton(false);
		// The listener does nothing beyond returning true; saveData reads each item's state
		// instead.
		customGridView.setOnGridViewItemClickListener(new CustomGridView.OnGridViewItemClickListener()
		{
			@Override
			public boolean OnItemClick(View v, int id, int state)
			{
				return true;
			}
		});
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_content.addView(customGridView, rlp);

		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Rows are updated before RESULT_OK is set and back() is called.
				saveData();
				ProfessionalWorkAddTestWebSite.this.setResult(RESULT_OK);
				back();
			}
		});
		btn_byself.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View mView = View.inflate(ProfessionalWorkAddTestWebSite.this,
						R.layout.professionalworkaddnewwebsitedialog, null);
				final EditText et_websitename = (EditText) mView.findViewById(R.id.et_websitename);
				final EditText et_websiteurl = (EditText) mView.findViewById(R.id.et_websiteurl);
				Button btn_clear_websitename = (Button) mView.findViewById(R.id.btn_clear_websitename);
				Button btn_clear_websiteurl = (Button) mView.findViewById(R.id.btn_clear_websiteurl);
				final ImageView iv_weblogo = (ImageView) mView.findViewById(R.id.iv_weblogo);

				btn_clear_websitename.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						et_websitename.setText("");
					}
				});

				btn_clear_websiteurl.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						et_websiteurl.setText("");
					}
				});
				et_websiteurl.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}

					@Override
					public void afterTextChanged(Editable s)
					{
						String url = et_websiteurl.getText().toString().trim()//
								.replace("http://", "")//
								.replace("https://", "")//
								.split("/")[0]//
								.split(":")[0];//
						Bitmap bitmap = getBitmapFromAssets(url);
						// With no matching asset the generic self_icon is shown.
						if (bitmap == null)
							iv_weblogo.setImageResource(R.drawable.self_icon);
						else
						{
							iv_weblogo.setImageBitmap(bitmap);
						}

					}
				});

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfessionalWorkAddTestWebSite.this);
				mBuilder.setTitle("添加自定义网站");
				mBuilder.setView(mView);
				// The confirm action (确定) sits on the negative button and cancel (取消) on the
				// positive one.
				mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DialogControl.Show(dialog);
						SQLiteDatabase db = sqlHelper_config.getWritableDatabase();
						String url = et_websiteurl.getText().toString().trim()//
								.replace("http://", "")//
								.replace("https://", "");
						String name = et_websitename.getText().toString().trim();
						// Checks run in order: empty name, empty address, then checkData returning
						// false, each showing its own toast; the row is inserted only when all
						// pass.
						if (name.length() == 0)
							IToast.show(ProfessionalWorkAddTestWebSite.this, "网站名称不能为空!", 16);
						else if (url.length() == 0)
							IToast.show(ProfessionalWorkAddTestWebSite.this, "网站网址不能为空!", 16);
						else if (!ProfessionalWorkTestDB.checkData(db, name, url, groupid))
							IToast.show(ProfessionalWorkAddTestWebSite.this, "该网站名称或地址已存在!", 16);
						else
						{
							IToast.show(ProfessionalWorkAddTestWebSite.this, "添加成功!", 16);
							DialogControl.Hide(dialog);
							ProfessionalWorkTestDB.insert(db, groupid, name, url, 2, 0, 1);
							ProfessionalWorkAddTestWebSite.this.setResult(RESULT_OK);
							back();
						}
						// Closed on every branch, after the insert when one happens.
						db.close();
					}
				});
				mBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						DialogControl.Hide(dialog);
					}
				});
				mBuilder.create();
				mBuilder.show();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});

		// The grid is filled 200 ms after init returns, not inside onCreate.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setData();
			}
		}, 200);
	}

	/**
	 * 加载数据。
	 */
	private void setData()
	{
		SQLiteDatabase db = sqlHelper_config.getReadableDatabase();
		// saveData iterates this list, the same one handed to the grid.
		datas = ProfessionalWorkTestDB.queryForSelect(this, db, groupid);
		db.close();
		customGridView.setData(datas);
	}

	/**
	 * 将已选测试网站保存到数据库。
	 */
	private void saveData()
	{
		SQLiteDatabase db = sqlHelper_config.getReadableDatabase();
		for (InternetTestItemView itemView : datas)
		{
			// Only items in state 1 are written, each by its id with the values 0 and 1; other
			// items keep their stored values.
			if (itemView.getInfo().getState() == 1)
			{
				ProfessionalWorkTestDB.updateCandidateById(db, itemView.getInfo().getId(), 0, 1);
			}
		}
		db.close();
	}

	/**
	 * 按主机名从assets中读取网站图标（主机名.png），找不到时返回null。
	 * 
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmapFromAssets(String fileName)
	{
		Bitmap image = null;
		fileName = fileName.split("/")[0]//
				.split(":")[0]
				+ ".png";
		AssetManager am = getResources().getAssets();

		try
		{
			// A missing asset makes open throw; the catch leaves image null, which the caller
			// treats as no logo.
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
}
