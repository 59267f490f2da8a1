/*
 * Lists recorded .ts files and lets the user play or delete them, either from local storage under
 * the app's root directory or from an FTP folder named by the user id. The storage option saved in
 * preferences picks the mode once in onCreate: 0 walks the disk on the main thread, while any
 * other value fetches the FTP listing on an RxJava io thread and shows it on the main thread.
 * Tapping a grid item records its index and opens a chooser dialog, whose delete entry runs
 * deleteFile in the background using that index. The background job in ftpSubscription is disposed
 * in onStop and onDestroy, and onResume starts the listing again if it never finished.
 */
package com.norlabex.cat.fcd.player.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.catchup.PlayerCatchupExoActivity;
import com.norlabex.cat.fcd.player.adapter.FileAdapter;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class RecordedActivity extends AppCompatActivity {
    /**
     * Holds whichever background job started last, either the FTP listing or a delete.
     */
    private Disposable ftpSubscription;
    public Configuration configuration = new Configuration();
    public GridView fileGrid;
    public FileAdapter fileAdapter;
    public List<FTPFile> ftpFiles = new ArrayList<>();
    public List<File> localFiles = new ArrayList<>();
    public ProgressBar progressBar;
    public SharedPreferenceHelper preferences;
    public ProgressDialog progressDialog;
    /**
     * Set on each grid tap and read later by deleteFile on a worker thread to pick the file.
     */
    public int selectedIndex = 0;
    /**
     * 0 means local files, and any other value means FTP.
     */
    public int storageOption = 0;
    public User user = new User();
    public String rootDir;

    private boolean deleteFile() {
        // Local recordings (storage option 0) are deleted from the disk, the others over FTP.
        if (this.storageOption == 0) {
            return this.localFiles.get(this.selectedIndex).delete();
        }
        String ftpHost = this.preferences.getSharedPreferenceFtpHost();
        String ftpUser = this.preferences.getSharedPreferenceFtpUser();
        String ftpPass = this.preferences.getSharedPreferenceFtpPass();
        FTPClient ftp = null;
        boolean ret;
        try {
            ftp = new FTPClient();
            ftp.connect(ftpHost);
            // The delete request is sent whether or not login succeeds, and the server's boolean
            // reply becomes the result.
            if (ftp.login(ftpUser, ftpPass)) {
                ftp.enterLocalPassiveMode();
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
            }
            // For user 42 and file a.ts this deletes /42/a.ts on the server.
            ret = ftp.deleteFile("/" + this.user.getUserId() + "/" + this.ftpFiles.get(this.selectedIndex).getName());
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            // On any failure false is returned, so the caller leaves the list and adapter
            // unchanged.
            this.progressDialog.dismiss();
            e.printStackTrace();
            return false;
        } finally {
            this.progressDialog.dismiss();
            try {
                ftp.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns an empty array rather than null when connect, login or listing fails, so callers can
     * always iterate the result.
     */
    private FTPFile[] getFtpFile() {
        FTPClient ftp;
        String ftpHost = this.preferences.getSharedPreferenceFtpHost();
        String ftpUser = this.preferences.getSharedPreferenceFtpUser();
        String ftpPass = this.preferences.getSharedPreferenceFtpPass();
        FTPFile[] ftpFileList = new FTPFile[0];
        try {
            ftp = new FTPClient();
            try {
                ftp.connect(ftpHost);
                Log.e("ftpconnect", ftpHost);
                if (ftp.login(ftpUser, ftpPass)) {
                    Log.e("ftplogin", ftpUser);
                    ftp.enterLocalPassiveMode();
                    ftpFileList = ftp.listFiles("/" + this.user.getUserId());
                    Log.e("filesize", String.valueOf(ftpFileList.length));
                    ftp.logout();
                }
            } catch (IOException e2) {
                Log.e("catch", e2.toString());
                e2.printStackTrace();
            } finally {
                try {
                    ftp.disconnect();
                } catch (IOException e) {

                    Log.e("catch1", e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
        return ftpFileList;

    }

    private List<FTPFile> getFtpFiles() {
        List<FTPFile> result = new ArrayList<>();
        for (FTPFile file : getFtpFile()) {
            // Removing every dot drops names made only of dots, such as "." and "..", while
            // "rec.ts" becomes "rects" and is kept.
            if (!file.getName().replaceAll("\\.", "").isEmpty()) {
                result.add(file);
            }
        }
        Log.e("ftpfileSize", "" + result.size());
        return result;
    }

    /**
     * Walks the directory tree depth-first, collecting .ts files and turning .temp files into
     * their final names.
     */
    private List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<>();
        try {
            File[] files = parentDir.listFiles();
            // listFiles gives null for a non-directory or an I/O error, and that case yields an
            // empty list.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        inFiles.addAll(getListFiles(file));
                    } else {
                        if (file.getName().endsWith(".ts")) {
                            inFiles.add(file);
                        }
                        // Strips the ".temp" suffix in the file's own directory and lists the renamed file
                        if (file.getName().endsWith(".temp")) {
                            // replace strips every ".temp" in the name, so "show.ts.temp" becomes
                            // "show.ts" in the same directory.
                            File renamed = new File(file.getParentFile(), file.getName().replace(".temp", ""));
                            file.renameTo(renamed);
                            inFiles.add(renamed);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inFiles;
    }

    private void handleFileItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.selectedIndex = position;
        if (this.storageOption == 0) {
            // Local files are passed as plain absolute paths with isRecord true, which tells the
            // players to build a file URI.
            playRecordFile(this.localFiles.get(position).getAbsolutePath(), position, true);
            return;
        }
        String serverPath = this.preferences.getSharedPreferenceRecordingHost() + "/" + this.user.getUserId() + "/" + this.ftpFiles.get(position).getName();
        try {
            URL url = new URL(serverPath);
            // The multi-argument URI constructor quotes illegal characters, so the space becomes
            // %20 before the path is handed to a player.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            Log.e("path", uri.toString());
            playRecordFile(uri.toString(), position, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the main thread, and setting fileAdapter here is what onResume checks to tell that
     * the listing arrived.
     */
    private void handleFtpFilesReady(List<FTPFile> files) throws Exception {
        this.ftpFiles = files;
        this.progressBar.setVisibility(View.GONE);
        // The final true selects FTP mode for the adapter, with the FTP list filled and the local
        // list empty, while the local branch in onCreate passes the reverse.
        this.fileAdapter = new FileAdapter(this, R.layout.row_file, this.ftpFiles, new ArrayList<>(), true);
        this.fileGrid.setAdapter(this.fileAdapter);
    }

    private void playRecordFile(String path, int position, boolean isRecord) {
        AlertDialog.Builder playerDialogBuilder = new AlertDialog.Builder(this);
        playerDialogBuilder.setTitle(getString(R.string.choose_player));
        // Item indices 0 to 4 map to the built-in player, two external player packages, the system
        // chooser and delete, in that order.
        playerDialogBuilder.setItems(new String[]{getString(R.string.default_player), getString(R.string.mx_player), getString(R.string.vlc_player), getString(R.string.other), getString(R.string.delete_file), }, (dialog, which) -> {
                dialog.dismiss();
                if (which != 0) {
                    if (which != 1) {
                        if (which != 2) {
                            if (which != 3) {
                                if (which == 4) {
                                    // The progress dialog's default "Downloading..." message is
                                    // replaced before the delete starts.
                                    RecordedActivity.this.progressDialog.setMessage("Deleting...");
                                    RecordedActivity.this.progressDialog.show();
                                    // deleteFile does disk or network work on an io thread, and
                                    // the list is changed on the main thread only when it returns
                                    // true.
                                    RecordedActivity.this.ftpSubscription = Observable.fromCallable(() -> RecordedActivity.this.deleteFile()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                                            RecordedActivity.this.progressDialog.dismiss();
                                            if (result) {
                                                if (RecordedActivity.this.storageOption == 0) {
                                                    // The entry is removed from the list that matches
                                                    // the storage mode, and the adapter is notified so
                                                    // the grid redraws.
                                                    RecordedActivity.this.localFiles.remove(position);
                                                } else {
                                                    RecordedActivity.this.ftpFiles.remove(position);
                                                }
                                                RecordedActivity.this.fileAdapter.notifyDataSetChanged();
                                                Toast.makeText(RecordedActivity.this, getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                }

                            } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(path), "video/*");
                                    RecordedActivity.this.startActivity(Intent.createChooser(intent, "Complete action using"));
                            }
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("org.videolan.vlc");
                                if (isRecord) {
                                    // Local recordings get a file URI built from the absolute
                                    // path, while remote ones are parsed as the encoded URL.
                                    intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                                } else {
                                    intent.setDataAndType(Uri.parse(path), "video/*");
                                }
                                RecordedActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                // startActivity throws when the target package is not installed,
                                // and this fallback opens the store page for that package.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                                RecordedActivity.this.startActivity(intent);
                            }
                        }
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.mxtech.videoplayer.ad");
                            if (isRecord) {
                                intent.setData(Uri.fromFile(new File(path)));
                            } else {
                                intent.setData(Uri.parse(path));
                            }
                            RecordedActivity.this.startActivity(intent);
                        } catch (Exception e2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                            RecordedActivity.this.startActivity(intent);
                        }
                    }
                } else {
                    // The built-in player receives the path and whether it is a local recording as
                    // extras.
                    Intent intent = new Intent(RecordedActivity.this, PlayerCatchupExoActivity.class);
                    intent.putExtra("is_record", isRecord);
                    intent.putExtra("path", path);
                    RecordedActivity.this.startActivity(intent);
                }
            });
        playerDialogBuilder.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recorded);
        rootDir = Utils.getRootDirPath(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.preferences = new SharedPreferenceHelper(this);
        this.configuration = this.preferences.getConfiguration();
        // The configuration may be null when none was saved, and background and icon setup are
        // then skipped.
        if (this.configuration != null) {
            this.configuration.setupBackgroundActivity(this);
            this.configuration.setUpIconActivity(this);
        }
        this.fileGrid = (GridView) findViewById(R.id.rvCategory);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Downloading...");
        this.user = this.preferences.getSharedPreferenceUser();
        this.progressBar.setVisibility(View.VISIBLE);
        this.fileGrid.setOnItemClickListener(this::handleFileItemClick);


        this.storageOption = this.preferences.getSharedPreferenceStorageOption();
        // Local mode lists synchronously and returns without creating ftpSubscription, so onResume
        // never restarts a listing in this mode.
        if (this.storageOption == 0) {
            this.progressBar.setVisibility(View.GONE);

            this.localFiles = getListFiles(new File(rootDir));
            this.fileAdapter = new FileAdapter(this, R.layout.row_file, new ArrayList<>(), this.localFiles, false);
            this.fileGrid.setAdapter(this.fileAdapter);
            return;
        }

        // Starts the FTP listing off the main thread, and handleFtpFilesReady receives the
        // filtered list.
        ftpSubscription = Observable.fromCallable(() -> getFtpFiles()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleFtpFilesReady);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing here keeps a late result from touching views after the activity is destroyed.
        if (this.ftpSubscription != null && !this.ftpSubscription.isDisposed()) {
            this.ftpSubscription.dispose();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        // a listing cancelled in onStop before it arrived is started again
        if (this.fileAdapter == null && this.ftpSubscription != null && this.ftpSubscription.isDisposed()) {
            ftpSubscription = Observable.fromCallable(() -> getFtpFiles()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleFtpFilesReady);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // This also drops a delete still in flight, so its result no longer updates the list.
        if (this.ftpSubscription != null && !this.ftpSubscription.isDisposed()) {
            this.ftpSubscription.dispose();
        }
    }
}
