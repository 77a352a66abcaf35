/*
 * Process-wide holder for a raw list of play data, created lazily with double-checked locking. The
 * getter and setter both copy the list, so callers never share the stored instance. A null
 * argument stores an empty list, and isEmpty also treats the never-set null state as empty.
 */
package com.lanlevan.playerui;

import java.util.ArrayList;

/**
 * 类描述： 进行播放操作的时候给出的数据结合，这个集合里面必须至少一个可以更新 playerPlayData
 */

public class PlayerPlayDataListManager {

    private static PlayerPlayDataListManager ourInstance = null;
    private ArrayList  playerPlayData;

    private PlayerPlayDataListManager() {
    }

    public static PlayerPlayDataListManager getInstance() {
        if (ourInstance == null) {
            /**
             * 双重加锁优化机制
             */
            synchronized (PlayerPlayDataListManager.class) {
                if (ourInstance == null) {
                    ourInstance = new PlayerPlayDataListManager();
                }
            }
        }
        return ourInstance;
    }


    public boolean isEmpty(){

        return playerPlayData == null||playerPlayData.isEmpty();
    }

    /**
     * Empties the stored copy in place; before any set it does nothing.
     */
    public void clear(){
        if (playerPlayData!= null)  playerPlayData.clear();
    }

    public ArrayList getPlayerPlayData() {
        ArrayList destList = new ArrayList();

        if (playerPlayData!=null) {
            destList.addAll(playerPlayData);
        }

        return  destList;
    }

    public void setPlayerPlayData(ArrayList playerPlayData) {
        ArrayList destList = new ArrayList();

        if (playerPlayData!=null){
            destList.addAll(playerPlayData);
        }
        this.playerPlayData = destList;
    }
}
