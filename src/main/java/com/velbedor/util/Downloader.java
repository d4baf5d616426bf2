/*
 * Downloads an APK update into a given directory, with resume, and hands it to the system
 * installer. downloadPackage posts START so the handler shows a non-cancelable progress dialog,
 * then either reuses an existing dest2.apk whose package name is this app's and whose versionName
 * equals the requested version, or deletes it and starts a Download thread. That thread appends to
 * dest2.tmp from the byte offset stored under "DllastPos", posts progress messages, and at end of
 * stream renames the file, opens the installer and kills the process. All state is static;
 * sContext must be set before any call.
 */
package com.velbedor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvovik.Sealitaire.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 *	安装包下载器
 */
public class Downloader {
	/**
	 * 开始下载
	 */
	public static final int MSG_DOWNLOAD_START 		= 200;
	/**
	 * 下载进度
	 */
	public static final int MSG_DOWNLOAD_POSITION 	= 201;
	/**
	 * 下载完成
	 */
	public static final int MSG_DOWNLOAD_COMPLETE 	= 202;
	/**
	 * 下载错误
	 */
	public static final int MSG_DOWNLOAD_ERROR 		= 203;
	
	/**
	 * Bundle keys for MSG_DOWNLOAD_POSITION; both values are byte counts stored as longs.
	 */
	public static final String MSG_KEY_DOWNLOAD_FILESIZE 	= "downloadsize";
	public static final String MSG_KEY_DOWNLOAD_POSITION 	= "downloadpos";
	
	/**
	 * Names are appended directly to the directory string, so szAppPath must end with a separator.
	 */
	public static final String APK_NAME = "dest2.apk";
	public static final String APK_TMP = "dest2.tmp";
	
	public static Context sContext = null;
	
	/**
	 * 是否取消下载
	 */
	private static boolean mCanceled = false;	

	/**
	 * 显示下载进度条的控件
	 */
	private static ProgressBar mDlgDlProgressBar = null;
	
	/**
	 *提示信息，用于显示下载多少大小信息
	 */
	private static TextView	mDlgDlTv= null;	
	
	/**
	 * 更新文件的位置
	 */
	private static int  iDownloadFilePosition = 0;
	
	/**
	 * Created by the START message and set back to null by its Cancel button.
	 */
	private static AlertDialog mDlgDownload = null;
	
	/**
	 * Only sets a flag; the Download thread checks it before reading and between chunks.
	 */
	public static void cancel() {
		mCanceled = true;
	}
	
	public static void downloadPackage(String szUrl,String szAppPath, String szNewVersion) {
		// Seeded from the saved offset so Cancel stores a sensible value even before the thread
		// has written anything.
		iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);
		
