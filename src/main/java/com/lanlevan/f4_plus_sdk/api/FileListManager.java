/*
 * Collects media file listings from four lens hosts over HTTP by scraping their directory index
 * pages with jsoup, then pairs the files across lenses. The public getFileList resets the shared
 * per-lens lists and starts a chain of worker threads, one per host in LENS_HOSTS order 0 to 3.
 * Each thread walks the host's /SD/DETU/ subdirectories, turns every listed file into a FileClass,
 * and files it into list A to D by the "_A" to "_D" marker in its URL. After the last host, the
 * lists are sorted newest first and merged into FileClassGroup entries that hold a file from all
 * four lenses, and the listener receives everything. The lists and the cancel flag live on the
 * singleton, so overlapping scans share them.
 */
package com.lanlevan.f4_plus_sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.lanlevan.f4_plus_sdk.type.Constant;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FileListManager {
    /**
     * Per-lens results, filled by the worker threads and sorted in place before being handed to
     * onSuccess; a new list replaces each one on every public getFileList call.
     */
    private ArrayList<FileClass> fileListA;
    private ArrayList<FileClass> fileListB;
    private ArrayList<FileClass> fileListC;
    private ArrayList<FileClass> fileListD;
    /**
     * Groups that have a file from every lens, newest first; built only after the last host has
     * been scanned.
     */
    private ArrayList<FileClassGroup> allFileList;
    private static FileListManager mFileListManager;

    private final String TAG = FileListManager.class.getSimpleName();
    /**
     * Checked before each file row; once true, the current host's scan stops, but the finally
     * block still moves on to the next host and the final merge.
     */
    private boolean isCancel = false;

    /**
     * Lazily creates the one shared instance on first call and returns it afterwards.
     */
    public static FileListManager getInstance() {
        if (mFileListManager == null) {
            mFileListManager = new FileListManager();
        }
        return mFileListManager;
    }

    /**
     * Receives the outcome of a scan across all four hosts.
     */
    public interface FileListListener {
        /**
         * Gets the four per-lens lists sorted newest first, plus only those groups in which all
         * four lenses have a file.
         */
        public void onSuccess(ArrayList<FileClass> fileListA, ArrayList<FileClass> fileListB, ArrayList<FileClass> fileListC, ArrayList<FileClass> fileListD,
                              ArrayList<FileClassGroup> allFileList);

        /**
         * Gets the exception text; it can fire once per failing host, and the chain carries on
         * afterwards, so onSuccess may still follow.
         */
        public void onFailure(String error);
    }

    /**
     * Clears the lists here rather than in the private overload, because that overload runs once
     * per host and every host must add to the same lists.
     */
    public void getFileList(FileListListener listener) {
        isCancel = false;
        allFileList = new ArrayList<>();
        fileListA = new ArrayList<>();
        fileListB = new ArrayList<>();
        fileListC = new ArrayList<>();
        fileListD = new ArrayList<>();
        getFileList("http://" + Constant.LENS_HOSTS[0] + "/SD/DETU/", listener);
    }

    /**
     * Setting true ends scanning early; the next getFileList call resets it to false.
     */
    public void setCancel(boolean cancel) {
        this.isCancel = cancel;
    }

    /**
     * Scans one host on a new thread, then starts the next host's scan from its finally block, so
     * the hosts are read strictly one after another.
     */
    private void getFileList(final String url, final FileListListener listListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // Any failure from here on (connection, a missing size span, an unexpected
                    // file name) jumps to the catch, which drops the rest of this host's files but
                    // keeps those already added.
                    Document doc = Jsoup.connect(url).get();
                    //select from table
                    Elements elements = doc.select("table").select("tbody").select("tr");

                    // First pass: every table row's link is taken as a subdirectory, and its first
                    // six characters must be digits, since they become the leading part of each
                    // file's time.
                    ArrayList<DirUrlClass> strL = new ArrayList<>();
                    //Loop
                    for (Element e : elements) {
                        //select from a tag
                        String childDirName = e.select("a").attr("href");
                        Timber.i("childDirName :" + childDirName);
                        strL.add(new DirUrlClass(childDirName, url + childDirName));
                    }

                    for (DirUrlClass str : strL) {

                        Document doc2 = Jsoup.connect(str.getUrl()).get();

                        Elements elements2 = doc2.select("table").select("tbody").select("tr");

                        //Loop
                        for (Element e : elements2) {
                            // Returning inside the try still runs the finally block below.
                            if(isCancel) return;
                            //select from a tag
                            String fileName = e.select("a").attr("href");
                            String fileUrl = str.getUrl() + fileName;
                            String fileSize = "";
                            // Size text is the number span followed by the unit span; get(0)
                            // throws when a row lacks either one.
                            fileSize = e.select("span.size").get(0).text() + e.select("span.unit").get(0).text();

                            char[] array = fileName.toCharArray();

                            // Counts underscores, because a .JPG with exactly three underscores
                            // has an extra segment that shifts where the time and id are read.
                            int i = 0;
                            for (int j = 0; j < array.length; j++) {
                                if (array[j] == '_') {
                                    i++;
                                }
                            }

                            // 时间 = 文件夹名前6位 + 文件名中的时分秒
                            long time;
                            // Time is the directory's first six characters followed by six from
                            // the second segment (third for a three-underscore JPG); for example,
                            // directory "111111/" and file "F4Plus7_222222_A.MP4" give
                            // 111111222222.
                            if (!fileName.endsWith(".JPG") || (fileName.endsWith(".JPG") && i != 3)) {
                                time = Long.parseLong(str.getDir().substring(0, 6) + fileName.split("_")[1].substring(0, 6));
                            } else {
                                time = Long.parseLong(str.getDir().substring(0, 6) + fileName.split("_")[2].substring(0, 6));
                            }
                            Timber.i("fileUrl :" + fileUrl + ",  size :" + fileSize + ",time:" + time);

                            long id;
                            // For "F4Plus7_222222_A.MP4" the id is 7. A three-underscore JPG joins
                            // its first two segments first, so "F4Plus7_3_222222_A.JPG" gives 73.
                            // Other names use the first six characters of the first segment.
                            if(fileName.split("_")[0].contains("F4Plus")){
                                if(fileName.endsWith(".JPG") && i == 3){
                                    id = Long.parseLong((fileName.split("_")[0]+fileName.split("_")[1]).replace("F4Plus",""));
                                }else {
                                    id = Long.parseLong(fileName.split("_")[0].replace("F4Plus",""));
                                }
                            }else {
                                id = Long.parseLong(fileName.split("_")[0].substring(0, 6));
                            }

                            // Only .MP4 files whose third segment starts with "0" get a videoId;
                            // the && keeps isSegmentation from running on other names.
                            if (isVideo(fileName) && isSegmentation(fileName)) {
                                String s = fileName.split("_")[2];
                                if (s.startsWith("0")) {
                                    s.substring(1, 2);
                                }
                                // parseInt accepts the leading zero, so "03" becomes 3.
                                int videoId = Integer.parseInt(s);
                                // The lens comes from the first of "_A", "_B", "_C", "_D" found
                                // anywhere in the URL; a file matching none goes into no list.
                                if (fileUrl.contains("_A")) {
                                    fileListA.add(new FileClass(fileUrl, fileName, fileSize, time, id, videoId));
                                } else if (fileUrl.contains("_B")) {
                                    fileListB.add(new FileClass(fileUrl, fileName, fileSize, time, id, videoId));
                                } else if (fileUrl.contains("_C")) {
                                    fileListC.add(new FileClass(fileUrl, fileName, fileSize, time, id, videoId));
                                } else if (fileUrl.contains("_D")) {
                                    fileListD.add(new FileClass(fileUrl, fileName, fileSize, time, id, videoId));
                                }
                            } else {
                                if (fileUrl.contains("_A")) {
                                    fileListA.add(new FileClass(fileUrl, fileName, fileSize, time, id));
                                } else if (fileUrl.contains("_B")) {
                                    fileListB.add(new FileClass(fileUrl, fileName, fileSize, time, id));
                                } else if (fileUrl.contains("_C")) {
                                    fileListC.add(new FileClass(fileUrl, fileName, fileSize, time, id));
                                } else if (fileUrl.contains("_D")) {
                                    fileListD.add(new FileClass(fileUrl, fileName, fileSize, time, id));
                                }
                            }

                        }
                    }

                } catch (final Exception ex) {
                    Timber.i("Exception:" + ex.toString());
                    // Failure is posted to the main looper, while the finally block below still
                    // runs on this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listListener.onFailure(ex.toString());
                        }
                    });

                } finally {
                    Timber.i("============================");
                    // Hosts are chained by which host the URL contains; a URL containing none of
                    // hosts 0 to 2 counts as the last host and triggers the merge.
                    if (url.contains(Constant.LENS_HOSTS[0])) {
                        getFileList("http://" + Constant.LENS_HOSTS[1] + "/SD/DETU/", listListener);
                    } else if (url.contains(Constant.LENS_HOSTS[1])) {
                        getFileList("http://" + Constant.LENS_HOSTS[2] + "/SD/DETU/", listListener);
                    } else if (url.contains(Constant.LENS_HOSTS[2])) {
                        getFileList("http://" + Constant.LENS_HOSTS[3] + "/SD/DETU/", listListener);
                    } else {
                        //对list进行排序
                        Collections.sort(fileListA, new MyComparator());
                        Collections.sort(fileListB, new MyComparator());
                        Collections.sort(fileListC, new MyComparator());
                        Collections.sort(fileListD, new MyComparator());

                        //按时间从新到旧将四个list里的数据合并分组
                        int sizeA = fileListA.size();
                        int sizeB = fileListB.size();
                        int sizeC = fileListC.size();
                        int sizeD = fileListD.size();
                        int aIndex = 0, bIndex = 0, cIndex = 0, dIndex = 0;
                        // Each round takes the head of every list, and at least the list owning
                        // the newest head advances, so the loop ends once all four lists are
                        // consumed.
                        while (aIndex < sizeA || bIndex < sizeB || cIndex < sizeC || dIndex < sizeD) {
                            FileClassGroup fileClassGroup = new FileClassGroup();
                            // An exhausted list leaves time 0, id 0 and videoId -1, so its time is
                            // skipped in the max below.
                            long a = 0, b = 0, c = 0, d = 0;
                            long aId = 0, bId = 0, cId = 0, dId = 0;
                            int aVideoId = -1, bVideoId = -1, cVideoId = -1, dVideoId = -1;

                            if (aIndex < sizeA) {
                                a = fileListA.get(aIndex).time;
                                aId = fileListA.get(aIndex).id;
                                aVideoId = fileListA.get(aIndex).videoId;
                            }
                            if (bIndex < sizeB) {
                                b = fileListB.get(bIndex).time;
                                bId = fileListB.get(bIndex).id;
                                bVideoId = fileListB.get(bIndex).videoId;
                            }
                            if (cIndex < sizeC) {
                                c = fileListC.get(cIndex).time;
                                cId = fileListC.get(cIndex).id;
                                cVideoId = fileListC.get(cIndex).videoId;
                            }
                            if (dIndex < sizeD) {
                                d = fileListD.get(dIndex).time;
                                dId = fileListD.get(dIndex).id;
                                dVideoId = fileListD.get(dIndex).videoId;
                            }
                            long time = 0, fileId = 0, videoId = -1;

                            if (a != 0) {
                                time = a;
                            }
                            if (b != 0) {
                                time = Math.max(time, b);
                            }
                            if (c != 0) {
                                time = Math.max(time, c);
                            }
                            if (d != 0) {
                                time = Math.max(time, d);
                            }
                            // The newest head decides the group's id and videoId; on equal times,
                            // A wins over B, B over C, and C over D.
                            if (time == a) {
                                fileId = aId;
                                videoId = aVideoId;
                            } else if (time == b) {
                                fileId = bId;
                                videoId = bVideoId;
                            } else if (time == c) {
                                fileId = cId;
                                videoId = cVideoId;
                            } else if (time == d) {
                                fileId = dId;
                                videoId = dVideoId;
                            }
                            // Every list whose head shares that id and videoId joins and advances.
                            // For example, with heads A, B and C at id 7 and D at id 5, the first
                            // three join, D is null, and D's head waits for a later round.
                            if (aId == fileId && videoId == aVideoId) {
                                fileClassGroup.setFileClassA(fileListA.get(aIndex));
                                aIndex++;
                            } else {
                                fileClassGroup.setFileClassA(null);
                            }
                            if (bId == fileId && videoId == bVideoId) {
                                fileClassGroup.setFileClassB(fileListB.get(bIndex));
                                bIndex++;
                            } else {
                                fileClassGroup.setFileClassB(null);
                            }
                            if (cId == fileId && videoId == cVideoId) {
                                fileClassGroup.setFileClassC(fileListC.get(cIndex));
                                cIndex++;
                            } else {
                                fileClassGroup.setFileClassC(null);
                            }
                            if (dId == fileId && videoId == dVideoId) {
                                fileClassGroup.setFileClassD(fileListD.get(dIndex));
                                dIndex++;
                            } else {
                                fileClassGroup.setFileClassD(null);
                            }
                            fileClassGroup.setTime(formatTime(time));
                            // Groups missing any lens are discarded, though their files were still
                            // consumed from the per-lens lists.
                            if (fileClassGroup.getFileClassA() != null && fileClassGroup.getFileClassB() != null
                                    && fileClassGroup.getFileClassC() != null && fileClassGroup.getFileClassD() != null) {
                                allFileList.add(fileClassGroup);
                            }
                        }

                        // Called directly on this worker thread, not posted to the main looper the
                        // way onFailure is.
                        listListener.onSuccess(fileListA, fileListB, fileListC, fileListD, allFileList);
                    }
                }
            }
        }).start();

    }

    /**
     * Pairs a subdirectory's href, whose leading digits feed the file time, with the full URL used
     * to fetch its listing.
     */
    private class DirUrlClass {
        private String dir;
        private String url;

        public DirUrlClass(String dir, String url) {
            this.dir = dir;
            this.url = url;
        }

        public String getDir() {
            return dir;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One listed file with its download URL, display size, 12-digit time and the id used to match
     * the same capture across lenses.
     */
    public class FileClass {

        public String fileUrl;
        public String fileName;
        public String size;
        /**
         * Stays -1 unless the file is a segmented .MP4, in which case it holds the segment number;
         * grouping matches on it along with id.
         */
        public int videoId = -1;
        public long time;
        public long id;

        FileClass(String fileUrl, String fileName, String size, long time, long id) {
            this.fileUrl = fileUrl;
            this.fileName = fileName;
            this.size = size;
            this.time = time;
            this.id = id;
        }

        FileClass(String fileUrl, String fileName, String size, long time, long id, int videoId) {
            this.fileUrl = fileUrl;
            this.fileName = fileName;
            this.size = size;
            this.time = time;
            this.id = id;
            this.videoId = videoId;
        }
    }

    /**
     * One capture seen across the four lenses, with a slot per lens that may be null and the time
     * already formatted for display.
     */
    public class FileClassGroup {
        private FileClass fileClassA;
        private FileClass fileClassB;
        private FileClass fileClassC;
        private FileClass fileClassD;
        private String time;

        public FileClassGroup() {
        }

        public FileClassGroup(FileClass fileClassA, FileClass fileClassB, FileClass fileClassC, FileClass fileClassD, String time) {
            this.fileClassA = fileClassA;
            this.fileClassB = fileClassB;
            this.fileClassC = fileClassC;
            this.fileClassD = fileClassD;
            this.time = time;
        }

        public FileClass getFileClassA() {
            return fileClassA;
        }

        public void setFileClassA(FileClass fileClassA) {
            this.fileClassA = fileClassA;
        }

        public FileClass getFileClassB() {
            return fileClassB;
        }

        public void setFileClassB(FileClass fileClassB) {
            this.fileClassB = fileClassB;
        }

        public FileClass getFileClassC() {
            return fileClassC;
        }

        public void setFileClassC(FileClass fileClassC) {
            this.fileClassC = fileClassC;
        }

        public FileClass getFileClassD() {
            return fileClassD;
        }

        public void setFileClassD(FileClass fileClassD) {
            this.fileClassD = fileClassD;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Passing k1 into k2's compareTo reverses the natural order, giving newest-first lists.
     */
    private class MyComparator implements Comparator<FileClass> {
        @Override
        public int compare(FileClass m1, FileClass m2) {
            Long k1 = m1.time;
            Long k2 = m2.time;
            return Long.valueOf(k2).compareTo(k1);
        }
    }

    /**
     * Needs a value of at least 12 digits; "YYMMDDhhmmss" becomes "20YY.MM.DD hh:mm:ss", and a
     * shorter value throws StringIndexOutOfBoundsException.
     */
    private String formatTime(long time) {
        String s = String.valueOf(time);
        String time2 = "20" + s.substring(0, 2) + "." + s.substring(2, 4) + "." + s.substring(4, 6) + " " + s.substring(6, 8) +
                ":" + s.substring(8, 10) + ":" + s.substring(10, 12);
        return time2;
    }

    /**
     * Case-sensitive, so only an upper-case ".MP4" suffix counts.
     */
    private boolean isVideo(String name) {
        if (name.endsWith(".MP4")) {
            return true;
        }
        return false;
    }

    // 文件名第三段以0开头的视为分段文件
    private boolean isSegmentation(String name) {
        // Needs at least two underscores in the name; fewer throws ArrayIndexOutOfBoundsException,
        // which the scan treats as a failure of the whole host.
        if (name.split("_")[2].startsWith("0")) {
            return true;
        }
        return false;
    }
}
