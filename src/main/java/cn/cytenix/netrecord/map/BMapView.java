/*
 * Map screen that adds a live cell-signal panel on top of BaseMapView: a 2G/3G row with signal in
 * dBm, a bar icon and the CGI, and an LTE row with its own signal, bar icon and TAC/ECI. Each
 * telephony callback updates its part of the panel and then returns the base class's result, so
 * the base map handling still runs. onDataConnectionStateChanged decides which rows are shown, and
 * the signal and cell-location handlers refresh LTE fields only while that row is visible. The
 * back button and the back key both go through back().
 */
package cn.cytenix.netrecord.map;

import android.os.Bundle;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytenix.netrecord.base.GV;
import cn.cytenix.netrecord.base.MtnosBaseInfoObservable;
import cn.cytenix.netrecord.base.R;
import cn.cytenix.util.PhoneInfoUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class BMapView extends BaseMapView {
	private Button btn_back;
	private TextView tv_23g_into;// 显示小区名，Lac，ci，rxlev信息，
	private TextView tv_lte_info;
	private TextView tv_nettype_23g;
	private TextView tv_nettype_lte;
	private TextView tv_rxlev_23g;
	private TextView tv_rxlev_lte;

	private ImageView iv_rxlev_23g;
	private ImageView iv_rxlev_lte;
	private LinearLayout ll_lte;
	private LinearLayout ll_23g;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean needOpenGPS()
	{
		// The answer comes from a resource rather than from code, so resource sets can change it
		// without touching this class.
		return this.getResources().getBoolean(R.dimen.map_needopengps);
	}

	public void setContentView()
	{
		setContentView(R.layout.bmapview);
	}

	protected void init()
	{
		super.init();
		btn_back = (Button) this.findViewById(R.id.back);
		tv_23g_into = (TextView) this.findViewById(R.id.tv_23g_info);
		tv_lte_info = (TextView) this.findViewById(R.id.tv_lte_info);
		tv_nettype_23g = (TextView) this.findViewById(R.id.tv_nettype_23g);
		tv_nettype_lte = (TextView) this.findViewById(R.id.tv_nettype_lte);
		tv_rxlev_23g = (TextView) this.findViewById(R.id.tv_rxlev_23g);
		tv_rxlev_lte = (TextView) this.findViewById(R.id.tv_rxlev_lte);
		iv_rxlev_23g = (ImageView) this.findViewById(R.id.iv_rxlev_23g);
		iv_rxlev_lte = (ImageView) this.findViewById(R.id.iv_rxlev_lte);
		ll_lte = (LinearLayout) this.findViewById(R.id.ll_nettype_lte);
		ll_23g = (LinearLayout) this.findViewById(R.id.ll_nettype_23g);
		// The LTE row starts hidden and is shown only once onDataConnectionStateChanged reports
		// NETWORK_TYPE_LTE; until then the signal and cell handlers skip their LTE updates.
		tv_lte_info.setVisibility(View.GONE);
		ll_lte.setVisibility(View.GONE);
		tv_nettype_lte.setText("LTE");
	}

	protected void addListener()
	{
		super.addListener();
		btn_back.setOnClickListener(this);
	}

	public boolean onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		String mGsmAsuStr = PhoneInfoUtil.getRxlev(signalStrength) + " dBm";
		// The level is asked for on a 5-step scale and used directly as an index into
		// GV.rxlev_imgs, so that array needs an image for every level the helper can return.
		int mGsmLevel = PhoneInfoUtil.getGsmSignalLevel(signalStrength, 5);
		tv_rxlev_23g.setText(mGsmAsuStr);
		iv_rxlev_23g.setImageResource(GV.rxlev_imgs[mGsmLevel]);
		// The voice radio type label is recomputed on every signal update from the cached network
		// type and the current LAC.
		tv_nettype_23g.setText(PhoneInfoUtil.getVoiceRadioType(getApplicationContext(), MtnosBaseInfoObservable.getInstance().getBaseInfo().getNetWorkType(),PhoneInfoUtil.getLac(this)));
		// The CGI is shown as LAC-CID, e.g. LAC 4201 and CID 12345 give "CGI:4201-12345".
		tv_23g_into.setText(String.format("CGI:%s", PhoneInfoUtil.getLac(this) + "-" + PhoneInfoUtil.getCid(this)));
		if (ll_lte.getVisibility() == View.VISIBLE)
		{
			int ltetac;
			String lteeci;
			try
			{
				int signal = PhoneInfoUtil.getLteRxlev(signalStrength);
				// The level helper gets the dBm value shifted by 140, so -100 dBm is passed as 40.
				int i = PhoneInfoUtil.getLTESignalLevel(signal + 140, 5);
				tv_rxlev_lte.setText(signal + "dBm");
				iv_rxlev_lte.setImageResource(GV.rxlev_imgs[i]);
				ltetac = PhoneInfoUtil.getLteTac(this);
				lteeci = PhoneInfoUtil.getLteEci(this);
				// The TAC/ECI text is replaced only when both are known (TAC not -1, ECI
				// non-empty); otherwise the previous text stays on screen.
				if (ltetac != -1 && !TextUtils.isEmpty(lteeci))
					tv_lte_info.setText(String.format("TAC:%d ECI:%s", ltetac, lteeci));
			}
			catch (Exception e)
			{
				// A failure while reading LTE values is only logged, so the 2G/3G fields set above
				// still stand and the base handler is still called.
				e.printStackTrace();
			}
		}
		return super.onSignalStrengthsChanged(signalStrength);
	}

	public boolean onCellLocationChanged(CellLocation location)
	{
		// CDMA locations get their text from a separate helper; every other location is shown as
		// LAC-CID.
		if (location instanceof CdmaCellLocation)
			tv_23g_into.setText(PhoneInfoUtil.getCellIdInfo(location));
		else
		{
			tv_23g_into.setText(String.format("CGI:%s", PhoneInfoUtil.getLac(location) + "-" + PhoneInfoUtil.getCid(location)));
		}

		if (ll_lte.getVisibility() == View.VISIBLE)
		{
			int ltetac;
			String lteeci;
			try
			{
				// Same rule as in the signal handler, but TAC and ECI are read from the reported
				// location instead of from the activity.
				ltetac = PhoneInfoUtil.getLteTac(location);
				lteeci = PhoneInfoUtil.getLteEci(location);
				if (ltetac != -1 && !TextUtils.isEmpty(lteeci))
					tv_lte_info.setText(String.format("TAC:%d ECI:%s", ltetac, lteeci));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return super.onCellLocationChanged(location);
	}

	public boolean onDataConnectionStateChanged(int state, int networkType)
	{
		// The LTE row shows only for NETWORK_TYPE_LTE, and each info text takes its row's
		// visibility so a hidden row leaves no stray text.
		ll_lte.setVisibility(networkType == TelephonyManager.NETWORK_TYPE_LTE ? View.VISIBLE : View.GONE);
		tv_lte_info.setVisibility(ll_lte.getVisibility());
		ll_23g.setVisibility(!PhoneInfoUtil.isShow23GLayout(this) ? View.GONE : View.VISIBLE);
		tv_23g_into.setVisibility(ll_23g.getVisibility());
		// Text shrinks to 12sp when both rows share the panel and is 16sp when only one or neither
		// is shown.
		tv_23g_into.setTextSize(TypedValue.COMPLEX_UNIT_SP, ll_lte.getVisibility() == View.VISIBLE && ll_23g.getVisibility() == View.VISIBLE ? 12 : 16);
		tv_lte_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, ll_lte.getVisibility() == View.VISIBLE && ll_23g.getVisibility() == View.VISIBLE ? 12 : 16);
		return super.onDataConnectionStateChanged(state, networkType);
	}

	@Override
	public boolean onCellInfoChanged(List<CellInfo> cellInfo)
	{
		if (cellInfo != null)
			for (int i = 0; i < cellInfo.size(); i++)
			{
				CellInfo info = cellInfo.get(i);
				// Only the first LTE entry in the list is used; the loop stops after it.
				if (info instanceof CellInfoLte)
				{
					CellInfoLte lteInfo = (CellInfoLte) info;
					CellIdentityLte cellIdentityLte = lteInfo.getCellIdentity();
					int tac = cellIdentityLte.getTac();
					// The cell identity is split into its upper bits and its low 8 bits, e.g.
					// 25605 gives 100 and 5, shown as "ECI:100-5". This text is written even while
					// the LTE row is hidden.
					int enbid = cellIdentityLte.getCi() >> 8;
					int cid = cellIdentityLte.getCi() & 0xff;
					tv_lte_info.setText(String.format("TAC:%d ECI:%d-%d", tac, enbid, cid));
					break;
				}
			}
		return super.onCellInfoChanged(cellInfo);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			back();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes through the same back() as the button and returns true so the default
		// key handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
