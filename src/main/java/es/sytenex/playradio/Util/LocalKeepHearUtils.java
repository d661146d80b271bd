/*
 * Stores and reads listening-progress rows for each audio item through the application's greenDAO
 * session, keyed by audio id. The upsert method looks up a matching row and then either inserts a
 * new entity or updates the one it loaded. The lookup, list and delete helpers read or remove
 * rows. Each method gets the session by casting the context's application to RTVEAudioApp, and any
 * exception is swallowed so the method returns -1, null or false instead.
 */
package es.sytenex.playradio.Util;

import android.content.Context;
import android.util.Log;

import es.sytenex.playradio.Database.Tables.LocalKeepHear;
import es.sytenex.playradio.Database.Tables.LocalKeepHearDao;
import es.sytenex.playradio.RTVEAudioApp;

import java.util.List;

public class LocalKeepHearUtils {

    /**
     * Returns the row id from insert when a new row is created; after an update, or on any
     * exception, control reaches the final return of -1.
     */
    public static long insertOrUpdateLocalKeepHear(Context context, String audioId, long progress, long duration) {
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // If several rows share the audio id, only the first one in the list is reused and
            // updated.
            List<LocalKeepHear> localKeepHear = app.getDaoSession().getLocalKeepHearDao().queryBuilder().where(LocalKeepHearDao.Properties.AudioId.eq(audioId)).list();

            LocalKeepHear mLocalKeepHear;
            if(localKeepHear == null || localKeepHear.isEmpty()){
                mLocalKeepHear = new LocalKeepHear();
            }else {
                mLocalKeepHear = localKeepHear.get(0);
            }

            mLocalKeepHear.setAudioId(audioId);
            mLocalKeepHear.setProgress(progress);
            mLocalKeepHear.setDuration(duration);
            // The same emptiness test as above decides insert or update, so a freshly built entity
            // is always inserted and a loaded one is always updated.
            if(localKeepHear == null || localKeepHear.isEmpty()) {
                long id = app.getDaoSession().getLocalKeepHearDao().insert(mLocalKeepHear);
                Log.i("INSERT_LOCAL_KEEPH", "Seguir escuchando local insertado con id -> " + id);
                return id;
            }else{
                app.getDaoSession().getLocalKeepHearDao().update(mLocalKeepHear);
                Log.i("UPDATE_LOCAL_KEEPH", "Seguir escuchando local actualizado con id -> " + mLocalKeepHear.getId());
            }

        }catch (Exception ignored){ }

        return -1;
    }

    public static List<LocalKeepHear> getAllLocalKeepHear(Context context){
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            // The query has no filter, so every stored row is returned.
            return app.getDaoSession().getLocalKeepHearDao().queryBuilder().list();

        }catch (Exception ignored){ }

        return null;
    }

    public static boolean deleteLocalKeepHear(Context context, LocalKeepHear localKeepHear){
        try {
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            app.getDaoSession().getLocalKeepHearDao().delete(localKeepHear);
            Log.i("DELETE_LOCAL_KEEPH", "Seguir escuchando local eliminado con id -> " + localKeepHear.getId());

            return true;
        } catch (Exception ignored) { }

        return false;
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two cases apart.
     */
    public static LocalKeepHear getLocalKeepHearByAudioId(Context context, String audioId){

        LocalKeepHear localKeepHear = null;
        try{
            RTVEAudioApp app = (RTVEAudioApp) context.getApplicationContext();

            List<LocalKeepHear> listKH = app.getDaoSession().getLocalKeepHearDao().queryBuilder().where(LocalKeepHearDao.Properties.AudioId.eq(audioId)).list();

            if(listKH != null && !listKH.isEmpty()){
                localKeepHear = listKH.get(0);
            }

        }catch (Exception ignored){ }

        return localKeepHear;
    }
}
