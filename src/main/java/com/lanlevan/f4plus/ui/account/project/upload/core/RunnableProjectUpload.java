/*
 * Uploads one locally stored project as a chain of child steps run on a shared thread pool, where
 * each step's callback starts the next one. Before work starts, the project is read from the
 * database by its local id, and its map and every file are written to the file table. The run then
 * either creates the project on the server or resumes file uploads. Each finished file is stored
 * with the url the server returned. When every file of the current marker has a url, a scene-add
 * step runs; when no file is left, a finish step runs. runnableCur, paused and the marker and file
 * cursor are the state shared across those callbacks, and states and progress are reported to
 * ProjectManager by local id.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.text.TextUtils;

import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.db.PanoramicFileDao;
import com.lanlevan.f4plus.ui.account.project.db.SignAbleDao;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanlevan.module.libs.GsonUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 项目,场景,文件管理上传任务
 */

public class RunnableProjectUpload extends RunnableUpload implements
        RunnableCreateProject.OnCreateProjectFinishCallback,
        UpProgressHandler, UpCompletionHandler, RunnableAddScene.OnAddSceneCallback, RunnableUploadFinish.OnUploadProjectCallback,
        RunnableUpload.RunnableUploadStateChange {

    /**
     * Handed to every Uploader this class creates.
     */
    private SignAbleDao mSignAbleDao;
    private UploadManager mUploadManager; //七牛云sdk支持的操作类
    private Configuration mConfiguration; //七牛云 配置

    /**
     * Runs every child step, so the callbacks below arrive on its threads, not on the caller's.
     */
    private FileUploadThreadPool uploadThreadPool;

    /**
     * Null until loadProject succeeds; once set it is never reloaded.
     */
    private F4PlusPanoramicProject project;
    /**
     * Holds the local database id used by loadProject until project creation succeeds, when it is
     * overwritten with the server id.
     */
    private Long projectId;

    /**
     * 数据库操作类
     */
    private PanoramicFileDao panoramicFileDao;

    /**
     * The most recently started child step; pending and pause forward to it so a resumed or paused
     * project reaches the step in flight.
     */
    private RunnableUpload runnableCur; //上传任务类
    private Panoramic curUploadPanoramic; //当前上传的标记点

    /**
     * 当前标记点的索引
     */
    private int indexPanoramic = 0;
    /**
     * 当前标记点下的下标
     */
    private int indexUploadFileIndex = 0;
    /**
     * 当前上传文件
     */
    private PanoramicFile curUploadFile;

    /**
     * Set by pause and pauseRunnable, cleared only by pending; failure callbacks report state -2
     * instead of -1 while it is set, and uploadFile stops on it.
     */
    private boolean paused = false; //是否暂停

    /**
     * 构造器
     *
     * @param pool         线程池
     * @param id           数据库中项目的Id
     */
    public RunnableProjectUpload(FileUploadThreadPool pool, Long id, SignAbleDao dao,
                                 UploadManager uploadManager, Configuration configuration) {
        this.uploadThreadPool = pool;
        this.projectId = id;
        this.mUploadManager = uploadManager;
        this.mSignAbleDao = dao;
        this.panoramicFileDao = DBPanoramicProject.getUploadDao();
        this.mConfiguration = configuration;
        paused = false;
    }


    /**
     * Returns the local database id, which child steps receive as projectDbId; null before a
     * project is loaded.
     */
    @Override
    public Long getId() {
        if (project != null) {
            return project.getId();
        }
        return null;
    }

    @Override
    public void notifyResult() {

    }


    /**
     * Clears the pause, loads the project if needed, reports state 1, and then passes pending to
     * the step in flight, whose own pending calls back pendingRunnable here.
     */
    @Override
    public void pending() {
        super.pending();
        this.paused = false;
        loadProject();
        if (project != null) {
            ProjectManager.get().stateChangeSync(project.getId(), 1);
        }

        if (runnableCur != null) {
            runnableCur.pending();
        }
    }

    /**
     * Called back by child steps; it must not forward to runnableCur again, or pending would
     * bounce between parent and child. A step starting leaves a pause standing.
     */
    @Override
    public void pendingRunnable() {
        super.pending();
        LogUtil.i(this, "pendingRunnable()");
    }

    /**
     * The child's pause calls back pauseRunnable here, so this object's own listener is notified a
     * second time.
     */
    @Override
    public void pause() {
        super.pause();
        setAlive(false);

        this.paused = true;
        LogUtil.i(this, "pause()");

        if (runnableCur != null) {
            runnableCur.pause();
        }
    }

    /**
     * Called back by a child that pauses; it flags the pause here without calling the child again,
     * so the two objects do not loop.
     */
    @Override
    public void pauseRunnable() {
        super.pause();

        this.paused = true;
        LogUtil.i(this, "pauseRunnable()");
    }


    /**
     * 总上传服务 --> 线程池开始执行
     */
    @Override
    public void run() {
        // The base run calls pending(), which dispatches to the override above and loads the
        // project, so project is null below only if that load failed.
        super.run();

        if (this.project == null) {
            LogUtil.e(this, "project == null");
            return;
        }

        // Reports state 2 before branching.
        ProjectManager.get().stateChangeSync(project.getId(), 2);

        LogUtil.i(this, "开始上传项目");

        /**
         * 项目还没有服务器Id时先创建项目,否则继续上传文件
         */
        if (project.getProjectId() == null) {
            //开始新建项目
            startCreateProject();
        } else {
            //开始上传文件
            LogUtil.i(this, "项目Id = %s 存在,继续上传未上传的资源", project.getProjectId());
            // The cursor starts at the first marker, and getNextUploadFile skips any file whose
            // database row already holds a url.
            uploadFile();
        }
    }


    /**
     * ====================================================================================
     * <p>
     * 创建项目Runnable 回调 , 参数1 为 上传数据库中的Id , 参数2 为创建项目成功之后 的项目Id
     **/
    @Override
    public void onCreateProjectFinish(Long projectDbId, Long projectId) {
        // A null server id means creation failed; the state goes to -2 if paused, otherwise -1.
        if (projectId == null) {
            LogUtil.i(this, "项目创建失败: 项目 数据库Id :  %d", projectDbId);
            if (project != null && paused) {
                ProjectManager.get().stateChangeSync(project.getId(), -2);
            } else {
                ProjectManager.get().stateChangeSync(projectDbId, -1);
            }
        } else {
            // From here on projectId holds the server id rather than the local one.
            this.projectId = projectId;
            LogUtil.i(this, "项目创建成功: 项目Id :  %d", projectId);

            // Saving the server id means a later run takes the resume branch instead of creating
            // the project again.
            project.setProjectId(this.projectId);
            ProjectManager.get().addOrReplaceSync(project, true);

            LogUtil.i(this, "开始上传文件");
            uploadFile();
        }

        // Marks this object not alive after either outcome.
        setAlive(false);
    }

    /**
     * ====================================================================================.
     * <p>
     * 场景添加回调
     **/
    @Override
    public void onSceneAddFinish(Long projectDbId, Long sceneId) {
        // Same failure rule as project creation: -2 if paused, otherwise -1.
        if (sceneId == null) {
            LogUtil.e(this, "场景添加失败 !!! ");
            if (project != null && paused) {
                ProjectManager.get().stateChangeSync(project.getId(), -2);
            } else {
                ProjectManager.get().stateChangeSync(projectDbId, -1);
            }
        } else {
            LogUtil.i(this, "场景添加完成,开始上传下一个资源文件");
            // The file index is already past the current marker's files, so the next pick moves to
            // the following marker.
            uploadFile();
        }
    }


    /**
     * ==============================================================================================
     * 上传完成的回调
     */
    @Override
    public void onUploadProjectFinish(Long projectDbId, Long projectId) {
        // Reports -2 or -1 on failure and -3 once the finish step confirms the project.
        if (projectId == null) {
            LogUtil.e(this, "文件已全部和服务器同步失败 !!!");

            if (project != null && paused) {
                ProjectManager.get().stateChangeSync(project.getId(), -2);
            } else {
                ProjectManager.get().stateChangeSync(project.getId(), -1);
            }
        } else {
            LogUtil.i(this, "文件已全部和服务器同步完成 !!!");
            ProjectManager.get().stateChangeSync(project.getId(), -3);
        }
    }

    @Override
    public void progress(String key, double percent) {
        // The percent is only logged; ProjectManager is told that the project with this local id
        // changed.
        LogUtil.i(this, "progress()--> %f", percent);
        if (curUploadFile == null) { //说明是导览图
            LogUtil.i(this, "上传的导览图...");
        }
        ProjectManager.get().progressChange(project.getId());
    }


    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // Success is judged only by a non-empty data.url in the reply; anything else falls to the
        // failure branch.
        String url = getJsonResponseFileUrl(response);
        if (!TextUtils.isEmpty(url)) {
            LogUtil.i(this, "文件上传成功!!!");

            // Persisting the url lets getNextUploadFile skip this file when the upload is resumed
            // later.
            if (curUploadFile != null) {
                curUploadFile.setUploadUrl(url);
                panoramicFileDao.insertOrReplace(curUploadFile);
            }

            Long projectId = project.getProjectId();
            boolean FileUploadCompleted = false;
            // Without a server id the finished upload is the map, so its url is stored on the
            // project, which is then created.
            if (projectId == null) {
                LogUtil.i(this, "导览图上传成功,导览图地址: %s", url);
                project.getMap().setUploadUrl(url);
                ProjectManager.get().addOrReplaceSync(project, true);

                startCreateProject();
            } else {
                ProjectManager.get().addOrReplaceSync(project, true);
                LogUtil.i(this, "查看当前标记点下的文件是否全部上传完成");
                //说明是File上传
                ArrayList<PanoramicFile> panoramicFiles = curUploadPanoramic.getPanoramicFiles();
                if (panoramicFiles == null || panoramicFiles.isEmpty()) {
                    FileUploadCompleted = true;
                } else {
                    FileUploadCompleted = true;
                    for (PanoramicFile panoramicFile : panoramicFiles) {
                        String uploadUrl = panoramicFile.getUploadUrl();
                        if (TextUtils.isEmpty(uploadUrl)) {
                            FileUploadCompleted = false;
                            break;
                        }
                    }
                }

                if (FileUploadCompleted) {
                    LogUtil.i(this, "当前标记点文件已全部上传完成,下一步添加至场景文件中");
                    LogUtil.i(this, "获取到的项目Id -->" + project.getProjectId());
                    // The scene-add step receives the server id, the local id and the finished
                    // marker, and its result comes back through onSceneAddFinish.
                    RunnableAddScene addScene = new RunnableAddScene(project.getProjectId(), getId(), curUploadPanoramic);
                    addScene.setOnAddSceneCallback(this);
                    runnableCur = addScene;
                    runnableCur.setRunnableUploadStateChange(this);
                    uploadThreadPool.execute(runnableCur);
                } else {
                    LogUtil.i(this, "当前标记点文件未全部下载完成,继续上传下一个文件");
                    uploadFile();
                }
            }
        } else {
            // An empty url reports -2 if paused, otherwise -1; no retry is made here.
            LogUtil.i(this, "文件上传返回地址为NUll , 文件上传出错 !!!");

            if (project != null && paused) {
                ProjectManager.get().stateChangeSync(project.getId(), -2);
            } else {
                ProjectManager.get().stateChangeSync(project.getId(), -1);
            }
        }
    }

    /**
     * ====================================================================================
     * 此处是创建项目前的导览图上传开始的逻辑
     */
    private void startUploadMap() {
        // The map gets the server project id, which is null before creation. This object handles
        // the map's progress and completion like any other file.
        LogUtil.i(this, " 先上传导览图");
        PanoramicFile map = project.getMap();
        map.setProjectId(project.getProjectId());
        Uploader uploader = new Uploader(getId(), map, mSignAbleDao, mUploadManager, mConfiguration);
        uploader.setUploadThreadPool(uploadThreadPool);
        uploader.setCallback(this, this);
        uploader.setRunnableUploadStateChange(this);

        runnableCur = uploader;
        uploadThreadPool.execute(runnableCur);
    }


    /**
     * ====================================================================================
     * ====================================================================================
     * ====================================================================================
     * 创建项目
     */
    private void startCreateProject() {

        // The create step gets the whole project and reports through onCreateProjectFinish.
        LogUtil.i(this, "开始创建项目:");

        LogUtil.i(this, "创建项目数据库Id: id--> " + project.getId());

        RunnableCreateProject runnableCreateProject = new RunnableCreateProject(project);
        runnableCreateProject.setOnCreateProjectFinishCallback(this);

        runnableCur = runnableCreateProject;
        runnableCur.setRunnableUploadStateChange(this);
        uploadThreadPool.execute(runnableCur);
    }


    /**
     * ================================================================================
     * 根据 projectId 从数据库加载项目
     */
    private void loadProject() {
        // Loads only once; projectId here is still the local database id from the constructor.
        if (project == null) {
            DBPanoramicProject dbPanoramicProject = ProjectManager.get().loadById(projectId);
            if (dbPanoramicProject != null) { //通过 projectId 先判断数据库中是否存在此项目
                String json = dbPanoramicProject.getJsonValue();
                if (!TextUtils.isEmpty(json)) {
                    F4PlusPanoramicProject upload = GsonUtil.createFromJsonString(json, F4PlusPanoramicProject.class);
                    project = upload;
                    if (upload != null) {
                        this.project.setId(project.getId());
                        this.project.setSoFarFileSize(project.getSoFarFileSize());
                        this.project.setState(project.getState());
                        this.project.setTotalFileSize(project.getTotalFileSize());
                        // Fills in the current user's code when the stored JSON has none.
                        if (TextUtils.isEmpty(this.project.getUserCode())) {
                            this.project.setUserCode(NetIdentity.getUserCode());
                        }
                        // Writing the map and files now gives each one a database id, which
                        // getNextUploadFile later loads by.
                        insertUploadFileToDB();
                    }
                }
            }
        }
    }


    /**
     * 场景 --> 标记点 --> 标记点文件 . 一层层向下取下一个需要上传的文件
     */
    private PanoramicFile getNextUploadFile() {
        // Walks markers in order and each marker's files in order, advancing the index pair and
        // returning null when no marker is left. Example: with marker A of two files and marker B
        // of one, successive calls return A0, A1 and B0, then null.
        LogUtil.i(this, "开始查找下一个上传文件 indexPanoramic : %d , indexUploadFileIndex : %d !!!", indexPanoramic, indexUploadFileIndex);
        PanoramicFile fileNext = null;

        // The first pick uses the current indices without checking the list sizes.
        if (curUploadPanoramic == null) {//还没有上传过就取第一个数据
            LogUtil.i(this, "//还没有上传过就取第一个数据");
            curUploadPanoramic = project.getPanoramicArrayList().get(indexPanoramic);
            fileNext = curUploadPanoramic.getPanoramicFiles().get(indexUploadFileIndex);
            indexUploadFileIndex++;
        } else {
            LogUtil.i(this, "//已上传过文件,先看当前标记点下的所有文件是否上传完后才成");
            if (indexUploadFileIndex < curUploadPanoramic.getPanoramicFiles().size()) {
                LogUtil.i(this, "//当前标记点下的文件还没有上传完成");
                fileNext = curUploadPanoramic.getPanoramicFiles().get(indexUploadFileIndex);
                indexUploadFileIndex++;
            } else {
                LogUtil.i(this, "//当前标记点下的文件已上传完成, 场景切换到下一个");
                //说明当前标记点下的文件全部上传完成, 场景切换到下一个
                indexPanoramic++;
                indexUploadFileIndex = 0;

                if (indexPanoramic < project.getPanoramicArrayList().size()) {
                    LogUtil.i(this, "//上传下一个场景第一个文件");
                    curUploadPanoramic = project.getPanoramicArrayList().get(indexPanoramic);
                    if (indexUploadFileIndex >= 0 && indexUploadFileIndex < curUploadPanoramic.getPanoramicFiles().size()) {
                        fileNext = curUploadPanoramic.getPanoramicFiles().get(indexUploadFileIndex);
                        indexUploadFileIndex++;
                    } else {
                        LogUtil.i(this, "下一个场景文件为空 !!!");
                    }
                } else {
                    LogUtil.i(this, "所有标记点文件已全部上传完成 !!!");
                }
            }
        }

        // The database copy decides whether the file is still pending. A file that already has a
        // url, or has no row, is skipped by recursing, one call deeper for each skipped file.
        if (fileNext != null) {
            LogUtil.i(this, "查看正在要上传的文件是否已上传完成");
            PanoramicFile file = panoramicFileDao.load(fileNext.getId());
            if (file != null) {
                file.setProjectId(project.getId());
                if (TextUtils.isEmpty(file.getUploadUrl())) {
                    LogUtil.i(this, "文件上传地址为NULL,开始上传此文件 !!!");
                } else {
                    fileNext = getNextUploadFile();
                }
            } else {
                LogUtil.e(this, "未在数据库中查询到要下载的文件 !!!");
                fileNext = getNextUploadFile();
            }
        }

        return fileNext;
    }

    /**
     * Each call starts one child step: an Uploader when a file is left, otherwise the finish step.
     */
    private void uploadFile() {
        // A pause that came while a reply was awaited, or between two steps, stops the upload here.
        if (paused) {
            ProjectManager.get().stateChangeSync(project.getId(), -2);
            return;
        }
        LogUtil.i(this, "开始获取下一个要上传的文件 ...");
        // Reports state 3 before picking the next file.
        ProjectManager.get().stateChangeSync(project.getId(), 3);
        PanoramicFile fileNext = getNextUploadFile();
        curUploadFile = fileNext;
        if (curUploadFile != null) {
            LogUtil.i(this, "开始上传下一个文件 !!!");
            // Tags the file with the server project id before it is handed to the Uploader.
            curUploadFile.setProjectId(project.getProjectId());

            // This object is both progress and completion handler, so progress() and complete()
            // run for each file.
            Uploader uploader = new Uploader(getId(), curUploadFile, mSignAbleDao, mUploadManager, mConfiguration);
            uploader.setUploadThreadPool(uploadThreadPool);
            uploader.setCallback(this, this);

            runnableCur = uploader;
            runnableCur.setRunnableUploadStateChange(this);
            uploadThreadPool.execute(runnableCur);
        } else {
            LogUtil.i(this, "文件已全部上传完成 ,projectId = %s , projectDBId = %s!!!", project.getProjectId(), getId());
            // The finish step gets the server id and the local id and reports through
            // onUploadProjectFinish.
            RunnableUploadFinish finish = new RunnableUploadFinish(project.getProjectId(), getId());
            finish.setOnUploadProjectCallback(this);
            runnableCur = finish;
            runnableCur.setRunnableUploadStateChange(this);
            uploadThreadPool.execute(runnableCur);
        }
    }


    /**
     * ================================================================================================================
     * 把项目下的导览图和各个文件事先写入数据库
     */
    private void insertUploadFileToDB() {

        // insertOrReplace returns a row id, and the row read back by it supplies the database id
        // that is copied onto the in-memory object.
        if (project != null) {
            PanoramicFile map = project.getMap();
            if (map != null) {
                long rowId = panoramicFileDao.insertOrReplace(map);
                PanoramicFile dbMap = panoramicFileDao.loadByRowId(rowId);
                map.setId(dbMap.getId());
            }
            ArrayList<Panoramic> panoramicArrayList = project.getPanoramicArrayList();
            if (panoramicArrayList != null && !panoramicArrayList.isEmpty()) {

                for (Panoramic panoramic : panoramicArrayList) {

                    ArrayList<PanoramicFile> panoramicFiles = panoramic.getPanoramicFiles();
                    if (panoramicFiles != null && !panoramicFiles.isEmpty()) {
                        for (PanoramicFile file : panoramicFiles) {
                            // On a project not yet created this stores a null server id.
                            file.setProjectId(project.getProjectId());

                            long rowId = panoramicFileDao.insertOrReplace(file);
                            PanoramicFile dbFile = panoramicFileDao.loadByRowId(rowId);
                            file.setId(dbFile.getId());
                        }
                    }
                }

            }
        }
    }


}