		//------	发消息，弹出下载对话框
		mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_START);
	
		// START is posted first, so by the time the handler processes ERROR the dialog and its
		// text view already exist.
		if (szUrl == null || szUrl.length() == 0 ) {
			mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
			return;
		}

		if (szAppPath == null || szAppPath.length() == 0) {
			mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
			return;
		}
		
		try {
			mCanceled = false;
			//-----	检测文件是否已存在，不存在着创建下载线程，下载更新文件，存在着安装
			String szTempAPKName = szAppPath + APK_NAME;
			File fApk = new File(szTempAPKName);
			if (fApk.exists()) {
				PackageInfo pInfo =  sContext.getPackageManager().getPackageArchiveInfo(szTempAPKName, PackageManager.GET_ACTIVITIES);
				if (null != pInfo) {
					String szPackageName = pInfo.packageName;
					String szPackageVersion = pInfo.versionName;
					// compareTo(...) == 0 means exact string equality, so "1.2" and "1.20" differ;
					// a null szNewVersion ends in the catch block and posts ERROR.
					if (sContext.getPackageName().equals(szPackageName) && szNewVersion.compareTo(szPackageVersion) == 0) {
						mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_COMPLETE);
						openFile(szTempAPKName);
						exitApp();
						return;
					}
				}
				//删除老apk,下载新apk
				fApk.delete();
			}
			// Network and file work run on this thread, off the caller's thread.
			Thread td = new Download(szUrl, szAppPath);
			td.start();
		} catch (Exception e) {
            e.printStackTrace();
			mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
        }
	}

	/**
	 * 消息处理
	 */
	private static Handler mHandlerDownload = new Handler() {
        // Runs on the handler's looper thread; the dialog views are only touched here.
        public void handleMessage(Message msg) {  
            switch (msg.what)  
            {
	            case MSG_DOWNLOAD_POSITION: {
					Bundle b = msg.getData();
					long fileSize 	= b.getLong(MSG_KEY_DOWNLOAD_FILESIZE);
					long pos 		= b.getLong(MSG_KEY_DOWNLOAD_POSITION);
					// Integer division shows KB; pos 1536000 and size 3072000 show 1500 and 3000.
					String content 	= String.format(sContext.getString(R.string.download_res_position), (pos / 1024), (fileSize / 1024));
					mDlgDlTv.setText(content);
					// Multiplying before dividing keeps integer precision: 100 * 1536000 / 3072000
					// = 50. The thread only posts progress after checking fileSize > 0.
					long progress = 100 * pos / fileSize;
					mDlgDlProgressBar.setProgress((int)progress);
	            }break;
	            case MSG_DOWNLOAD_COMPLETE:{
	            	String content 	= sContext.getString(R.string.download_res_complete);
					mDlgDlTv.setText(content);
	            }break;
				case MSG_DOWNLOAD_START: {
					LayoutInflater inflater = LayoutInflater.from(sContext);
					View dlgDownloadView = inflater.inflate(R.layout.dialog_download_progress, null);
					mDlgDownload = new AlertDialog.Builder(sContext)
					.setTitle(R.string.download_res_ing)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							cancel();
							mDlgDownload = null;
							// Stores the last written offset so the next run resumes from it, then
							// kills the process.
							Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
							exitApp();
						}

					}).setView(dlgDownloadView).show();
					mDlgDlTv= dlgDownloadView.findViewById(R.id.tv_download);
					mDlgDlProgressBar = dlgDownloadView.findViewById(R.id.pb_download);
					mDlgDlProgressBar.setProgress(0);
					// The back key cannot dismiss the dialog; only its Cancel button ends the
					// download.
					mDlgDownload.setCancelable(false);
				}break;
				case MSG_DOWNLOAD_ERROR:{
	            	String content 	= sContext.getString(R.string.download_res_error);
					mDlgDlTv.setText(content);
	            }break;
	            default:  
	                break;  
            }  
        }  
    };

	public static class Download extends Thread
	{
		public Download(String sUrl, String path) {
			mUrl = sUrl;
			mPath = path;
		}
		
		@Override
		public void run() {
			int iReadNum		= 0;
			InputStream is 			= null;
			RandomAccessFile os	= null;	
			try {
				URL url 			= new URL(mUrl);
				URLConnection conn 	= url.openConnection();
				File file = new File(mPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The temp file is kept between runs, and whether it exists decides between a
				// fresh start at offset 0 and a resume.
				String strTempPath = mPath + APK_TMP;
				file = new File(strTempPath);
				//	临时文件不存在创建文件 记录下载位置为0 ，存在着记录下位置
				if (!file.exists()) {
					file.createNewFile();
					Tools.setIntegerForKey("DllastPos", 0);
				}else{
					conn.setRequestProperty("RANGE", "bytes=" + Tools.getIntegerForKey("DllastPos", 0) +"-");//设置获取实体数据的范围 
					Log.d("Downloader", "1 lastPos " + Tools.getIntegerForKey("DllastPos", 0));
				}

				conn.connect();
				long fileSize 	= conn.getContentLength();
				// A length of -1 (unknown) or 0 is treated as an error, since no progress could be
				// computed.
				if (fileSize <= 0) {
					mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
					return;
				}
				if (mCanceled == true) {
					return;
				}
				is = conn.getInputStream();
				if (is != null) {
					os = new RandomAccessFile(strTempPath, "rw");  
					// Writing resumes at the saved offset, right after the bytes already in the
					// temp file.
					os.seek(Tools.getIntegerForKey("DllastPos", 0));
					byte[] buf = new byte[4096];
					iDownloadFilePosition = Tools.getIntegerForKey("DllastPos", 0);
					// A remaining 60000 bytes plus an offset of 40000 gives a total of 100000, so
					// progress covers the whole file.
					fileSize += Tools.getIntegerForKey("DllastPos", 0);
					while (true) {
						iReadNum =  is.read(buf);
						// At end of stream the temp file becomes dest2.apk and the offset resets
						// to 0 before the installer opens.
						if (iReadNum == -1) {
							File tmpfile = new File(strTempPath);
							File dstFile = new File(mPath + APK_NAME);
							tmpfile.renameTo(dstFile);
							iDownloadFilePosition = 0;
							Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
							mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_COMPLETE);			
							Downloader.openFile(mPath + APK_NAME);
							Downloader.exitApp();
							break;
						}
						// The chunk just read is dropped, so the saved offset covers only bytes
						// already written.
						if (mCanceled == true) {
							Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
							break;
						}
						os.write(buf, 0, iReadNum);
						iDownloadFilePosition += iReadNum;
								
						// One progress message is posted per chunk of up to 4096 bytes.
						Message msg = new Message();
						msg.what	 	= Downloader.MSG_DOWNLOAD_POSITION;
						Bundle b 		= new Bundle();
						b.putLong(Downloader.MSG_KEY_DOWNLOAD_FILESIZE, fileSize);
						b.putLong(Downloader.MSG_KEY_DOWNLOAD_POSITION, iDownloadFilePosition);

						msg.setData(b);
						mHandlerDownload.sendMessage(msg);
							
					}
					} else {
						mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
						return;
					}
					
				} catch (Exception e) {
	                e.printStackTrace();
					mHandlerDownload.sendEmptyMessage(Downloader.MSG_DOWNLOAD_ERROR);
					return;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
							// Runs on every exit after the file was opened, errors included, so a
							// failed transfer resumes from its last written byte.
							Tools.setIntegerForKey("DllastPos", iDownloadFilePosition);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}
		private String mPath, mUrl;
	}

	/**
	 * 打开文件
	 * @param sPath
	 */
	private static void openFile(String sPath) {
		Log.e("OpenFile", sPath);
	    try {  
	           // Makes the file world-readable so the installer process can open it; the chmod is
	           // not awaited and a failure is only logged.
	           new ProcessBuilder("chmod", "644", sPath).start();  
	    } catch (IOException e1) {  
	           e1.printStackTrace();  
	    }  
	    File file = new File(sPath);
		Intent intent = new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	    sContext.startActivity(intent);
	}
	
	private static void exitApp() {
		// Kills this process at once, so nothing after the call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
