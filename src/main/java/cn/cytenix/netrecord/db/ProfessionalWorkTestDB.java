/*
 * Static helpers over T_Professionalworktest, a table of web pages each with id, group (column
 * groudid), name, url, type, candidate and state. Type separates locked and preselected preset
 * rows from user-added byself rows. Candidate and state mark whether a row is offered for testing
 * and whether it is selected. checkdata swaps in a new preset list while carrying users' flags
 * over. The query methods return either info lists or InternetTestItemView lists. Statement
 * failures are logged with their SQL and swallowed.
 */
package cn.cytenix.netrecord.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.netrecord.internettest.ProfessionalWorkTestInfo;
import cn.cytenix.netrecord.ui.InternetTestItemView;
import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalWorkTestDB
{
	/**
	 * 插入新的网页数据
	 * @param groupid
	 * @param name
	 * @param url
	 * @param type
	 * @param candidate
	 * @param state
	 * @param sqliteDatabase
	 */
	public static void insert(SQLiteDatabase sqliteDatabase,int groupid,String name,String url,int type,int candidate,int state)
	{
		// The new id is the CASE value plus 1: an empty table gives 0+1 = 1, and ids up to 5 give
		// 6. groupid, type, candidate and state are formatted in as integers, while name and url
		// are bound. Values follow the table's column order.
		final String sql = String.format(
				"insert into %s values((select case when max(id) is null then 0 else max(id) end from %s) + 1,%d,?,?,%d,%d,%d)",
				SQLiteHelperOfConfig.T_Professionalworktest,
				SQLiteHelperOfConfig.T_Professionalworktest, groupid, type,candidate,state
		);
		
		try
		{
			sqliteDatabase.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(url)});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	/**
	 * 测试界面查询数据
	 * @param sqliteDatabase
	 * @param groupid
	 * @return
	 */
	public static List<InternetTestItemView> queryForTest(Context context,SQLiteDatabase sqliteDatabase,int groupid)
	{
		// Rows of the group with candidate fortest, of any type. Ordering by type puts lock (0)
		// first, then selected (1), then byself (2), with id order inside each type.
		final String sql = String.format(
				"select id,name,url,type,state from %s where groudid=%d and candidate=%d order by type asc,id asc",
				SQLiteHelperOfConfig.T_Professionalworktest,
				groupid,Candidate.fortest
		);
		Cursor cursor;
		List<InternetTestItemView> internetTestItemViews=new ArrayList<>();
		
		try
		{				
			cursor = sqliteDatabase.rawQuery(sql, null);

			ProfessionalWorkTestInfo info = null;
			// If rawQuery throws, the list is empty. A failure partway keeps the views already
			// built.
			while(cursor.moveToNext())
			{
				info = new ProfessionalWorkTestInfo();			
				info.setId(cursor.getInt(0));
				info.setName(cursor.getString(1));
				info.setUrl(cursor.getString(2));
				info.setType(cursor.getInt(3));
				info.setState(cursor.getInt(4));
				
				InternetTestItemView internetTestItemView=new InternetTestItemView(context);
				internetTestItemView.setInfo(info);
				
				internetTestItemViews.add(internetTestItemView);
			}

		}
		catch (Exception e)
		{
			MyLog.d("awen", sql);
			e.printStackTrace();
		}	
		return internetTestItemViews;
	}
	
	/**
	 * 配置界面查询数据
	 * @param sqliteDatabase
	 * @param groupid
	 * @return
	 */
	public static List<InternetTestItemView> queryForSelect(Context context,SQLiteDatabase sqliteDatabase,int groupid)
	{
		// Only preselected (type 1) rows of the group that are currently unselected (state 0), in
		// id order. Locked and user-added rows never appear here.
		final String sql = String.format(
				"select id,name,url,type,state from %s where groudid=%d and type=%d and state=%d order by id asc",
				SQLiteHelperOfConfig.T_Professionalworktest,
				groupid,Type.selected,State.unselected
		);
		Cursor cursor;
		List<InternetTestItemView> internetTestItemViews=new ArrayList<>();
		try
		{				
			cursor = sqliteDatabase.rawQuery(sql, null);
			ProfessionalWorkTestInfo info = null;
			while(cursor.moveToNext())
			{
				info = new ProfessionalWorkTestInfo();			
				info.setId(cursor.getInt(0));
				info.setName(cursor.getString(1));
				info.setUrl(cursor.getString(2));
				info.setType(cursor.getInt(3));
				info.setState(cursor.getInt(4));
				
				InternetTestItemView internetTestItemView=new InternetTestItemView(context);
				internetTestItemView.setInfo(info);
				
				internetTestItemViews.add(internetTestItemView);
			}
		}
		catch (Exception e)
		{
			MyLog.d("awen", sql);
			e.printStackTrace();
		}	
		return internetTestItemViews;
	}
	
	/**
	 * 比对新老数据，删除老数据中的被选中项，插入新数据，将老数据有效项更新到新数据，作为有效项
	 * @param sqliteDatabase
	 * @param data
	 */
	public static void checkdata(SQLiteDatabase sqliteDatabase,List<ProfessionalWorkTestInfo> data)
	{
		//暂存现有用户数据
		List<ProfessionalWorkTestInfo> tmp=query(sqliteDatabase);
		
		//删除预置数据表的用户数据
		deleteByGroupId(sqliteDatabase);
		
		//插入新的预制数据
		sqliteDatabase.beginTransaction();
		// By this point query has saved the old preset rows and deleteByGroupId has removed them,
		// while byself rows stay throughout. insert catches its own errors, so a failing row is
		// skipped and the rest still commit. New preset rows get fresh ids after the highest
		// remaining id, so ids that callers held for old preset rows no longer point at them.
		for(ProfessionalWorkTestInfo info:data)
		{
			insert(sqliteDatabase, info.getGroupid(), info.getName(), info.getUrl(), info.getType(),info.getCandidate(),info.getState());
		}
		sqliteDatabase.setTransactionSuccessful();
		sqliteDatabase.endTransaction();
		
		//遍历老数据，根据预置数据本地化
		if(tmp!=null)
		{
			sqliteDatabase.beginTransaction();
			// Copies each old row's candidate and state onto any new row with the same group,
			// name, url and type. For example, an old row (group 1, "A", "X", type 1, state 1)
			// puts state 1 back on a new row with those four values. New rows without a match keep
			// the flags from data.
			for(ProfessionalWorkTestInfo info:tmp)
			{
				updateByGroupId(sqliteDatabase, info.getGroupid(), info.getName(), info.getUrl(),info.getType(),info.getCandidate(),info.getState() );
			}
			sqliteDatabase.setTransactionSuccessful();
			sqliteDatabase.endTransaction();
		}
	}
	
	/**
	 * 检查数据是否唯一
	 * @param sqliteDatabase
	 * @param name
	 * @param url
	 * @param groudid
	 * @return
	 */
	public static boolean checkData(SQLiteDatabase sqliteDatabase,String name,String url,int groudid)
	{
		// true only when no row in the group shares the name or the url; reusing an existing url
		// in the same group gives false. An exception also gives false.
		final String sql = String.format(
				"select * from %s where (name=? or url=?) and groudid=%d"
				,SQLiteHelperOfConfig.T_Professionalworktest
				,groudid
		);
		
		Cursor cursor;
		boolean result=false;
		try
		{				
			cursor = sqliteDatabase.rawQuery(sql, new String[]{String.valueOf(name), String.valueOf(url)});
			
			if(cursor!=null&&cursor.getCount()==0)
			{
				result= true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
		return result;
	}
	
	/**
	 * 查询全表数据
	 * @param sqliteDatabase 数据库
	 * @return
	 */
	public static List<ProfessionalWorkTestInfo> query(SQLiteDatabase sqliteDatabase)
	{
		List<ProfessionalWorkTestInfo> data=new ArrayList<>();
		// Every preset row (lock and selected) across all groups, which is exactly the set that
		// deleteByGroupId removes and that checkdata snapshots before it does so.
		final String sql = String.format(
				"select id,groudid,name,url,type,candidate,state from %s where type!=%d"
				,SQLiteHelperOfConfig.T_Professionalworktest,Type.byself
		);
		Cursor cursor;
		
		try
		{				
			cursor = sqliteDatabase.rawQuery(sql, null);

			ProfessionalWorkTestInfo info = null;
			while(cursor.moveToNext())
			{
				info = new ProfessionalWorkTestInfo();			
				info.setId(cursor.getInt(0));
				info.setGroupid(cursor.getInt(1));
				info.setName(cursor.getString(2));
				info.setUrl(cursor.getString(3));
				info.setType(cursor.getInt(4));
				info.setCandidate(cursor.getInt(5));
				info.setState(cursor.getInt(6));
				data.add(info);
			}
		}
		catch (Exception e)
		{				
			MyLog.d("awen", sql);
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 根据组ID,网页名称，网页地址查询状态信息并修改
	 * @param sqliteDatabase
	 * @param groupid
	 * @param name
	 * @param url
	 * @param type
	 * @param candidate
	 * @param state
	 */
	public static void updateByGroupId(SQLiteDatabase sqliteDatabase,int groupid,String name,String url,final int type,int candidate,int state)
	{
		// Matches by content rather than id, so it still finds rows after checkdata has reassigned
		// ids. Every matching row is updated.
		final String sql = String.format("update %s set state=%d,candidate=%d where groudid=%d and name=? and url=? and type=%d", SQLiteHelperOfConfig.T_Professionalworktest
				,state,candidate,groupid,type);
		try
		{
			sqliteDatabase.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(url)});
		} 
		catch (Exception e)
		{					
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	/**
	 * 选择界面关闭编辑后使用ID更新处理过的数据标识
	 * @param sqliteDatabase
	 * @param id
	 * @param state
	 */
	public static void updateStateById(SQLiteDatabase sqliteDatabase,int id,int state)
	{
		final String sql = String.format("update %s set state=%d where id=%d", SQLiteHelperOfConfig.T_Professionalworktest,state,id);
		try
		{
			sqliteDatabase.execSQL(sql);
		} 
		catch (Exception e)
		{					
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	public static void updateCandidateById(SQLiteDatabase sqliteDatabase,int id,int candidate,int state)
	{
		// Writes candidate and state together for one id; an id that does not exist updates
		// nothing.
		final String sql = String.format("update %s set candidate=%d,state=%d where id=%d", SQLiteHelperOfConfig.T_Professionalworktest,candidate,state,id);
		try
		{
			sqliteDatabase.execSQL(sql);
		} 
		catch (Exception e)
		{					
			e.printStackTrace();
			MyLog.d("awen", sql);
		}
	}
	
	/**
	 * 根据类型删除用户无需删除的数据
	 * @param sqliteDatabase
	 */
	public static void deleteByGroupId(SQLiteDatabase sqliteDatabase)
	{
		// Takes no group: it deletes every row whose type is not byself, in all groups.
		final String sql = String.format("delete from %s where type!=%d", SQLiteHelperOfConfig.T_Professionalworktest,Type.byself);
		try
		{
			sqliteDatabase.execSQL(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MyLog.d("awen", sql);			
		}
	}
	
	/**
	 * 根据ID删除数据
	 * @param sqliteDatabase
	 * @param id
	 */
	public static void deleteById(SQLiteDatabase sqliteDatabase,int id)
	{
		final String sql = String.format("delete from %s where id=%d", SQLiteHelperOfConfig.T_Professionalworktest,id);
		try
		{
			sqliteDatabase.execSQL(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MyLog.d("awen", sql);			
		}
	}
	
	/**
	 * 类型
	 * lock:禁用，不能删除
	 * selected:预先选择
	 * byself:用户自定义
	 */
	public interface Type
	{
		 /**
		  * Stored in the type column. queryForTest sorts by these values, so their order sets the
		  * list order.
		  */
		 int lock=0;
		 int selected=1;
		 int byself=2;
	}
	
	/**
	 * groupid 组ID
	 */
	public interface GroupId
	{
		/**
		 * Values stored in the groudid column and passed as groupid to the queries.
		 */
		int complex=0;
		int news=1;
		int social=2;
		int shopping=3;
		int vedio=4;
		int music=5;
		int game=6;
	}
	
	/**
	 * candidate
	 * fortest:用户可测试选项，自定义被选中或选择界面（自定义）添加的项默认值
	 * forselect:需要在专业测试选项界面被选中
	 */
	public interface Candidate
	{
		int fortest=0;
		int forselect=1;
	}
	
	/**
	 * state
	 * unselected:未被选中
	 * selected:处于被选中状态
	 */
	public interface State
	{
		/**
		 * queryForSelect lists only rows still at unselected, and updateStateById writes these
		 * values.
		 */
		int unselected=0;
		int selected=1;
	}
}
