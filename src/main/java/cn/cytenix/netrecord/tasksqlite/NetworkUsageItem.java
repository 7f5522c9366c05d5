package cn.cytenix.netrecord.tasksqlite;

/**
 * 一种网络类型的连接状态及本次连接开始的时间(ms)
 */
public class NetworkUsageItem
{
	private long connectedTime;
	private boolean connected = false;

	public long getConnectedTime()
	{
		return connectedTime;
	}

	public void setConnectedTime(long connectedTime)
	{
		this.connectedTime = connectedTime;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}
}
