/*
 * Builds and caches the list of signed and timestamped documents shown as history, and keeps a
 * separate list of token operations in shared preferences. getSignedFiles rebuilds the static
 * signedFiles list from the legacy storage folder, the current profile's documents folder and two
 * timestamp folders. It then sorts the list newest first and refreshes the widget when the count
 * changes. removeSignedFile deletes by index into that same list, so an index only matches the
 * last rebuild. Deleted files and detached timestamps whose original file is gone are queued for
 * deletion through the cloud synchronizer. The lazily created singleton resolves its services
 * through Hilt and scans once on construction.
 */
package com.belvovio.digitaldnang.controller.manager;

import android.content.SharedPreferences;
import android.util.Log;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;
import com.belvovio.bit4signtool.timestamp.utils.TimestampUtils;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.bms.bit4locationmanager.Bit4LocationManager;
import com.belvovio.digitaldnang.Constants;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.controller.service.WidgetProvider;
import com.belvovio.digitaldnang.controller.utils.SerializationUtil;
import com.belvovio.digitaldnang.controller.utils.StorageUtils;
import com.belvovio.digitaldnang.data.profiles.repository.ProfilesRepository;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;
import com.belvovio.digitaldnang.di.modules.LocationHandlerEntryPoint;
import com.belvovio.digitaldnang.di.modules.ProfilesRepositoryEntryPoint;
import com.belvovio.digitaldnang.extensions.ProfilesUtils;
import com.belvovio.digitaldnang.model.BaseProfile;
import com.belvovio.digitaldnang.model.Operation;
import com.belvovio.digitaldnang.model.SignedFile;
import com.belvovio.digitaldnang.model.TokenOperation;

