/*
 * Stores EzAccount records in the SQLite table "ezaccounts", one row per account holding sn, uid,
 * gid, the account text in the "device" column and a creation time. Each public method checks its
 * arguments, creates the shared AccountsDbHelper if needed, and wraps the database work in a
 * Callable that runs on a shared thread pool; the caller then blocks on the Future, so every call
 * still returns its result synchronously. Failures inside the task reach the caller as
 * EzException. The private helpers all read the static database field, so each task assigns it
 * (writable, or readable inside queryAccounts) before calling them. getInstance2 must run first,
 * since it creates the executor that every operation submits to.
 */
package com.telrinia.sdk.eztoken.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telrinia.sdk.eztoken.EzTokenSDK;
import com.telrinia.sdk.eztoken.exception.EzException;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One process-wide instance comes from getInstance2; the database, executor and helper are static,
 * so every caller shares them.
 */
public class AccountStore {
	/**
	 * Assigned by each task just before a helper runs; the helpers use this field instead of
	 * taking the database as a parameter.
	 */
	private static SQLiteDatabase database;
    private static AccountStore instance = null;
	private Context context;
	/**
	 * Because the constructor is private, any usable instance comes from getInstance2, which
	 * creates this pool at the same time.
	 */
	private static ThreadPoolExecutor executor;
	/**
	 * Set only by insertAccount when an insert fails; it appears in the messages of the branches
	 * where the Future is null.
	 */
	private String lastError;
	/**
	 * Created at most once by initDbHelper and then reused by every later task.
	 */
	private static volatile AccountsDbHelper dbHelper = null;

