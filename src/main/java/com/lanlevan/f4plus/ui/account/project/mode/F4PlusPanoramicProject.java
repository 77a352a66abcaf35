/*
 * Models one panoramic project: a list of Panoramic scenes, an optional PanoramicFile map, and
 * bookkeeping such as state, progress and a commit flag. Several getters work out their result
 * from the scene list or the disk on every call instead of returning the stored field: the project
 * folder, the total file size, the thumbnail and the scene count. The object moves between
 * components through Parcel, copies itself with clone, and builds a JSONObject by asking each
 * Panoramic and the map for their own JSON.
 */
package com.lanlevan.f4plus.ui.account.project.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlevan.module.libs.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F4PlusPanoramicProject implements Parcelable, Cloneable {
    private Long id;
    private Long projectId;
    private String projectName;
    private String projectDesc;
    private String projectPath;
    private int totalFileSize;
    private int state;
    private long soFarFileSize;
    private String projectThumbUrl;
    private boolean open;
    private String userCode;
    private boolean isCommit = false;
    private PanoramicFile map;
    private ArrayList<Panoramic> panoramicArrayList;

    public F4PlusPanoramicProject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in one method but not the other shifts every later value. id and
     * projectId use readValue so that a null Long survives the round trip.
     */
    protected F4PlusPanoramicProject(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        projectId = (Long) in.readValue(Long.class.getClassLoader());
        projectName = in.readString();
        projectDesc = in.readString();
        projectPath = in.readString();
        totalFileSize = in.readInt();
        state = in.readInt();
        soFarFileSize = in.readLong();
        projectThumbUrl = in.readString();
        open = in.readByte() != 0;
        userCode = in.readString();
        isCommit = in.readByte() != 0;
        map = in.readParcelable(PanoramicFile.class.getClassLoader());
        panoramicArrayList = in.createTypedArrayList(Panoramic.CREATOR);
    }

    public PanoramicFile getMap() {
        return map;
    }

    public void setMap(PanoramicFile map) {
        this.map = map;
    }

    public ArrayList<Panoramic> getPanoramicArrayList() {
        return panoramicArrayList;
    }

    public void setPanoramicArrayList(ArrayList<Panoramic> panoramicArrayList) {
        this.panoramicArrayList = panoramicArrayList;
    }
    public boolean isEmpty(){
        return panoramicArrayList == null || panoramicArrayList.isEmpty();
    }
    /**
     * Returns true at the first scene whose photoEmpty is true, meaning it has fewer than four
     * files. A project with no scenes returns false.
     */
    public boolean  hasWaitingPhoto(){
        if(!isEmpty()){
            for(Panoramic panoramic : panoramicArrayList){
                if(panoramic.photoEmpty())return true;
            }
        }
        return false;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    /**
     * Ignores the value given to setProjectPath. It rebuilds the folder from the name and id on
     * each call and creates that folder on disk as a side effect.
     */
    public String getProjectPath() {
        return getProjectFolder();
    }

    private  String getProjectFolder(){
        // For name "Hall" and id 7 this gives the system root plus /project/Hall-7. A null name or
        // id is joined in as the text "null". The path is returned whether or not mkdirs succeeds.
        File file  =new File(FileUtil.getSysRootDir().getAbsolutePath(),"/project/"+getProjectName()+"-"+getId());
        if(!file.exists() || !file.isDirectory()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }


    /**
     * Recomputes the size from the files on disk before returning, so a value given to
     * setTotalFileSize is replaced on every read.
     */
    public int getTotalFileSize() {
        reloadFileSize();
        return totalFileSize;
    }

    /**
     * Counts only scenes that have at least four files. For scenes holding 4, 2 and 5 files the
     * result is 2.
     */
    public int getProjectSceneAmount(){
        int amount = 0;
        if(panoramicArrayList ==null || panoramicArrayList.isEmpty())return amount;
       for (Panoramic panoramic:panoramicArrayList){
           if(panoramic.photoEmpty() == false){
               amount ++;
           }
       }
        return amount;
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

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    /**
     * Overwrites the stored thumbnail with the first scene's thumbUrl, or with null when there are
     * no scenes. A value from setProjectThumbUrl therefore lasts only until the next call.
     */
    public String getProjectThumbUrl() {
        if(panoramicArrayList==null || panoramicArrayList.isEmpty()){
            projectThumbUrl=null;
        }else{
            projectThumbUrl = panoramicArrayList.get(0).getThumbUrl();
        }
        return projectThumbUrl;
    }

    public void setProjectThumbUrl(String projectThumbUrl) {
        this.projectThumbUrl = projectThumbUrl;
    }

    public String getProjectDesc() {
        return projectDesc;
    }

    public void setProjectDesc(String projectDesc) {
        this.projectDesc = projectDesc;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    @Override
    public boolean equals(Object obj) {
        // Two projects match by id only when both ids are non-null; otherwise equality falls back
        // to identity.
        if(obj!=null && (obj instanceof F4PlusPanoramicProject)){
            F4PlusPanoramicProject other= (F4PlusPanoramicProject) obj;
            if(other.getId()!=null && getId()!=null){
                return other.getId().equals(getId());
            }
        }
        return super.equals(obj);
    }


    /**
     * Sums the lengths of the files that exist on disk across all scenes. Scenes without files and
     * missing files add nothing, and a null or empty scene list sets the total to zero.
     */
    public void reloadFileSize(){
       int totalSize = 0;
        if (panoramicArrayList == null || panoramicArrayList.isEmpty()){
            totalFileSize = totalSize;
            return;
        }
        for(Panoramic panoramic:panoramicArrayList){
            ArrayList<PanoramicFile> files = panoramic.getPanoramicFiles();
            if(files==null || files.isEmpty())continue;
            for(PanoramicFile file:files){
                File fileInfo = new File(file.getFilePath());
                if(fileInfo.exists()){
                    // Adds in long and then casts to int, so once the running total passes
                    // Integer.MAX_VALUE (about 2 GiB) the stored value wraps around.
                    totalSize =  (int) (totalSize+fileInfo.length()) ;

                }

            }
        }
        this.totalFileSize = totalSize;
    }

    @Override
    public F4PlusPanoramicProject clone() {
        F4PlusPanoramicProject project = null;
        try {
            project = (F4PlusPanoramicProject) super.clone();
            ArrayList<Panoramic> p = project.getPanoramicArrayList();
            if(p!=null && !p.isEmpty()){
               ArrayList<Panoramic> clonedP =  new ArrayList<>();
               clonedP.addAll(p);
               project.setPanoramicArrayList(clonedP);
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return project;
    }

    /**
     * Writes the stored fields, not the derived ones. projectPath and projectThumbUrl carry
     * whatever was last set or computed, and totalFileSize is the last value from reloadFileSize
     * or the setter.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(projectId);
        dest.writeString(projectName);
        dest.writeString(projectDesc);
        dest.writeString(projectPath);
        dest.writeInt(totalFileSize);
        dest.writeInt(state);
        dest.writeLong(soFarFileSize);
        dest.writeString(projectThumbUrl);
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeString(userCode);
        dest.writeByte((byte) (isCommit ? 1 : 0));
        dest.writeParcelable(map, flags);
        dest.writeTypedList(panoramicArrayList);
    }


    public static final Creator<F4PlusPanoramicProject> CREATOR = new Creator<F4PlusPanoramicProject>() {
        @Override
        public F4PlusPanoramicProject createFromParcel(Parcel in) {
            return new F4PlusPanoramicProject(in);
        }

        @Override
        public F4PlusPanoramicProject[] newArray(int size) {
            return new F4PlusPanoramicProject[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the JSON from the stored fields. JSONObject.put with a null value drops the key, so
     * null ids and strings are left out. "map" appears only when a map is set, and
     * "panoramicArrayList" only when there are scenes. A JSONException is printed and the partly
     * filled object is returned.
     */
    public JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("projectId",projectId);
            jsonObject.put("projectName",projectName);
            jsonObject.put("projectDesc",projectDesc);
            jsonObject.put("projectPath",projectPath);
            jsonObject.put("totalFileSize",totalFileSize);
            jsonObject.put("state",state);
            jsonObject.put("soFarFileSize",soFarFileSize);
            jsonObject.put("projectThumbUrl",projectThumbUrl);
            jsonObject.put("open",open);
            jsonObject.put("userCode",userCode);
            jsonObject.put("isCommit",isCommit);
            if(map!=null){
                jsonObject.put("map",map.getJSONObject());
            }
            if(panoramicArrayList!=null && !panoramicArrayList.isEmpty()){
                JSONArray panoramicJsonArray = new JSONArray();
                for(Panoramic panoramic:panoramicArrayList){
                    panoramicJsonArray.put(panoramic.getJSONObject());
                }
                jsonObject.put("panoramicArrayList",panoramicJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
