/*
 * Lists files either from an FTP listing or from the local file system, chosen by isFtp. FTP rows
 * show the name and the modification time. Local rows show only the name. setData and setFiles
 * each replace one of the two lists and redraw.
 */
package com.norlabex.cat.fcd.player.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPFile;

public class FileAdapter extends BaseAdapter {
    public final int itemLayoutId;
    /**
     * FTP listing; read only while isFtp is true.
     */
    public List ftpFiles;
    /**
     * Local files; read only while isFtp is false.
     */
    public List localFiles;
    public ViewHolder viewHolder;
    /**
     * Decides which of the two lists getCount, getItem and getView read.
     */
    public boolean isFtp = false;
    private LayoutInflater layoutInflater;

    public FileAdapter(Context ctx, int itemLayoutId, List<FTPFile> ftpList, List<File> localList, boolean isFtp) {
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.ftpFiles = ftpList;
        this.localFiles = localList;
        this.isFtp = isFtp;
    }

    @Override
    public int getCount() {
        // Only the list matching the mode is touched, so the other one may be null.
        return isFtp ? ftpFiles.size() : localFiles.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the FTP entry or the File itself, depending on the mode.
        return isFtp ? ftpFiles.get(i) : localFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.viewHolder = new ViewHolder();
            convertView = this.layoutInflater.inflate(this.itemLayoutId, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.txtDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (isFtp) {
            viewHolder.nameText.setText(((FTPFile) ftpFiles.get(position)).getName());
            // The server timestamp is copied into a calendar for the device's default locale.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeInMillis(((FTPFile) ftpFiles.get(position)).getTimestamp().getTimeInMillis());
            // The hh pattern is a 12-hour clock with no AM/PM marker, so a time of 14:05:09 shows
            // as 02:05:09.
            String date = DateFormat.format("dd-MM-yyyy hh:mm:ss", calendar).toString();
            viewHolder.dateText.setText(date);
        } else {
            // Local entries show only the name; the date view is not set here.
            viewHolder.nameText.setText(((File) localFiles.get(position)).getName());

        }
        return convertView;
    }


    public static class ViewHolder {
        public TextView nameText;
        public TextView dateText;
    }

    /**
     * Replaces the FTP list only; the row count changes only while the adapter is in FTP mode.
     */
    public void setData(List<FTPFile> ftpList) {
        this.ftpFiles = ftpList;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the local list only; the row count changes only while the adapter is in local mode.
     */
    public void setFiles(List<File> localList) {
        this.localFiles = localList;
        this.notifyDataSetChanged();
    }
}
