/*
 * Keeps a list in memory of panoramic projects, each mirrored by a database row that holds the
 * project as JSON plus state, bytes sent and total bytes. Each "Sync" method does its database and
 * file work on the calling thread, and the matching method without the suffix posts that work to a
 * background HandlerThread through childHandler. Changes are reported by Messages sent to
 * uiHandler. Its handleMessage runs on the main looper and passes each change to the registered
 * listeners. The constructor reloads every stored project, marks any that were uploading as
 * paused, and keeps in memory only those that belong to the current account.
 */
package com.lanlevan.f4plus.ui.account.project;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProjectDao;
import com.lanlevan.f4plus.ui.account.project.db.PanoramicFileDao;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.upload.core.UploadState;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.GsonUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 工程(项目)的扩展管理器。持有数据数据集合
 * <p> 可以及时更新数据的状态和更新数据库
 */
public class ProjectManager implements Handler.Callback {


    // 更新
    private final int MESSAGE_WHAT_UPDATE = -1;

    // 添加了
    private final int MESSAGE_WHAT_ADD = 1;
    /**
     * Message codes read by handleMessage, one listener notification per code; addOrReplaceSync
     * sends -1 (update) unless the project had no id before saving.
     */
    private final int MESSAGE_WHAT_DEL = 2;

    // 进行中 传入  当前第几个编号集合的进度
    private final int MESSAGE_WHAT_PROGRESS = 3;
    /**
     * The state-change message carries the new state in arg1; the commit message carries nothing
     * extra, because handleMessage reads the flag from the project itself.
     */
    private final int MESSAGE_WHAT_STATE_CHANGE = 4;
    private final int MESSAGE_WHAT_STATE_COMMIT = 5;

    // 创建项目时Action
    public static final String ACTION_CREATE_PROJECT = "project";

    // 创建项目时Intent倩体Action
    public static final String KEY_ACTION = "action";

    /**
     * Lazily created singleton, built by get().
     */
    private static ProjectManager manager;
    /**
     * Held while listeners are registered, removed or notified.
     */
    private final Object lock = new Object();
    /**
     * Copy-on-write lists, so a loop in a notify method walks a snapshot, and listeners added or
     * removed during that loop only count from the next notification.
     */
    private CopyOnWriteArrayList<ProjectDataStateChangeCallBack> stateChangeCallBacks;
    private CopyOnWriteArrayList<ProjectCommitCallBack> commitCallBacks;
    private DBPanoramicProjectDao projectDao;
    private PanoramicFileDao panoramicFileDao;
    /**
     * Projects of the current account, in memory; updated by the worker thread and by any thread
     * that calls a Sync method directly.
     */
    private ArrayList<F4PlusPanoramicProject> uploadIngList;
    /**
     * Uses this class as its callback, so every message sent here is handled by handleMessage on
     * the main thread.
     */
    private Handler uiHandler;
    /**
     * Bound to the worker thread with no callback; it is only used to post Runnables, which run
     * one at a time in posting order.
     */
    private Handler childHandler;

    /**
     * The first call runs the constructor, which reads the whole project table on the calling
     * thread.
     */
    public static ProjectManager get() {
        if (manager == null) {
            synchronized (ProjectManager.class) {
                if (manager == null) {
                    manager = new ProjectManager();
                }
            }
        }
        return manager;
    }

    private ProjectManager() {
        stateChangeCallBacks = new CopyOnWriteArrayList<>();
        commitCallBacks = new CopyOnWriteArrayList<>();
        projectDao = DBPanoramicProject.getProjectDao();
        panoramicFileDao = DBPanoramicProject.getUploadDao();
        uploadIngList = new ArrayList<>();
        Collections.singletonList(uploadIngList);
        Collections.singletonList(stateChangeCallBacks);
        uiHandler = new Handler(Looper.getMainLooper(), this);
        // start() must come before getLooper(), which blocks until the new thread has its looper.
        HandlerThread thread = new HandlerThread(ACTION_CREATE_PROJECT);
        thread.start();
        childHandler = new Handler(thread.getLooper());
        // Has to run after childHandler exists, because reloadProject posts the save of paused
        // projects to it.
        reloadProject();
    }

