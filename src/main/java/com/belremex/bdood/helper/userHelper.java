package com.belremex.bdood.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.database.dbUserDao;
import com.belremex.bdood.entity._ModelUnpaid;
import com.belremex.bdood.network.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Reads and updates the single stored user row through the DAO, checks stored unpaid records for
 * unfinished trips, and keeps a profile picture as a JPEG in the app's private files directory.
 * Every DAO method takes the first row only, and returns "", null or does nothing when no row
 * exists. The picture methods share one fixed file name, so each save overwrites the previous
 * picture. Saving can also upload the picture through WebService when the user is flagged as
 * having one.
 */
public class userHelper {
    /**
     * Always returns false.
     */
    public boolean haveUnpaidTrip(){
        return false;
    }
    public boolean isRegister(dbUserDao dbUserDao) {
        // limit(1) caps the query at one row, and unique() returns null when the table is empty,
        // so any stored user counts as registered.
        return dbUserDao.queryBuilder().limit(1).unique() != null;
    }

    public boolean haveOpenTrip() {
        // Returns true at the first unpaid record whose unfinished-trip list is non-empty, and
        // false when there are none.
        List<_ModelUnpaid> unpaidList = _ModelUnpaid.listAll(_ModelUnpaid.class);
        if(unpaidList!= null) {
            Iterator<_ModelUnpaid> unpaidIterator=_ModelUnpaid.findAll(_ModelUnpaid.class);
            while(unpaidIterator.hasNext()){
                _ModelUnpaid mUnpaid=unpaidIterator.next();
                if(mUnpaid.getUnfinishedTrips().size()>0)
                    return true;
            }
        }
        return false;
    }
    public String getToken(dbUserDao dbUserDao){
        if(dbUserDao==null||dbUserDao.queryBuilder()==null||dbUserDao.queryBuilder().limit(1)==null||dbUserDao.queryBuilder().limit(1).unique()==null)
            return "";
        // Prefixes the token for an Authorization header: a stored token "abc" gives "Bearer abc";
        // without a DAO or a row the result is "".
        return "Bearer " + dbUserDao.queryBuilder().limit(1).unique().getUserToken();
    }
    public String getbikeNumber(dbUserDao dbUserDao){
        dbUser userInfo=dbUserDao.queryBuilder().limit(1).unique();
        if(userInfo==null)
            return "";
        // May still return null if the row has no bike number stored.
        return userInfo.getBikeNumber();
    }
    public void setbikeNumber(dbUserDao dbUserDao, String bikeNumber){
        dbUser userInfo=dbUserDao.queryBuilder().limit(1).unique();
        if(userInfo==null)
            return;
        userInfo.setBikeNumber(bikeNumber);
        // The changed row is written back; when no user row exists the method returns without
        // doing anything.
        dbUserDao.update(userInfo);
    }
    public dbUser getUserInfo(dbUserDao dbUserDao){
        return dbUserDao.queryBuilder().limit(1).unique();
    }
    public Bitmap getProfilePic(Context ctx){
        Bitmap bitmap=null;
        String path=ctx.getFilesDir().toString();
       // Same fixed file as setProfilePic and deleteProfPic.
       File file = new File(path,"UniqueFileName.jpg");
        try {
            FileInputStream fs = new FileInputStream(file);
            // A missing file throws FileNotFoundException, an IOException, so the method returns
            // null; a file that is not a valid image also yields null from decodeStream.
            bitmap = BitmapFactory.decodeStream(fs);
            fs.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    void deleteProfPic(Context ctx){
        String root=ctx.getFilesDir().toString();


        File file = new File (root,  "UniqueFileName.jpg");
        if(file.exists()){
            // The boolean result of delete is ignored.
            file.delete();
        }
    }
    public void setProfilePic(Context ctx,Bitmap bmp,dbUser updateUser)
    {

        String root=ctx.getFilesDir().toString();
        File file = new File (root,  "UniqueFileName.jpg");
        FileOutputStream fOut=null;
        try {
            fOut = new FileOutputStream(file);
            // Quality 100; the stream is flushed and closed before the upload so the file on disk
            // is complete.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // updateUser must not be null; the upload runs only when its flag is set. If the write
            // fails, the upload is skipped, and the callbacks only call the base implementations.
            if(updateUser.getHasProfilePic()) {
                WebService.getInstance().uploadProfilePic(updateUser.getUserId().toString(), file, new WebService.WSObserver() {
                    @Override
                    public void onFailed(int code, String message) {
                        super.onFailed(code, message);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                    }

                });
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }


    }
}
