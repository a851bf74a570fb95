/*
 * Applies a timestamp to a file with TimeStamperMaker and writes the output under the documents
 * root folder. The params must be, in order, a FileInfo, a format String and a
 * TimestampProviderModel. A nonzero code from make() becomes a CryptokiException that carries that
 * code. On success the result holds the timestamped file, plus the source file when the maker
 * reports detached output.
 */
package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;

import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4signtool.timestamp.makers.TimeStamperMaker;
import com.belvovio.bit4signtool.timestamp.models.TimestampProviderModel;
import com.belvovio.bit4signtool.timestamp.models.TimestaperMakerResult;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.exception.CryptokiException;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;

public class TimestampFileTask extends CryptokiAsyncTask<Object, TimestaperMakerResult> {

    public TimestampFileTask(Activity context) {
        super(context, context.getString(R.string.applying_timestamp));
    }

    @Override
    protected AsyncTaskResult<TimestaperMakerResult> doInBackground(Object... params) {
        // Only three params are read; extra ones are ignored.
        if (params.length < 3) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }

        // The code starts at -1. If building or make() throws, the exception is printed and this
        // result is still returned as a success with code -1; an exception after make() leaves
        // code 0.
        TimestaperMakerResult result = new TimestaperMakerResult(-1L);

        // These casts run outside the try, so a param of the wrong type throws out of
        // doInBackground instead of becoming an error result.
        FileInfo origin = (FileInfo) params[0];
        String timestampFormat = (String) params[1];
        TimestampProviderModel timestampProvider = (TimestampProviderModel) params[2];

        try {
            TimeStamperMaker timeStamperMaker = new TimeStamperMaker.Builder()
                    .assetManager(getContext().getAssets())
                    .inputFile(origin.getPath())
                    .timestampFormat(timestampFormat)
                    .provider(timestampProvider)
                    .rootFolder(StorageUtils.getDocumentsRootFolder())
                    .rootFolderName("")
                    .build();

            result.setCode(timeStamperMaker.make());
            if (result.getCode() != 0) {
                // The long code is narrowed to int for the exception.
                return new AsyncTaskResult<>(new CryptokiException((int) result.getCode()));
            }
            result.setTimestampedFile(timeStamperMaker.getTimestampedFile());
            if (timeStamperMaker.isDetached()) {
                result.setSourceFile(timeStamperMaker.getSourceFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new AsyncTaskResult<>(result);
    }

}