    /**
     * Returns rows straight from the table, newest id first, not the list in memory.
     */
    public List<DBPanoramicProject> loadAll() {
        return projectDao.queryBuilder().orderDesc(DBPanoramicProjectDao.Properties.Id).list();
    }

    /**
     * Returns the live list itself; callers see later additions and removals.
     */
    public ArrayList<F4PlusPanoramicProject> getUploadIngProject() {
        return uploadIngList;
    }

    public DBPanoramicProject loadById(Long projectDBId) {
        return projectDao.load(projectDBId);
    }

    /**
     * Reads the project from the database rather than from memory, deletes its row, drops it from
     * memory, deletes its map file, every point's files and the project path, then sends a removal
     * message. Returns the deleted project, or null when no row or JSON was found.
     */
    public F4PlusPanoramicProject delSync(Long projectDBId) {
        F4PlusPanoramicProject projectByIdSync = getProjectByIdSync(projectDBId);
        if (projectByIdSync != null) {
            projectDao.deleteByKey(projectDBId);
            // The project was just parsed from JSON, so whether it matches an entry in memory
            // depends on how F4PlusPanoramicProject defines equals.
            if (uploadIngList.contains(projectByIdSync)) {
                uploadIngList.remove(projectByIdSync);
            }
            // 删除预览图
            LogUtil.i(this, "删除缩略图...");
            delPanoramicFileSync(projectByIdSync.getMap());
            ArrayList<Panoramic> panoramicArrayList = projectByIdSync.getPanoramicArrayList();
            if (panoramicArrayList != null) {
                LogUtil.i(this, "删除图片资源");
                for (Panoramic panoramic : panoramicArrayList) {
                    // The row was deleted above, so getProjectByIdSync inside this call returns
                    // null; the call only removes the point's files and never writes the project
                    // back.
                    delPanoramicSync(projectByIdSync.getId(), panoramic, false);
                }
            }

            File file = new File(projectByIdSync.getProjectPath());
            if (file.exists()) {
                FileUtil.deleteFile(file.getAbsolutePath());  //删除F4项目文件
                file.delete();
            }
            Message message = Message.obtain(uiHandler);
            message.what = MESSAGE_WHAT_DEL;
            message.obj = projectByIdSync;
            uiHandler.sendMessage(message);
            LogUtil.i(this, "项目删除成功 !!!");
        } else {
            LogUtil.i(this, "项目删除失败!!!");
        }
        return projectByIdSync;
    }

