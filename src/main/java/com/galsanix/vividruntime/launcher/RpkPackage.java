/*
 * Holds the data for one install or uninstall job and runs it as an InstallTask. setData fills
 * every field and resets state and errorCode to 0. start must follow it, since it passes those
 * fields to a new InstallTask, sets state to 3 and executes the task. The task receives this
 * object, and DownloadHandler reads states 1 and 2 as finished, taking errorCode on 2.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;

/**
 * Wraps one install or uninstall job; the handler polls state to see how it ends.
 */
public final class RpkPackage extends PackageBase {
	  private InstallTask installTask;
	  /**
	   * Package-private; 0 after setData and 3 once started.
	   */
	  int state;
	  private Context context;
	  private int type;
	  private String title;
	  private String developer;
	  private String bootstrapPath;
	  private String apkPath;
	  private String rootPath;
	  private String appId;
	  private String category;
	  private String filePath;
	  private String option;
	  private String arg1;
	  private String extraData;
	  int errorCode;

	  RpkPackage(int type)
	  {
	    // This type is what getType returns to the handler; setData keeps its own copy, which is
	    // passed to InstallTask.
	    setType(type);
	    this.errorCode = 0;
	  }

	  public final int getState()
	  {
	    return this.state;
	  }

	  public final void setData(Context context, int type, String title, String developer, String bootstrapPath, String apkPath, String rootPath, String appId, String category, String filePath, String option, String arg1, String extraData)
	  {
	    this.context = context;
	    this.type = type;
	    this.title = title;
	    this.developer = developer;
	    this.bootstrapPath = bootstrapPath;
	    this.apkPath = apkPath;
	    this.rootPath = rootPath;
	    this.appId = appId;
	    this.category = category;
	    this.filePath = filePath;
	    this.option = option;
	    this.arg1 = arg1;
	    this.extraData = extraData;
	    this.state = 0;
	    this.errorCode = 0;
	  }

	  public final int getErrorCode()
	  {
	    return this.errorCode;
	  }

	  public final void start()
	  {
	    this.state = 3;
	    this.installTask = new InstallTask(this, this.context, this.type, this.title, this.developer, this.bootstrapPath, this.apkPath, this.rootPath, this.appId, this.category, this.filePath, this.option, this.arg1, this.extraData);
	    this.installTask.execute(new Void[0]);
	  }

	  /**
	   * The app id of the started job; throws NullPointerException if called before start.
	   */
	  public final String getAppId()
	  {
	    return this.installTask.entryAppId;
	  }

	  public final String getTitle()
	  {
	    return this.title;
	  }

}
