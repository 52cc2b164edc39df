/*
 * Keeps a local SQLite record of saved login accounts in two tables with the same columns, USER
 * for normal logins and Tourist for tourist logins, and turns rows into HYGameUserInfo objects for
 * callers. Callers reach it through the lazily created singleton, must call init with a Context
 * first, and every public data method then calls init again. Each init call recreates missing
 * tables, adds absent flag columns, fills null flags with "0" and converts tourist rows found in
 * USER. When a marker database file is missing on external storage, init also imports accounts
 * kept in SharedPreferences or in a JSON file on external storage. Flags are stored as text "1" or
 * "0", and each operation opens the shared db field from the helper and closes it again.
 */
package com.nordevik.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.nordevik.utils.HYGameUserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDBManager {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    public static UserDBManager userDBManager;
    /**
     * Set by init and passed back into init by every public data method, so init must have
     * received a real Context before any of them runs.
     */
    private Context context;

    private static final String TABLE_NAME_Normal = "USER";
    /**
     * The "if not exists" clause lets init run these statements on every call without error once
     * the table exists; loginTime and all flags are text columns.
     */
    private static final String CREATE_BOOK_Normal = "create table if not exists USER(id integer primary key autoincrement, username text, password text,"
            + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

    private static final String TABLE_NAME_Tourist = "Tourist";
    /**
     * Same column layout as USER, so the same row-to-object conversion code reads both tables.
     */
    private static final String CREATE_BOOK_Tourist = "create table if not exists Tourist(id integer primary key autoincrement, username text, password text,"
            + "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
    /**
     * Supplies the database connection; each method asks it for a writable database and closes
     * that database when finished.
     */
    private SJBaseDbHelper dbDatabaseHelper;
    /**
     * Shared by every method and reassigned each time one opens the database; checkColumnExist and
     * addColumnToTable use it as it stands, so they rely on init having just opened it.
     */
    private SQLiteDatabase db;

    /**
     * Creates the instance on first use; later calls return the same object, whose context and db
     * fields carry over between calls.
     */
    public static UserDBManager getInstance() {
        if (userDBManager == null) {
            userDBManager = new UserDBManager();
        }
        return userDBManager;
    }

    private UserDBManager() {

    }

    /**
     * Returns true only when the path exists; any exception thrown while checking, for example a
     * security error, is treated the same as a missing file.
     */
    private boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    // 初始化
    public void init(Context context) {
        // Keeps the context for the later init(context) calls made by the data methods.
        this.context = context;
       // The presence of sjsdk/sjsdk.db under external storage picks the branch: if it exists, the
       // current tables are upgraded in place; if not, tables are created and older saved accounts
       // are imported.
       String sdcardPath=   Environment.getExternalStorageDirectory().getAbsolutePath();
       if(fileIsExists(sdcardPath+"/sjsdk/sjsdk.db")){

           dbDatabaseHelper = new SJBaseDbHelper(context);
           db = dbDatabaseHelper.getWritableDatabase();

            // Adds each flag column with text default 0 when an older USER table does not have it,
            // so the later reads of isPhone and isSMRZSuccess find the column.
            if(!checkColumnExist("isPhone")){
                addColumnToTable("isPhone");
            }
           if(!checkColumnExist("isSMRZSuccess")){
               addColumnToTable("isSMRZSuccess");
           }

           // These statements change nothing when both tables already exist.
           db.execSQL(CREATE_BOOK_Normal);
           db.execSQL(CREATE_BOOK_Tourist);
           // Closes the database after setup; each later step reopens it through the helper.
           db.close();
       }else {

           dbDatabaseHelper = new SJBaseDbHelper(context);
           db = dbDatabaseHelper.getWritableDatabase();
           db.execSQL(CREATE_BOOK_Normal);
           db.execSQL(CREATE_BOOK_Tourist);
           db.close();
           // The import runs only after both tables exist, because it inserts rows into USER.
           readLocalUserInfoFromSharedPreferences();


       }

        // The order matters: null flags are filled first, so the equals calls in handleOldTourist
        // do not get null values. Both passes run on every init call, so they repeat before every
        // public operation.
        doSpecialActionToNewColumn();
      handleOldTourist();
    }

    //user表中isPhone或isSMRZSuccess为空的记录，两者都置为"0"
    private void doSpecialActionToNewColumn() {
       // Reopens the database, which init closed before calling this method.
       db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
            // If either flag is null, both are set to "0", so a row with isPhone "1" and a null
            // isSMRZSuccess ends up with "0" and "0". The update matches by username, so it
            // changes every row that has that name.
            if (isPhone == null|| isSMRZSuccess==null) {

                db.execSQL("update " + TABLE_NAME_Normal + " set isPhone=? , isSMRZSuccess=? where username=?",
                        new Object[]{"0", "0", cursor.getString(cursor.getColumnIndex("username"))});
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Closes the connection so the next step in init can open its own.
        db.close();
    }
    /**
     * Reads every USER row marked isTourist "1" into a list first, then deletes or rewrites each
     * one in a second loop over that list.
     */
    private void handleOldTourist() {
        db = dbDatabaseHelper.getWritableDatabase();
        List<HYGameUserInfo> tempList = new ArrayList<HYGameUserInfo>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where isTourist=?", new String[]{"1"});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String username = cursor.getString(cursor
                    .getColumnIndex("username"));
            String password = cursor.getString(cursor
                    .getColumnIndex("password"));
            String loginTime = cursor.getString(cursor
                    .getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor
                    .getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor
                    .getColumnIndex("isBind"));

            String isPhone = cursor
                    .getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor
                    .getString(cursor.getColumnIndex("isSMRZSuccess"));
            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            // loginTime must hold a numeric string; a null or non-numeric value throws a
            // NumberFormatException and stops init.
            userInfo.setLogintime(Long.parseLong(loginTime));

            // isBind and isTourist must not be null here; only isPhone and isSMRZSuccess were
            // filled with "0" earlier.
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }

            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }

            tempList.add(userInfo);
            cursor.moveToNext();
        }

        if(cursor!=null){
            if(tempList.size()>0){
                for(int i=0;i<tempList.size();i++){
                    // A username exactly 32 characters long is deleted. Any other length is kept
                    // as a normal account: password "0", loginTime the current time, isTourist
                    // "0", with its bind, phone and SMRZ flags kept. For example, a 32-character
                    // name is removed and an 11-character name is rewritten.
                    if(tempList.get(i).getUsername().length()==32){

                        //保存下来的haha游客，需要被删除
                        db.delete(TABLE_NAME_Normal, "username = ?",
                                new String[]{tempList.get(i).getUsername()});
                    }else {
                        //需要更改格式的人
                        db.execSQL("update " + TABLE_NAME_Normal + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                                new Object[]{"0", System.currentTimeMillis()+"", "0",tempList.get(i).isBind()?"1":"0",
                                tempList.get(i).isPhone()?"1":"0",tempList.get(i).isSMRZSuccess()?"1":"0",tempList.get(i).getUsername()});
                    }
                }
            }
        }

        // Closes the cursor only after the second loop, so it stays open while rows are deleted
        // and updated.
        cursor.close();
        db.close();
    }

    // 更新user
    public void updateNormalUserInfo(String username, String password,
                                          String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        // Runs init again, which includes both cleanup passes, before this update.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        // Matches rows by username; if no row matches, nothing changes. loginTime is set to the
        // current time in milliseconds, stored as a decimal string.
        db.execSQL("update " + TABLE_NAME_Normal + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                    new Object[]{password, System.currentTimeMillis()+"", isTourist, isBind,isPhone,isSMRZSuccess, username});
        db.close();
    }

    // 更新Tourist的user
    public void updateTouristUserInfo(String username, String password,
                                          String isTourist, String isBind, String isPhone,String isSMRZSuccess) {
        // Same as updateNormalUserInfo but for the Tourist table, and it also runs init first.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update " + TABLE_NAME_Tourist + " set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                    new Object[]{password, System.currentTimeMillis()+"", isTourist, isBind, isPhone,isSMRZSuccess, username});
        db.close();
    }

    //增加一个普通登陆的user
    public void addNormalUserInfo(String username, String password,
                            String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        // Acts as insert-or-update on USER: a new username gets a row, and an existing one is
        // updated through updateNormalUserInfo.
        init(context);

        // Returns an open cursor when at least one row matches, otherwise null.
        Cursor found = searchNormalUserInfoByUserName(username);
        if (found == null) {
            // 不存在,需要增加
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            // A new row gets the current time as its login time; the caller cannot set it here.
            values.put("loginTime", System.currentTimeMillis()+"");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            // 存在,需要更新
            Log.d("kxd", "found");
            // Closes the cursor that the search handed over before the update opens the database
            // again.
            found.close();
            updateNormalUserInfo(username, password, isTourist, isBind, isPhone,isSMRZSuccess);
        }
    }

    //增加一个是游客登陆的user
    public void addTouristUserInfo(String username, String password,
                                 String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        // Same insert-or-update flow as addNormalUserInfo, applied to the Tourist table.
        init(context);

        // The lookup covers only the Tourist table, so the same name may still exist in USER.
        Cursor found = searchTouristUserInfoByUserName(username);
        if (found == null) {
            // 不存在,需要增加
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis()+"");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            // 存在,需要更新
            Log.d("kxd", "found");
            found.close();
            updateTouristUserInfo(username, password, isTourist, isBind, isPhone,isSMRZSuccess);
        }
    }

    // 从本地已有的账号信总中添加一条数据
    public void addUserInfoFromXml(String username, String password,
                                   String loginTime, String isTourist, String isBind,String isPhone,String isSMRZSuccess) {
        // Insert-only import into USER: the loginTime passed in is stored as given, and an
        // existing username is left unchanged.
        init(context);

        Cursor found = searchNormalUserInfoByUserName(username);
        if (found == null) {
            // 不存在,需要增加
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            // 存在,不需要操作
            Log.d("kxd", "found");
            // An existing row is not updated here; only the cursor is released.
            found.close();
        }
    }

    //检查SQLite数据库中的两张表是否都是空数据
    public boolean checkTableIsEmpty(){
        // Returns true only when both USER and Tourist have no rows.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        // getCount gives the total number of rows no matter where the cursor is.
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // Tourist is only queried when USER is empty; a non-empty USER returns false straight
        // away.
        if (count==0) {
            Log.d("kxd", "checkTableIsEmpty user表中没有数据");

            db = dbDatabaseHelper.getWritableDatabase();
            Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
            cursorTourist.moveToFirst();
            while (!cursorTourist.isAfterLast()) {

                cursorTourist.moveToNext();
            }
            int countTourist = cursorTourist.getCount();
            cursorTourist.close();
            db.close();

            if (countTourist==0) {
                Log.d("kxd", "checkTableIsEmpty Tourist表中没有数据");
                return true;

            } else {
                Log.d("kxd", "checkTableIsEmpty Tourist表中有数据, count = "+countTourist);
                return false;
            }

        } else {
            Log.d("kxd", "checkTableIsEmpty user表中有数据, count = "+count);
            return false;
        }
    }

    // 获得所有的普通账号
    public List<HYGameUserInfo> getAllNormalUserInfo() {
        // Returns null, not an empty list, when USER has no rows, so callers must check for null.
        init(context);
        List<HYGameUserInfo> tempList = new ArrayList<HYGameUserInfo>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String username = cursor.getString(cursor
                    .getColumnIndex("username"));
            String password = cursor.getString(cursor
                    .getColumnIndex("password"));
            String loginTime = cursor.getString(cursor
                    .getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor
                    .getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor
                    .getColumnIndex("isBind"));

            String isPhone = cursor
                    .getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor
                    .getString(cursor.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            // As in handleOldTourist, a loginTime that is null or not numeric throws here, as does
            // a null flag in the equals checks below.
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }

            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            tempList.add(userInfo);
            cursor.moveToNext();
        }
        // This count decides between returning null and returning the list.
        int count = cursor.getCount();
        cursor.close();
        db.close();

        if (count==0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;

        } else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = "+count);
            return tempList;

        }
    }

    // 获得所有的账号（普通账号和游客账号）
    public List<HYGameUserInfo> getAllUserInfo() {
        // Builds one list with all USER rows first and then all Tourist rows; a name saved in both
        // tables appears twice.
        init(context);
        List<HYGameUserInfo> tempList = new ArrayList<HYGameUserInfo>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String username = cursor.getString(cursor
                    .getColumnIndex("username"));
            String password = cursor.getString(cursor
                    .getColumnIndex("password"));
            String loginTime = cursor.getString(cursor
                    .getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor
                    .getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor
                    .getColumnIndex("isBind"));

            String isPhone = cursor
                    .getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor
                    .getString(cursor.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }

            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            tempList.add(userInfo);
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // Reopens the database, which was closed after the USER read, to read the Tourist table.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursorTourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        cursorTourist.moveToFirst();
        while (!cursorTourist.isAfterLast()) {

            String username = cursorTourist.getString(cursorTourist
                    .getColumnIndex("username"));
            String password = cursorTourist.getString(cursorTourist
                    .getColumnIndex("password"));
            String loginTime = cursorTourist.getString(cursorTourist
                    .getColumnIndex("loginTime"));
            String isTourist = cursorTourist.getString(cursorTourist
                    .getColumnIndex("isTourist"));
            String isBind = cursorTourist.getString(cursorTourist
                    .getColumnIndex("isBind"));

            String isPhone = cursorTourist
                    .getString(cursorTourist.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursorTourist
                    .getString(cursorTourist.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo userInfo = new HYGameUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            userInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                userInfo.setBind(true);
            } else {
                userInfo.setBind(false);
            }

            if (isTourist.equals("1")) {
                userInfo.setTourist(true);
            } else {
                userInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                userInfo.setIsPhone(true);
            } else {
                userInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                userInfo.setIsSMRZSuccess(true);
            } else {
                userInfo.setIsSMRZSuccess(false);
            }
            tempList.add(userInfo);
            cursorTourist.moveToNext();
        }
        int countTourist = cursorTourist.getCount();
        cursorTourist.close();
        db.close();

        // Returns null only when both tables are empty; if either has rows, the combined list is
        // returned.
        if (count==0 && countTourist==0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;

        } else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = "+count+","+countTourist);
            return tempList;

        }
    }

    // 根据用户名，返回普通账号表中的这个账号信息
    public Cursor searchNormalUserInfoByUserName(String username) {
        // Returns a cursor positioned on the first matching USER row, or null when there is none.
        // The caller owns the returned cursor and must close it, as the add methods do.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal
                + " where username=?", new String[] { username });
        cursor.moveToFirst();
        // After moveToFirst, isAfterLast is true only when the query returned no rows.
        if (!cursor.isAfterLast()) {
            // 查到了结果
            db.close();
            return cursor;
        } else {
            // 没有查到结果
            db.close();
            return null;
        }
    }

    // 根据用户名，返回游客表中的这个账号信息
    public Cursor searchTouristUserInfoByUserName(String username) {
        // Same lookup as searchNormalUserInfoByUserName but on the Tourist table; the caller must
        // close the returned cursor.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist
                + " where username=?", new String[] { username });
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            // 查到了结果
            db.close();
            return cursor;
        } else {
            // 没有查到结果
            db.close();
            return null;
        }
    }

    // 根据用户名删除普通账号表中的这个账号信息
    public void deleteUserInfo(String username) {
        // Deletes every USER row with this username; no match leaves the table unchanged.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Normal, "username = ?",
                new String[] { username });
        db.close();
    }

    // 根据用户名删除游客表中的这个账号信息
    public void deleteTouristUserInfo(String username) {
        // Deletes every Tourist row with this username; USER is not touched.
        init(context);
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Tourist, "username = ?",
                new String[] { username });
        db.close();
    }

    //判断数据库中的某一个表中是否有某一个字段,只能判断user表
    private boolean checkColumnExist(String columnName) {
        // Asks for zero rows with LIMIT 0, which still gives the cursor's column names.
        // getColumnIndex returns -1 for a missing name. Any exception, such as a missing USER
        // table, gives false.
        boolean result = false;
        Cursor cursor = null;
        try {
            // 查询一行，只需要这一行的字段名columnName
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_Normal
                    + " LIMIT 0", null);
            if (null != cursor
                    && cursor.getColumnIndex(columnName) != -1) {
                // 如果不为 -1，说明存在这个字段名
                result = true;
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //向user表格添加某一个字段
    private void addColumnToTable(String columnName) {
        // Adds a text column whose default is 0, so existing rows read that default. The column
        // name is joined straight into the SQL, and init only passes fixed names.
        String sql = "alter table " + TABLE_NAME_Normal + " add "
                + columnName + " text default 0";
        db.execSQL(sql);
    }

    // 从本地存储中读取账号，添加到数据库中
    private void readLocalUserInfoFromSharedPreferences() {
        // 读取本地存储的多账号记录，保存到数据库中
        if (new File(context.getApplicationInfo().dataDir
                + "/shared_prefs/" + "LittleSDKAllUser" + ".xml").exists()) {
            // The import runs only when this preferences file already exists on disk.
            Log.d("kxd","LittleSDKAllUser exist");

            SharedPreferences preferences = context.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE);
            Map<String, ?> userInfoM = preferences.getAll();
            if(!userInfoM.isEmpty()){
                // Each stored value should be a JSON string with username, password and logintime.
                // It is imported as a non-tourist row with every flag set to "0".
                Iterator<String> it = userInfoM.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The cast assumes every value is a String; any other stored type throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    String userStr = (String) userInfoM.get(key);
                    try {
                        JSONObject user = new JSONObject(userStr);
                        String username = user.getString("username");
                        String password = user.getString("password");
                        long logintime = user.getLong("logintime");
                        addUserInfoFromXml(username, password, logintime+"", "0", "0", "0","0");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        } else {
            Log.d("kxd","LittleSDKAllUser not exist");
        }

        // 读取本地登录成功记录，添加到数据库中
        SharedPreferences preferences = context.getSharedPreferences(
                "LittleSDKUser", Context.MODE_PRIVATE);
        // A non-empty saved username means a last successful login was stored; it is imported as a
        // tourist-flagged row, and the fallback file is read only when no name is found.
        if (!"".equals(preferences.getString("username", ""))) {

            boolean isBind = preferences.getBoolean("bind", false);
            // Turns the stored boolean into the "1" or "0" text used in the table.
            String isBind1 = isBind?"1":"0";

            // Username and password are stored encoded and are decoded with aes_decode before
            // insert; a missing logintime becomes "0".
            addUserInfoFromXml(aes_decode(preferences.getString("username", "")),
                    aes_decode(preferences.getString("password", "")),
                    preferences.getLong("logintime", 0) + "", "1", isBind1,"0","0");

        } else {
            // 旧的账号记录存储在外部存储的 md5(cn)/md5(gamegod)/md5(littlesdk)/md5(username).xml
            File hardwarePath = getHardwarePath();
            // getHardwarePath creates the parent folders, but the file itself may not exist, so
            // this check is still needed.
            if (hardwarePath.exists()) {
                // The try-with-resources block closes the stream even when parsing fails.
                try (FileInputStream fis = new FileInputStream(hardwarePath)) {
                    int len = 0;
                    // available() is used as the file length, and the whole content is read in one
                    // call; an empty file imports nothing.
                    if ((len = fis.available()) > 0) {
                        byte[] b = new byte[len];
                        fis.read(b);
                        String content = new String(b, "UTF-8");
                        JSONObject json = new JSONObject(content);
                        // bind is compared as the string "true"; any other value imports the
                        // account with isBind "0".
                        if (json.getString("bind").equals("true")) {
                            addUserInfoFromXml(
                                    aes_decode(json.getString("username")),
                                    aes_decode(json.getString("password")),
                                    json.getString("logintime"), "1", "1","0","0");
                        } else {
                            addUserInfoFromXml(
                                    aes_decode(json.getString("username")),
                                    aes_decode(json.getString("password")),
                                    json.getString("logintime"), "1", "0","0","0");
                        }

                    }

                } catch (Exception e) {
                    // Any failure while reading, parsing JSON or decoding is logged, and the
                    // fallback account is not imported.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new HYGameAES from the key in this method on every call and returns the result of
     * InvCipher for the given text.
     */
    private String aes_decode(String cipherText) {
        String key = "YOUR_AES_KEY";
        HYGameAES aes = new HYGameAES(key);
        return aes.InvCipher(cipherText);
    }

    // 返回旧的账号记录存储文件路径
    private File getHardwarePath() {
        // Each folder and file name is the upper-case MD5 of a fixed word, computed by
        // HYGameMD5.upperCaseMd5.
        String md5_cn = HYGameMD5.upperCaseMd5("cn");
        String md5_gamegod = HYGameMD5.upperCaseMd5("gamegod");
        String md5_littlesdk = HYGameMD5.upperCaseMd5("littlesdk");
        String md5_username = HYGameMD5.upperCaseMd5("username");
        String path = Environment.getExternalStorageDirectory().toString()
                + "/" + md5_cn + "/" + md5_gamegod + "/" + md5_littlesdk + "/";

        File hardwarePath = new File(path);
        // Creates the folder tree on external storage if it is missing, even though the caller
        // only reads from it.
        if (!hardwarePath.exists()) {
            hardwarePath.mkdirs();
        }
        // Returns the path of the .xml file inside that folder whether or not the file exists; the
        // caller checks that.
        hardwarePath = new File(path + "/" + md5_username + ".xml");
        return hardwarePath;
    }
}
