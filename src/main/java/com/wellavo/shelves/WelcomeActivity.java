/*
 * Shows a full-screen welcome image while a background AsyncTask prepares the book table and book
 * list through ShelvesDataManager; once that finishes, tapping the image opens ShelvesActivity.
 * Further control runs through the handler's message ids: open the shelves screen, start
 * downloading a new version, update download progress, launch the package installer for a
 * downloaded file on success, or show a dialog on failure that then continues to the shelves. The
 * ProgressDialog made in onCreate is shared by the download cases, so those messages must arrive
 * after onCreate.
 */
package com.wellavo.shelves;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.wellavo.async.MyAsynsTask;
import com.wellavo.common.AppContext;
import com.wellavo.data.ShelvesDataManager;
import com.wellavo.data.Version;
import com.wellavo.shelvesphenix.R;

import java.io.File;

public class WelcomeActivity extends Activity{
	
	private long timestamp = 0;  
    private long totalDelay = 3 * 1000;  
      
	/**
	 * Ids for messages to handler; each case below relies on them staying distinct.
	 */
	public static final int MSG_STARTACTIVITY_ID = 100000000;
	public static final int MSG_DOWNSUCC_ID = 100000001;
	public static final int MSG_DOWNFAIL_ID = 100000002;
	public static final int MSG_DOWNPROGRESS_ID = 100000003;
	public static final int MSG_STARTDOWN_ID = 100000004;
	
	/**
	 * Set by MSG_STARTDOWN_ID; its appUrl is what MyAsynsTask is given to download.
	 */
	private Version version;
	  
	ProgressDialog myDialog = null;
	ImageView img = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);

	 	img = new ImageView(this);
		img.setBackgroundResource(R.drawable.welcome_ver);
		setContentView(img);		
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		myDialog.setMessage("正在下载新版本...");
	 
        AsyncTask<Object, Object, Boolean> executer = new AsyncTask<Object, Object, Boolean> () {
        	protected Boolean doInBackground(Object ... arg0) {        
        		ShelvesDataManager.detectAndCreateBookTable(WelcomeActivity.this);
        		ShelvesDataManager.initBookList(WelcomeActivity.this); 
    			
        		return true;
        	}
            protected void onPostExecute(Boolean result) {
            	// The click listener is attached only after the data setup completes, so a tap
            	// before then does nothing.
            	img.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					handler.sendEmptyMessage(MSG_STARTACTIVITY_ID);
    				}
    			});
          	
            }
        };
        // Above API level 11 the task goes to the thread pool executor so it can run alongside
        // other AsyncTasks; older levels use plain execute().
        if(AppContext.getAPILevel() > 11) {
	        executer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
        	executer.execute();
        }

	}
	
	public Handler handler = new Handler(){  
        public void handleMessage(Message msg){  
            switch(msg.what){  
            	
                // Finishing removes the welcome screen from the back stack.
                case MSG_STARTACTIVITY_ID:  
                    Intent intent = new Intent(WelcomeActivity.this,ShelvesActivity.class);  
                    startActivity(intent);  
                    WelcomeActivity.this.finish();  
                    break;
                    // 下载成功，关闭对话框
                case MSG_DOWNSUCC_ID:
                		myDialog.dismiss();
                		// obj must be the downloaded file's path as a String.
                		String filePath = (String)msg.obj;
                		File file = new File(filePath);
                		Intent installIntent = new Intent();
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setAction(Intent.ACTION_VIEW);
                        String type = "application/vnd.android.package-archive";
                        // Uri.fromFile gives a file URI, and the package-archive MIME type makes
                        // the system offer the installer for it.
                        installIntent.setDataAndType(Uri.fromFile(file), type);
                        WelcomeActivity.this.startActivity(installIntent);
                break;	
                	// 关闭对话框，并跳转主界面
                case MSG_DOWNFAIL_ID:
                		myDialog.dismiss();
                	 AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this).setTitle("提示")
                             .setMessage("下载失败，继续使用现有版本")
                             .setIcon(android.R.drawable.ic_menu_more)
                             .setCancelable(false)
                             .setNegativeButton("确定",new DialogInterface.OnClickListener() {  
                          
                               @Override  
                               public void onClick(DialogInterface dialog, int which) {  
                                 handler.sendEmptyMessage(MSG_STARTACTIVITY_ID);  
                                 dialog.dismiss();  
                               }
                             });  
                     builder.create().show();
                break;
                
                case MSG_STARTDOWN_ID:
                	// obj is the Version to download.
                	version = (Version) msg.obj;
                	myDialog.show();
                	// A new task is built per message, since an AsyncTask instance can be executed
                	// only once.
                	MyAsynsTask task = new MyAsynsTask(WelcomeActivity.this);
                    task.execute(version.appUrl);
                	break;
                
                case MSG_DOWNPROGRESS_ID:
                		// obj must be a Double fraction; for example, max 100 and 0.42 give
                		// progress 42.
                		int progress = (int)(myDialog.getMax() * (Double)msg.obj);
                		myDialog.setProgress(progress);                
                break;

            }  
        }  
    };  
	
	
}
