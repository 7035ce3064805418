/*
 * Reads region rows from a city table through a database handle obtained from DBManager. Each
 * query method first opens the handle if it is null or closed, runs a raw SELECT, copies the name
 * and id columns into entity objects, and closes the cursor. The handle itself stays open after
 * each query. The handle is static, so every FindDB instance shares it, and closeDataBase on one
 * instance affects all of them.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Model;
import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Sort;

import java.util.ArrayList;
import java.util.List;

public class FindDB {

	/**
	 * Shared by all instances and reassigned by each openDataBase call; the query methods leave it
	 * open between calls.
	 */
	private static SQLiteDatabase database;  
    private DBManager dBManager;  
      
    public FindDB(Context context){  
        dBManager = new DBManager(context);  
    }  
      
    /** 
     * 打开数据库 
     */  
    protected void openDataBase(){  
        database = dBManager.openDatabase();  
    }  
      
    /** 
     * 关闭数据库 
     */  
    protected void closeDataBase(){  
        if(database != null){  
            database.close();  
        }  
    }  
    
    /*
     * 查询所有省份
     */
    public List<Sort> getProvinces(){
    	
    	if(database == null || !database.isOpen()) {
            openDataBase();
        }
    	Sort provinces = null;
    	// Top-level rows are the ones whose pid is 0.
    	String querySQL = "SELECT * from city where pid=0";
    	Cursor cur = database.rawQuery(querySQL, null);

    	if(cur != null) {
    		try {
    			int num = cur.getCount();
    			List<Sort> list = new ArrayList<>(num);
    	
    			// moveToFirst is false on an empty result, so the loop body is skipped and an
    			// empty list is returned.
    			if (cur.moveToFirst()) {
    				do {
    					String name = cur.getString(cur.getColumnIndex("name"));
    					String id = cur.getString(cur.getColumnIndex("id"));
    					provinces = new Sort();
    					provinces.setId(id);
    					provinces.setSortName(name);
    					list.add(provinces);
    				} while (cur.moveToNext());
    			}
    			// An empty list means no rows matched; null comes only from the catch path, after
    			// the stack trace is printed.
    			return list;
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		} finally {
    			cur.close();
    		}
    	} else {
    		cur.close();
    	}

    	return null;
    }
    
    /*
     * 查询所有城市
     */
    public List<Model> getCitys(String sortId){
    	
    	if(database == null || !database.isOpen())
            openDataBase();

		// Ids 1 to 4 are remapped to parent ids 36 to 39, so "2" becomes "37"; any other value
		// passes through unchanged. A non-numeric sortId throws NumberFormatException here, before
		// any query runs.
		switch (Integer.parseInt(sortId)) {
			case 1:
				sortId = "36";
				break;
			case 2:
				sortId = "37";
				break;
			case 3:
				sortId = "38";
				break;
			case 4:
				sortId = "39";
				break;
		}

    	Model city = null;
    	// The possibly remapped sortId is compared as a quoted string against pid.
    	String querySQL = "SELECT * from city where pid ='"+sortId+"'";
    	Cursor cur = database.rawQuery(querySQL, null);

    	if(cur != null) {
    		try {
    			int num = cur.getCount();
    			List<Model> list = new ArrayList<>(num);

    			if (cur.moveToFirst()) {
    				do {
    					String name = cur.getString(cur.getColumnIndex("name"));
    					String id = cur.getString(cur.getColumnIndex("id"));

    					city = new Model();
    					city.setId(id);
    					city.setModelName(name);
    					list.add(city);
    				} while (cur.moveToNext());
    			}
    			return list;
    		} catch(Exception ex) {
    			// Unlike getProvinces, a failure here returns null without printing anything;
    			// finally still closes the cursor.
    			return null;
    		} finally {
    			cur.close();
    		}
    	} else {
    		cur.close();
    	}
    	return null;
    }

	/**
	 * 删除数据库
	 */
	public void deleteDataBase(Context context){
		// Removes the file by name through the Context; the static handle is not closed here.
		context.deleteDatabase("area.db");
	}
}
