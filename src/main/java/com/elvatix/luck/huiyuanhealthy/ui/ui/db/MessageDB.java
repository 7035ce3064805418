/*
 * Stores and queries rows in a message table, tying each insert, query, update and delete to the
 * uid kept in the userInfo preferences, with "0" as the fallback. Each method opens the shared
 * static handle if it is null or closed. The two saves, the three read methods, updateMessageRead
 * and deleteMessage close the handle before returning, while getMessage and the two count methods
 * leave it open. The saves rely on this: they check each mid with getMessage, then insert only
 * unseen ones on the still-open handle. The read methods copy all seven columns into Message
 * objects.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDB {

		/**
		 * Static, so every MessageDB instance shares one handle; a close in one instance closes it
		 * for the others too.
		 */
		private static SQLiteDatabase database;
	    private DBManager dBManager;
	    private Context context;
	    private SharedPreferences sp;
	    public MessageDB(Context context){
	        dBManager = new DBManager(context);
	        this.context = context;
	        // The uid is read from these preferences on every call rather than cached, so a uid
	        // change applies to the next query.
	        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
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
	     * 保存消息
	     */
	    public boolean saveMessage(Message message){
	    	if(database == null || !database.isOpen()) 
	    		openDataBase();
	    	// Inserts only when no row with this mid and uid exists. getMessage leaves the handle
	    	// open, so the insert below can use it.
	    	if(!getMessage(message.getMid())){
		    	ContentValues values = new ContentValues();
		    	values.put("uid", sp.getString("uid", "0"));
		    	values.put("mid", message.getMid());
		    	values.put("type", message.getType());
		    	values.put("title", message.getTitle());
		    	values.put("content", message.getContent());
		    	values.put("time",  message.getTime());
		    	// New rows start unread; updateMessageRead sets this to 1, and the count methods
		    	// count only rows still at 0.
		    	values.put("is_read",  0);
		    	database.insert("message",null,values);
		    	// The broadcast is sent only when a row was actually inserted, not for a message
		    	// that already existed.
		    	Intent intent = new Intent("com.elvatix.luck.huiyuanhealthy");
		    	context.sendBroadcast(intent);
	    	}
	    	// Closes the handle whether or not anything was inserted, so the next call reopens it.
	    	database.close();
	    	
	    	// Returns true even when the message was already stored and nothing was inserted.
	    	return true;
	    }

	  /*
	   * 保存消息列表
	   */
	    public boolean saveMessage(List<Message> list){
	    	if(database == null || !database.isOpen()) 
	    		openDataBase();
	    	// Each mid is checked against the table before it is inserted, so a mid repeated
	    	// within the list is stored once: the first copy is inserted and the later check finds
	    	// it. Unlike the single-message save, no broadcast is sent.
	    	for(Message message : list){
	    		if(!getMessage(message.getMid())){
			    	ContentValues values = new ContentValues();
			    	values.put("uid", sp.getString("uid", "0"));
			    	values.put("mid", message.getMid());
			    	values.put("type", message.getType());
			    	values.put("title", message.getTitle());
			    	values.put("content", message.getContent());
			    	values.put("time",  message.getTime());
			    	values.put("is_read",  0);
			    	database.insert("message",null,values);
	    		}
	    	}
	    	database.close();
	    	return true;
	    }
	    
	    /*
	     * 通过类型查询所有消息
	     */
	    public List<Message> getByUidAllMessage(String type){
	    	if(database == null || !database.isOpen()) 
	    		openDataBase();
	    	Message message = null;
	    	// Selects this type's rows for the stored uid, newest time first.
	    	String sql = "SELECT * from message where type = "+type+" and uid="+sp.getString("uid", "0")+" order by time desc";
	    	Cursor cur = database.rawQuery(sql, null);
	
	    	if(cur != null) {
	    		try {
	    			int num = cur.getCount();
	    			List<Message> list = new ArrayList<>(num);
	
	    			if (cur.moveToFirst()) {
	    				do {
	    					String mid = cur.getString(cur.getColumnIndex("mid"));
	    					String types = cur.getString(cur.getColumnIndex("type"));
	    					String title = cur.getString(cur.getColumnIndex("title"));
	    					String content = cur.getString(cur.getColumnIndex("content"));
	    					String time = cur.getString(cur.getColumnIndex("time"));
	    					int is_read = cur.getInt(cur.getColumnIndex("is_read"));
	    					String uid = cur.getString(cur.getColumnIndex("uid"));

	    					message = new Message();
	    					message.setType(types);
	    					message.setMid(mid);
	    					message.setTitle(title);
	    					message.setContent(content);
	    					message.setTime(time);
	    					message.setIs_read(is_read);
	    					message.setUid(uid);
	    					list.add(message);
	    				} while (cur.moveToNext());
	    			}
	    			// An empty list means no rows; null comes only from the catch path. The
	    			// finally block closes the shared handle as well as the cursor.
	    			return list;
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    		} finally {
	    			database.close();
	    			cur.close();
	    		}
	    	} else {
	    		database.close();
	    		cur.close();
	    	}
	
	    	return null;	
	    }
	    
	    /*
	     * 通过类型查询指定消息
	     */
	    public Message getByUidTypeMessage(String type){
	    	if(database == null || !database.isOpen()) 
	    		openDataBase();
	    	Message message = null;
	    	String sql = "select * from message where type = "+type+" and uid="+sp.getString("uid", "0")+" order by time desc";
	    	Cursor cur = database.rawQuery(sql, null);

	    	if(cur != null) {
	    		try {
	    			cur.getCount();

	    			if (cur.moveToFirst()) {
	    				do {
	    					String mid = cur.getString(cur.getColumnIndex("mid"));
	    					String types = cur.getString(cur.getColumnIndex("type"));
	    					String title = cur.getString(cur.getColumnIndex("title"));
	    					String content = cur.getString(cur.getColumnIndex("content"));
	    					String time = cur.getString(cur.getColumnIndex("time"));
	    					int is_read = cur.getInt(cur.getColumnIndex("is_read"));
	    					String uid = cur.getString(cur.getColumnIndex("uid"));
	    					// Each row overwrites message, so after the loop it holds the last row
	    					// of the time-descending order, not the newest; with no rows it stays
	    					// null.
	    					message = new Message();
	    					message.setType(types);
	    					message.setMid(mid);
	    					message.setTitle(title);
	    					message.setContent(content);
	    					message.setTime(time);
	    					message.setIs_read(is_read);
	    					message.setUid(uid);
	    				} while (cur.moveToNext());
	    			}
	    			return message;
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    		} finally {
	    			database.close();
	    			cur.close();
	    		}
	    	} else {
	    		database.close();
	    		cur.close();
	    	}
	
	    	return null;
	    }
	    
	    /*
	     * 根据类型查询最新的一条信息
	     */
	    public Message getByUidMessage(String type){
	    	if(database == null || !database.isOpen())
	    		openDataBase();
	    	Message message = null;
	    	// Sorting by mid descending with limit 0,1 yields at most one row, the first by mid,
	    	// so the loop runs at most once; the result is null when this uid has no row of that
	    	// type.
	    	String sql = "select * from message where type = "+type+" and uid="+sp.getString("uid", "0")+" order by mid desc limit 0,1";
	    	Cursor cur = database.rawQuery(sql, null);
	    	if(cur != null) {
	    		try{
			    	cur.getCount();
			    	if(cur.moveToFirst()){
			    		do{
			    			String mid = cur.getString(cur.getColumnIndex("mid"));
			    			String types = cur.getString(cur.getColumnIndex("type"));
			    			String title = cur.getString(cur.getColumnIndex("title"));
			    			String content = cur.getString(cur.getColumnIndex("content"));
			    			String time = cur.getString(cur.getColumnIndex("time"));
							int is_read = cur.getInt(cur.getColumnIndex("is_read"));
							String uid = cur.getString(cur.getColumnIndex("uid"));
							message = new Message();
							message.setType(types);
							message.setMid(mid);
							message.setTitle(title);
							message.setContent(content);
							message.setTime(time);
							message.setIs_read(is_read);
							message.setUid(uid);
			    		}while(cur.moveToNext());
			    	}
			    	return message;
	    		}catch(Exception ex){
		    		ex.printStackTrace();
		    	}finally{
		    		database.close();
		    		cur.close();
		    	}
	    	} else {
	    		database.close();
	    		cur.close();
	    	}
	    	return null;
	    }
	    /*
	     * 查询指定类型的未读消息的数量
	     */
	    public int getMessagesCount(String msgType){

	    	if(database == null || !database.isOpen())
	    		openDataBase();
	    	// Counts unread rows of this type for the current uid through the cursor's row count,
	    	// and leaves the handle open for the next call.
	    	String sql = "SELECT * from message where is_read = 0 and type="+msgType+" and uid="+sp.getString("uid", "0");
	    	Cursor cur = database.rawQuery(sql, null);
	    	int num = cur.getCount();
	    	cur.close();
	    	return num;
	    }
	    
	    /*
	     * 查询所有未读消息数量
	     */
	    public int getAllMessagesCount(){
	    	if(database == null || !database.isOpen())
	    		openDataBase();
	    	// Works like getMessagesCount, but across all types.
	    	String sql = "SELECT * from message where is_read = 0 and uid="+sp.getString("uid", "0");
	    	Cursor cur = database.rawQuery(sql, null);
	    	int num = cur.getCount();
	    	cur.close();
	    	return num;
	    }
	    
	    /*
	     * 消息标记为已读
	     */
	    public boolean updateMessageRead(String mid){
	    	if(database == null || !database.isOpen())
	    		openDataBase();
	    	ContentValues values = new ContentValues();
	    	values.put("is_read", 1);
	    	// mid is bound as a parameter, and only the current uid's matching rows are marked
	    	// read. True is returned however many rows changed, including none.
	    	database.update("message", values, "mid=? and uid="+sp.getString("uid", "0"),new String[]{mid});
	    	database.close();
	    	return true;
	    }
	    
	    /*
	     * 删除指定id的消息
	     */
		public boolean deleteMessage(String id){
			if(database == null || !database.isOpen())
	    		openDataBase();
			// Removes rows matching both mid and the current uid, and returns true even when
			// nothing matched.
			database.delete("message", "mid = ? and uid="+sp.getString("uid", "0"),new String[]{id});
			database.close();
			return true;
		}

	/**
	 * 删除数据库
	 */
	public void deleteDataBase(Context context){
		// Removes the area.db file by name through the passed Context, independent of the handle
		// held here.
		context.deleteDatabase("area.db");
	}

	    /*
	     * 判断消息是否已存在
	     */
		public boolean getMessage(String mid){
			if(database == null || !database.isOpen())
	    		openDataBase();
			// mid is bound through the placeholder; the ordering has no effect on this existence
			// check.
			String querySQL = "SELECT * from message where mid = ? and uid="+sp.getString("uid", "0")+" order by time desc";
	    	Cursor cur = database.rawQuery(querySQL, new String[]{mid});
	    	
	    	if(cur != null) {
	    		try {
	    			// A row exists when the cursor has a first row. The handle is not closed, so
	    			// saveMessage can insert right after this check.
	    			if (cur.moveToFirst())
	    				return true;
	    			else
	    				return false;
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    		} finally {
	    			cur.close();
	    		}
	    	}else{
	    		cur.close();
	    		return false;
	    	}

			// Reached only after the catch path has run, since every other path returns earlier.
			return false;
		}
}
