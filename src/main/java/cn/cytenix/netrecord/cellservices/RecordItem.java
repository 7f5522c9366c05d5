package cn.cytenix.netrecord.cellservices;

/**
 * 静默采集表T_IdleCellLocation的一条记录：采集时间、类型("0"主服务小区，"1"邻区)和数据(JSON)
 */
public class RecordItem
{
	private String time;
	private String type;
	private String data;

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getType()
	{
		return type;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}
}
