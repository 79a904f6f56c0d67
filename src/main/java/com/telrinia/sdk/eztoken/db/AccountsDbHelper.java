package com.telrinia.sdk.eztoken.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* Helper that creates the accounts database and recreates it 
* whenever the database version changes.
*/
public class AccountsDbHelper extends SQLiteOpenHelper 
{
	public AccountsDbHelper(Context context) 
	{
    	super(context, 
    		"EzAccountsDatabase.db",
    		null,
    		1
    		);
    }
	 
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		System.out.println(">> onCreate called....");
		
		String SQL_CREATE_ACCOUNTS_TABLE = "CREATE TABLE ezaccounts (" +
			    "_id INTEGER," +
			    "sn TEXT, " +
			    "uid TEXT PRIMARY KEY," +
			    "gid TEXT," +
			    "device TEXT," +
			    "dateCreated TEXT)";
		
		db.execSQL(SQL_CREATE_ACCOUNTS_TABLE);
	}
	 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// just delete accounts data on database version change...
		db.execSQL("DROP TABLE IF EXISTS ezaccounts");
		onCreate(db);
	}
	 
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		onUpgrade(db, oldVersion, newVersion);
	}
}
