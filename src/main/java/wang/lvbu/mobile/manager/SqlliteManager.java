/*
 * Wraps SQLiteOpenHelper with the caller's database name, cursor factory and version. Both
 * onCreate and onUpgrade have empty bodies, so opening the database creates or migrates no tables;
 * the rideRecord create statement is only held in a field.
 */
package wang.lvbu.mobile.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlliteManager extends SQLiteOpenHelper
{


    String createRideRecordTable = "create table rideRecord("
            + "_id integer Primary Key autoincrement,"
            + "tripId varchar(20), " + "age integer)";
    public SqlliteManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
