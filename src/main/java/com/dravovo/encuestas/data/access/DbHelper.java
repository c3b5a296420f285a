/*
 * Creates the app's SQLite schema the first time the database is opened through SQLiteOpenHelper.
 * getDbTables describes each table as a name plus column and constraint strings. onCreate turns
 * each into a CREATE TABLE statement, runs them in array order, then seeds question_type with
 * three rows. The name and version are fixed constants; SQLiteOpenHelper compares the version to
 * choose between onCreate and onUpgrade.
 */
package com.dravovo.encuestas.data.access;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravovo.encuestas.data.access.dao.QuestionConstraintDAO;
import com.dravovo.encuestas.util.Util;

public class DbHelper extends SQLiteOpenHelper {
    public final static String DB_NAME = "droidpoll_db";
    /**
     * SQLiteOpenHelper runs onCreate only for a new database and onUpgrade when the stored version
     * is lower than this one. Edits to getDbTables therefore do not run against a database that
     * already exists.
     */
    public final static int DB_VERSION = 1;
    public final static String TAG = DbHelper.class.getSimpleName();

    public DbHelper(Context context) {
        super(context, DbHelper.DB_NAME, null, DbHelper.DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        Table[] tables = this.getDbTables();
        for(Table table: tables) {
            // Each statement is tried on its own: a table whose statement fails is logged and
            // skipped, and the remaining tables are still created.
            try {

                // Example: the question_type entry yields CREATE TABLE question_type (id INTEGER
                // PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, description TEXT); with the fields
                // joined by Util.implode using ", ".
                String statement = String.format("CREATE TABLE %s (%s);", table.name, Util.implode(table.fields, ", "));
                db.execSQL(statement);

                Log.d(TAG, " - Table Statement: " + statement);
            } catch (SQLException sqle) {
                Log.d(TAG, " - exception on create tables: " + sqle.getMessage());
            }
        }
        //insert default values.
        db.execSQL("INSERT INTO \"question_type\" VALUES(1,1,'multiplechoice');");
        // These inserts sit outside the try, so an SQLException here leaves onCreate. Values
        // follow the column order id, remote_id, description; for example, id 2 has remote_id 2
        // and 'singlechoice'.
        db.execSQL("INSERT INTO \"question_type\" VALUES(2,2,'singlechoice');");
        db.execSQL("INSERT INTO \"question_type\" VALUES(3,3,'singletext');");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Array order is creation order. SQLite accepts a FOREIGN KEY that names a table not yet
     * created, so questions can reference the constraint table built last.
     */
    private Table[] getDbTables(){

        Table polls = new Table("polls",
                new String[]{
                        "id INTEGER PRIMARY KEY AUTOINCREMENT",
                        "remote_id INTEGER",
                        "description TEXT",
                        "introduction TEXT",
                        "modified INTEGER",
                        "active INTEGER DEFAULT 1"
                }
        );

        Table question_types = new Table("question_type",
            new String[]{
                    "id INTEGER PRIMARY KEY AUTOINCREMENT",
                    "remote_id INTEGER",
                    "description TEXT"
            }
        );

        // Rows can point at other rows of this same table through parent_question_id and
        // child_question_id, and at a constraint row through constraint_id. The FOREIGN KEY
        // entries come after every column because SQLite requires table constraints to follow the
        // column definitions.
        Table questions = new Table("questions",
                new String[]{
                        "id INTEGER PRIMARY KEY AUTOINCREMENT",
                        "remote_id INTEGER",
                        "parent_question_id INTEGER",
                        "child_question_id INTEGER",
                        "poll_id INTEGER",
                        "question_type_id INTEGER",
                        "description TEXT",
                        "note TEXT",
                        "required INTEGER",
                        "visible INTEGER",
                        "is_first INTEGER DEFAULT 0",
                        "modified INTEGER",
                        "constraint_id INTEGER",
                        "FOREIGN KEY(parent_question_id) REFERENCES questions(id)",
                        "FOREIGN KEY(child_question_id) REFERENCES questions(id)",
                        "FOREIGN KEY(poll_id) REFERENCES polls(id)",
                        "FOREIGN KEY(question_type_id) REFERENCES question_type(id)",
                        "FOREIGN KEY(constraint_id) REFERENCES "+QuestionConstraintDAO.TABLE+"("+QuestionConstraintDAO.ID+")"
                }
        );

        Table answers = new Table("answers",
                new String[]{
                        "id INTEGER PRIMARY KEY AUTOINCREMENT",
                        "question_id INTEGER",
                        "remote_id INTEGER",
                        "description TEXT",
                        "note TEXT",
                        "modified INTEGER",
                        "has_action INTEGER",
                        "action_question_id INTEGER",
                        "answer TEXT",
                        "FOREIGN KEY(question_id) REFERENCES questions(id)",
                        "FOREIGN KEY(action_question_id) REFERENCES questions(id)"
                }
        );

        Table poll_results = new Table("poll_results",
                new String[]{
                        "id INTEGER PRIMARY KEY AUTOINCREMENT",
                        "poll_id INTEGER",
                        "last_question_visited INTEGER",
                        "applied INTEGER",
                        "completed INTEGER DEFAULT 0",
                        "backed_up INTEGER",
                        "modified INTEGER",
                        "question_counter INTEGER",
                        "local_rand INTEGER",
                        "FOREIGN KEY(poll_id) REFERENCES polls(id)",
                        "FOREIGN KEY(last_question_visited) REFERENCES questions(id)"
                }
        );

        Table poll_result_answers = new Table("poll_result_answers",
                new String[]{
                        "id INTEGER PRIMARY KEY AUTOINCREMENT",
                        "poll_result_id INTEGER",
                        "answer_id INTEGER",
                        "answer TEXT",
                        "backed_up INTEGER",
                        "modified INTEGER",
                        "question_id INTEGER",
                        "parent_route_question INTEGER",
                        "local_rand INTEGER",
                        "FOREIGN KEY(poll_result_id) REFERENCES poll_results(id)",
                        "FOREIGN KEY(answer_id) REFERENCES answers(id)"
                }
        );

        Table question_constraints = new Table(QuestionConstraintDAO.TABLE,
                new String[]{
                        QuestionConstraintDAO.ID + " INTEGER PRIMARY KEY AUTOINCREMENT",
                        "remote_id INTEGER",
                        QuestionConstraintDAO.NAME + " TEXT"
                }
        );

        Table[] tables = {polls, question_types, questions, answers, poll_results, poll_result_answers, question_constraints};
        return tables;
    }

    /**
     * Plain holder that pairs a table name with the column and constraint definitions placed
     * inside the parentheses of its CREATE TABLE statement.
     */
    private class Table{
         String name;
        String[] fields;

        Table(String name, String[] fields){
            this.name = name;
            this.fields = fields;
        }

    }
}