    /**
     * 删除项目
     */
    public void del(final Long projectDBId) {
        childHandler.post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain(uiHandler);
                message.what = MESSAGE_WHAT_DEL;
                message.obj = delSync(projectDBId);
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * Deletes the point's files first, even if the project is gone. It then finds the stored point
     * by the camera URL of its first PanoramicFile, removes it and saves the project, sending a
     * message only when boardCast is true.
     */
    public void delPanoramicSync(final Long projectDBId, final Panoramic panoramicDel, boolean boardCast) {
        if (panoramicDel != null) {
            delPanoramicFileSync(panoramicDel);
            F4PlusPanoramicProject projectByIdSync = getProjectByIdSync(projectDBId);
            if (projectByIdSync != null) {
                ArrayList<Panoramic> panoramicArrayList = projectByIdSync.getPanoramicArrayList();
                if (panoramicArrayList != null) {
                    for (int i = 0; i < panoramicArrayList.size(); i++) {
                        // A point with no files, on either side, never matches, so it stays in the
                        // project.
                        if (panoramicArrayList.get(i).getPanoramicFiles() != null && panoramicArrayList.get(i).getPanoramicFiles().size() > 0
                                && panoramicDel.getPanoramicFiles() != null && panoramicDel.getPanoramicFiles().size() > 0)
                            if (panoramicArrayList.get(i).getPanoramicFiles().get(0).getCameraUrl()
                                    .equals(panoramicDel.getPanoramicFiles().get(0).getCameraUrl())) {
                                // Each match is saved at once; its files were already deleted at
                                // the start of the method.
                                panoramicArrayList.remove(i);
                                // 更新
                                addOrReplaceSync(projectByIdSync, boardCast);
                            }
                    }
                }
            }
        }

    }

    /**
     * Runs delPanoramicSync on the worker thread.
     */
    public void delPanoramic(final Long projectDBId, final Panoramic panoramicDel, final boolean boardCast) {
        childHandler.post(new Runnable() {
            @Override
            public void run() {
                delPanoramicSync(projectDBId, panoramicDel, boardCast);

            }
        });

    }
    /**
     * Appends the point, creating the list if the project has none, and saves the project. The
     * argument is returned unchanged, also when no project was found and nothing was saved.
     */
    public Panoramic addPanoramicSync(final Long projectDBId, final Panoramic panoramicAdd, boolean boardCast){
        if(panoramicAdd!= null){
            F4PlusPanoramicProject projectByIdSync = getProjectByIdSync(projectDBId);
            if(projectByIdSync!= null){
                ArrayList<Panoramic> panoramicArrayList = projectByIdSync.getPanoramicArrayList();
                if (panoramicArrayList == null){
                    panoramicArrayList = new ArrayList<>();
                    projectByIdSync.setPanoramicArrayList(panoramicArrayList);
                }
                panoramicArrayList.add(panoramicAdd);
                addOrReplaceSync(projectByIdSync, boardCast);
            }
        }
        return panoramicAdd;
    }

    /**
     * 读取数据库
     */
    @Nullable
    public F4PlusPanoramicProject getProjectByIdSync(Long projectDBId) {
        ProjectManager projectManager = ProjectManager.get();
        DBPanoramicProject dbPanoramicProject = projectManager.loadById(projectDBId);
        F4PlusPanoramicProject f4PlusPanoramicProject;
        if (dbPanoramicProject != null && !TextUtils.isEmpty(dbPanoramicProject.getJsonValue())) {
            f4PlusPanoramicProject = GsonUtil.createFromJsonString(dbPanoramicProject.getJsonValue(),
                    F4PlusPanoramicProject.class);
            f4PlusPanoramicProject.setId(dbPanoramicProject.getId());
            f4PlusPanoramicProject.setSoFarFileSize(dbPanoramicProject.getSoFarFileSize());
            f4PlusPanoramicProject.setState(dbPanoramicProject.getState());
            f4PlusPanoramicProject.setTotalFileSize(dbPanoramicProject.getTotalFileSize());
        } else {
            return null;
        }
        return f4PlusPanoramicProject;
    }

    /**
     * 读取数据库
     */
    public void getProjectById(final Long projectId, final ProjectLoadedCallback projectLoadedCallback) {
        childHandler.post(new Runnable() {
            @Override
            public void run() {
                final F4PlusPanoramicProject f4PlusPanoramicProject = getProjectByIdSync(projectId);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (projectLoadedCallback != null) {
                            projectLoadedCallback.onProjectLoaded(f4PlusPanoramicProject);
                        }
                    }
                });

            }
        });

    }


    /**
     * 项目预览之后对齐进行提交或保存为草稿
     *
     * @param mCurrentProject 当前项目对象
     * @param isCommit        (true 提交 false 保存草稿)
     */
    public void commitAndSaveProjectSync(F4PlusPanoramicProject mCurrentProject, boolean isCommit) {
        mCurrentProject.setCommit(isCommit);
        addOrReplaceSync(mCurrentProject, true);  //广播回掉
        Message message = Message.obtain();
        message.obj = mCurrentProject;
        message.what = MESSAGE_WHAT_STATE_COMMIT;   //状态更新，提交 ，状态广播
        uiHandler.sendMessage(message);
    }


    /**
     * 数据修改
     */
    public F4PlusPanoramicProject addOrReplaceSync(F4PlusPanoramicProject projectNew, boolean notify) {
        DBPanoramicProject dbPanoramicProject;
        int messageWhat = -1;
        if (projectNew.getId() == null) {   //数据库还没有生成数据，更新项目的 Id
            messageWhat = MESSAGE_WHAT_ADD;
        }
        dbPanoramicProject = new DBPanoramicProject();
        dbPanoramicProject.setId(projectNew.getId());
        dbPanoramicProject.setJsonValue(projectNew.getJSONObject().toString());
        dbPanoramicProject.setState(projectNew.getState());
        dbPanoramicProject.setSoFarFileSize(projectNew.getSoFarFileSize());
        dbPanoramicProject.setTotalFileSize(projectNew.getTotalFileSize());
        //数据库更新  Id
        DBPanoramicProject newPanoramicProject = addOrReplace(dbPanoramicProject);
        //数据库更新 ，内存也要更新Id
        projectNew.setId(newPanoramicProject.getId());

        if (!uploadIngList.contains(projectNew)) {
            uploadIngList.add(projectNew);
        } else {   //内存更新
            // indexOf relies on equals; the stored entry is swapped for this instance.
            uploadIngList.set(uploadIngList.indexOf(projectNew), projectNew);
        }
        if (notify) {
            Message message = Message.obtain();
            message.obj = projectNew;
            message.what = messageWhat;
            uiHandler.sendMessage(message);
        }
        return projectNew;
    }

    /**
     * 将这个事件转移到子线程中来  --> 所有的Db 操作都集中到子线程中进行更新
     */
    public void addOrReplace(final F4PlusPanoramicProject projectNew, final ProjectLoadedCallback projectLoadedCallback) {
        childHandler.post(new Runnable() {
            @Override
            public void run() {
                addOrReplaceSync(projectNew, true); //添加到数据库
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (projectLoadedCallback != null) {
                            projectLoadedCallback.onProjectLoaded(projectNew);
                        }
                    }
                });
                LogUtil.i(this, "更新数据库:" + projectNew.getProjectId());
            }
        });
    }

    /**
     * 子线程读取数据库   进行修改
     *
     * @param projectDBId 数据库主键
     */
    public void progressChange(final Long projectDBId) {     //更新数据库
        childHandler.post(new Runnable() {
            @Override
            public void run() {

                final F4PlusPanoramicProject f4PlusPanoramicProject = getProjectByIdSync(projectDBId);   //读取数据库，在子线程中进行
                if (f4PlusPanoramicProject != null && f4PlusPanoramicProject.getProjectId() != null) {
                    long totalFileSize;
                    Long projectId = f4PlusPanoramicProject.getProjectId();   //项目Id  (如果还没有上传则为空)
                    List<PanoramicFile> projectFileManagers = panoramicFileDao.queryBuilder().where(PanoramicFileDao.
                            Properties.ProjectId.eq(projectId)).list();

                    if (projectFileManagers != null && !projectFileManagers.isEmpty()) {
                        long totalSoFarFileSize = 0;
                        for (PanoramicFile projectFileManager : projectFileManagers) {
                            totalSoFarFileSize += projectFileManager.getSoFarLength();   //总已传输字节数
                        }

                        DBPanoramicProject panoramicProject = projectDao.load(projectDBId);
                        // 3: 上传中
                        panoramicProject.setState(3);
                        panoramicProject.setSoFarFileSize(totalSoFarFileSize);
                        f4PlusPanoramicProject.setSoFarFileSize(totalSoFarFileSize);
                        f4PlusPanoramicProject.setState(3);
                        totalFileSize = panoramicProject.getTotalFileSize();
                        f4PlusPanoramicProject.setTotalFileSize((int) totalFileSize);

                        int proProgress = 0;
                        if (totalFileSize != 0) {
                            // Float math avoids integer division: 2,500,000 of 10,000,000 bytes
                            // gives 0.25 × 100 = 25; long division would give 0. A zero total
                            // leaves the percentage at 0.
                            proProgress = (int) (1.F * totalSoFarFileSize / totalFileSize * 100);
                        }
                        LogUtil.i(this, "总进度: 已上传 %d / 总大小 %d ==>  %s", totalSoFarFileSize, totalFileSize, proProgress);
                        // Saves only the columns and keeps the old JSON; getProjectByIdSync takes
                        // state and sizes from the columns, so later reads still see 3 and the new
                        // count.
                        addOrReplace(panoramicProject);
                        if (!uploadIngList.contains(f4PlusPanoramicProject)) {
                            uploadIngList.add(f4PlusPanoramicProject);
                        } else {
                            uploadIngList.set(uploadIngList.indexOf(f4PlusPanoramicProject), f4PlusPanoramicProject);
                        }
                        // A result of 0 percent, including the zero-total case, sends no progress
                        // message.
                        if (proProgress != 0) {  //如果进度不是0，就发消息广播
                            Message message = Message.obtain();     //发消息广播
                            message.what = MESSAGE_WHAT_PROGRESS;
                            message.obj = f4PlusPanoramicProject;
                            message.arg1 = proProgress;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        LogUtil.i(this, "progressChange()-->f4PlusPanoramicProject is null !!");
                    }
                } else {
                    LogUtil.e(this, "progressChange : f4PlusPanoramicProject == null");
                }
            }
        });
    }

    /**
     * 项目状态变更        修改数据库
     */
    public void stateChangeSync(final Long projectId, final int stateNew) {
        if (stateNew == -1) {
            // 出错
            LogUtil.i(this, "项目上传错误");
        } else if (stateNew == -3) {
            LogUtil.i(this, "项目上传完成");
        } else if (stateNew == -2) {
            LogUtil.i(this, "项目上传暂停");
        }

        F4PlusPanoramicProject dataNew = getProjectByIdSync(projectId);
        if (dataNew != null) {
            LogUtil.i(this, "stateChangeSync( %d)", stateNew);
            dataNew.setState(stateNew);   // 设置状态
            addOrReplaceSync(dataNew, false);
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_STATE_CHANGE;
            message.obj = dataNew;
            message.arg1 = dataNew.getState();
            uiHandler.sendMessage(message);

            boolean b = stateNew == -3;
            // 上传完成后自动清空
            if (b) {
                // del only posts the deletion, so it runs after the current worker task; listeners
                // get the state change before the removal.
                del(dataNew.getId());
            }
        }
    }

    /**
     * Logs on the caller's thread, then runs stateChangeSync on the worker thread.
     */
    public void stateChange(final Long projectId, final int stateNew) { //更改项目状态  数据库
        if (stateNew == -1) {
            // 出错
            LogUtil.i(this, "stateChange()-->文件上传出错 !!");
        } else if (stateNew == -3) {
            // 完成
            LogUtil.i(this, "stateChange()-->文件上传完成 !!");
        }
        childHandler.post(new Runnable() {
            @Override
            public void run() {
                stateChangeSync(projectId, stateNew);
            }

        });
    }

    /**
     * 注册回掉
     */
    public ProjectManager addCallback(ProjectDataStateChangeCallBack dataStateChangeCallBack) {
        synchronized (lock) {
            if (dataStateChangeCallBack != null) {
                stateChangeCallBacks.add(dataStateChangeCallBack);
            }
            return this;
        }
    }

    /**
     * 移除注册回掉
     */
    public ProjectManager removeCallback(ProjectDataStateChangeCallBack dataStateChangeCallBack) {
        synchronized (lock) {
            if (dataStateChangeCallBack != null) {
                // Removes one registration of the listener.
                stateChangeCallBacks.remove(dataStateChangeCallBack);
            }
            return this;
        }
    }

    /**
     * 注册提交回掉
     */
    public ProjectManager addCallback(ProjectCommitCallBack commitCallBack) {
        synchronized (lock) {
            if (commitCallBacks != null) {
                commitCallBacks.add(commitCallBack);
            }
            return this;
        }
    }

    /**
     * 移除提交回掉
     */
    public ProjectManager removeCallback(ProjectCommitCallBack commitCallBack) {
        synchronized (lock) {
            if (commitCallBacks != null) {
                commitCallBacks.remove(commitCallBack);
            }
            return this;
        }
    }

    /**
     * 更新全部项目列表  更新内存
     */
    private void reloadProject() {
        uploadIngList.clear();
        List<DBPanoramicProject> list = projectDao.queryBuilder().orderDesc(DBPanoramicProjectDao.Properties.Id).list();
        if (list != null && !list.isEmpty()) {
            for (DBPanoramicProject panoramicProject : list) {
                String jsonValue = panoramicProject.getJsonValue();
                if (!TextUtils.isEmpty(jsonValue)) {
                    F4PlusPanoramicProject dataNew = GsonUtil.createFromJsonString(jsonValue, F4PlusPanoramicProject.class);   //创建对象
                    if (dataNew != null) {
                        dataNew.setId(panoramicProject.getId());     //数据库ID
                        String accountUserCode = dataNew.getUserCode(); //获取项目所属账号
                        String currentUserCode = NetIdentity.getUserCode();

                        if (UploadState.isIng(dataNew.getState())) {
                            // 上传中的项目改为暂停(-2)
                            dataNew.setState(-2);
                            // Saved through the worker with a listener message, even for projects
                            // of another account that are not loaded into memory.
                            addOrReplace(dataNew, null);
                        }

                        // 看是否为本季账户
                        if (!TextUtils.isEmpty(currentUserCode) && (TextUtils.isEmpty(accountUserCode) || currentUserCode.equals(accountUserCode))) { //内存添加
                            uploadIngList.add(dataNew);
                        }
                    }
                }
            }
        }
    }

    /**
     * insertOrReplace returns the row id; loading by that row id gives the stored entity with its
     * key, which is also set on the argument.
     */
    private DBPanoramicProject addOrReplace(DBPanoramicProject fProject) {    //增加工程
        long insertOrReplace = projectDao.insertOrReplace(fProject);
        DBPanoramicProject load = projectDao.loadByRowId(insertOrReplace);
        fProject.setId(load.getId());
        return load;

    }

    /**
     * 进行中
     */
    private void notifyProgressChange(final F4PlusPanoramicProject data, int progress) {
        synchronized (lock) {
            for (ProjectDataStateChangeCallBack changeCallBack : stateChangeCallBacks) {
                changeCallBack.onProgressChange(data, progress);
            }
        }
    }

    /**
     * 状态改变
     */
    private void notifyUploadStateChange(final F4PlusPanoramicProject data, int stateNew) {
        synchronized (lock) {
            for (ProjectDataStateChangeCallBack changeCallBack : stateChangeCallBacks) {
                changeCallBack.onUploadStateChange(data, stateNew);
            }
        }
    }

    /**
     * 新增的数据
     */
    private void notifyProjectAdd(final F4PlusPanoramicProject data) {
        synchronized (lock) {
            for (ProjectDataStateChangeCallBack changeCallBack : stateChangeCallBacks) {
                changeCallBack.onProjectAdd(data);
            }
        }
    }

    /**
     * 更新的数据
     */
    private void notifyProjectUpdate(final F4PlusPanoramicProject data) {
        synchronized (lock) {
            for (ProjectDataStateChangeCallBack changeCallBack : stateChangeCallBacks) {
                changeCallBack.onProjectUpdate(data);
            }
        }
    }

    /**
     * 移除的数据
     */
    private void notifyProjectRemoved(final F4PlusPanoramicProject data) {
        synchronized (lock) {
            for (ProjectDataStateChangeCallBack changeCallBack : stateChangeCallBacks) {
                changeCallBack.onProjectRemoved(data);
            }
        }
    }

    private void notifyProjectCommit(F4PlusPanoramicProject data, boolean isCommit) {
        synchronized (lock) {
            for (ProjectCommitCallBack commitCallBack : commitCallBacks) {
                commitCallBack.onProjectCommit(data, isCommit);
            }
        }

    }

    /**
     * Deletes the file at the entry's file path, if one is set.
     */
    private void delPanoramicFileSync(PanoramicFile FFile) {
        if (FFile != null) {
            LogUtil.i(this, "删除当前点下边的资源");
            String webPath = FFile.getFilePath();
            if (!TextUtils.isEmpty(webPath)) {
                delFile(webPath);
            }
        }
    }

    /**
     * 删除全景点的缩略图及其文件
     */
    public void delPanoramicFileSync(Panoramic projectPoint) {
        if (projectPoint != null) {
            LogUtil.i(this, "删除缩略图...");
            String webPath = projectPoint.getThumbUrl();
            delFile(webPath);
            ArrayList<PanoramicFile> projectFiles = projectPoint.getPanoramicFiles();  //项目文件
            if (projectFiles != null && !projectFiles.isEmpty()) {
                LogUtil.i(this, "删除当前点下边的资源");
                for (PanoramicFile projectFile : projectFiles) {
                    delPanoramicFileSync(projectFile);
                }
            }
        }
    }

    private void delFile(String webPath) {
        if (!TextUtils.isEmpty(webPath)) {

            // A missing file is logged as a failed delete.
            File projectFile = new File(webPath);
            File parentFile = projectFile.getParentFile();
            // 删除文件
            if (projectFile.exists() && projectFile.delete()) {
                LogUtil.i(this, "文件删除成功 : %s", webPath);
            } else {
                LogUtil.e(this, "文件删除失败 : " + webPath);
            }
            // 尝试删除所在目录 (仅空目录会被删除)
            if (parentFile != null) {
                // File.delete on a directory succeeds only when it is empty, so a folder that
                // still holds sibling files is kept.
                parentFile.delete();
            }
        }
    }

    /**
     * 项目进度  Callback
     */
    public interface ProjectDataStateChangeCallBack {
        void onProgressChange(F4PlusPanoramicProject data, int progress);  //进度

        void onUploadStateChange(F4PlusPanoramicProject data, int stateNew);//状态

        void onProjectAdd(F4PlusPanoramicProject data);

        void onProjectUpdate(F4PlusPanoramicProject data);

        void onProjectRemoved(F4PlusPanoramicProject data);
    }

    /**
     * Called on the main thread; data may be null when the project was not found.
     */
    public interface ProjectLoadedCallback {
        void onProjectLoaded(F4PlusPanoramicProject data);
    }

    public interface ProjectCommitCallBack {
        void onProjectCommit(F4PlusPanoramicProject data, boolean isCommit);
    }

    /**
     * Handler 回调
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            int msgWhat = msg.what;
            if (msg.obj != null && msg.obj instanceof F4PlusPanoramicProject) {
                F4PlusPanoramicProject dataNew = (F4PlusPanoramicProject) msg.obj;

                if (msgWhat == MESSAGE_WHAT_ADD) {
                    notifyProjectAdd(dataNew);
                } else if (msgWhat == MESSAGE_WHAT_UPDATE) {
                    notifyProjectUpdate(dataNew);
                } else if (msgWhat == MESSAGE_WHAT_DEL) {
                    notifyProjectRemoved(dataNew);
                } else if (msgWhat == MESSAGE_WHAT_PROGRESS) {
                    int progress = msg.arg1;
                    notifyProgressChange(dataNew, progress);
                } else if (msgWhat == MESSAGE_WHAT_STATE_CHANGE) {
                    int arg1 = msg.arg1;
                    notifyUploadStateChange(dataNew, arg1);
                } else if (msgWhat == MESSAGE_WHAT_STATE_COMMIT) {
                    // The flag is read from the project when the message is handled, not when it
                    // was sent.
                    boolean isCommit = dataNew.isCommit();
                    notifyProjectCommit(dataNew, isCommit);
                }
            }
        }
        return true;
    }


}
