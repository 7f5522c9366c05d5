/*
 * Forwards telephony callbacks into the shared MtnosBaseInfoObservable singleton, one setter per
 * event, and then lets the PhoneStateListener base class run. A cell-location change also reads
 * the full cell list from the TelephonyManager, logs any LTE entries and stores that list. The
 * observable's cell list is therefore updated both here and from onCellInfoChanged. The listener
 * keeps no state of its own and acts only once it is registered with a TelephonyManager for the
 * matching events.
 */
package cn.cytenix.netrecord.base;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.cytenix.util.MyLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 手机状态监听观察
 */
public class MtnosPhoneStateListener extends PhoneStateListener
{

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength)
	{
		MtnosBaseInfoObservable.getInstance().setSignalStrength(signalStrength);
		super.onSignalStrengthsChanged(signalStrength);
	}

	@Override
	public void onDataConnectionStateChanged(int state, int networkType)
	{
		MtnosBaseInfoObservable.getInstance().setDataConnectionState(state, networkType);
		super.onDataConnectionStateChanged(state, networkType);
	}

	@Override
	public void onCellLocationChanged(CellLocation location)
	{
		MtnosBaseInfoObservable.getInstance().setCellLocation(location);
		// 取得小区信息
        try
        {
        	TelephonyManager mTelephonyManager = (TelephonyManager) MtnosBaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Scans the manager's public methods by name and calls getAllCellInfo only when one is
            // found; if none matches, the loop ends and the stored cell list is left as it was.
            Class c = Class.forName(mTelephonyManager.getClass().getName());
            Method[] ms = c.getMethods();
            for (int i=0;i<ms.length;i++)
            {
                if (ms[i].getName().equals("getAllCellInfo"))
                {
                    List<CellInfo> cellInfoList = mTelephonyManager.getAllCellInfo();
                    // A null list skips both the logging and the store, so the observable keeps
                    // whatever list it held before.
                    if (cellInfoList != null)
                    {
                        for(CellInfo cellInfo:cellInfoList)
                        {
                            if (cellInfo instanceof CellInfoLte)
                            {
                                MyLog.d("BASEINFO getAllCellInfo:", cellInfo.toString());
                            }
                        }
                        MtnosBaseInfoObservable.getInstance().setCellInfoList(cellInfoList);
                        //取到的是getAllCellInfo的信息
                    }
                    break;
                }
            }
            
        } 
        catch (Exception e)
        {
            // Any failure in the lookup or the call is printed and swallowed, so the super call
            // below still runs.
            e.printStackTrace();
        }  
        super.onCellLocationChanged(location);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		MtnosBaseInfoObservable.getInstance().setCallState(state, incomingNumber);
		super.onCallStateChanged(state, incomingNumber);
	}

	@Override
	public void onCellInfoChanged(List<CellInfo> cellInfo)
	{
		MtnosBaseInfoObservable.getInstance().setCellInfoList(cellInfo);
		super.onCellInfoChanged(cellInfo);
	}
	
	

}
