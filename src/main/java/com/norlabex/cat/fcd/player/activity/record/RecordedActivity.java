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

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class RecordedActivity extends AppCompatActivity {
    private Disposable bookSubscription;
    public Configuration configuration = new Configuration();
    public GridView fileGrid;
    public FileAdapter fileAdapter;
    public List<FTPFile> ftpFiles = new ArrayList<>();
    public List<File> localFiles = new ArrayList<>();
    public ProgressBar progressBar;
    public SharedPreferenceHelper preferences;
    public ProgressDialog progressDialog;
    public int selectedIndex = 0;
    public int storageOption = 0;
    public User user = new User();
    public String rootDir;

    private boolean deleteFile() {
        // Local recordings (storage option 0) are deleted from the disk, the others over FTP.
        if (this.storageOption == 0) {
            return this.localFiles.get(this.selectedIndex).delete();
        }
        String Host = this.preferences.getSharedPreferenceFtpHost();
        String User = this.preferences.getSharedPreferenceFtpUser();
        String Pass = this.preferences.getSharedPreferenceFtpPass();
        FTPClient f = null;
        boolean ret;
        try {
            FTPClient ftp = new FTPClient();
            f = ftp;
            f.connect(Host);
            if (f.login(User, Pass)) {
                f.enterLocalPassiveMode();
                f.setFileType(2);
            }
            ret = f.deleteFile("/" + this.user.getUserId() + "/" + ((FTPFile) this.ftpFiles.get(this.selectedIndex)).getName());
            f.logout();
            f.disconnect();
        } catch (Exception e) {
            this.progressDialog.dismiss();
            e.printStackTrace();
            return false;
        } finally {
            this.progressDialog.dismiss();
            try {
                f.disconnect();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return ret;
    }

    private FTPFile[] getFtpFile() {
        FTPClient f;
        String Host = this.preferences.getSharedPreferenceFtpHost();
        String User = this.preferences.getSharedPreferenceFtpUser();
        String Pass = this.preferences.getSharedPreferenceFtpPass();
        FTPFile[] ftpFileList = new FTPFile[0];
        try {
            FTPClient ftp = new FTPClient();
            f = ftp;
            try {
                f.connect(Host);
                Log.e("ftpconnect", Host);
                if (f.login(User, Pass)) {
                    Log.e("ftplogin", User);
                    f.enterLocalPassiveMode();
                    ftpFileList = f.listFiles("/" + this.user.getUserId());
                    Log.e("filesize", String.valueOf(ftpFileList.length));
                    f.logout();
                }
            } catch (IOException e2) {
                Log.e("catch", e2.toString());
                e2.printStackTrace();
            } finally {
                try {
                    f.disconnect();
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
            if (!file.getName().replaceAll("\\.", "").isEmpty()) {
                result.add(file);
            }
        }
        Log.e("ftpfileSize", "" + result.size());
        return result;
    }

    private List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<>();
        try {
            File[] files = parentDir.listFiles();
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

    private void handleFileItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.selectedIndex = i;
        if (this.storageOption == 0) {
            playRecordFile(((File) this.localFiles.get(i)).getAbsolutePath(), i, true);
            return;
        }
        String serverPath = this.preferences.getSharedPreferenceRecordingHost() + "/" + this.user.getUserId() + "/" + ((FTPFile) this.ftpFiles.get(i)).getName();
        try {
            URL url = new URL(serverPath);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            Log.e("path", uri.toString());
            playRecordFile(uri.toString(), i, false);
        } catch (Exception ignored) {
        }
    }

    private void handleFtpFilesReady(List<FTPFile> files) throws Exception {
        this.ftpFiles = files;
        this.progressBar.setVisibility(View.GONE);
        this.fileAdapter = new FileAdapter(this, R.layout.row_file, this.ftpFiles, new ArrayList<>(), true);
        this.fileGrid.setAdapter(this.fileAdapter);
    }

    private void playRecordFile(String path, int position, boolean is_record) {
        AlertDialog.Builder playerDialogBuilder = new AlertDialog.Builder(this);
        playerDialogBuilder.setTitle(getString(R.string.choose_player));
        playerDialogBuilder.setItems(new String[]{getString(R.string.default_player), getString(R.string.mx_player), getString(R.string.vlc_player), getString(R.string.other), getString(R.string.delete_file), }, (dialog, which) -> {
                dialog.dismiss();
                if (which != 0) {
                    if (which != 1) {
                        if (which != 2) {
                            if (which != 3) {
                                if (which == 4) {
                                    RecordedActivity.this.progressDialog.setMessage("Deleting...");
                                    RecordedActivity.this.progressDialog.show();
                                    RecordedActivity.this.bookSubscription = Observable.fromCallable(() -> RecordedActivity.this.deleteFile()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                                            RecordedActivity.this.progressDialog.dismiss();
                                            if (result) {
                                                if (RecordedActivity.this.storageOption == 0) {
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
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse(path), "video/*");
                                    RecordedActivity. this.startActivity(Intent.createChooser(intent, "Complete action using"));
                            }
                        } else {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setPackage("org.videolan.vlc");
                                if (is_record) {
                                    intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                                } else {
                                    intent.setDataAndType(Uri.parse(path), "video/*");
                                }
                                RecordedActivity. this.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.addFlags(268435456);
                                intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
                                RecordedActivity.this.startActivity(intent);
                            }
                        }
                    } else {
                        try {
                            Intent intent2 = new Intent("android.intent.action.VIEW");
                            intent2.setPackage("com.mxtech.videoplayer.ad");
                            if (is_record) {
                                intent2.setData(Uri.fromFile(new File(path)));
                            } else {
                                intent2.setData(Uri.parse(path));
                            }
                            RecordedActivity.this.startActivity(intent2);
                        } catch (Exception e2) {
                            Intent intent3 = new Intent("android.intent.action.VIEW");
                            intent3.addFlags(268435456);
                            intent3.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                            RecordedActivity.this.startActivity(intent3);
                        }
                    }
                } else {
                    Intent intent4 = new Intent(RecordedActivity.this, PlayerCatchupExoActivity.class);
                    intent4.putExtra("is_record", is_record);
                    intent4.putExtra("path", path);
                    RecordedActivity.this.startActivity(intent4);
                }
            });
        playerDialogBuilder.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recorded);
        rootDir         = Utils.getRootDirPath(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.preferences = new SharedPreferenceHelper(this);
        this.configuration = this.preferences.getConfiguration();
        Configuration configuration2 = this.configuration;
        if (configuration2 != null) {
            configuration2.setupBackgroundActivity(this);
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
        if (this.storageOption == 0) {
            this.progressBar.setVisibility(View.GONE);

            this.localFiles = getListFiles(new File(rootDir));
            this.fileAdapter = new FileAdapter(this, R.layout.row_file, new ArrayList<>(), this.localFiles, false);
            this.fileGrid.setAdapter(this.fileAdapter);
            return;
        }

        bookSubscription = Observable.fromCallable(() -> getFtpFiles()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleFtpFilesReady);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.bookSubscription != null && !this.bookSubscription.isDisposed()) {
            this.bookSubscription.dispose();
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
        // a listing cancelled in onStop before it arrived is started again
        if (this.fileAdapter == null && this.bookSubscription != null && this.bookSubscription.isDisposed()) {
            bookSubscription = Observable.fromCallable(() -> getFtpFiles()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleFtpFilesReady);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bookSubscription != null && !this.bookSubscription.isDisposed()) {
            this.bookSubscription.dispose();
        }
    }
}
