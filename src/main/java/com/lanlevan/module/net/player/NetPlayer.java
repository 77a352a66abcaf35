/*
 * Builds requests for the player's collection service. Each static method fills a NetParam with an
 * action name and its columns, then hands it to the inherited execute with an HTTP method and a
 * listener. The listener receives the parsed PlayerData or LikeResultData. Every method returns
 * the RequestCall from execute, so the caller can keep or cancel it.
 */
package com.lanlevan.module.net.player;

import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.Method;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

public class NetPlayer extends NetBase
{
    /**
     * Selects the "order" parameter. Unknown and UploadTime both map to "uploadtime".
     */
    public enum WorkListOrderType
    {
        Unknown,UploadTime,Hot,Recommend;
    }

    private static final String ACTION_NAME_GET_COLLECTION_BY_CHANNEL = "get_collection_by_channel";
    private static final String ACTION_NAME_GET_COLLECTION_BY_ID = "get_collection_by_id";
    private static final String ACTION_NAME_SET_LIKE = "set_like";

    private static final String COLUMN_CHANNELID = "channelid";
    private static final String COLUMN_PAGESIZE = "pagesize";
    private static final String COLUMN_PAGEINDEX = "pageindex";
    private static final String COLUMN_ORDER = "order";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_STATUS = "status";

    /**
     * Fetches one collection by id with a POST request.
     */
    public static RequestCall getPlayerDataById(long id, JsonToDataListener<PlayerData> listener)
    {
        NetParam param = new NetParam().action(ACTION_NAME_GET_COLLECTION_BY_ID)
                .column(COLUMN_ID,id);
        return execute(Method.POST,param,listener);
    }

    /**
     * Fetches one page of a channel's collection with a GET request. The page size, page index and
     * sort order are sent as separate columns.
     */
    public static RequestCall getCollectionByChannel(long channelId, int perPageCount, int pageIndex, WorkListOrderType orderType,
                                                     JsonToDataListener<PlayerData> listener)
    {
        NetParam param = new NetParam().action(ACTION_NAME_GET_COLLECTION_BY_CHANNEL)
                .column(COLUMN_CHANNELID,channelId)
                .column(COLUMN_PAGESIZE,perPageCount)
                .column(COLUMN_PAGEINDEX,pageIndex)
                .column(COLUMN_ORDER,getOrderParamValueByType(orderType));
        return execute(Method.GET,param,listener);
    }

    /**
     * Same as the overload without tags, plus an optional "tags" column. When no tags are given,
     * that column is left out.
     */
    public static RequestCall getCollectionByChannel(long channelId, int perPageCount, int pageIndex,
                                                     WorkListOrderType orderType,
                                                     JsonToDataListener<PlayerData> listener, String... tags)
    {
        NetParam param = new NetParam().action(ACTION_NAME_GET_COLLECTION_BY_CHANNEL)
                .column(COLUMN_CHANNELID,channelId)
                .column(COLUMN_PAGESIZE,perPageCount)
                .column(COLUMN_PAGEINDEX,pageIndex)
                .column(COLUMN_ORDER,getOrderParamValueByType(orderType));

        if (tags.length > 0){
            StringBuilder builder = new StringBuilder();
            for (String tag:tags)
            {
                // Every tag is followed by a comma, and the last comma is removed below. For
                // example, tags "a" and "b" build "a,b," and then send "a,b".
                builder.append(tag).append(",");
            }
            param.column("tags",builder.deleteCharAt(builder.lastIndexOf(",")).toString());
        }

        return execute(Method.GET,param,listener);
    }

    /**
     * Holds the like state returned by the set_like action.
     */
    public static class LikeResultData
    {
        private boolean is_like;

        public boolean is_like()
        {
            return is_like;
        }
    }
    /**
     * Sends the like state as the status column, "1" for like and "0" for unlike, with a POST
     * request.
     */
    public static RequestCall setLike(long id, boolean isLike, JsonToDataListener<LikeResultData> listener)
    {
        NetParam param = new NetParam().action(ACTION_NAME_SET_LIKE)
                .column(COLUMN_ID,id)
                .column(COLUMN_STATUS,isLike ? String.valueOf(1) : String.valueOf(0));
        return execute(Method.POST,param,listener);
    }

    /**
     * Hot maps to "hot" and Recommend to "recommend". Every other value falls to "uploadtime".
     */
    private static String getOrderParamValueByType(WorkListOrderType type)
    {
        String order;
        switch (type)
        {
            case Hot:
                order = "hot";
                break;
            case Recommend:
                order = "recommend";
                break;
            default:
                order = "uploadtime";
                break;
        }
        return  order;
    }

}
