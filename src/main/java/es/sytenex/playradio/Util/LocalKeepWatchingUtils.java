/*
 * Keeps watching-progress rows for each video id in the application's greenDAO session. The upsert
 * queries by video id, reuses the first match or creates an entity, sets the id, progress and
 * duration, and then inserts or updates it. The list, lookup and delete helpers work on the same
 * DAO. Every method reaches the session by casting the context's application to RTVEAudioApp and
 * catches all exceptions, falling back to -1, null or false.
 */
package es.sytenex.playradio.Util;

import android.content.Context;
import android.util.Log;

import es.sytenex.playradio.Database.Tables.LocalKeepWatching;
import es.sytenex.playradio.Database.Tables.LocalKeepWatchingDao;
import es.sytenex.playradio.RTVEAudioApp;

import java.util.List;

public class LocalKeepWatchingUtils {

    /**
     * Only the insert branch returns a real id; an update, like a failure, ends at the -1 return.
     */
    public static long insertOrUpdateLocalKeepWatching(Context context, String videoId, long progress, long duration) {
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            List<LocalKeepWatching> rows = app.getDaoSession().getLocalKeepWatchingDao().queryBuilder().where(LocalKeepWatchingDao.Properties.VideoId.eq(videoId)).list();

            LocalKeepWatching mLocalKeepWatching;
            if(rows == null || rows.isEmpty()){
                mLocalKeepWatching = new LocalKeepWatching();
            }else {
                // With duplicate rows for one video id, only the first is touched and the others
                // are left as stored.
                mLocalKeepWatching = rows.get(0);
            }

            mLocalKeepWatching.setVideoId(videoId);
            mLocalKeepWatching.setProgress(progress);
            mLocalKeepWatching.setDuration(duration);

            // Rechecks the query result so that a new entity goes to insert and an existing one
            // goes to update.
            if(rows == null || rows.isEmpty()) {
                long id = app.getDaoSession().getLocalKeepWatchingDao().insert(mLocalKeepWatching);
                Log.i("INSERT_LOCAL_KEEPW", "Seguir viendo local insertado con id -> " + id);
                return id;
            }else{
                app.getDaoSession().getLocalKeepWatchingDao().update(mLocalKeepWatching);
                Log.i("UPDATE_LOCAL_KEEPW", "Seguir viendo local actualizado con id -> " + mLocalKeepWatching.getId());
            }

        }catch (Exception ignored){ }

        return -1;
    }

    public static List<LocalKeepWatching> getAllLocalKeepWatching(Context context){
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // Unfiltered, so this returns all rows, or null if the call throws.
            return app.getDaoSession().getLocalKeepWatchingDao().queryBuilder().list();

        }catch (Exception ignored){ }

        return null;
    }

    public static boolean deleteLocalKeepWatching(Context context, LocalKeepWatching localKeepWatching){
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // A true result only means that delete did not throw.
            app.getDaoSession().getLocalKeepWatchingDao().delete(localKeepWatching);
            Log.i("DELETE_LOCAL_KEEPW", "Seguir viendo local eliminado con id -> " + localKeepWatching.getId());

            return true;
        } catch (Exception ignored) { }

        return false;
    }

    public static LocalKeepWatching getLocalKeepWatchingByVideoId(Context context, String videoId){

        LocalKeepWatching localKeepWatching = null;
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            List<LocalKeepWatching> rows = app.getDaoSession().getLocalKeepWatchingDao().queryBuilder().where(LocalKeepWatchingDao.Properties.VideoId.eq(videoId)).list();

            if(rows != null && !rows.isEmpty()){
                localKeepWatching = rows.get(0);
            }

        }catch (Exception ignored){ }

        return localKeepWatching;
    }
}
