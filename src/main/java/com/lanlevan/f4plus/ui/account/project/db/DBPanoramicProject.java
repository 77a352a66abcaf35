/*
 * Holds one panoramic project record (id, two file sizes, a state code and a JSON text payload).
 * Static helpers open the DBPANORAMIC_PROJECT database and hand back DAOs for it. Each helper call
 * builds a new open helper, DaoMaster and DaoSession, so DAOs from separate calls do not share an
 * identity scope.
 */
package com.lanlevan.f4plus.ui.account.project.db;

import com.lanlevan.module.app.ApplicationLoader;

import org.greenrobot.greendao.database.Database;

public class DBPanoramicProject{
    private Long id;

    private int totalFileSize;

    private long soFarFileSize;

    private int state;

    private String jsonValue;

    public DBPanoramicProject(Long id, int totalFileSize, long soFarFileSize, int state,
            String jsonValue) {
        this.id = id;
        this.totalFileSize = totalFileSize;
        this.soFarFileSize = soFarFileSize;
        this.state = state;
        this.jsonValue = jsonValue;
    }

    public DBPanoramicProject() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonValue() {
        return this.jsonValue;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public long getSoFarFileSize() {
        return soFarFileSize;
    }

    public void setSoFarFileSize(long soFarFileSize) {
        this.soFarFileSize = soFarFileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public static DBPanoramicProjectDao getProjectDao(){
        // DevOpenHelper opens the database file DBPANORAMIC_PROJECT on the application context, or
        // creates it. When the schema version changes it drops and recreates all tables.
        // getWritableDb yields the handle that the DaoMaster wraps.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(ApplicationLoader.getApplication(),
                "DBPANORAMIC_PROJECT", null);
        Database wdb = devOpenHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(wdb);
        DaoSession daoSession = daoMaster.newSession();
        DBPanoramicProjectDao projectDao = daoSession.getDBPanoramicProjectDao();
        return projectDao;
    }
    /**
     * Same setup as getProjectDao, but returns the file DAO of the same database.
     */
    public static PanoramicFileDao getUploadDao(){
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(ApplicationLoader.getApplication(),
                "DBPANORAMIC_PROJECT", null);
        Database wdb = devOpenHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(wdb);
        DaoSession daoSession = daoMaster.newSession();
        PanoramicFileDao uploadDao = daoSession.getPanoramicFileDao();
        return uploadDao;
    }


    @Override
    public boolean equals(Object obj) {
        // Two projects are equal when both ids are non-null and match, e.g. ids 5 and 5. Otherwise
        // this falls back to Object identity, so projects with null ids equal only themselves.
        if (obj != null && obj instanceof DBPanoramicProject) {
            DBPanoramicProject project = (DBPanoramicProject) obj;
            if (this.getId() != null && project.getId() != null && project.getId().equals(this.getId())) {
                return true;
            }
        }
        return super.equals(obj);
    }
}
