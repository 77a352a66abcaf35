/*
 * Feeds a RecyclerView with one row per FileListManager.FileClassGroup, each row showing a time
 * label and four file slots A to D. Binding writes each slot's file name and picks a photo, video
 * or empty icon from the slot's URL. Click listeners attached once per holder look up the group by
 * adapter position at tap time and pass the slot's URL, size and time to playSource. playSource
 * builds a PlaySourceInfo with player XML from PANOPLAYER_TEMPLATE and starts
 * ActivityCameraPlayer. The item list is shared by reference with the caller, so changes to it
 * reach the adapter only through the usual notify calls.
 */
package com.lanlevan.f4plus.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.FileListManager;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.player.ActivityCameraPlayer;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumRecyclerHolder> {
    /**
     * Intent extra keys under which playSource stores the file size and time; whatever reads the
     * extras must use these same strings.
     */
    public static String KEY_SIZE = "key_size";
    public static String KEY_TIME = "key_time";

    /**
     * Has two %s slots, filled in order with the image type ("sphere" or "video") and the file
     * path; the path is inserted verbatim between single quotes.
     */
    public static final String PANOPLAYER_TEMPLATE = "<DetuVr><settings init='pano1' initmode='default' enablevr='false' title='' /><scenes><scene name='pano1' title='' thumburl=''><preview url=''/><image type='%s' url='%s' device='0' gamma='1.0' rz='0' isreplay_f4='true'/><view viewmode='FLAT' /></scene></scenes></DetuVr>";
    /**
     * Context used to start the player activity from playSource.
     */
    private Context mContext;

    /**
     * Backing rows; may be null, which getItemCount reports as zero rows.
     */
    private ArrayList<FileListManager.FileClassGroup> items;


    /**
     * Multi-line player XML with the same two %s slots (type, then URL) as PANOPLAYER_TEMPLATE but
     * device -1 and point selection enabled.
     */
    private static final String PLAYER_CONFIG = "<DetuVr>\n" +
            "   <settings init='pano1' initmode='default' enablevr='false' title=''/>\n" +
            "   <scenes>\n" +
            "       <scene name='pano1' title='' thumburl=''>\n" +
            "           <preview url='' />\n" +
            "           <image type='%s' url='%s' device='-1' isreplay_f4 = 'true'/>\n" +
            "           <view viewmode='flat'  isptselect ='true' />\n" +
            "       </scene>\n" +
            "   </scenes>\n" +
            "</DetuVr>";

    /**
     * Image loader options built once in the constructor, so every decoded bitmap gets the same
     * placeholder and rotation handling.
     */
    DisplayImageOptions defaultOptions;

    public AlbumRecyclerAdapter(Context context, ArrayList<FileListManager.FileClassGroup> items) {
        this.mContext = context;
        this.items = items;
        // The album icon stands in for an empty URI, while loading and on failure; no scaling is
        // applied, and results are cached in memory and on disk after the 270 degree pre-rotation.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.album)
                .showImageOnLoading(R.mipmap.album)
                .showImageOnFail(R.mipmap.album)
                .imageScaleType(ImageScaleType.NONE)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        /*
                        *   做Bitmap 的预处理
                        * */
                        return rotateBitmap(bitmap, 270);
                    }
                })
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    /**
     * Returns a copy of bitmap rotated by degree around its origin, sized to the rotated bounds;
     * for example, a 400x300 input rotated 270 degrees comes back as 300x400. A null input returns
     * null.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix m = new Matrix();
        m.setRotate(degree);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
        // createBitmap can hand back the source instance itself when no transform is needed;
        // recycling it then would destroy the returned bitmap, so only a distinct source is
        // recycled.
        if (rotatedBitmap.equals(bitmap)) {
            return rotatedBitmap;
        }
        bitmap.recycle();
        return rotatedBitmap;
    }


    @Override
    public AlbumRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_album_item, parent, false);
        AlbumRecyclerHolder holder = new AlbumRecyclerHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlbumRecyclerHolder holder, int position) {
        // Out-of-range positions return without touching the views, so a recycled holder keeps
        // whatever it showed before.
        if (this.items == null || position >= this.items.size()) {
            return;
        }


        Timber.i("onBindViewHolder :" + position + "," + this.items.get(position).getTime());
        holder.tvTime.setText(this.items.get(position).getTime());
        // A missing slot shows the literal text "null" instead of a file name.
        holder.tvFileNameA.setText(this.items.get(position).getFileClassA() != null ? this.items.get(position).getFileClassA().fileName : "null");
        holder.tvFileNameB.setText(this.items.get(position).getFileClassB() != null ? this.items.get(position).getFileClassB().fileName : "null");
        holder.tvFileNameC.setText(this.items.get(position).getFileClassC() != null ? this.items.get(position).getFileClassC().fileName : "null");
        holder.tvFileNameD.setText(this.items.get(position).getFileClassD() != null ? this.items.get(position).getFileClassD().fileName : "null");

        /*
        *   A Composition
        * */
        if (this.items.get(position).getFileClassA() != null) {
            String url = this.items.get(position).getFileClassA().fileUrl;
            // The suffix test is case-sensitive: "clip.JPG" gets the photo icon, while "clip.jpg"
            // or "clip.MP4" gets the video icon.
            if (url.endsWith(".JPG")) {
                holder.ivFileA.setImageResource(R.mipmap.photo_icon);
            } else {
                holder.ivFileA.setImageResource(R.mipmap.video_icon);
            }
        } else {
            // The close icon marks a slot that has no file in this group.
            holder.ivFileA.setImageResource(R.mipmap.close);
        }

        /*
        *
        *   B Composition
        * */
        if (this.items.get(position).getFileClassB() != null) {
            String url = this.items.get(position).getFileClassB().fileUrl;
            if (url.endsWith(".JPG")) {
                holder.ivFileB.setImageResource(R.mipmap.photo_icon);
            } else {
                holder.ivFileB.setImageResource(R.mipmap.video_icon);
            }
        } else {
            holder.ivFileB.setImageResource(R.mipmap.close);
        }

        /*
        *   C Composition
        * */
        if (this.items.get(position).getFileClassC() != null) {
            String url = this.items.get(position).getFileClassC().fileUrl;
            if (url.endsWith(".JPG")) {
                holder.ivFileC.setImageResource(R.mipmap.photo_icon);
            } else {
                holder.ivFileC.setImageResource(R.mipmap.video_icon);
            }
        } else {
            holder.ivFileC.setImageResource(R.mipmap.close);
        }

        /*
        *   D Composition
        * */
        if (this.items.get(position).getFileClassD() != null) {
            String url = this.items.get(position).getFileClassD().fileUrl;
            if (url.endsWith(".JPG")) {
                holder.ivFileD.setImageResource(R.mipmap.photo_icon);
            } else {
                holder.ivFileD.setImageResource(R.mipmap.video_icon);
            }
        } else {
            holder.ivFileD.setImageResource(R.mipmap.close);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items == null) return 0;
        return this.items.size();
    }


    /**
     * Caches the row's views once; its tap targets are the four RelativeLayouts, not the icons.
     */
    public class AlbumRecyclerHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private ImageView ivFileA;
        private ImageView ivFileB;
        private ImageView ivFileC;
        private ImageView ivFileD;
        private TextView tvFileNameA;
        private TextView tvFileNameB;
        private TextView tvFileNameC;
        private TextView tvFileNameD;

        private RelativeLayout rlA;
        private RelativeLayout rlB;
        private RelativeLayout rlC;
        private RelativeLayout rlD;

        public AlbumRecyclerHolder(View itemView) {
            super(itemView);

            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivFileA = (ImageView) itemView.findViewById(R.id.iv_a);
            ivFileB = (ImageView) itemView.findViewById(R.id.iv_b);
            ivFileC = (ImageView) itemView.findViewById(R.id.iv_c);
            ivFileD = (ImageView) itemView.findViewById(R.id.iv_d);

            rlA = (RelativeLayout) itemView.findViewById(R.id.rl_a);
            rlB = (RelativeLayout) itemView.findViewById(R.id.rl_b);
            rlC = (RelativeLayout) itemView.findViewById(R.id.rl_c);
            rlD = (RelativeLayout) itemView.findViewById(R.id.rl_d);

            tvFileNameA = (TextView) itemView.findViewById(R.id.tv_a_filename);
            tvFileNameB = (TextView) itemView.findViewById(R.id.tv_b_filename);
            tvFileNameC = (TextView) itemView.findViewById(R.id.tv_c_filename);
            tvFileNameD = (TextView) itemView.findViewById(R.id.tv_d_filename);


            // The position is read at tap time through getAdapterPosition, so the listener follows
            // whatever group the holder is currently bound to; tapping an empty slot does nothing.
            rlA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassA() != null) {
                        playSource(items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassA().fileUrl, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassA().size, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassA().time);
                        Timber.i("播放A :" + items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassA().fileUrl);
                    }

                }
            });

            rlB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassB() != null) {
                        playSource(items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassB().fileUrl, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassB().size, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassB().time);
                        Timber.i("播放B :" + items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassB().fileUrl);
                    }
                }
            });

            rlC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassC() != null) {
                        playSource(items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassC().fileUrl, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassC().size, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassC().time);
                        Timber.i("播放C :" + items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassC().fileUrl);
                    }
                }
            });

            rlD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassD() != null) {
                        playSource(items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassD().fileUrl, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassD().size, items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassD().time);
                        Timber.i("播放D :" + items.get(AlbumRecyclerHolder.this.getAdapterPosition()).getFileClassD().fileUrl);
                    }
                }
            });
        }
    }

    /**
     * Packs filepath into a PlaySourceInfo as address, playback URL and file path, then adds
     * player XML and a picmode. The image-or-video choice here comes from MediaUtils.isImageByName
     * rather than the ".JPG" test used when binding.
     */
    private void playSource(String filepath, String size, long time) {
        Intent intent = new Intent(mContext, ActivityCameraPlayer.class);

        PlaySourceInfo playSourceInfo = new PlaySourceInfo();
        playSourceInfo.setSource(PlayerData.DataSource.Camera);
        playSourceInfo.setAddress(filepath);
        playSourceInfo.setPlaybackUrl(filepath);
        playSourceInfo.setFilePath(filepath);
        // Title is the text after the last slash: "/DCIM/a.JPG" gives "a.JPG"; with no slash,
        // lastIndexOf returns -1, so the whole path is kept.
        playSourceInfo.setTitle(filepath.substring(filepath.lastIndexOf("/") + 1));
        // 需要拼写Player参数
        if (MediaUtils.isImageByName(filepath)) {
            playSourceInfo.setPicmode(3);
            Timber.i("播放图片:" + getPlayPhotoXmlConfigContent(filepath));
            playSourceInfo.setXmlContent(getPlayPhotoXmlConfigContent(filepath));
        } else {
            playSourceInfo.setPicmode(6);
            Timber.i("播放视频:" + getPlayVideoXmlConfigContent(filepath));
            playSourceInfo.setXmlContent(getPlayVideoXmlConfigContent(filepath));
        }


        intent.putExtra("extra_data", playSourceInfo);
        intent.putExtra(KEY_SIZE, size);
        intent.putExtra(KEY_TIME, time);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and
        // mContext may be such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mContext.startActivity(intent);
    }

    /**
     * Example: "/DCIM/a.JPG" yields the template with type='sphere' url='/DCIM/a.JPG'.
     */
    public String getPlayPhotoXmlConfigContent(String filPath) {
        String type;
        type = "sphere";
        // 内容带上重播标签isreplay_f4='true'
        return String.format(PANOPLAYER_TEMPLATE, type, filPath);
    }

    /**
     * Same as the photo variant but with type='video'.
     */
    public String getPlayVideoXmlConfigContent(String filPath) {
        String type;
        type = "video";
        // 内容带上重播标签isreplay_f4='true'
        return String.format(PANOPLAYER_TEMPLATE, type, filPath);
    }

}