	/**
	 * The context is kept so the database helper can be built on first use, not at construction.
	 */
	private AccountStore(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept: if the first call passes context A and a later one
	 * passes B, the instance still holds A.
	 */
	public static AccountStore getInstance2(Context context) {
		EzTokenSDK.log("getInstance(context) enters...", 1);
		synchronized (AccountStore.class) {
			if (instance == null) {
				synchronized (AccountStore.class) {
					instance = new AccountStore(context);
					// Pool sizing from the core count, e.g. 4 cores gives 5 core threads, a
					// maximum of 9 and a 1-second idle limit. With an unbounded
					// LinkedBlockingQueue, ThreadPoolExecutor adds threads beyond the core size
					// only when the queue is full, so extra work queues up and waits instead of
					// spawning more threads.
					int numberOfCores = Runtime.getRuntime().availableProcessors();
					executor = new ThreadPoolExecutor(
							numberOfCores + 1,
							numberOfCores * 2 + 1,
							1,
							TimeUnit.SECONDS,
							new LinkedBlockingQueue<Runnable>());
					// Lets even core threads end after the 1-second idle time, so an unused pool
					// holds no threads.
					executor.allowCoreThreadTimeOut(true);
				}
			}
		}
		EzTokenSDK.log("getInstance:: returned SqlLiteUtil instance", 2);
		return instance;
	}

	/**
	 * The tasks dereference dbHelper, so every public method calls this before submitting work.
	 */
	private synchronized void initDbHelper() {
		if (dbHelper == null) {
			dbHelper = new AccountsDbHelper(context);
		}

	}
	
	/**
	 * Returns uid when the row is inserted and null when insertOrThrow raised an SQLException.
	 * Arguments are checked in order, and the first null one throws.
	 */
	public synchronized String addEzAccount2(final String ezAccount, final String sn, final String uid, final String gid) throws EzException {
		EzTokenSDK.log("addEzAccount(ezAccount,sn,uid,gid) enters...", 1);
		EzTokenSDK.log("addEzAccount:: received ezAccount + [" + ezAccount + "]", 1);
		EzTokenSDK.log("addEzAccount:: received sn + [" + sn + "]", 1);
		EzTokenSDK.log("addEzAccount:: received uid + [" + uid + "]", 1);
		EzTokenSDK.log("addEzAccount:: received gid + [" + gid + "]", 1);

		if (ezAccount == null) {
			EzTokenSDK.log("addEzAccount:: throws exception - addEzAccount null ezAccount argument", 2);
			throw new EzException("addEzAccount null ezAccount argument");
		}
		if (sn == null) {
			EzTokenSDK.log("addEzAccount:: throws exception - addEzAccount null serialNo argument", 2);
			throw new EzException("addEzAccount null serialNo argument");
		}
		if (uid == null) {
			EzTokenSDK.log("addEzAccount:: throws exception - addEzAccount null uID argument", 2);
			throw new EzException("addEzAccount null uID argument");
		}
		if (gid == null) {
			EzTokenSDK.log("addEzAccount:: throws exception - addEzAccount null gID argument", 2);
			throw new EzException("addEzAccount null gID argument");
		}

		initDbHelper();

		Callable<String> callable = new Callable<String>() {

			@Override
			public String call() throws Exception {
				return addAccount();
			}

			public String addAccount() throws Exception {
				// Opens (or reopens after the close below) the writable database and stores it
				// where insertAccount reads it.
				database = dbHelper.getWritableDatabase();

				long rowId = insertAccount(sn, uid, gid, ezAccount);
				// The helper is closed after every write, so the next task gets a fresh connection
				// from getWritableDatabase.
				dbHelper.close();

				// -1 only comes from the catch in insertAccount, in which case lastError holds the
				// message.
				if (rowId != -1) {
					return uid;
				} else {
						return null;
				}
			}
		};

		// Create a Future that is essentially the execution of the Callable's
		// call() method run on a different thread.
		Future<String> future = executor.submit(callable);

		// future.get() blocks until the call() method has finished executing.
		try {
			if (future != null) {
			// get() blocks the calling thread until the task ends. An exception thrown inside
			// call() arrives wrapped in ExecutionException.
			return future.get();
			} else {
				EzTokenSDK.log("addEzAccount:: Exception saving EzAccount " + lastError, 2);
				throw new EzException("Exception saving EzAccount " + lastError);
			}
		} catch (ExecutionException e) {
			EzTokenSDK.log("addEzAccount:: exception " + e.getMessage(), 2);
			e.printStackTrace();
			// The ExecutionException message carries the text of the exception thrown in the task.
			throw new EzException("Exception saving EzAccount: " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("addEzAccount:: exception " + ie.getMessage(), 2);
			throw new EzException("Exception saving EzAccount: " + ie.getMessage());
		}
	}

	// Returns the new row id, or -1 when the insert failed.
	private long insertAccount(String sn, String uid, String gid, String device) {
		// Column names here must match the ones used by queryAccounts, updateDevice and deleteRow.
		ContentValues values = new ContentValues();
		values.put("sn", sn);
		values.put("uid", uid);
		values.put("gid", gid);
		values.put("device", device);
		// The timestamp is stored as a decimal string of milliseconds; getAllUids2 orders by this
		// column.
		values.put("dateCreated", "" + System.currentTimeMillis());

		long newRowId = 0L;
		try {
			// insertOrThrow reports failure by throwing, not by returning -1, so the catch below
			// is what produces -1.
			newRowId = database.insertOrThrow("ezaccounts", null, values);
			EzTokenSDK.log(">> inserted " + newRowId + ", for " + device, 2);
			// device is non-null here because addEzAccount2 rejects a null ezAccount before
			// submitting.
			EzTokenSDK.log(">> inserted ezAccount len " + device.length(), 2);
		} catch (SQLException e) {
			lastError = e.getMessage();
			newRowId = -1L;
		}

		return newRowId;
	}

	/**
	 * Returns the device text only when exactly one row has this uid. It returns null for zero or
	 * several matches, a missing column or a null value, e.g. two rows with the same uid give
	 * null.
	 */
	public synchronized String loadLocalEzAccount2(final String uid) throws EzException {
		EzTokenSDK.log("loadLocalEzAccount(uid) enters...", 1);
		EzTokenSDK.log("loadLocalEzAccount:: received uid + [" + uid + "]", 1);

		if (uid == null) {
			EzTokenSDK.log("loadLocalEzAccount:: throws exception - null uID argument", 2);
			throw new EzException("loadLocalEzAccount null uID argument");
		}

		initDbHelper();
		Callable<String> callable = new Callable<String>() {

			@Override
			public String call() throws Exception {
				return loadAccount();
			}

			public String loadAccount() throws Exception {
				// queryAccounts switches the shared database field to the readable database.
				Cursor cursor = queryAccounts(false, uid);
				System.out.println(">>> read cursor count " + cursor.getCount());
				EzTokenSDK.log(">>> read cursor count " + cursor.getCount(), 2);

				if (cursor.getCount() == 1) {
					// A fresh cursor sits before the first row, so this moves onto the single
					// matching row.
					if (cursor.moveToNext()) {
						int index = cursor.getColumnIndex("device");
						if (index != -1) {
							String ezAccount = cursor.getString(index);
							if (ezAccount == null) {
								return null;
							} else {
								if (cursor != null) {
									cursor.close();
								}
								System.out.println(">> read ezAccount len " + ezAccount.length());
								EzTokenSDK.log(">> read ezAccount len " + ezAccount.length(), 2);
								return ezAccount;
							}
						} else {
							if (cursor != null) {
								cursor.close();
							}
							return null;
						}
					}

				} else if (cursor.getCount() == 0) {
					if (cursor != null) {
						cursor.close();
					}
				} else {
					if (cursor != null) {
						cursor.close();
					}
				}
				return null;
			}
		};

		Future<String> future = executor.submit(callable);

		try {
			if (future != null) {
			return future.get();
			} else {
				EzTokenSDK.log("loadLocalEzAccount:: Exception loading EzAccount(s): " + lastError, 2);
				throw new EzException("Exception loading EzAccount(s): " + lastError);
			}
		} catch (ExecutionException e) {
			EzTokenSDK.log("loadLocalEzAccount:: exception " + e.getMessage(), 2);
			e.printStackTrace();
			throw new EzException("Exception loading EzAccount(s): " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("loadLocalEzAccount:: exception " + ie.getMessage(), 2);
			throw new EzException("Exception loading EzAccount(s): " + ie.getMessage());
		}
	}

	/**
	 * Returns every uid ordered by dateCreated, oldest first; an empty table yields null rather
	 * than an empty list.
	 */
	public synchronized ArrayList<String> getAllUids2() throws EzException {
		EzTokenSDK.log("getAllUids() enters...", 1);

		initDbHelper();
		Callable<ArrayList<String>> callable = new Callable<ArrayList<String>>() {

			@Override
			public ArrayList<String> call() throws Exception {
				return loadUids();
			}

			public ArrayList<String> loadUids() throws Exception {
				// true selects the uid-only, date-sorted query, and the null uid is then unused.
				Cursor cursor = queryAccounts(true, null);

				EzTokenSDK.log(">> getAllUids cursor count " + cursor.getCount(), 2);

				if (cursor.getCount() > 0) {
					ArrayList<String> uids = new ArrayList<String>();
					while (cursor.moveToNext()) {
						// Only "uid" is projected, so this index is the same for each row.
						int index = cursor.getColumnIndex("uid");
						if (index != -1) {
							String uid = cursor.getString(index);
							EzTokenSDK.log(">> got uid " + uid + ", for columnIndex " + index, 2);
							uids.add(uid);
						}
					}
					cursor.close();
					EzTokenSDK.log(">> obtained uids [" + uids + "]", 2);
					return uids;
				} else {
					EzTokenSDK.log(">> cursor count for uids is 0", 2);
					cursor.close();
				}
				return null;
			}
		};

		Future<ArrayList<String>> future = executor.submit(callable);

		try {
			if (future != null) {
			// A completed Future returns the same stored result on each get(), so the second call
			// does not rerun the query.
			EzTokenSDK.log(">> getAllUids " + future.get(), 2);
			return future.get();
			} else {
				EzTokenSDK.log("Exception loading EzAccount(s): " + lastError, 2);
				throw new EzException("Exception loading EzAccount(s): " + lastError);
			}
		} catch (ExecutionException e) {
			e.printStackTrace();
			EzTokenSDK.log("Exception loading EzAccount(s): " + e.getMessage(), 2);
			throw new EzException("Exception loading EzAccount(s): " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("Exception loading EzAccount(s): " + ie.getMessage(), 2);
			throw new EzException("Exception loading EzAccount(s): " + ie.getMessage());
		}
	}

	/**
	 * Returns true only when exactly one row matched uid. A missing uid gives an update count of
	 * 0, updateDevice returns -1, and the result is false.
	 */
	public synchronized boolean updateEzAccount2(final String uid, final String ezAccount) throws EzException {
		EzTokenSDK.log("updateEzAccount(uid,ezAccount) enters...", 1);
		EzTokenSDK.log("updateEzAccount:: received uid + [" + uid + "]", 1);
		EzTokenSDK.log("updateEzAccount:: received ezAccount + [" + ezAccount + "]", 1);
		if (ezAccount == null) {
			EzTokenSDK.log("updateEzAccount:: throws exception - null ezAccount argument", 2);
			throw new EzException("updateEzAccount null ezAccount argument");
		}
		if (uid == null) {
			EzTokenSDK.log("updateEzAccount:: throws exception - null uID argument", 2);
			throw new EzException("updateEzAccount null uID argument");
		}

		initDbHelper();
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return updateAccount();
			}

			public Boolean updateAccount() throws Exception {
				database = dbHelper.getWritableDatabase();
				// updateDevice encodes "exactly one row" as 0 and anything else as -1.
				long updatedRows = updateDevice(uid, ezAccount);
				dbHelper.close();

				if (updatedRows != -1) {
					return true;
				}
				return false;
			}
		};

		Future<Boolean> future = executor.submit(callable);

		try {
			if (future != null) {
			return future.get();
			} else {
				EzTokenSDK.log("updateEzAccount:: Exception updating EzAccount " + lastError, 2);
				throw new EzException("Exception updating EzAccount " + lastError);
			}
		} catch (ExecutionException e) {
			EzTokenSDK.log("updateEzAccount:: exception " + e.getMessage(), 2);
			e.printStackTrace();
			throw new EzException("Exception updating EzAccount: " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("updateEzAccount:: exception " + ie.getMessage(), 2);
			throw new EzException("Exception updating EzAccount: " + ie.getMessage());
		}
	}

	/**
	 * Returns true only when exactly one row was removed. If two rows shared the uid, both are
	 * deleted and the result is false.
	 */
	public synchronized boolean deleteEzAccount2(final String uid) throws EzException {
		EzTokenSDK.log("deleteEzAccount(uid) enters...", 1);
		EzTokenSDK.log("deleteEzAccount:: received uid + [" + uid + "]", 1);
		if (uid == null) {
			EzTokenSDK.log("deleteEzAccount:: throws exception - null uID argument", 2);
			throw new EzException("deleteEzAccount null uID argument");
		}

		initDbHelper();
		EzTokenSDK.log(">> deleteEzAccount received uid arg [" + uid + "]", 2);

		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return deleteAccount();
			}

			public Boolean deleteAccount() throws Exception {
				database = dbHelper.getWritableDatabase();

				long deletedRows = deleteRow(uid);
				dbHelper.close();

				if (deletedRows != -1) {
					return true;
				}
				return false;
			}
		};

		Future<Boolean> future = executor.submit(callable);

		try {
			if (future != null) {
			return future.get();
			} else {
				EzTokenSDK.log("deleteEzAccount:: Exception deleting EzAccount " + lastError, 2);
				throw new EzException("Exception deleting EzAccount " + lastError);
			}
		} catch (ExecutionException e) {
			EzTokenSDK.log("deleteEzAccount:: exception " + e.getMessage(), 2);
			e.printStackTrace();
			throw new EzException("Exception deleting EzAccount: " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("deleteEzAccount:: exception " + ie.getMessage(), 2);
			throw new EzException("Exception deleting EzAccount: " + ie.getMessage());
		}
	}

	/**
	 * Removes every row in the table; the returned flag is true unless the task throws.
	 */
	public synchronized boolean deleteAllEzAccounts2() throws EzException {
		EzTokenSDK.log("deleteAllEzAccounts() enters...", 1);

		initDbHelper();
		
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return deleteAll();
			}

			public Boolean deleteAll() throws Exception {
				database = dbHelper.getWritableDatabase();

				// The row count from deleteAllRows is zero or more, so the -1 test below fails
				// only if a negative count is returned.
				long deletedRows = deleteAllRows();
				dbHelper.close();

				if (deletedRows != -1) {
					return true;
				}
				return false;
			}
		};

		Future<Boolean> future = executor.submit(callable);

		try {
			if (future != null) {
			return future.get();
			} else {
				EzTokenSDK.log("deleteAllEzAccounts:: Exception deleting all EzAccounts " + lastError, 2);
				throw new EzException("Exception deleting all EzAccounts " + lastError);
			}
		} catch (ExecutionException e) {
			EzTokenSDK.log("deleteAllEzAccounts:: exception " + e.getMessage(), 2);
			e.printStackTrace();
			throw new EzException("Exception deleting EzAccount: " + e.getMessage());
		} catch (InterruptedException ie) {
			EzTokenSDK.log("deleteAllEzAccounts:: exception " + ie.getMessage(), 2);
			throw new EzException("Exception deleting EzAccount: " + ie.getMessage());
		}
	}