import dagger.hilt.android.EntryPointAccessors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryManager {
    private static final String TAG = HistoryManager.class.getSimpleName();
    private static HistoryManager _instance;
    private Bit4Crash crashService  ;
    private Bit4LocationManager locationService;
    private ProfilesRepository    profilesRepository  ;

    /**
     * Static and shared: getSignedFiles clears and refills this object and returns it, so a list a
     * caller holds changes on the next rebuild.
     */
    private static final  List<SignedFile> signedFiles = new  ArrayList<>();

    private HistoryManager() {
        crashService =     EntryPointAccessors.fromApplication(DigitalDNAApplication.getAppContext(), CrashHandlerEntryPoint.class).crashService();
        locationService = EntryPointAccessors.fromApplication(DigitalDNAApplication.getAppContext(), LocationHandlerEntryPoint.class).locationService();
        profilesRepository   = EntryPointAccessors.fromApplication(DigitalDNAApplication.getAppContext(), ProfilesRepositoryEntryPoint.class).profilesRepository();
        // Fills the list before any caller asks. Because the old count is 0, a first scan that
        // finds files also sends a widget refresh.
        getSignedFiles();
    }

    public static HistoryManager getInstance() {
        if (_instance == null) {
            _instance = new HistoryManager();
        }
        return _instance;
    }

    /**
     * Walks the folder recursively and keeps only names ending in .p7m, .pdf or .xml, compared
     * case-insensitively. For example, Contract.PDF becomes a PDF entry and notes.txt is skipped.
     * A missing or unreadable folder makes listFiles return null, which gives an empty list. Each
     * entry is dated by the file's last-modified time.
     */
    private ArrayList<SignedFile> getSignedFilesInFolder(final File folder) {
        ArrayList<SignedFile> files = new ArrayList<>();

        File[] fileList = folder.listFiles();
        if (fileList == null)
            return files;

        for (File file : fileList) {
            if (file.isDirectory()) {
                files.addAll(getSignedFilesInFolder(file));
            } else {
                Date date = new Date(file.lastModified());
                Constants.OperationType type;
                if (file.getName().toLowerCase().endsWith(".p7m"))
                    type = Constants.OperationType.P7M;
                else  if (file.getName().toLowerCase().endsWith(".pdf"))
                    type = Constants.OperationType.PDF;
                else if (file.getName().toLowerCase().endsWith(".xml"))
                    type = Constants.OperationType.XML;
                else { continue ;}
                // A failure while building one entry is logged and skips only that file.
                try {

                    final SignedFile signedFile = new SignedFile(type ,  date);
                    signedFile.setFile(file);
                    files.add(signedFile);
                }catch( Exception e  )
                {
                    crashService.log(e);
                    Log.e(TAG,e.getMessage());
                }

            }
        }

        return files;
    }



    public boolean hasSignedFilesInLegacyStorage() {
        File rootPath;
        // Always asks for the legacy root with false as the first argument, regardless of the
        // show-all preference. The result is true when that folder exists and lists at least one
        // entry, whether a file or a folder.
        rootPath = StorageUtils.getDocumentStorageDirInLegacyStorage(false, "DigitalDNA-NG");
        String [] arrayWithFileForTest  =  rootPath !=null ?   rootPath.list() : null;
        if( arrayWithFileForTest!= null && arrayWithFileForTest.length > 0  ) {
            return  true ;
        }

        return  false ;
    }

    public File getLegacyStorageRootFolder() {
        File rootPath;
        rootPath = StorageUtils.getDocumentStorageDirInLegacyStorage(false, "DigitalDNA-NG");
       return   rootPath  ;
    }


    private List<SignedFile> getSignedFilesInLegacyStorage() {
        File rootPath;
        // Files found under the legacy root are appended straight to the shared signedFiles field,
        // while the returned list only receives the per-profile output folders. Those folders are
        // scanned only when the root could be listed and show-all is off. Called from
        // getSignedFiles right after the clear, both sets therefore end up in the rebuilt list.
        rootPath = StorageUtils.getDocumentStorageDirInLegacyStorage(!PreferencesManager.getHistoryShowAll(), "DigitalDNA-NG");
        String [] arrayWithFileForTest  =  rootPath !=null ?   rootPath.list() : null;
        List<SignedFile> files = new ArrayList<>();
        if (rootPath != null) {
            signedFiles.addAll(getSignedFilesInFolder(rootPath));
        }
        if (arrayWithFileForTest!= null && !PreferencesManager.getHistoryShowAll()) {
            List<BaseProfile> profiles = profilesRepository.getList();
            for (BaseProfile profile : profiles) {
                files.addAll(getSignedFilesInFolder(new File(ProfilesUtils.generateOutputBasePath(profile))));
            }
        }

        return files;
    }


    public List<SignedFile> getSignedFiles() {

        // The size before the rebuild is kept so the widget is refreshed only when the count
        // changes.
        int oldCount= signedFiles.size();
        signedFiles.clear();
        signedFiles.addAll(getSignedFilesInLegacyStorage());
        // The current profile's documents folder uses the same show-all switch as the legacy scan,
        // passed inverted.
        signedFiles.addAll(getSignedFilesInFolder(new File(ProfilesUtils.generateDocumentsBasePath(profilesRepository.getCurrent(), DigitalDNAApplication.getAppContext(), !PreferencesManager.getHistoryShowAll()))));
        signedFiles.addAll(getTimestampedFiles(StorageUtils.getTimestampsStorageFolderInLegacyStorage("DigitalDNA-NG")));
        signedFiles.addAll(getTimestampedFiles( FileUtils.createFilesDir(StorageUtils.getDocumentsRootFolder(), "Timestamps")) );

        //SORTING FILE for Last Modified Date
        Collections.sort(signedFiles, new SignedFileComparator());
        // Only a change in size triggers the refresh. For example, if one file is removed and
        // another added outside the app, the count stays at 5 and no broadcast is sent.
        if( oldCount != signedFiles.size() ) {
            WidgetProvider.sendRefreshBroadcast(DigitalDNAApplication.getAppContext());
        }
        return signedFiles;
    }

    /**
     * The index refers to the list from the last getSignedFiles call. An index at or past the end
     * returns false. The file is removed from the list and queued for cloud deletion only when
     * deleting it from disk succeeds. The return value reflects that file alone, not its parent.
     */
    public boolean removeSignedFile(int index) {

        boolean success = false;
        synchronized(signedFiles) {
            if (signedFiles.size() <= index)
                return success;
            boolean hasDeleted = false;
            SignedFile file = signedFiles.get(index);
            if (FileUtils.checkFileExists(file.getFile()) ) {
                success = file.getFile().delete();
                if (success) {
                    Bit4CloudSynchronizer.getCloudStorageQueueManager().enqueueDelete(signedFiles.remove(index).getFile().getAbsolutePath());
                    hasDeleted = true;
                }
            }

            // A parent path is set only by getTimestampedFiles for detached timestamps. The
            // original file is deleted and queued even when deleting the timestamp itself failed.
            if (file.getParentFilePath() != null) {
                File originalFile = new File(file.getParentFilePath());
                if ( FileUtils.checkFileExists(originalFile)&& originalFile.delete()) {
                    Bit4CloudSynchronizer.getCloudStorageQueueManager().enqueueDelete(originalFile.getAbsolutePath());
                    hasDeleted = true;
                }
            }




            // One sync job is scheduled if either deletion happened, covering both queued paths.
            if (hasDeleted)
                CloudStorageSyncService.getInstance().scheduleJob(DigitalDNAApplication.getAppContext());

            return success;

        }
    }


    /**
     * Scans only the top level of the folder and maps each extension to an OperationType by its
     * upper-cased name. Unknown extensions raise IllegalArgumentException and are skipped, and
     * types that are not timestamp types are dropped. For a detached timestamp, the original is
     * the same path with its extension removed. The entry is listed only when that original
     * exists; otherwise both paths are queued for deletion and the entry is left out.
     */
    private List<SignedFile> getTimestampedFiles(File rootFolder) {
        List<SignedFile> files = new ArrayList<>();

        List<String> filesToDelete = new ArrayList<String>();

        File[] folderContent = rootFolder.listFiles();
        if (folderContent == null)
            return files;

        for (File file : folderContent) {
            if (file.isDirectory()) {
                // do nothing
            } else {
                Date date = new Date(file.lastModified());
                String ext = FileUtils.getFileExtension(file.getPath());
                // A leading dot is stripped so that an extension returned with or without its dot
                // maps to the same enum name.
                if (!ext.isEmpty()) {
                    if(ext.startsWith("."))
                        ext = ext.substring(1);
                    try {
                        Constants.OperationType type = Constants.OperationType.valueOf(ext.toUpperCase());
                        if (type.isTimestampType()) {
                            SignedFile sf = new SignedFile(type, date);
                            sf.setFile(file);
                            // if this is a detached timestamp, search it's original file in the same folder
                            if (TimestampUtils.isDetatchedTimestamp(type.name())) {
                                String originalFileName = FileUtils.getFilePathWithoutExtension(file.getPath());
                                if (FileUtils.checkFileExists(originalFileName)) {
                                    sf.setParentFilePath(originalFileName);
                                    files.add(sf);
                                } else {
                                    // We found a detatched timestamp without original file.
                                    // Enqueue the deletion of both the timestamp and its original file.
                                    filesToDelete.add(originalFileName);
                                    filesToDelete.add(file.getPath());
                                }
                            } else {
                                files.add(sf);
                            }
                        }
                    } catch (IllegalArgumentException iae) {
                        // do nothing
                    } catch (Exception e) {
                        crashService.log(e);
                    }
                }
            }
        }

        // The queued paths are sent only when a cloud manager exists and is not already
        // synchronising. Otherwise they are dropped here and found again on the next scan.
        if (filesToDelete.size() > 0) {
            CloudStorageManager cloudStorageManager = Bit4CloudSynchronizer.getCurrentCloudStorageManager();
            if (cloudStorageManager != null && !cloudStorageManager.inSynchronization()) {
                for (String filePath : filesToDelete) {
                    Bit4CloudSynchronizer.getCloudStorageQueueManager().enqueueDelete(filePath);
                }
                cloudStorageManager.synchronize(DigitalDNAApplication.getAppContext());
            }
        }

        return files;
    }

    /**
     * Always returns a new list, never null. Stored operations are sorted by their natural order
     * and then reversed, so the highest-ordered come first. A missing key or a read failure is
     * logged and gives an empty list.
     */
    public List<TokenOperation> getOperations() {

        List<TokenOperation> operations = new ArrayList<>();
        SharedPreferences sharedPref = DigitalDNAApplication.getAppContext().getSharedPreferences("token_operations_preferences", 0);
        try {
            ArrayList<TokenOperation> deserialized =(ArrayList<TokenOperation> ) SerializationUtil.deserialize(sharedPref.getString("token_operations", null));
            if(deserialized != null) {
                Collections.sort(deserialized);
                Collections.reverse(deserialized);
                operations.addAll(deserialized);
            }
        } catch (ClassNotFoundException | NullPointerException | IOException e) {
            crashService.log(e);
            Log.e(TAG, ""+e.getMessage());
        }

        return operations;
    }


    /**
     * The index counts in the reversed order from getOperations, and that order is what gets
     * saved. Stored order does not matter, because reading sorts again. An index at or past the
     * end leaves storage untouched and returns the current list.
     */
    public List<TokenOperation> removeOperation(int index) {

        List<TokenOperation> list = getOperations();
        if (index < list.size()) {
            list.remove(index);
            saveOperations(list);
        }

        return list;
    }

    private void saveOperations(List<TokenOperation> operations){
        SharedPreferences sharedPref = DigitalDNAApplication.getAppContext().getSharedPreferences("token_operations_preferences", 0);
            try {
                // apply() writes asynchronously. If serialization fails, the error is logged and
                // the stored value stays as it was.
                sharedPref.edit().putString("token_operations", SerializationUtil.serialize(operations)).apply();
            } catch (IOException e){
                crashService.log(e);
                Log.e(TAG, "Error while saving operations");
            }

    }

    private void setHistoryBadgeCount(int count){
        PreferencesManager.setHistoryCount(count);
    }

    public void advanceHistoryBadgeCount(){
        // Adds one to the stored count read from PreferencesManager.
        setHistoryBadgeCount(PreferencesManager.getHistoryCount()+1);
    }

    public void flushHistoryBadgeCount(){
        setHistoryBadgeCount(0);
    }

    public int getHistoryBadgeCount(){
        return PreferencesManager.getHistoryCount();
    }

    /**
     * Orders files by last-modified time, newest first. For example, times 2000 and 1000 give -1,
     * so the 2000 file comes first. Equal times compare as 0, and because Collections.sort is
     * stable those files keep the order in which they were scanned.
     */
    public  class    SignedFileComparator<S extends Operation> implements Comparator<SignedFile> {


        @Override
        public int compare(SignedFile signedFile, SignedFile signedFile2) {

             if (signedFile.getFile().lastModified() == signedFile2.getFile().lastModified()) {
                 return 0;
             } else if  (signedFile.getFile().lastModified() > signedFile2.getFile().lastModified()) {
                 return -1 ;
             } else  {
                 return 1;
             }

        }
    }






}
