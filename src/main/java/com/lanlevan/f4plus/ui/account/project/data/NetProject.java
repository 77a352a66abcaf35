/*
 * Builds the cloud project requests, a project list fetch and a project delete, and defines the
 * types their results use. Both requests go through NetBase.execute as GET with the same choice of
 * debug or release base path, and they differ only in action name and parameters. State maps the
 * integers 0 to 2 to named constants. Project holds the fields of one cloud project and can be
 * passed between Android components as a Parcelable.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.Method;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.PathInitialization;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

public class NetProject extends NetBase {


  /**
   * Sends the get_projects action with lastId under the lastid column, plus the fixed value 20
   * under the netParam column, and returns the call that execute builds. Results go to the given
   * listener as Project data.
   */
  public static RequestCall requestProjectList(Long lastId, JsonToDataListener<Project> projectJsonToDataListener) {
    NetParam netParam = new NetParam().action("get_projects");
    netParam.column("netParam", 20);
    netParam.column("lastid", lastId);
    // The anonymous PathInitialization supplies a test and a live base URL, each wrapped by
    // NetConstants.cloud; the same pair is repeated in requestDelProject.
    return execute(Method.GET, true, netParam, projectJsonToDataListener, new PathInitialization() {

      @Override
      public String getDebugPath() {
        return NetConstants.cloud("https://api.test.panovendor.example/api/mobile2");
      }

      @Override
      public String getReleasePath() {
        return NetConstants.cloud("https://api.panovendor.example/api/mobile2");
      }

    });

  }

  /**
   * Sends the delete_project action for the given id, with the same method and base paths as the
   * list request; the listener receives a plain NetBase result.
   */
  public static RequestCall requestDelProject(Long id, JsonToDataListener<NetBase> projectJsonToDataListener) {
    NetParam netParam = new NetParam().action("delete_project");
    netParam.column("id", id);
    return execute(Method.GET, true, netParam, projectJsonToDataListener, new PathInitialization() {

      @Override
      public String getDebugPath() {
        return NetConstants.cloud("https://api.test.panovendor.example/api/mobile2");
      }

      @Override
      public String getReleasePath() {
        return NetConstants.cloud("https://api.panovendor.example/api/mobile2");
      }

    });
  }


  public static enum State {

    STITCH(0),
    CONNECTION(1),
    COMPLETE(2);

    int state;

    State(int state) {
      this.state = state;
    }

    /**
     * Maps 0, 1 and 2 to their constants; any other value, such as 7 or -1, falls back to STITCH
     * instead of failing.
     */
    public static State value(int state) {
      switch (state) {
        case 0:
          return STITCH;
        case 1:
          return CONNECTION;
        case 2:
          return COMPLETE;
        default:
          return STITCH;
      }
    }
  }


  public static class Project implements Parcelable {
    private Long id;
    private String name;
    private String thumb;
    private int height;
    private int width;
    private float tour_scale;
    private int status;
    private int vtourid;
    private String createtime;
    private String url;
    private String preview_url;
    private String desc;
    private int scenecount;
    private int iscanview;

    public Long getId() {
      return id;
    }

    public void setId(Long id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getThumb() {
      return thumb;
    }

    public void setThumb(String thumb) {
      this.thumb = thumb;
    }

    public int getHeight() {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }

    public float getTour_scale() {
      return tour_scale;
    }

    public void setTour_scale(float tour_scale) {
      this.tour_scale = tour_scale;
    }

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public int getVtourid() {
      return vtourid;
    }

    public void setVtourid(int vtourid) {
      this.vtourid = vtourid;
    }

    public String getCreatetime() {
      return createtime;
    }

    public void setCreatetime(String createtime) {
      this.createtime = createtime;
    }

    public String getUrl() {
      return url;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getDesc() {
      return desc;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public int getScenecount() {
      return scenecount;
    }

    public void setScenecount(int scenecount) {
      this.scenecount = scenecount;
    }

    /**
     * A project counts as open only when iscanview is exactly 1; 0 or any other value is treated
     * as closed.
     */
    public boolean isOpen() {
      return iscanview == 1;
    }

    public String getPreview_url() {
      return preview_url;
    }

    public void setPreview_url(String preview_url) {
      this.preview_url = preview_url;
    }


    public Project() {

    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The field order here is the wire format, and the Parcel constructor must read fields in
     * exactly the same order. Note that iscanview is written right after vtourid, not in
     * declaration order. writeValue is used for id so that a null Long is preserved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeValue(this.id);
      dest.writeString(this.name);
      dest.writeString(this.thumb);
      dest.writeInt(this.height);
      dest.writeInt(this.width);
      dest.writeFloat(this.tour_scale);
      dest.writeInt(this.status);
      dest.writeInt(this.vtourid);
      dest.writeInt(this.iscanview);
      dest.writeString(this.createtime);
      dest.writeString(this.url);
      dest.writeString(this.preview_url);
      dest.writeString(this.desc);
      dest.writeInt(this.scenecount);
    }

    /**
     * Mirrors writeToParcel field for field; reading in a different order would put values into
     * the wrong fields without any error.
     */
    protected Project(Parcel in) {
      this.id = (Long) in.readValue(Long.class.getClassLoader());
      this.name = in.readString();
      this.thumb = in.readString();
      this.height = in.readInt();
      this.width = in.readInt();
      this.tour_scale = in.readFloat();
      this.status = in.readInt();
      this.vtourid = in.readInt();
      this.iscanview = in.readInt();
      this.createtime = in.readString();
      this.url = in.readString();
      this.preview_url = in.readString();
      this.desc = in.readString();
      this.scenecount = in.readInt();
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
      @Override
      public Project createFromParcel(Parcel source) {
        return new Project(source);
      }

      @Override
      public Project[] newArray(int size) {
        return new Project[size];
      }
    };
  }


}