	// Returns 0 when exactly one row was updated, -1 otherwise.
	private long updateDevice(String uid, String ezAccount) {
		ContentValues values = new ContentValues();
		values.put("device", ezAccount);

		String selection = "uid = ?";
		String[] selectionArgs = { uid };

		// update returns how many rows were changed, which is then reduced to the 0 or -1 code.
		int count = database.update("ezaccounts", values, selection, selectionArgs);
		if (count == 1) {
			return 0;
		}
		else {
			return -1;
		}
	}

	// Returns 0 when exactly one row was deleted, -1 otherwise.
	private long deleteRow(String uid) {
		EzTokenSDK.log(">> doDelete received uid arg [" + uid + "]", 2);
		String whereClause = "uid = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = uid;
		
		// delete returns the number of rows removed; only exactly 1 counts as success.
		int deletedRows = database.delete("ezaccounts", whereClause, whereArgs);
		EzTokenSDK.log(">> doDelete deletedRows [" + deletedRows + "]", 2);
		
		if (deletedRows == 1) {
			return 0L;
		}

		return -1L;
	}
	
	private int deleteAllRows() {
		// The where clause "1" matches every row, and SQLiteDatabase then returns the real count
		// of deleted rows instead of 0.
		int rowsDeleted = database.delete("ezaccounts", "1", null);
		System.out.println(">> row deleted ? " + rowsDeleted);
		EzTokenSDK.log(">> row deleted ? " + rowsDeleted, 2);
		return rowsDeleted;
		
	}
	
	// allUids: only the uid column of every row, oldest first; otherwise all columns of the row with the given uid.
	private Cursor queryAccounts(boolean allUids, String uid) {
		// The readable database is left open and the cursor is returned, so the caller must close
		// the cursor.
		database = dbHelper.getReadableDatabase();
		String[] returnColumns = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		if (allUids) {
			// Only uid is needed for the list, and sorting by dateCreated gives insertion order.
			returnColumns = new String[] { "uid" };
			selection = null;
			selectionArgs = null;
			sortOrder = "dateCreated ASC";
		}
		else {
			// The single-account lookup fetches all five columns, although the caller reads only
			// "device".
			returnColumns = new String[] { "sn", "uid", "gid", "device", "dateCreated"};
			selection = "uid = ?";
			selectionArgs = new String[] { uid };
			sortOrder = null;
		}
		
		
		// The nulls are groupBy and having, so there is no grouping.
		Cursor cursor = database.query("ezaccounts",
		     returnColumns,
		     selection,
		     selectionArgs,
		     null,
		     null,
		     sortOrder
		     );
		
		return cursor;
	}
	
}
