/*
 * Stores test scenes and their detail rows in the SQLite tables T_Scenes and T_ScenesDetail
 * through static helpers that take an already open database. A scene row holds an id, name, type
 * and description. A detail row holds a number derived from the detail's type label, the parent
 * scene id, the type label and a config string. insertscenes writes the scene first and then its
 * details, and those details find their parent by reading the largest scene id, so that order must
 * hold. Every helper catches its own exceptions and prints them, most also log the SQL, and then
 * returns normally.
 */
package cn.cytenix.netrecord.scenestest;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cytenix.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ScenesTestDB {
	
	public static void insertscenes(SQLiteDatabase db,Scenes mScenes,List<ScenesDetail> mList){
		// The new id is the largest existing _id plus one; on an empty table max is null, the case
		// yields 0, and the first scene gets 1.
		String sql = String.format("insert into %s values((select case when max(_id) is null then 0 else max(_id) end from %s) + 1,?,?,?)", 
				"T_Scenes","T_Scenes");
		try {
			db.execSQL(sql, new Object[]{mScenes.getName(),mScenes.getType(),mScenes.getDes()});
			
			// Details go in only after the scene row, because the two-argument detail insert takes
			// its parent id from the largest T_Scenes _id, which is the row just added.
			for(int i = 0;i < mList.size();i++){
				insertscenesdetail(db,mList.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}
	}
	
	/**
	 * Maps eight fixed type labels to 1 through 8 and any other label to -1; the result is stored
	 * as the detail row's first column, which the queries read as _id.
	 */
	public static int getDid(String type){
		if(type.equals("空闲测试")){
			return 1;
		}else if(type.equals("语音测试")){
			return 2;
		}else if(type.equals("地址解析测试")){
			return 3;
		}else if(type.equals("时延测试")){
			return 4;
		}else if(type.equals("HTTP测试")){
			return 5;
		}else if(type.equals("FTP测试")){
			return 6;
		}else if(type.equals("浏览器呈现测试")){
			return 7;
		}else if(type.equals("视频测试")){
			return 8;
		}
		
		return -1;
	}
	
	public static void insertscenesdetail(SQLiteDatabase db,ScenesDetail mScenesDetail){
		int did = getDid(mScenesDetail.getType());
		
		String sql = String.format("insert into %s values(%d,(select case when max(_id) is null then 0 else max(_id) end from %s),?,?)",
				"T_ScenesDetail",did,"T_Scenes");
		try {
			db.execSQL(sql, new Object[]{mScenesDetail.getType(),mScenesDetail.getConfig()});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same insert as above, but the caller supplies the parent scene id, so a detail can be added
	 * to a scene that already exists.
	 */
	public static void insertscenesdetail(SQLiteDatabase db,int id,ScenesDetail mScenesDetail){
		int did = getDid(mScenesDetail.getType());
		
		String sql = String.format("insert into %s values(%d,%d,?,?)",
				"T_ScenesDetail",did,id);
		try {
			db.execSQL(sql, new Object[]{mScenesDetail.getType(),mScenesDetail.getConfig()});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<Scenes> queryscenes(SQLiteDatabase db){
		List<Scenes> list = new ArrayList<Scenes>();
		
		String sql = String.format("select * from %s","T_Scenes");
		try {
			Cursor cursor = db.rawQuery(sql,null);
			
			while(cursor.moveToNext()){
				Scenes mScenes = new Scenes();
				mScenes.setId(cursor.getInt(0));
				mScenes.setName(cursor.getString(1));
				mScenes.setType(cursor.getString(2));
				mScenes.setDes(cursor.getString(3));
				
				list.add(mScenes);
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}
		
		return list;
	}
	
	public static List<ScenesDetail> queryscenesdetial(SQLiteDatabase db,int id){
		List<ScenesDetail> list = new ArrayList<ScenesDetail>();
		
		// Detail _id is the type number from getDid, so ascending order lists details by type, not
		// by insertion.
		String sql = String.format("select * from %s where pid=%d order by _id asc","T_ScenesDetail",id);
		
		try {
			Cursor cursor = db.rawQuery(sql,null);
			
			while(cursor.moveToNext()){
				ScenesDetail mScenesDetail = new ScenesDetail();
				
				mScenesDetail.setId(cursor.getInt(0));
				mScenesDetail.setPid(cursor.getInt(1));
				mScenesDetail.setType(cursor.getString(2));
				mScenesDetail.setConfig(cursor.getString(3));
				
				list.add(mScenesDetail);
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}		
		return list;
	}
	
	public static void updatescenes(SQLiteDatabase db,Scenes mScenes){
		try {
			ContentValues values = new ContentValues();  
			values.put("name", mScenes.getName());
			values.put("type", mScenes.getType());
			values.put("des", mScenes.getDes());
		        
		    db.update("T_Scenes", values, "_id=" + mScenes.getId(), null);  
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public static void updatescenesdetail(SQLiteDatabase db,ScenesDetail mScenesDetail,int pid){
		try {
			int did = getDid(mScenesDetail.getType());
			ContentValues values = new ContentValues();  
			values.put("config", mScenesDetail.getConfig());
			
		    // Rows are matched by type number and parent id; only config changes, and the stored
		    // type label stays as inserted.
		    db.update("T_ScenesDetail", values, "_id=" + did + " and pid=" + pid, null);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deletescenes(SQLiteDatabase db,int id){
		String sql = String.format("delete from %s where _id=%d","T_Scenes",id);
		try {
			db.execSQL(sql);
			
			// Detail rows are removed after the scene row; if the scene delete throws, this call
			// is skipped and the details stay.
			deletescenesdetailbypid(db,id);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}
	}
	
	public static void deletescenesdetailbyid(SQLiteDatabase db,int id,int pid){
		String sql = String.format("delete from %s where _id=%d and pid=%d","T_ScenesDetail",id,pid);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}
	}
	
	public static void deletescenesdetailbypid(SQLiteDatabase db,int pid){
		String sql = String.format("delete from %s where pid=%d","T_ScenesDetail",pid);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d("scenesdb", sql);
		}
	}
}
