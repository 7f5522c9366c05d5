/*
 * Holds a table column's name, data type and a nullability flag, set through the constructor or
 * through setters.
 */
package cn.cytenix.netrecord.db;

class ColumnInfo 
{
	private String columnname = "";
	private String datatype = "";
	private boolean isNull = false;
	
	public boolean isNull()
	{
		return isNull;
	}

	public void setNull(boolean isNull)
	{
		this.isNull = isNull;
	}

	public String getColumnname()
	{
		return columnname;
	}

	public String getDatatype()
	{
		return datatype;
	}
	
	public void setColumnname(String columnname)
	{
		this.columnname = columnname;
	}

	public void setDatatype(String datatype)
	{
		this.datatype = datatype;
	}

	public ColumnInfo(String columnname, String datatype, boolean isNull)
	{
		this.columnname = columnname;
		this.datatype = datatype;
		this.isNull = isNull;
	}
}
